/*
 * Shows one product's images full screen in a black ViewPager built in code. The arguments carry
 * the product id and the index of the image to open at. The URL list comes from
 * ProductDetailFragment.retrieveImages, so the order matches the detail screen's pager. The
 * adapter creates one ImageView per page and fills it through the image loader. The fragment also
 * hides the banner while it is shown.
 */
package net.lanranor.appgrade.product;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

/**
 * The product's images full screen, one page each, opened at the tapped one.
 */
public class GalleryFragment extends ContentFragment {

	private static final String POSITION = "position";
	private static final String PRODUCT_ID = "product_id";

	/**
	 * position is an index into the list returned by ProductDetailFragment.retrieveImages for
	 * productId.
	 */
	public static Fragment newInstance(int position, long productId) {
		GalleryFragment fragment = new GalleryFragment();
		Bundle args = new Bundle();
		args.putInt(POSITION, position);
		args.putLong(PRODUCT_ID, productId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().setBannerBehavior(View.GONE);
		// retrieveImages never returns null, so a product without images just gives an empty
		// pager.
		final List<String> images = ProductDetailFragment.retrieveImages(getArguments().getLong(PRODUCT_ID));
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.product_placeholder)
				.showImageOnFail(R.drawable.product_placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		ViewPager pager = new ViewPager(getActivity());
		// A pager created in code has no id from a layout; setting one lets the view hierarchy
		// save and restore its state.
		pager.setId(R.id.pager);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself, so each page's key object is its
				// own view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// A null or empty URL shows the product placeholder because of
				// showImageForEmptyUri.
				ImageLoader.getInstance().displayImage(images.get(position), imageView, options);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that leave the pager's window of kept pages are removed here and built
				// again by instantiateItem.
				container.removeView((View) object);
			}
		});
		// Has to come after setAdapter. ViewPager clamps an index past the last page to the last
		// page.
		pager.setCurrentItem(getArguments().getInt(POSITION));
		return pager;
	}

	@Override
	protected String getPageName() {
		return "Product Gallery";
	}
}

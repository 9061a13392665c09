/*
 * Shows one product image that fills its container, cropped to fit, and opens the product gallery
 * when tapped. newInstance stores the image source, its position and the product id in the
 * arguments. onCreateView reads them back and passes the source to the shared ImageLoader, with
 * the product placeholder for loading, failure and empty URIs. The view stays disabled and has no
 * click handler until the loader reports a loaded bitmap, so a placeholder is never tappable.
 */
package net.lanranor.appgrade.product;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

public class ImageTopFragment extends ContentFragment {
	 
	public static final String KEY_SOURCE = "source";
	public static final String PRODUCT_ID = "product_id";
	public static final String POSITION = "position";
    
    public static Fragment newInstance(String filepath, int position, long productId) {
    	final ImageTopFragment fragment = new ImageTopFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_SOURCE, filepath);
        args.putInt(POSITION, position);
        args.putLong(PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	    	
    	final ImageView imageView = new ImageView(getActivity().getApplicationContext());
    	imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	imageView.setEnabled(false);
    	
    	Bundle args = getArguments();
    	String source = args.getString(KEY_SOURCE);
    	// These are read into final locals so that the click listener, created later inside the
    	// loading callback, can capture them.
    	final Long productId = args.getLong(PRODUCT_ID);
		final int position = args.getInt(POSITION);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.product_placeholder)
            .showImageOnFail(R.drawable.product_placeholder)
            .showImageOnLoading(R.drawable.product_placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
		
        ImageLoader.getInstance().displayImage(source, imageView, options, new SimpleImageLoadingListener(){
    	    @Override
    	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    	        // A load that completes with a null bitmap leaves the view disabled and without a
    	        // click handler.
    	        if (!(loadedImage == null)) {
    	        	imageView.setEnabled(true);
    	        	imageView.setOnClickListener(new View.OnClickListener() {
    	    			@Override
    	    			public void onClick(View v) {
    	    				// Passes this page's position and product id unchanged to
    	    				// GalleryFragment.newInstance.
    	    				getBaseActivity().switchContent(GalleryFragment.newInstance(position, productId));
    	    			}
    	    		});
    	        }
    	    }
    	});
        
        return imageView;
    }
}

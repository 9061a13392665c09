/*
 * Pages through a list of advertisement row ids supplied by the caller. Each page is a
 * BannerFragment that receives only its id and reads the image source and the name, mode and link
 * from the database when its view is created. A tap goes through open, which chooses between an
 * entity detail, a web page and menu navigation based on the form of the link.
 */
package net.lanranor.appgrade.banner;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.navigationmanager.NavigationManager;

/**
 * One page per stored advertisement: its image; a tap opens what the advertisement links to.
 */
public class HeaderBannerPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts empty, so getCount is 0 before setAdvertisementIds; the list passed in is then held
     * by reference.
     */
    private ArrayList<Long> mAdvertisementIds = new ArrayList<Long>();

    public HeaderBannerPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setAdvertisementIds(ArrayList<Long> advertisementIds) {
        mAdvertisementIds = advertisementIds;
        // Makes the pager ask for getCount and the pages again; without it the old page count
        // would stay.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAdvertisementIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Only the id travels in the arguments, so a page the state adapter rebuilds reads its
        // data from the database again.
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putLong("_id", mAdvertisementIds.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    public static class BannerFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            long id = getArguments().getLong("_id");
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Cursor image = AppgradeDatabase.getInstance().retrieveAttachByEntityId("advertisement", id);
            // With no attached image row the page stays blank, though it can still take taps.
            if (image.moveToFirst()) {
                ImageLoader.getInstance().displayImage(image.getString(image.getColumnIndex("source")), imageView);
            }
            image.close();

            Cursor ad = AppgradeDatabase.select("SELECT name, mode, link FROM advertisement WHERE _id = ?", id);
            // If the advertisement row is missing, no click listener is set and taps on the page
            // do nothing.
            if (ad.moveToFirst()) {
                final String name = ad.getString(0);
                final String mode = ad.getString(1);
                final String link = ad.getString(2);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open((BaseActivity) getActivity(), name, mode, link);
                    }
                });
            }
            ad.close();
            return imageView;
        }

        /** A web address opens as a page, an id as the entity's detail, else the menu mode. */
        private static void open(BaseActivity activity, String name, String mode, String link) {
            // The order of tests matters: an all-digit link such as "42" opens entity 42 of the
            // mode; a link starting with "http" opens a web page titled with the name; anything
            // else, including null or empty, goes to the menu mode with the raw link.
            if (!TextUtils.isEmpty(link) && TextUtils.isDigitsOnly(link)) {
                NavigationManager.open(activity, mode, Long.parseLong(link));
            } else if (link != null && link.startsWith("http")) {
                activity.switchContent(WebViewFragment.newInstance(link, name));
            } else {
                NavigationManager.open(activity, mode, link);
            }
        }
    }
}

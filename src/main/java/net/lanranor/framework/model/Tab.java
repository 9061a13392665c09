package net.lanranor.framework.model;

import android.support.v4.app.Fragment;

/** One page of a TabFragment: its title, its fragment and the name it is tracked under. */
public class Tab {

    private final String mTitle;
    private final Fragment mFragment;
    private final String mTrackName;

    public Tab(String title, Fragment fragment, String trackName) {
        mTitle = title;
        mFragment = fragment;
        mTrackName = trackName;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public String getTrackName() {
        return mTrackName;
    }
}

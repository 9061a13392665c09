/*
 * Placeholder screen for an unrecognised menu mode: it hides the banner and inflates a fixed
 * layout, and keeps no arguments or state.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

/**
 * Shown for a menu mode the app does not know.
 */
public class UnknownEntityFragment extends ContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().setBannerBehavior(View.GONE);
        return inflater.inflate(R.layout.fragment_unknown_entity, container, false);
    }
}

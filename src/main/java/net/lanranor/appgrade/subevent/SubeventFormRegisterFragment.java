package net.lanranor.appgrade.subevent;

import android.os.Bundle;

import net.lanranor.appgrade.login.FormRegisterFragment;

/**
 * The register form of a sub-event: FormRegisterFragment run for that event's slug.
 */
public class SubeventFormRegisterFragment extends FormRegisterFragment {

    public static SubeventFormRegisterFragment newInstance(String eventSlug) {
        SubeventFormRegisterFragment fragment = new SubeventFormRegisterFragment();
        Bundle args = new Bundle();
        args.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }
}

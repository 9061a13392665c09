package net.lanranor.navigationmanager;

import android.support.v4.app.Fragment;

import net.lanranor.framework.app.BaseActivity;

/**
 * Opens screens in the activity: an entity detail by type and id, or a menu-level screen by mode
 * and link.
 */
public class NavigationManager {

    /** Shows the detail of the entity; nothing when DetailFragmentManager has no screen for it. */
    public static void open(BaseActivity activity, String type, long id) {
        Fragment fragment = DetailFragmentManager.open(activity, type, id);
        if (fragment != null) {
            activity.switchContent(fragment);
        }
    }

    /** Shows the screen of a menu mode (entry, company, webview, login, ...) for the link. */
    public static void open(BaseActivity activity, String mode, String link) {
        if (mode != null) {
            activity.switchContent(ListFragmentManager.open(mode, link));
        }
    }
}

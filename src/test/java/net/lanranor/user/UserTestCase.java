package net.lanranor.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.navigationmanager.NavigationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the sign-in, lead and note tests: open a menu item, type, tap, read dialogs. */
abstract class UserTestCase extends AppTestCase {

    static <T> T open(BaseActivity a, String mode, String link, Class<T> screen) throws Exception {
        NavigationManager.open(a, mode, link);
        return shown(a, screen);
    }

    @SuppressWarnings("unchecked")
    static <T> T shown(FragmentActivity a, Class<T> screen) throws Exception {
        idleUntil(() -> screen.isInstance(screen(a)) && screen(a).getView() != null);
        return (T) screen(a);
    }

    static Fragment screen(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.base_content);
    }

    static void type(FragmentActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(FragmentActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    interface Action { void run() throws Exception; }

    /** Runs the action, waits for the dialog it opens (not a progress one), closes it, returns its message. */
    static String dialog(Action action) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.dismiss();
        return message;
    }
}

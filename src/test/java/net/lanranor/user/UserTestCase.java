package net.lanranor.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.*;

import net.lanranor.*;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.MenuApp;
import net.lanranor.model.User;
import net.lanranor.util.Camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.*;
import java.util.*;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Helpers of the sign-in, lead and note tests: reach a screen, type, tap, read lists and dialogs, take pictures. */
abstract class UserTestCase extends AppTestCase {

    interface Action { void run() throws Exception; }

    static MainActivity signedIn() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        return main;
    }

    /** Taps the drawer's item of that name (sample menu). */
    static <T> T menu(MainActivity main, String item, Class<T> screen) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.main_menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuApp) list.getItemAtPosition(i)).getInfo().equals(item)) list.performItemClick(null, i, i);
        }
        return shown(main, screen);
    }

    @SuppressWarnings("unchecked")
    static <T> T shown(FragmentActivity a, Class<T> screen) throws Exception {
        idleUntil(() -> screen.isInstance(screen(a)) && screen(a).getView() != null);
        return (T) screen(a);
    }

    static Fragment screen(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.base_content);
    }

    static Fragment tab(Fragment screen) throws Exception {
        String tag = "android:switcher:" + R.id.tab_pager + ":0";
        idleUntil(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null);
        return screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item of the action bar's menu. */
    static void choose(Activity a, Fragment screen, int item) {
        screen.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The innermost clickable view that shows that text. */
    static View find(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = find(((ViewGroup) view).getChildAt(i), text);
            if (inner != null) return inner;
        }
        return view.isClickable() && texts(view).contains(text) ? view : null;
    }

    /** A list screen's rows as their texts. */
    static List<String> rows(Fragment list) {
        ListView v = (ListView) list.getView().findViewById(R.id.listView);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) rows.add(String.join(" ", texts(v.getAdapter().getView(i, null, v))));
        return rows;
    }

    static void tapRow(Fragment list, String row) {
        ListView v = (ListView) list.getView().findViewById(R.id.listView);
        int i = rows(list).indexOf(row);
        v.performItemClick(null, i, v.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "Sync now" on the profile screen, until it says the data is synced. */
    static void syncNow(MainActivity main) throws Exception {
        menu(main, "My profile", ProfileFragment.class);
        tap(main, R.id.buttonSync);
        idleUntil(() -> str(R.string.login_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        // The toast follows a mail answer (perhaps of the sign-in's sync): leads and notes may still be on their way.
        awaitAnswers();
        ShadowToast.reset();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The message of the dialog (not a progress one) that the action opens; the dialog is closed. */
    static String dialog(Action action) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static byte[] picture() throws Exception {
        return png(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB));
    }

    /** Answers the camera intent with the picture. */
    static void takePicture(Activity a, byte[] picture) throws Exception {
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        savePicture(camera, picture);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera app writes the picture where the app asked (in Camera's folder). */
    static void savePicture(IntentForResult camera, byte[] picture) throws Exception {
        Files.write(Paths.get(Camera.sPreFix + ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()), picture);
    }

    /** As takePicture, but Android recreates the app's screen while the camera is open: the new one gets the picture. */
    static MainActivity takePictureAfterRecreation(Activity a, byte[] picture) throws Exception {
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        MainActivity again = sMain.recreate().get();
        savePicture(camera, picture);
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return again;
    }

    /** Runs the action while the stand-in cannot be reached. */
    static void withoutServer(Action action) throws Exception {
        System.setProperty("lanranor.server", "http://127.0.0.1:9");
        try {
            action.run();
        } finally {
            System.setProperty("lanranor.server", sServer.url());
        }
    }

    /** A call of the stand-in's demo event API as the signed-in user (e.g. from another device). */
    static String server(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.url() + "/api/v1_1/event/demo" + path.replace("{user}", User.getUserId())).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Ralf-User-Id", User.getUserId());
        c.setRequestProperty("Ralf-Authorization", AppgradeApplication.getContext().getSharedPreferences("demo", 0).getString(User.USER_AUTHORIZATION, ""));
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The stand-in's item of that list whose field has that value, or null. */
    static JsonObject item(String path, String field, String value) throws Exception {
        for (JsonElement e : new JsonParser().parse(server("GET", path, null)).getAsJsonObject().getAsJsonArray("content")) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }
}

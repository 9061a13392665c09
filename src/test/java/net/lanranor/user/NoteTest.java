/*
 * Exercises notes end to end: creating them from the list's button or from an exhibitor's screen,
 * attaching photos through a faked camera result, linking exhibitors through
 * SearchCompanyActivity, sharing, deleting, and syncing with the test server in both directions.
 * `notes` reads the RecyclerView's rows as joined text, and `link` drives the exhibitor picker.
 * The tests combine them with the UserTestCase helpers, which idle the main looper after each
 * action so that views are current before they are read.
 */
package net.lanranor.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.note.*;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;
import net.lanranor.navigationmanager.NavigationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class NoteTest extends UserTestCase {

    static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        // Binds a fresh holder of view type 0 for position i instead of reading laid-out children.
        // Rows that are off screen or not yet laid out are read too.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder;
    }

    /** The rows of the note list, each as its texts. */
    static List<String> notes(MainActivity main) throws Exception {
        // Navigates to Notes on each call, so the note list is left shown.
        RecyclerView list = (RecyclerView) menu(main, "Notes", NoteFragment.class).getView().findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<String>();
        // A row's texts are joined with spaces. Content "Compare the arms" with exhibitor
        // "Borealis Labs" becomes "Compare the arms Borealis Labs".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(String.join(" ", texts(row(list, i).itemView)));
        return rows;
    }

    /** Links the exhibitor found by that search, through the exhibitor picker. */
    static void link(MainActivity main, String search) throws Exception {
        tap(main, R.id.attach_exhibitor);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric only records the picker's intent, so the picker is built from it by hand.
        SearchCompanyActivity picker = Robolectric.buildActivity(SearchCompanyActivity.class, pick.intent).setup().get();
        type(picker, R.id.search_company_text, search);
        ListView list = (ListView) picker.findViewById(R.id.search_company_list);
        // The first result is picked, so the search must narrow the list to the wanted exhibitor.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // The picker's result is handed to main by hand. The idle that follows lets main apply it
        // before the caller reads the views.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theListShowsItsEmptyTextAndNotesSyncBothWaysOnceSignedIn() throws Exception {
        MainActivity main = startMain();
        menu(main, "Notes", NoteFragment.class);
        // With no notes stored yet, the empty text shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_notes_text).getVisibility());
        assertEquals(str(R.string.note_empty), text(main, R.id.empty_notes_text));
        tap(main, R.id.fab);
        Fragment note = shown(main, NoteDetailFragment.class);
        type(main, R.id.note_content, "Call Acme back");
        tap(main, R.id.take_photo);
        // Answers the camera with a 32×32 PNG written where the app asked.
        takePicture(main, picture());
        choose(main, note, R.id.menu_save);
        assertTrue(notes(main).contains("Call Acme back"));

        signIn(main, "ana@example.org", "secret123");
        // Signing in uploads the local note. The poll waits until the server holds it together
        // with its photo attachment.
        idleUntil(() -> item("/user/{user}/note", "info", "Call Acme back") != null
                && item("/user/{user}/note", "info", "Call Acme back").has("attachment"));
        String photo = sServer.url() + "/files/bulk.png";
        // A change made from the server side gives note 1601 an image that lives on the server.
        server("PUT", "/user/{user}/note", "[{\"id\":1601,\"attachment\":{\"image\":[\"" + photo + "\"]}}]");
        syncNow(main);
        // After a sync, the list shows the server's note with its exhibitor's name.
        assertTrue(notes(main).contains("Ask about bulk prices. Borealis Labs"));
        // The photo address arrives asynchronously, so the test waits until some local note lists
        // it.
        idleUntil(() -> {
            for (Note n : Note.retrieveAllData()) if (n.getPhotoArrayList().contains(photo)) return true;
            return false;
        });
    }

    @Test
    public void aNewNoteGetsAPhotoToZoomAndAnExhibitorLinkThatOpensAndIsRemoved() throws Exception {
        MainActivity main = startMain();
        menu(main, "Notes", NoteFragment.class);
        tap(main, R.id.fab);
        Fragment note = shown(main, NoteDetailFragment.class);
        type(main, R.id.note_content, "Compare the arms");
        tap(main, R.id.take_photo);
        // The activity is recreated while the camera is open. `main` must be replaced, because
        // later taps have to reach the new instance.
        main = takePictureAfterRecreation(main, picture());
        tap(main, R.id.image_holder);
        shown(main, ZoomImageViewFragment.class);
        main.onBackPressed();
        shown(main, NoteDetailFragment.class);
        link(main, "robot");
        View attaches = main.findViewById(R.id.attaches);
        // The linked exhibitor shows in upper case.
        assertEquals("[ACME ROBOTICS]", texts(attaches).toString());
        tap(find(attaches, "ACME ROBOTICS"));
        // The exhibitor's screen shows the name in its stored case.
        assertTrue(texts(shown(main, CompanyDetailFragment.class).getView()).contains("Acme Robotics"));
        main.onBackPressed();
        shown(main, NoteDetailFragment.class);
        tap(main.findViewById(R.id.attaches).findViewById(R.id.delete_relation_button));
        // The delete button removes the link, so no text is left under the attachments view.
        assertTrue(texts(main.findViewById(R.id.attaches)).isEmpty());
        link(main, "borealis");
        choose(main, screen(main), R.id.menu_save);
        assertTrue(notes(main).contains("Compare the arms Borealis Labs"));
        // Only the first note attachment row is checked. Its source URI must point at a file that
        // exists, namely the picture written for the camera.
        Cursor photo = AppgradeDatabase.select("SELECT source FROM attachment WHERE mode = 'note'");
        assertTrue(photo.moveToFirst() && new File(Uri.parse(photo.getString(0)).getPath()).exists());
    }

    @Test
    public void aNoteWrittenFromAnExhibitorIsSharedAndDeleted() throws Exception {
        MainActivity main = signedIn();
        NavigationManager.open(main, "company", 201);
        CompanyDetailFragment exhibitor = shown(main, CompanyDetailFragment.class);
        // The note menu item of exhibitor 201 opens a new note that is already linked to it.
        exhibitor.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.menu_note));
        Fragment note = shown(main, NoteDetailFragment.class);
        assertEquals("[ACME ROBOTICS]", texts(main.findViewById(R.id.attaches)).toString());
        type(main, R.id.note_content, "Ask for the price");
        tap(main, R.id.take_photo);
        takePicture(main, picture());
        choose(main, note, R.id.menu_save);
        // The saved note is listed on the exhibitor's screen, and tapping it reopens it.
        tap(find(shown(main, CompanyDetailFragment.class).getView(), "Ask for the price"));
        Fragment saved = shown(main, NoteDetailFragment.class);
        choose(main, saved, R.id.menu_share);
        // Share starts a chooser, and the real send intent travels in its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Ask for the price", share.getStringExtra(Intent.EXTRA_TEXT));
        // The photo goes as a content URI that the other app may read (a file:// URI stops the app on Android 7+),
        // or as its address on the server once it is uploaded.
        assertNotEquals("file", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // The read grant lets the receiving app open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Waits until the server has the note, so that the later check can find it there.
        idleUntil(() -> item("/user/{user}/note", "info", "Ask for the price") != null);
        choose(main, saved, R.id.menu_delete);
        confirm();
        assertFalse(texts(shown(main, CompanyDetailFragment.class).getView()).contains("Ask for the price"));
        // Deleting is checked as active 0 on the server's item. The item must still be listed
        // there, or the get would fail on null.
        idleUntil(() -> item("/user/{user}/note", "info", "Ask for the price").get("active").getAsInt() == 0);
    }

    @Test
    public void anEmptyNoteIsNotSavedAndAnUnknownExhibitorIsNotFound() throws Exception {
        MainActivity main = startMain();
        menu(main, "Notes", NoteFragment.class);
        tap(main, R.id.fab);
        // Saving an empty note gives a toast, and nothing is stored, as the last line checks.
        choose(main, shown(main, NoteDetailFragment.class), R.id.menu_save);
        assertEquals(str(R.string.note_save_empty), ShadowToast.getTextOfLatestToast());
        tap(main, R.id.attach_exhibitor);
        Activity picker = Robolectric.buildActivity(SearchCompanyActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        type(picker, R.id.search_company_text, "zzz");
        // A search that matches nothing leaves the list empty and shows the empty view.
        assertEquals(0, ((ListView) picker.findViewById(R.id.search_company_list)).getCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.search_company_empty).getVisibility());
        assertTrue(Note.retrieveAllData().isEmpty());
    }
}

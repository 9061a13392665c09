/*
 * Robolectric tests of the lead screens for a signed-in user, run against the test server reached
 * through server() and item(). They cover listing and searching the team's leads, creating leads
 * from scanned badges, opening the owner, editing, deleting, and syncing changes and photos in
 * both directions, including work done while the server cannot be reached. Helpers add leads as a
 * team mate's device would, render QR codes to PNG for the barcode reader's camera, and feed the
 * reader's result back into MainActivity, which opens the lead form or an existing lead.
 */
package net.lanranor.user;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.lanranor.R;
import net.lanranor.appgrade.lead.*;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.ParticipantDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.util.BarcodeReaderActivity;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Leads of an accredited user (Ana, team 1). */
public class LeadTest extends UserTestCase {

    static Fragment leads(MainActivity main) throws Exception {
        // Opens the drawer's "Leads" item and returns what tab(...) gives for the shown
        // LeadFragment.
        return tab(menu(main, "Leads", LeadFragment.class));
    }

    /** The team's lead of that name on the stand-in, or null. */
    static JsonObject serverLead(String name) throws Exception {
        // Searches the team's server lead list for the item whose "name" field equals the given
        // name.
        return item("/team/1/lead", "name", name);
    }

    /** A lead saved by a team mate's device. */
    static long newServerLead(String name) throws Exception {
        // Posts a one-element array and reads the first element of the JSON array in the reply as
        // a long. That is the new lead's id, which the photo test below passes to the image PUT.
        return new JsonParser().parse(server("POST", "/user/{user}/lead",
                "[{\"type\":\"lead_retrieved\",\"name\":\"" + name + "\",\"company_name\":\"Omega Labs\"}]")).getAsJsonArray().get(0).getAsLong();
    }

    static byte[] qr(String text) throws Exception {
        // Encodes the text as a 300×300 QR code, the same size as the image below.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Modules that are set become black (0) and the rest white (0xFFFFFF). Both loops index x
        // then y, the same order as BitMatrix.get.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        return png(image);
    }

    /** Scans a badge with the list's button: the reader's camera takes that picture. */
    static void scan(MainActivity main, byte[] picture) throws Exception {
        // The list's floating button starts the barcode reader for a result.
        tap(main, R.id.fab);
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // Builds the reader from the captured intent, so it gets the same extras and request the
        // list sent.
        BarcodeReaderActivity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, scan.intent).setup().get();
        takePicture(reader, picture);
        // Hands the reader's result code and intent back to the main activity, as a real return
        // would, so the list reacts to the scan.
        shadowOf(main).receiveResult(scan.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
    }

    @Test
    public void theTeamsLeadsComeFromTheServerAndAreSearched() throws Exception {
        MainActivity main = signedIn();
        Fragment list = leads(main);
        assertTrue(rows(list).contains("Carlos Mendes Gamma Foods"));
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("mendes", false);
        // Waits until the filter leaves the one matching row.
        idleUntil(() -> rows(list).size() == 1);
        assertEquals(asList("Carlos Mendes Gamma Foods"), rows(list));
        search.setQuery("nobody", false);
        // With no match, the only row is the empty-search title.
        idleUntil(() -> asList(str(R.string.search_empty_title)).equals(rows(list)));
    }

    @Test
    public void aScannedBadgeBecomesALeadWithRatingAndPhoto() throws Exception {
        MainActivity main = signedIn();
        leads(main);
        // A vCard with name, organisation and UID. The UID ties the lead to a known participant,
        // which fills the job title.
        scan(main, qr("BEGIN:VCARD\nVERSION:3.0\nFN:Bruno Lima\nORG:Lima Works\nUID:C-122\nEND:VCARD"));
        shown(main, LeadFormFragment.class);
        assertEquals("Bruno Lima", text(main, R.id.lead_name));
        assertEquals("Buyer", text(main, R.id.lead_job_title)); // from the badge's participant
        ((RatingBar) main.findViewById(R.id.ratingBar)).setRating(4);
        type(main, R.id.lead_description, "Wants two arms");
        tap(main, R.id.profile_image);
        // Taking the picture recreates the activity, so the test goes on with the instance that is
        // returned.
        MainActivity again = takePictureAfterRecreation(main, picture());
        tap(again, R.id.save_lead);
        Fragment list = tab(shown(again, LeadFragment.class));
        idleUntil(() -> rows(list).contains("Bruno Lima Lima Works"));
        // Waits until the server copy has an attachment, i.e. the photo has been uploaded as well
        // as the lead.
        idleUntil(() -> serverLead("Bruno Lima") != null && serverLead("Bruno Lima").has("attachment"));
        tapRow(list, "Bruno Lima Lima Works");
        LeadDetailFragment detail = shown(again, LeadDetailFragment.class);
        // A rating of 4 is shown as its qualification text from
        // Bookmark.hashRatingQualification(), next to the description.
        assertTrue(texts(detail.getView()).containsAll(asList(Bookmark.hashRatingQualification().get(4), "Wants two arms")));
    }

    @Test
    public void aLeadShowsItsOwnerAndIsEditedThenDeleted() throws Exception {
        MainActivity main = signedIn();
        // The lead is created on the server first and reaches this device only through the sync
        // that follows.
        newServerLead("Gil Matos");
        syncNow(main);
        Fragment list = leads(main);
        idleUntil(() -> rows(list).contains("Gil Matos Omega Labs"));
        tapRow(list, "Gil Matos Omega Labs");
        LeadDetailFragment detail = shown(main, LeadDetailFragment.class);
        // Tapping the owner's name opens their participant detail, and back returns to the lead
        // detail.
        tap(find(detail.getView(), "Ana Silva"));
        shown(main, ParticipantDetailFragment.class);
        main.onBackPressed();
        tap(find(shown(main, LeadDetailFragment.class).getView(), str(R.string.lead_edit_button)));
        shown(main, LeadFormFragment.class);
        type(main, R.id.lead_company, "Omega Robotics");
        tap(main, R.id.save_lead);
        Fragment list2 = tab(shown(main, LeadFragment.class));
        idleUntil(() -> rows(list2).contains("Gil Matos Omega Robotics")
                && serverLead("Gil Matos").get("company_name").getAsString().equals("Omega Robotics"));
        tapRow(list2, "Gil Matos Omega Robotics");
        LeadDetailFragment detail2 = shown(main, LeadDetailFragment.class);
        // The delete action is visible for this lead.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_delete).isVisible());
        choose(main, detail2, R.id.menu_delete);
        confirm();
        Fragment list3 = tab(shown(main, LeadFragment.class));
        // Deletion on the server is a soft delete: the lead is still listed with "active" at 0.
        idleUntil(() -> !rows(list3).contains("Gil Matos Omega Robotics") && serverLead("Gil Matos").get("active").getAsInt() == 0);
    }

    @Test
    public void leadsSyncBothWaysWithTheirPhotos() throws Exception {
        MainActivity main = signedIn();
        newServerLead("Hugo Pires");
        // The id is kept to attach a photo to this lead in the PUT below.
        long filipa = newServerLead("Filipa Sousa");
        String photo = sServer.url() + "/files/filipa.png";
        // Gives this lead image and thumbnail URLs on the server, which the sync must store
        // locally as the attachment's source.
        server("PUT", "/user/{user}/lead/image", "[{\"id\":" + filipa + ",\"attachment\":{\"image\":[\"" + photo + "\"],\"thumbnail\":[\"" + photo + "\"]}}]");
        syncNow(main);
        Fragment list = leads(main);
        idleUntil(() -> rows(list).containsAll(asList("Hugo Pires Omega Labs", "Filipa Sousa Omega Labs")));
        // Links attachment to lead through link = lead._id with mode 'lead', and checks that the
        // stored source is the server's URL.
        Cursor source = AppgradeDatabase.select("SELECT a.source FROM attachment a JOIN lead l ON a.link = l._id AND a.mode = 'lead' WHERE l.name = ?", "Filipa Sousa");
        assertTrue(source.moveToFirst() && source.getString(0).equals(photo));

        // Without the server: Filipa gets a company and a photo, Hugo is deleted.
        withoutServer(() -> {
            tapRow(list, "Filipa Sousa Omega Labs");
            tap(find(shown(main, LeadDetailFragment.class).getView(), str(R.string.lead_edit_button)));
            shown(main, LeadFormFragment.class);
            type(main, R.id.lead_company, "Sousa & Co");
            tap(main, R.id.profile_image);
            takePicture(main, picture());
            tap(main, R.id.save_lead);
            tapRow(tab(shown(main, LeadFragment.class)), "Hugo Pires Omega Labs");
            choose(main, shown(main, LeadDetailFragment.class), R.id.menu_delete);
            confirm();
            shown(main, LeadFragment.class);
        });
        // Edits made while the server could not be reached have not reached it yet.
        assertEquals("Omega Labs", serverLead("Filipa Sousa").get("company_name").getAsString());

        syncNow(main);
        // After the sync, the server has the new company, a new photo in place of the old URL, and
        // the deleted lead marked inactive.
        idleUntil(() -> serverLead("Filipa Sousa").get("company_name").getAsString().equals("Sousa & Co")
                && !serverLead("Filipa Sousa").toString().contains(photo) && serverLead("Filipa Sousa").has("attachment")
                && serverLead("Hugo Pires").get("active").getAsInt() == 0);
    }

    @Test
    public void aLeadPostThatFailsStillLetsTheSyncBringTheTeamsLeads() throws Exception {
        MainActivity main = signedIn();
        leads(main);
        withoutServer(() -> {
            // This lead is scanned and saved while the server cannot be reached, so it exists only
            // on the device.
            scan(main, qr("BEGIN:VCARD\nVERSION:3.0\nFN:Joana Reis\nORG:Reis Lda\nEND:VCARD"));
            shown(main, LeadFormFragment.class);
            tap(main, R.id.save_lead);
        });
        newServerLead("Rui Costa");
        menu(main, "My profile", ProfileFragment.class);
        // The sync's first requests, the lead post among them, fail; the later ones reach the server.
        ShadowToast.reset();
        // The server address is changed only around the click and set back right after it.
        System.setProperty("lanranor.server", sServer.url() + "/down");
        main.findViewById(R.id.buttonSync).performClick();
        System.setProperty("lanranor.server", sServer.url());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null); // the sync's message
        // Waits until the lead added on the server has been written to the local lead table.
        idleUntil(() -> AppgradeDatabase.select("SELECT _id FROM lead WHERE name = ?", "Rui Costa").moveToFirst());
        assertTrue(rows(leads(main)).containsAll(asList("Rui Costa Omega Labs", "Joana Reis Reis Lda")));
        // The offline lead's post failed in that sync, so only the next syncNow brings it to the
        // server.
        assertNull(serverLead("Joana Reis"));
        syncNow(main);
        assertNotNull(serverLead("Joana Reis"));
    }

    @Test
    public void aBadgeWithoutCodeGivesABlankFormThatSavesNothingAndAKnownBadgeOpensItsLead() throws Exception {
        MainActivity main = signedIn();
        leads(main);
        // A picture with no code gives a "not found" toast and still opens a blank form.
        scan(main, picture());
        assertEquals(str(R.string.barcode_not_found), ShadowToast.getTextOfLatestToast());
        shown(main, LeadFormFragment.class);
        assertEquals("", text(main, R.id.lead_name));
        // Saving the blank form is refused with a toast, so no lead is created.
        tap(main, R.id.save_lead);
        assertEquals(str(R.string.lead_save_empty), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        tab(shown(main, LeadFragment.class));
        // A bare code rather than a vCard. The form shows the code at the end of its participant
        // title.
        scan(main, qr("C-777"));
        shown(main, LeadFormFragment.class);
        assertTrue(text(main, R.id.lead_participant_title).endsWith("C-777"));
        type(main, R.id.lead_name, "Ines Vaz");
        tap(main, R.id.save_lead);
        tab(shown(main, LeadFragment.class));
        // Scanning a code that already has a lead opens that lead's detail instead of a new form.
        scan(main, qr("C-777"));
        shown(main, LeadDetailFragment.class);
        assertEquals("Ines Vaz", text(main, R.id.textViewTitle));
    }
}

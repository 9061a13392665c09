package net.lanranor.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.*;

import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.note.NoteDetailFragment;
import net.lanranor.appgrade.person.*;
import net.lanranor.appgrade.product.*;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Exhibitors, speakers, participants and products: lists, filters, search, details, favorites (issue 6). */
public class ExhibitorsPeopleProductsTest extends ContentTestCase {

    @Test
    public void exhibitorsInPremiumAndAllTabsFilteredByTheFilterThatOpensItselfAndSearched() throws Exception {
        MainActivity main = signedIn();
        // Stored before the screen opens, so the filter screen is started by the screen itself and
        // filterScreen finds it without a menu tap.
        config("exhibitor_category_filter_open", "true");
        CompanyFragment screen = open(main, "company", "exhibitor", CompanyFragment.class);
        CategoryList filter = filterScreen(main);
        // Tab 0 is the premium list and tab 1 is the full list; the premium list holds only the
        // first of the three exhibitors.
        Fragment premium = tab(screen, 0), all = tab(screen, 1);
        assertRows(asList("A:", "Acme Robotics 1 product"), premium);
        assertRows(asList("A:", "Acme Robotics 1 product", "B:", "Borealis Labs 1 product *", "C:", "Cobalt Print"), all);
        assertEquals(asList("Categories", "Robotics", "Industrial robots"), texts(filter.findViewById(R.id.category_card_list)));
        ((CheckBox) filter.findViewById(R.id.fav_checkBox_id)).setChecked(true);
        // The favorites-only box is checked, so the full list keeps only the starred exhibitor.
        applyFilter(main, filter);
        assertRows(asList("B:", "Borealis Labs 1 product *"), all);
        // The premium tab ends up empty, because its one exhibitor is not a favorite.
        assertRows(asList(), premium);
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("acme", false);
        // The search text matches only an exhibitor the filter has already removed, so the search
        // and the filter combine into an empty list that shows the empty message.
        assertRows(asList(), all);
        assertTrue(texts(all.getView()).contains("No results"));
    }

    @Test
    public void speakersByCategoryAndClearedThenASpeakersDetailWithThePhotoZoomed() throws Exception {
        MainActivity main = startMain();
        PersonFragment screen = open(main, "person", "speaker", PersonFragment.class);
        Fragment list = tab(screen, 0);
        assertRows(asList("J:", "John Doe", "M:", "Maria Costa"), list);
        // The screen is passed, so the fragment's own onOptionsItemSelected handles the filter
        // item rather than the activity's.
        menu(main, screen, R.id.menu_filter);
        CategoryList filter = filterScreen(main);
        assertEquals(asList("Categories", "Sensing"), texts(filter.findViewById(R.id.category_card_list)));
        // The speaker filter offers one category, so the first checkbox is that category.
        click(filter.findViewById(R.id.checkBox_id));
        applyFilter(main, filter);
        assertRows(asList("M:", "Maria Costa"), list);
        menu(main, screen, R.id.menu_filter);
        filter = filterScreen(main);
        // On reopening, the filter screen shows the choice still checked, carried over from the
        // previous request.
        assertTrue(((CheckBox) filter.findViewById(R.id.checkBox_id)).isChecked());
        // Cancel followed by passing the result back is expected to drop the filter, which brings
        // both speakers back.
        menu(filter, null, R.id.menu_cancel);
        applyFilter(main, filter);
        assertRows(asList("J:", "John Doe", "M:", "Maria Costa"), list);
        // Position 1 is the second speaker; tapRow adds the list's header count to it.
        tapRow(list, 1);
        PersonDetailFragment detail = shown(main, PersonDetailFragment.class);
        assertEquals(asList("Maria Costa", "Sensing", "About", "Engineer and author."), texts(detail.getView()).subList(0, 4));
        click(detail.getView().findViewById(R.id.imageCirclePhoto));
        shown(main, ZoomImageViewFragment.class);
    }

    @Test
    public void anExhibitorsDetailUnbookmarkedAndVisitedOnTheServerItsStandOnTheFloorplanAndANote() throws Exception {
        MainActivity main = signedIn();
        Fragment all = tab(open(main, "company", "exhibitor", CompanyFragment.class), 1);
        assertRows(asList("A:", "Acme Robotics 1 product", "B:", "Borealis Labs 1 product *", "C:", "Cobalt Print"), all);
        tapRow(all, 1);
        CompanyDetailFragment detail = shown(main, CompanyDetailFragment.class);
        assertEquals(asList("Borealis Labs", "Sensing", "Visit", "Stand", "B1", "I visited this stand"), texts(detail.getView()).subList(0, 6));
        // The star item starts checked because the sample data already holds a favorite bookmark
        // on this exhibitor.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_favorite).isChecked());
        menu(main, detail, R.id.menu_favorite);
        ((CheckBox) detail.getView().findViewById(R.id.checkButtonAction)).setChecked(true);
        // serverBookmark requires active = 1, so the wait ends once the favorite is inactive or
        // gone and the visited mark is active for company 202.
        idleUntil(() -> !serverBookmark("favorite", "company", 202) && serverBookmark("visited", "company", 202));
        tap(detail.getView(), "B1");
        shown(main, FloorplanFragment.class);
        main.onBackPressed();
        menu(main, shown(main, CompanyDetailFragment.class), R.id.menu_note);
        NoteDetailFragment note = shown(main, NoteDetailFragment.class);
        ((EditText) note.getView().findViewById(R.id.note_content)).setText("Ask for a demo.");
        menu(main, note, R.id.menu_save);
        // [^}]* keeps the match inside a single JSON object, so the info text and company [202]
        // must belong to the same note.
        idleUntil(() -> serverItems("note").matches(".*\"info\":\"Ask for a demo.\",[^}]*\"company\":\\[202\\].*"));
        assertTrue(texts(shown(main, CompanyDetailFragment.class).getView()).contains("Ask for a demo."));
        main.onBackPressed();
        // Back on the list, the exhibitor has lost its star, which shows the unbookmark also
        // reached the local list.
        assertRows(asList("A:", "Acme Robotics 1 product", "B:", "Borealis Labs 1 product", "C:", "Cobalt Print"), tab(shown(main, CompanyFragment.class), 1));
    }

    @Test
    public void aParticipantsDetailWithTheScheduleFromTheServerOpensTheAgendaComparisonAndAMessage() throws Exception {
        MainActivity main = signedIn();
        Fragment list = tab(open(main, "person", "participant", PersonFragment.class), 0);
        assertRows(asList("A:", "Ana Silva Acme Robotics", "B:", "Bruno Lima Lima Works"), list);
        tapRow(list, 1);
        ParticipantDetailFragment detail = shown(main, ParticipantDetailFragment.class);
        assertEquals(asList("BRUNO LIMA", "Meeting", "Message", "Company", "Lima Works", "Buyer"), texts(detail.getView()).subList(0, 6));
        // Waits for the participant's schedule to land in the local participant_agenda table
        // (exactly one row for person 122 at that start) before the comparison is opened.
        idleUntil(() -> DatabaseUtils.longForQuery(AppgradeDatabase.mSqliteDatabase,
                "SELECT COUNT(*) FROM participant_agenda WHERE person_id = 122 AND startdate = " + time("mail", "1402", "start_time"), null) == 1);
        click(detail.getView().findViewById(R.id.linearLayoutCompareAgenda));
        shown(main, CalendarFragment.class);
        main.onBackPressed();
        click(shown(main, ParticipantDetailFragment.class).getView().findViewById(R.id.linearLayoutMessage));
        shown(main, NewMailFragment.class);
    }

    @Test
    public void productsWithAFavoriteMadeOnTheDetailFilteredByCategoryAndTheGalleryFromTheDetail() throws Exception {
        MainActivity main = signedIn();
        ProductFragment screen = open(main, "product", "showcase", ProductFragment.class);
        // Tab 0 holds one product; tab 1 lists both, and its row 1 is the product that gets the
        // favorite next.
        assertRows(asList("A:", "Acme Arm S"), tab(screen, 0));
        tapRow(tab(screen, 1), 1);
        ProductDetailFragment detail = shown(main, ProductDetailFragment.class);
        assertEquals(asList("Borealis Logger", "Loggers", "About", "Battery data logger.", "Company", "Borealis Labs"), texts(detail.getView()).subList(0, 6));
        menu(main, detail, R.id.menu_favorite);
        idleUntil(() -> serverBookmark("favorite", "product", 802));
        main.onBackPressed();
        // The screen is taken again once going back has shown it, and its tabs are read from that.
        screen = shown(main, ProductFragment.class);
        Fragment all = tab(screen, 1);
        assertRows(asList("A:", "Acme Arm S", "B:", "Borealis Logger *"), all);
        menu(main, screen, R.id.menu_filter);
        CategoryList filter = filterScreen(main);
        assertEquals(asList("Categories", "Arms", "Loggers"), texts(filter.findViewById(R.id.category_card_list)));
        // findViewById returns the first checkbox, the first of the two categories, so only that
        // product remains.
        click(filter.findViewById(R.id.checkBox_id));
        applyFilter(main, filter);
        assertRows(asList("A:", "Acme Arm S"), all);
        tapRow(all, 0);
        ViewPager images = (ViewPager) shown(main, ProductDetailFragment.class).getView().findViewById(R.id.pager);
        images.setCurrentItem(1);
        // Waits until both image pages exist and the second one can take a tap.
        idleUntil(() -> images.getChildCount() == 2 && images.getChildAt(1).isClickable());
        click(images.getChildAt(1));
        ViewPager gallery = (ViewPager) shown(main, GalleryFragment.class).getView().findViewById(R.id.pager);
        // The gallery holds both images and opens on index 1, the image that was tapped.
        assertEquals(asList(2, 1), asList(gallery.getAdapter().getCount(), gallery.getCurrentItem()));
    }

    @Test
    public void participantsAndTheirDetailsNeedASignedInUserAndAMissingItemShowsTheSyncMessage() throws Exception {
        MainActivity main = startMain();
        FormLoginFragment login = open(main, "person", "participant", FormLoginFragment.class);
        assertEquals(asList("Participants", "Log in to see the other participants."), texts(login.getView()).subList(0, 2));
        // Opening a participant's detail directly without signing in shows a dialog and does not
        // open the screen.
        NavigationManager.open(main, "person", 122);
        assertEquals("You need to log in to see this.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Company 999 is not in the local data, so a toast asks the user to wait for the sync.
        NavigationManager.open(main, "company", 999);
        assertEquals("This content is still being synced. Try again in a moment.", ShadowToast.getTextOfLatestToast());
        // assertSame proves that neither direct open replaced the login screen.
        assertSame(login, shown(main, FormLoginFragment.class));
    }
}

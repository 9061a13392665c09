package net.lanranor.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.note.NoteDetailFragment;
import net.lanranor.appgrade.person.ParticipantDetailFragment;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.person.PersonFragment;
import net.lanranor.appgrade.product.GalleryFragment;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.appgrade.product.ProductFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.navigationmanager.NavigationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Exhibitors, speakers, participants and products: lists, filters, search, details, favorites (issue 6). */
public class ExhibitorsPeopleProductsTest extends ContentTestCase {

    @Test
    public void exhibitorsInPremiumAndAllTabsFilteredByTheFilterThatOpensItselfAndSearched() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        config("exhibitor_category_filter_open", "true");
        CompanyFragment screen = open(main, "company", "exhibitor", CompanyFragment.class);
        CategoryList filter = filterScreen(main);
        Fragment premium = tab(screen, 0), all = tab(screen, 1);
        assertRows(asList("A:", "Acme Robotics 1 product"), premium);
        assertRows(asList("A:", "Acme Robotics 1 product", "B:", "Borealis Labs 1 product *", "C:", "Cobalt Print"), all);
        assertEquals(asList("Categories", "Robotics", "Industrial robots"), texts(filter.findViewById(R.id.category_card_list)));
        ((CheckBox) filter.findViewById(R.id.fav_checkBox_id)).setChecked(true);
        applyFilter(main, filter);
        assertRows(asList("B:", "Borealis Labs 1 product *"), all);
        assertRows(asList(), premium);
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("acme", false);
        assertRows(asList(), all);
        assertTrue(texts(all.getView()).contains("No results"));
    }

    @Test
    public void speakersByCategoryThenASpeakersDetailWithThePhotoZoomed() throws Exception {
        MainActivity main = startMain();
        PersonFragment screen = open(main, "person", "speaker", PersonFragment.class);
        Fragment list = tab(screen, 0);
        assertRows(asList("J:", "John Doe", "M:", "Maria Costa"), list);
        menu(main, screen, R.id.menu_filter);
        CategoryList filter = filterScreen(main);
        assertEquals(asList("Categories", "Sensing"), texts(filter.findViewById(R.id.category_card_list)));
        click(filter.findViewById(R.id.checkBox_id));
        applyFilter(main, filter);
        assertRows(asList("M:", "Maria Costa"), list);
        tapRow(list, 0);
        PersonDetailFragment detail = shown(main, PersonDetailFragment.class);
        assertEquals(asList("Maria Costa", "Sensing", "About", "Engineer and author."), texts(detail.getView()).subList(0, 4));
        click(detail.getView().findViewById(R.id.imageCirclePhoto));
        shown(main, ZoomImageViewFragment.class);
    }

    @Test
    public void anExhibitorsDetailBookmarkedAndVisitedOnTheServerItsStandOnTheFloorplanAndANote() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        tapRow(tab(open(main, "company", "exhibitor", CompanyFragment.class), 1), 0);
        CompanyDetailFragment detail = shown(main, CompanyDetailFragment.class);
        assertEquals(asList("Acme Robotics", "Robotics", "Visit", "Stand", "A1", "I visited this stand"), texts(detail.getView()).subList(0, 6));
        menu(main, detail, R.id.menu_favorite);
        ((CheckBox) detail.getView().findViewById(R.id.checkButtonAction)).setChecked(true);
        idleUntil(() -> serverBookmark("favorite", "company", 201) && serverBookmark("visited", "company", 201));
        tap(detail.getView(), "A1");
        shown(main, FloorplanFragment.class);
        main.onBackPressed();
        menu(main, shown(main, CompanyDetailFragment.class), R.id.menu_note);
        NoteDetailFragment note = shown(main, NoteDetailFragment.class);
        ((EditText) note.getView().findViewById(R.id.note_content)).setText("Ask for the arm's price.");
        menu(main, note, R.id.menu_save);
        idleUntil(() -> serverItems("note").toString().contains("\"info\":\"Ask for the arm's price.\",") && serverItems("note").toString().contains("\"company\":[201]"));
        assertTrue(texts(shown(main, CompanyDetailFragment.class).getView()).contains("Ask for the arm's price."));
    }

    @Test
    public void aParticipantsDetailWithTheScheduleFromTheServerOpensTheAgendaComparisonAndAMessage() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        Fragment list = tab(open(main, "person", "participant", PersonFragment.class), 0);
        assertRows(asList("A:", "Ana Silva Acme Robotics", "B:", "Bruno Lima Lima Works"), list);
        tapRow(list, 1);
        ParticipantDetailFragment detail = shown(main, ParticipantDetailFragment.class);
        assertEquals(asList("BRUNO LIMA", "Meeting", "Message", "Company", "Lima Works", "Buyer"), texts(detail.getView()).subList(0, 6));
        idleUntil(() -> count("SELECT COUNT(*) FROM participant_agenda WHERE person_id = 122 AND startdate = 1805122800") == 1);
        click(detail.getView().findViewById(R.id.linearLayoutCompareAgenda));
        shown(main, CalendarFragment.class);
        main.onBackPressed();
        click(shown(main, ParticipantDetailFragment.class).getView().findViewById(R.id.linearLayoutMessage));
        shown(main, NewMailFragment.class);
    }

    @Test
    public void productsWithAFavoriteMadeOnTheDetailAndTheGalleryFromTheDetail() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        downloaded("https://acme.example/arm-front.jpg");
        downloaded("https://acme.example/arm-side.jpg");
        ProductFragment screen = open(main, "product", "showcase", ProductFragment.class);
        assertRows(asList("A:", "Acme Arm S"), tab(screen, 0));
        tapRow(tab(screen, 1), 1);
        ProductDetailFragment detail = shown(main, ProductDetailFragment.class);
        assertEquals(asList("Borealis Logger", "About", "Battery data logger.", "Company", "Borealis Labs"), texts(detail.getView()).subList(0, 5));
        menu(main, detail, R.id.menu_favorite);
        idleUntil(() -> serverBookmark("favorite", "product", 802));
        main.onBackPressed();
        Fragment all = tab(shown(main, ProductFragment.class), 1);
        assertRows(asList("A:", "Acme Arm S", "B:", "Borealis Logger *"), all);
        tapRow(all, 0);
        ViewPager images = (ViewPager) shown(main, ProductDetailFragment.class).getView().findViewById(R.id.pager);
        assertEquals(2, images.getAdapter().getCount());
        images.setCurrentItem(1);
        idleUntil(() -> images.getChildCount() == 2 && images.getChildAt(1).isClickable());
        click(images.getChildAt(1));
        ViewPager gallery = (ViewPager) shown(main, GalleryFragment.class).getView().findViewById(R.id.pager);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(1, gallery.getCurrentItem());
    }

    @Test
    public void participantsAndTheirDetailsNeedASignedInUserAndAMissingItemShowsTheSyncMessage() throws Exception {
        MainActivity main = startMain();
        FormLoginFragment login = open(main, "person", "participant", FormLoginFragment.class);
        assertEquals(asList("Participants", "Log in to see the other participants."), texts(login.getView()).subList(0, 2));
        NavigationManager.open(main, "person", 122);
        assertEquals("You need to log in to see this.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        NavigationManager.open(main, "company", 999);
        assertEquals("This content is still being synced. Try again in a moment.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(login, content(main));
    }

    @Test
    public void aFavoriteRemovedOnTheDetailLeavesTheServerAndTheList() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        Fragment all = tab(open(main, "company", "exhibitor", CompanyFragment.class), 1);
        assertRows(asList("A:", "Acme Robotics 1 product", "B:", "Borealis Labs 1 product *", "C:", "Cobalt Print"), all);
        tapRow(all, 1);
        CompanyDetailFragment detail = shown(main, CompanyDetailFragment.class);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_favorite).isChecked());
        menu(main, detail, R.id.menu_favorite);
        idleUntil(() -> !serverBookmark("favorite", "company", 202));
        main.onBackPressed();
        assertRows(asList("A:", "Acme Robotics 1 product", "B:", "Borealis Labs 1 product", "C:", "Cobalt Print"), tab(shown(main, CompanyFragment.class), 1));
    }

    /** The image as if it had been downloaded before (tests have no network): in the image loader's disk cache. */
    static void downloaded(String url) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(png.toByteArray()), null);
    }

    static long count(String sql) {
        android.database.Cursor c = AppgradeDatabase.select(sql);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }
}

package net.lanranor.sessions;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.NewMeetingFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.person.ParticipantDetailFragment;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.person.PersonFragment;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.appgrade.question.SessionListFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.model.OnGoing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sessions, their reminders, the calendar and the questions (issue 7). */
public class SessionsTest extends SessionsTestCase {

    private static final String KEYNOTE = "9:00 am - 10:00 am - Keynote Opening keynote MON, MAR 15 | MONDAY";
    private static final String PANEL = "11:00 am - 12:30 pm Robots on a budget";

    /** The category filter the screen started, answered with its "Apply". */
    private static void filter(MainActivity main, Fragment screen, boolean favorites, boolean category) {
        menu(main, screen, R.id.menu_filter);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        CategoryList filter = Robolectric.buildActivity(CategoryList.class, request).setup().get();
        ((CheckBox) filter.findViewById(R.id.fav_checkBox_id)).setChecked(favorites);
        if (category) filter.findViewById(R.id.checkBox_id).performClick();
        filter.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_apply));
        shadowOf(main).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionsOfATypeInCurrentAndPastTabsByDayWithSearchCategoryFavoriteAndDayFilters() throws Exception {
        MainActivity main = startMain();
        BookmarkManager.saveActionAsync(OnGoing.retrieveData(302), "favorite", 1);
        OnGoingFragment screen = open(main, "ongoing", "talk", OnGoingFragment.class);
        Fragment tab = tab(screen, 0);
        ListView current = list(tab, R.id.listView), past = list(tab(screen, 1), R.id.listView);
        assertEquals(asList(KEYNOTE, PANEL), rows(current));
        assertEquals(asList("10:00 am - 11:00 am Warm-up meetup TUE, DEC 1 | TUESDAY"), rows(past));
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("budget", false);
        assertEquals(asList(PANEL + " MON, MAR 15 | MONDAY"), rows(current));
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("", false);
        filter(main, screen, false, true);
        assertEquals(asList(KEYNOTE), rows(current));
        filter(main, screen, true, true);
        assertEquals(asList(PANEL + " MON, MAR 15 | MONDAY"), rows(current));
        filter(main, screen, false, false);
        menu(main, screen, R.id.menu_calendar);
        assertEquals(asList("All dates", "Tue, Dec 1, 2026", "Mon, Mar 15, 2027"), items());
        choose("Tue, Dec 1, 2026");
        assertEquals(asList(), rows(current));
        assertTrue(texts(tab.getView()).contains("No results"));
    }

    @Test
    public void aSessionsDetailBookmarkedSharedAndItsReminderSetAndCleared() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        tapRow(list(tab(open(main, "ongoing", "talk", OnGoingFragment.class), 0), R.id.listView), "Opening keynote");
        OnGoingDetailFragment detail = shown(main, OnGoingDetailFragment.class);
        assertEquals(asList("Opening keynote", "Keynote", "When and where", "Mon, Mar 15", "9:00 am - 10:00 am"), texts(detail.getView()).subList(0, 5));
        menu(main, detail, R.id.menu_favorite);
        idleUntil(() -> api("user/1/bookmark").matches(".*\"type\":\"favorite\",\"mode\":\"ongoing\",\"link\":\"301\".*"));
        menu(main, detail, R.id.menu_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Opening keynote - Mon, Mar 15, 9:00 am. Where small-scale automation is heading.. Main hall", share.getStringExtra(Intent.EXTRA_TEXT));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        tap(detail.getView(), "Mon, Mar 15");
        assertEquals((1805101200L - 600) * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
        assertTrue(OnGoing.retrieveData(301).hasAlarm());
        tap(detail.getView(), "Mon, Mar 15");
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals("Reminder cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSessionsSpeakersExhibitorPlaceAndQuestionsOpenFromItsDetail() throws Exception {
        MainActivity main = startMain();
        tapRow(list(tab(open(main, "ongoing", "talk", OnGoingFragment.class), 0), R.id.listView), "Robots on a budget");
        String[][] cells = {{"Maria Costa", "John Doe", "Acme Robotics", "Main hall", "Questions"}};
        Class<?>[] screens = {PersonDetailFragment.class, PersonDetailFragment.class, CompanyDetailFragment.class, FloorplanFragment.class, QuestionOnGoingFragment.class};
        for (int i = 0; i < screens.length; i++) {
            tap(shown(main, OnGoingDetailFragment.class).getView(), cells[0][i]);
            shown(main, (Class<? extends Fragment>) screens[i]);
            main.onBackPressed();
        }
    }

    @Test
    public void theCalendarOfASignedInUserShowsHerMeetingByDay() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        CalendarFragment calendar = open(main, "calendar", "", CalendarFragment.class);
        assertEquals("Sun, Mar 14, 2027", texts(calendar.getView()).get(0));
        calendar.getView().findViewById(R.id.calendar_next).performClick();
        ListView slots = list(calendar, R.id.calendar_list);
        assertTrue(rows(slots).contains("3:00 pm Demo of the arm"));
        assertTrue(rows(slots).contains("2:30 pm Free, tap to add an appointment"));
        tapRow(slots, "Demo of the arm");
        assertEquals("Demo of the arm", texts(shown(main, MailDetailFragment.class).getView()).get(0));
    }

    @Test
    public void comparingAgendasWithAParticipantAndAskingForAMeetingInAFreeSlot() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        tapRow(list(tab(open(main, "person", "participant", PersonFragment.class), 0), R.id.listView), "Bruno Lima");
        shown(main, ParticipantDetailFragment.class).getView().findViewById(R.id.linearLayoutCompareAgenda).performClick();
        CalendarFragment calendar = shown(main, CalendarFragment.class);
        calendar.getView().findViewById(R.id.calendar_next).performClick();
        ListView slots = list(calendar, R.id.calendar_list);
        assertTrue(rows(slots).contains("3:00 pm Demo of the arm Busy"));
        assertTrue(rows(slots).contains("10:00 am Free, tap to ask for a meeting Free"));
        tapRow(slots, "10:00 am");
        NewMeetingFragment form = shown(main, NewMeetingFragment.class);
        assertEquals(asList("Bruno Lima", "To", "Date", "Mon, Mar 15", "Start", "10:00 AM", "End", "10:30 AM"), texts(form.getView()).subList(0, 8));
        ((EditText) form.getView().findViewById(R.id.meeting_subject_text)).setText("Arm pricing");
        ((EditText) form.getView().findViewById(R.id.meeting_local_edit_text)).setText("Stand A1");
        ((EditText) form.getView().findViewById(R.id.meeting_description_edit_text)).setText("Three arms.");
        form.getView().findViewById(R.id.layoutSendButton).performClick();
        idleUntil(() -> content(main) instanceof CalendarFragment && rows(slots).contains("10:00 am Arm pricing Free"));
        assertEquals("Meeting request sent", ShadowToast.getTextOfLatestToast());
        assertMatches(".*\"name\":\"Arm pricing\",[^}]*\"start_time\":1805104800,\"end_time\":1805106600,[^}]*\"to_person\":122,\"status\":0.*", api("user/1/mail"));
    }

    @Test
    public void questionsOfASessionReadPostedApprovedRejectedAndDeleted() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        QuestionOnGoingFragment questions = openQuestions(main);
        ListView list = list(questions, R.id.question_list);
        idleUntil(() -> rows(list).equals(asList("Will the slides be shared? Bruno Lima · Mar 14, 2027 4:00 pm")));
        ((EditText) questions.getView().findViewById(R.id.question_edit)).setText("Is it recorded?");
        questions.getView().findViewById(R.id.question_send).performClick();
        idleUntil(() -> rows(list).size() == 2);
        assertTrue(rows(list).get(0).matches("Is it recorded\\? Ana Silva · .* · Awaiting approval"));
        assertEquals("Your question was sent", ShadowToast.getTextOfLatestToast());
        String[] actions = {"Approve", "Reject", "Delete"};
        String[] rows = {"Is it recorded?", "Will the slides be shared?", "Is it recorded?"};
        for (int i = 0; i < 3; i++) {
            tapRow(list, rows[i]);
            choose(actions[i]);
        }
        idleUntil(() -> rows(list).size() == 1 && api("question").matches(".*\"id\":1201,[^}]*\"status\":2,.*")
                && api("question").matches(".*\\{[^}]*\"active\":0,[^}]*\"status\":1,[^}]*\"info\":\"Is it recorded\\?\".*"));
        assertEquals(asList("Will the slides be shared? Bruno Lima · Mar 14, 2027 4:00 pm · Rejected"), rows(list));
    }

    @Test
    public void questionsAskASignInAndAQuestionTheServerDidNotTakeIsToldAsNotSent() throws Exception {
        MainActivity main = startMain();
        tap(openQuestions(main).getView(), "Log in to ask a question");
        shown(main, FormLoginFragment.class);
        signIn(main, "ana@example.org", "secret123");
        QuestionOnGoingFragment questions = openQuestions(main);
        serverDown(true);
        ((EditText) questions.getView().findViewById(R.id.question_edit)).setText("Is it recorded?");
        questions.getView().findViewById(R.id.question_send).performClick();
        idleUntil(() -> "Your question was not sent. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list(questions, R.id.question_list)).size());
    }

    private static QuestionOnGoingFragment openQuestions(MainActivity main) throws Exception {
        tapRow(list(open(main, "question", "", SessionListFragment.class), R.id.listView), "Opening keynote");
        return shown(main, QuestionOnGoingFragment.class);
    }
}

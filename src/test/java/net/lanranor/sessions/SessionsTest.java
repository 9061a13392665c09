/*
 * Robolectric tests of the sessions list and its filters, a session's detail with bookmark, share
 * and reminder, comparing agendas to ask for a meeting, and a session's questions. They run on the
 * SessionsTestCase helpers against the test server. The filter screen is a separate CategoryList
 * activity that filter() builds from the intent MainActivity asks to start and whose result it
 * hands back to MainActivity. Rows are compared as the joined texts from rows(), so a session's
 * row carries its day header only when it opens a day.
 */
package net.lanranor.sessions;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Date;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.mail.NewMeetingFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.*;
import net.lanranor.appgrade.person.*;
import net.lanranor.appgrade.question.*;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.model.OnGoing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Sessions, their reminders, the calendar and the questions (issue 7). */
public class SessionsTest extends SessionsTestCase {

    /**
     * Row of session 302 below the keynote on the same day, so without a day header; once 302
     * opens the list it gains header("302").
     */
    private static final String PANEL = "11:00 am - 12:30 pm Robots on a budget";

    /** The day of a session of the stand-in's data, as the list heads it: "MON, MAR 15 | MONDAY". */
    private static String header(String session) {
        // Start time in seconds, so it is multiplied by 1000 for Date.
        long start = time("ongoing", session, "start_time");
        // Date pattern, a bar, then the full weekday from %tA, all in capitals; the UTC zone set
        // before each test keeps the weekday in line with the stored time.
        return String.format("%s | %tA", format(R.string.date_format, start), new Date(start * 1000)).toUpperCase();
    }

    /** The screen's category filter, its favorites box set and its category box tapped or not, applied. */
    private static void filter(MainActivity main, Fragment screen, boolean favorites, boolean category) {
        // Choosing the filter item asks for CategoryList with a result; the shadow records the
        // intent instead of starting it.
        menu(main, screen, R.id.menu_filter);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The filter screen is built from that very intent and taken through setup, so it is
        // created and resumed.
        CategoryList filter = Robolectric.buildActivity(CategoryList.class, request).setup().get();
        ((CheckBox) filter.findViewById(R.id.fav_checkBox_id)).setChecked(favorites);
        // The favorites box is set directly, while the first category box is clicked so its own
        // listener runs.
        if (category) filter.findViewById(R.id.checkBox_id).performClick();
        // Apply sets the screen's result, which is then fed back to MainActivity as an activity
        // result.
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_apply));
        shadowOf(main).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    private static void search(MainActivity main, String text) {
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, false);
    }

    @Test
    public void sessionsInCurrentAndPastTabsByDayWithSearchCategoryFavoriteAndDayFilters() throws Exception {
        MainActivity main = startMain();
        // 302 is bookmarked as a favorite beforehand so the favorites filter has something to
        // keep.
        BookmarkManager.saveActionAsync(OnGoing.retrieveData(302), "favorite", 1);
        OnGoingFragment screen = open(main, "ongoing", "talk", OnGoingFragment.class);
        Fragment tab = tab(screen, 0);
        ListView current = list(tab, R.id.listView);
        // The keynote opens its day, so its row carries the category and day header.
        String keynote = "9:00 am - 10:00 am - Keynote Opening keynote " + header("301");
        assertEquals(asList(keynote, PANEL), rows(current));
        // Tab 1 lists past sessions, only 303.
        assertEquals(asList("10:00 am - 11:00 am Warm-up meetup " + header("303")), rows(list(tab(screen, 1), R.id.listView)));
        search(main, "budget");
        assertEquals(asList(PANEL + " " + header("302")), rows(current));
        // The empty query shows all sessions again before the filters are tried.
        search(main, "");
        filter(main, screen, false, true);
        assertEquals(asList(keynote), rows(current));
        // With favorites also on, only the bookmarked 302 is left, now opening the list and so
        // with its header.
        filter(main, screen, true, true);
        assertEquals(asList(PANEL + " " + header("302")), rows(current));
        filter(main, screen, false, false);
        menu(main, screen, R.id.menu_calendar);
        String past = format(R.string.date_format_year, time("ongoing", "303", "start_time"));
        // The date menu lists "All dates" and then one entry per day of the sessions, 303's day
        // first.
        assertEquals(asList("All dates", past, format(R.string.date_format_year, time("ongoing", "301", "start_time"))), items());
        choose(past);
        // A past day leaves the current tab empty, and the screen says so.
        assertEquals(asList(), rows(current));
        assertTrue(texts(tab.getView()).contains("No results"));
    }

    @Test
    public void aSessionsDetailBookmarkedSharedAndItsReminderSetAndCleared() throws Exception {
        MainActivity main = startAs(ANA);
        tapRow(list(tab(open(main, "ongoing", "talk", OnGoingFragment.class), 0), R.id.listView), "Opening keynote");
        OnGoingDetailFragment detail = shown(main, OnGoingDetailFragment.class);
        String day = format(R.string.date_format, time("ongoing", "301", "start_time"));
        assertEquals(asList("Opening keynote", "Keynote", "When and where", day, "9:00 am - 10:00 am"), texts(detail.getView()).subList(0, 5));
        menu(main, detail, R.id.menu_favorite);
        // The bookmark reaches the server as a favorite of ongoing 301.
        idleUntil(() -> api("user/1/bookmark").matches(".*\"type\":\"favorite\",\"mode\":\"ongoing\",\"link\":\"301\".*"));
        menu(main, detail, R.id.menu_share);
        // Sharing starts a chooser; the shared intent is in its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Escaped dots match literally, and ".+" lets any text stand between the summary and the
        // place.
        assertMatches("Opening keynote - " + day + ", 9:00 am\\. Where small-scale automation is heading\\.+ Main hall", share.getStringExtra(Intent.EXTRA_TEXT));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        tap(detail.getView(), day);
        // The reminder is set for ten minutes (600 s) before the start, in milliseconds.
        assertEquals((time("ongoing", "301", "start_time") - 600) * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertTrue(OnGoing.retrieveData(301).hasAlarm());
        // Firing the alarm's intent and idling the looper leaves one notification.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Opening keynote Starts at 9:00 am", reminder.extras.get(Notification.EXTRA_TITLE) + " " + reminder.extras.get(Notification.EXTRA_TEXT));
        // A second tap on the day clears the alarm and the stored flag.
        tap(detail.getView(), day);
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(OnGoing.retrieveData(301).hasAlarm());
    }

    @Test
    public void aSessionsSpeakersExhibitorPlaceAndQuestionsOpenFromItsDetail() throws Exception {
        MainActivity main = startMain();
        tapRow(list(tab(open(main, "ongoing", "talk", OnGoingFragment.class), 0), R.id.listView), "Robots on a budget");
        String[] cells = {"Maria Costa", "John Doe", "Acme Robotics", "Main hall", "Questions"};
        Class<?>[] screens = {PersonDetailFragment.class, PersonDetailFragment.class, CompanyDetailFragment.class, FloorplanFragment.class, QuestionOnGoingFragment.class};
        // cells[i] opens screens[i]: the floor plan (i == 3) is not checked for text, and the
        // questions screen (i == 4) shows the session title rather than the tapped text.
        for (int i = 0; i < cells.length; i++) {
            tap(shown(main, OnGoingDetailFragment.class).getView(), cells[i]);
            List<String> shown = texts(shown(main, screens[i].asSubclass(Fragment.class)).getView());
            assertTrue(i == 3 || shown.contains(i == 4 ? "Robots on a budget" : cells[i]));
            // Going back returns to the detail before the next tap.
            main.onBackPressed();
        }
    }

    @Test
    public void comparingAgendasWithAParticipantAndAskingForAMeetingInAFreeSlot() throws Exception {
        MainActivity main = startAs(ANA);
        tapRow(list(tab(open(main, "person", "participant", PersonFragment.class), 0), R.id.listView), "Bruno Lima");
        shown(main, ParticipantDetailFragment.class).getView().findViewById(R.id.linearLayoutCompareAgenda).performClick();
        CalendarFragment calendar = shown(main, CalendarFragment.class);
        calendar.getView().findViewById(R.id.calendar_next).performClick();
        ListView slots = list(calendar, R.id.calendar_list);
        // Texts 3 and 4 head the two agenda columns.
        assertEquals(asList("Me", "Bruno Lima"), texts(calendar.getView()).subList(3, 5));
        // Each slot shows her entry and then Bruno's availability.
        assertEquals(asList("2:30 pm Free, tap to ask for a meeting Free", "3:00 pm Demo of the arm Busy"), rows(slots).subList(13, 15));
        tapRow(slots, "10:00 am");
        NewMeetingFragment form = shown(main, NewMeetingFragment.class);
        // calendar_next moved to the second day, one day (86400 s) after the event's first day.
        long secondDay = time("config", "event_start_date", "value") + 86400;
        // The form takes the slot's day and start, with a half-hour default end.
        assertEquals(asList("Bruno Lima", "To", "Date", format(R.string.date_format, secondDay), "Start", "10:00 AM", "End", "10:30 AM"), texts(form.getView()).subList(0, 8));
        type(form, R.id.meeting_subject_text, "Arm pricing");
        type(form, R.id.meeting_local_edit_text, "Stand A1");
        type(form, R.id.meeting_description_edit_text, "Three arms.");
        form.getView().findViewById(R.id.layoutSendButton).performClick();
        // Once sent, the slot shows the subject in her column while Bruno's still reads Free.
        idleUntil(() -> content(main) instanceof CalendarFragment && rows(slots).contains("10:00 am Arm pricing Free"));
        assertEquals("Meeting request sent", ShadowToast.getTextOfLatestToast());
        // The request starts at secondDay + 36000 s and ends 1800 s later, goes to person 122 and
        // is stored with status 0.
        assertMatches(".*\"name\":\"Arm pricing\",[^}]*\"start_time\":" + (secondDay + 10 * 3600) + ",\"end_time\":" + (secondDay + 10 * 3600 + 1800) + ",[^}]*\"to_person\":122,[^}]*\"status\":0.*", api("user/1/mail"));
    }

    private static QuestionOnGoingFragment questions(MainActivity main) throws Exception {
        // Opens the question mode's session list and the keynote's questions.
        tapRow(list(open(main, "question", "", SessionListFragment.class), R.id.listView), "Opening keynote");
        return shown(main, QuestionOnGoingFragment.class);
    }

    private static void ask(QuestionOnGoingFragment questions) {
        // The question is typed straight into the field and sent.
        type(questions, R.id.question_edit, "Is it recorded?");
        questions.getView().findViewById(R.id.question_send).performClick();
    }

    @Test
    public void questionsOfASessionReadPostedApprovedRejectedAndDeleted() throws Exception {
        MainActivity main = startAs(ANA);
        QuestionOnGoingFragment questions = questions(main);
        ListView list = list(questions, R.id.question_list);
        // A question row shows its text, author and full date joined by spaces.
        String bruno = "Will the slides be shared? Bruno Lima · " + format(R.string.date_format_complete, time("question", "1201", "pub_date"));
        idleUntil(() -> rows(list).equals(asList(bruno)));
        ask(questions);
        // The new question is added to the list, which now holds two rows.
        idleUntil(() -> rows(list).size() == 2);
        // Her own new question is listed as awaiting approval.
        assertMatches(".*Is it recorded\\? Ana Silva · .* · Awaiting approval.*", rows(list).toString());
        assertEquals("Your question was sent", ShadowToast.getTextOfLatestToast());
        // Pairs of row text and the menu item chosen for it: approve her question, reject Bruno's,
        // then delete hers.
        String[] rows = {"Is it recorded?", "Approve", "Will the slides be shared?", "Reject", "Is it recorded?", "Delete"};
        for (int i = 0; i < rows.length; i += 2) {
            tapRow(list, rows[i]);
            choose(rows[i + 1]);
        }
        // Her question is gone from the list yet still on the server with active 0 and status 1,
        // while 1201 has status 2 and is shown as rejected.
        idleUntil(() -> rows(list).equals(asList(bruno + " · Rejected")) && api("question").matches(".*\"id\":1201,[^}]*\"status\":2,.*")
                && api("question").matches(".*\\{[^}]*\"active\":0,[^}]*\"status\":1,[^}]*\"info\":\"Is it recorded\\?\".*"));
    }

    @Test
    public void questionsAskASignInAndAQuestionNotTakenIsToldNotSent() throws Exception {
        MainActivity main = startMain();
        // Without a signed-in user, the question screen offers sign-in instead.
        tap(questions(main).getView(), "Log in to ask a question");
        shown(main, FormLoginFragment.class);
        signIn(main, "ana@example.org", "secret123");
        QuestionOnGoingFragment questions = questions(main);
        serverDown(true);
        ask(questions);
        // A failed question is told in a toast and not added, leaving just Bruno's row.
        idleUntil(() -> "Your question was not sent. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list(questions, R.id.question_list)).size());
    }
}

/*
 * Robolectric tests that drive the mail, meeting and calendar screens of MainActivity as a
 * signed-in participant and check both what the screens show and what the server then holds.
 * Screens are read and tapped through the SessionsTestCase helpers, and server state is fetched
 * with api and matched by regular expressions in which [^}]* keeps a match inside one JSON object.
 * The static field inbox is shared state: mail() fills it, and inbox() and read() use it, so
 * mail() has to run before them and again whenever the mail screen is opened anew. Forms go out
 * through send(), which picks the button by the kind of form on screen.
 */
package net.lanranor.mail;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.mail.*;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.ParticipantDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Mail;
import net.lanranor.sessions.SessionsTestCase;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mail and meetings of a signed-in participant: inbox, sent, reading, replies, meetings and appointments (issue 13). */
public class MailTest extends SessionsTestCase {

    /**
     * List view of the inbox tab of the MailFragment last opened by mail(); because it is static
     * and tied to one fragment, a test that goes back and reopens the mail screen must call mail()
     * again before reading it.
     */
    private static ListView inbox;

    /**
     * Opens the screen for mode "mail" with an empty link and, as a side effect, stores tab 0's
     * list in inbox.
     */
    private static MailFragment mail(MainActivity main) throws Exception {
        MailFragment mail = open(main, "mail", "", MailFragment.class);
        inbox = list(tab(mail, 0), R.id.listView);
        return mail;
    }

    /** The inbox rows, "(new)" after an unread one. */
    private static List<String> inbox() {
        // Each row's texts come from rows(); the "(new)" mark is then added from the row's photo
        // tint.
        List<String> rows = rows(inbox);
        for (int i = 0; i < rows.size(); i++) {
            // The row view is built afresh from the adapter with a null convertView, so the tint
            // read is the one the adapter sets for position i now.
            Object tint = ((ImageView) inbox.getAdapter().getView(i, null, inbox).findViewById(R.id.imagePhoto)).getColorFilter();
            // A row counts as unread when its photo's filter equals a SRC_IN filter of
            // listSectionColor; PorterDuffColorFilter equality compares colour and mode, so any
            // other tint or no filter leaves the row unmarked.
            if (new PorterDuffColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_IN).equals(tint)) rows.set(i, rows.get(i) + " (new)");
        }
        return rows;
    }

    /** The inbox's day of a mail of the stand-in's data. */
    private static String sent(String mail) {
        // Formats the created_date of that mail row with the short_date pattern, giving the day
        // text the inbox row ends with.
        return format(R.string.short_date, time("mail", mail, "created_date"));
    }

    /** Opens the inbox's mail. */
    private static MailDetailFragment read(MainActivity main, String name) throws Exception {
        // Taps the first inbox row whose texts include name exactly, then returns the detail
        // fragment once it is on screen with its view.
        tapRow(inbox, name);
        return shown(main, MailDetailFragment.class);
    }

    private static void send(MainActivity main) {
        // A meeting form sends from layoutSendButton and a mail form from new_mail_send; the
        // looper is idled so that work posted by the click runs before the caller's checks.
        content(main).getView().findViewById(content(main) instanceof NewMeetingFragment ? R.id.layoutSendButton : R.id.new_mail_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inboxAndSentFromTheServerWithUnreadMarksAndARefresh() throws Exception {
        MainActivity main = startAs(ANA);
        MailFragment mail = mail(main);
        // Rows come newest first, 1402 then 1401, and only 1401 carries the unread mark.
        assertEquals(asList("Bruno Lima Demo of the arm " + sent("1402"), "Bruno Lima Hello " + sent("1401") + " (new)"), inbox());
        // Tab 1 is the sent list; with nothing sent it holds just the empty-state row.
        assertEquals(asList("You have not sent anything yet"), rows(list(tab(mail, 1), R.id.listView)));
        // Marks 1401 read on the server directly, so the app can only learn of it through the
        // refresh.
        api("PUT", "user/1/mail/1401"); // read elsewhere
        menu(main, mail, R.id.menu_refresh);
        // The refresh answer arrives later, so the test waits for the mark to go instead of
        // asserting at once.
        idleUntil(() -> inbox().equals(asList("Bruno Lima Demo of the arm " + sent("1402"), "Bruno Lima Hello " + sent("1401"))));
    }

    @Test
    public void anOpenedMessageIsMarkedReadAndItsReplyGoesToTheSender() throws Exception {
        MainActivity main = startAs(ANA);
        mail(main);
        MailDetailFragment detail = read(main, "Hello");
        // The detail lists, in view order, subject, full date, category, sender, company, message
        // and the Reply button.
        assertEquals(asList("Hello", format(R.string.date_format_complete, time("mail", "1401", "created_date")), "Information", "Bruno Lima", "Lima Works", "Can we talk about the Acme Arm?", "Reply"), texts(detail.getView()));
        // Opening the mail reports it read: the regex requires 1401's object to carry a read_date
        // that starts with a nonzero digit, so 0 or null do not match.
        idleUntil(() -> api("user/1/mail").matches(".*\"id\":1401,[^}]*\"read_date\":[1-9].*"));
        tap(detail.getView(), "Reply");
        NewMailFragment form = shown(main, NewMailFragment.class);
        // The reply form comes with recipient and a "Re: " subject filled in but an empty message,
        // hence the refusal on the first send.
        assertEquals(asList("Bruno Lima", "To", "Re: Hello", "Send"), texts(form.getView()));
        send(main);
        assertEquals("Write a subject and a message before sending.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.new_mail_text, "Yes, at three.");
        send(main);
        // A successful send returns to the mail's detail.
        shown(main, MailDetailFragment.class);
        // The server now holds the reply with its subject, text and recipient 122.
        assertMatches(".*\"name\":\"Re: Hello\",[^}]*\"info\":\"Yes, at three.\",[^}]*\"to_person\":122,.*", api("user/1/mail"));
        main.onBackPressed();
        // mail() is called again so inbox points at the new screen's list, where 1401 no longer
        // shows "(new)".
        mail(main);
        assertEquals(asList("Bruno Lima Demo of the arm " + sent("1402"), "Bruno Lima Hello " + sent("1401")), inbox());
    }

    @Test
    public void aMeetingAcceptedThenCancelled() throws Exception {
        MainActivity main = startAs(BRUNO);
        mail(main);
        // Bruno's inbox has only the unread meeting request 1403.
        assertEquals(asList("Maria Costa Arm demo " + sent("1403") + " (new)"), inbox());
        tap(read(main, "Arm demo").getView(), "Accept");
        // Accepting opens a reply form whose subject view shows the meeting name and "Confirmed"
        // on two lines of one text.
        assertEquals(asList("Maria Costa", "To", "Arm demo\nConfirmed", "Send"), texts(shown(main, NewMailFragment.class).getView()));
        send(main);
        // Once the confirmation is sent, the detail offers "Cancel meeting".
        idleUntil(() -> texts(content(main).getView()).containsAll(asList("Confirmed", "Cancel meeting")));
        tap(content(main).getView(), "Cancel meeting");
        // The cancel form is sent like any other.
        send(main);
        idleUntil(() -> content(main) instanceof MailDetailFragment && texts(content(main).getView()).contains("Cancelled"));
        // After the cancel, the server's copy of 1403 holds status 3.
        assertMatches(".*\"id\":1403,[^}]*\"status\":3,.*", api("user/2/mail"));
    }

    @Test
    public void aMeetingReplyTheServerDidNotTakeIsToldAndCanBeSentAgain() throws Exception {
        MainActivity main = startAs(BRUNO);
        mail(main);
        tap(read(main, "Arm demo").getView(), "Decline");
        shown(main, NewMailFragment.class);
        // From here on the app's requests fail, so the send cannot succeed.
        serverDown(true);
        send(main);
        // The failure is told in a dialog and the form stays open with its content.
        idleUntil(() -> dialog().contains("Not sent"));
        // The server is brought back before the dialog is closed, so the second send of the same
        // form goes through.
        serverDown(false);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Got it");
        send(main);
        idleUntil(() -> content(main) instanceof MailDetailFragment && texts(content(main).getView()).contains("Declined"));
    }

    @Test
    public void aMeetingsReminderAndTheOtherPerson() throws Exception {
        MainActivity main = startAs(ANA);
        mail(main);
        MailDetailFragment detail = read(main, "Demo of the arm");
        // Tapping the meeting's start time sets a reminder.
        tap(detail.getView(), format(R.string.date_format, time("mail", "1402", "start_time")));
        // The alarm fires 600 s before the start, in milliseconds: a start of 54000 s gives (54000
        // − 600) × 1000 = 53400000.
        assertEquals((time("mail", "1402", "start_time") - 600) * 1000, shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime);
        assertTrue(Mail.retrieveData(1402).hasAlarm());
        // Tapping the other person's name opens that participant, whose heading is in capitals.
        tap(detail.getView(), "Bruno Lima");
        assertTrue(texts(shown(main, ParticipantDetailFragment.class).getView()).contains("BRUNO LIMA"));
    }

    /** Picks with the date (y, m, d) or time (h, m) dialog that the field opens. */
    private static void pick(MainActivity main, int field, int... value) {
        // The field opens its picker dialog on click; idling lets it show before it is read as the
        // latest dialog.
        content(main).getView().findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Three values mean a date, with the month zero-based as in Calendar.MONTH; two mean hour
        // and minute.
        if (value.length == 3) ((android.app.DatePickerDialog) dialog).updateDate(value[0], value[1], value[2]);
        else ((android.app.TimePickerDialog) dialog).updateTime(value[0], value[1]);
        // The positive button applies the value to the form, and the idle after it runs the
        // listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCalendarOpensHerMeetingAndAFreeSlotAnAppointmentWithPickersAndChecksThatIsThenDeleted() throws Exception {
        MainActivity main = startAs(ANA);
        CalendarFragment calendar = open(main, "calendar", "", CalendarFragment.class);
        // First day of the event in seconds, read before the config row is changed below.
        long firstDay = time("config", "event_start_date", "value");
        assertEquals(format(R.string.date_format_year, firstDay), texts(calendar.getView()).get(0));
        // The calendar moves on from the first day to the next one.
        calendar.getView().findViewById(R.id.calendar_next).performClick();
        ListView slots = list(calendar, R.id.calendar_list);
        // Meeting 1402 covers two half-hour slots, so it shows on both 3:00 and 3:30 pm.
        assertEquals(asList("2:30 pm Free, tap to add an appointment", "3:00 pm Demo of the arm", "3:30 pm Demo of the arm"), rows(slots).subList(13, 16));
        tapRow(slots, "Demo of the arm");
        assertEquals("Demo of the arm", texts(shown(main, MailDetailFragment.class).getView()).get(0));
        main.onBackPressed();
        // The event is under way: it started two days ago.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The start goes back to two days ago (yesterday minus 86400 s, in seconds), so yesterday
        // lies within the event yet in the past.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO config (event_slug, name, value) VALUES ('demo', 'event_start_date', ?)",
                new Object[] { yesterday.getTimeInMillis() / 1000 - 86400 });
        // A free slot opens a new appointment form.
        tapRow(list(shown(main, CalendarFragment.class), R.id.calendar_list), "2:30 pm");
        NewMeetingFragment form = shown(main, NewMeetingFragment.class);
        // Yesterday is picked to trigger the check against dates in the past.
        pick(main, R.id.dateLayout, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        send(main);
        assertTrue(dialog().contains("The meeting cannot start in the past."));
        Calendar thirdDay = Calendar.getInstance();
        // Two days after the original first day, seconds turned into milliseconds.
        thirdDay.setTimeInMillis((firstDay + 2 * 86400) * 1000);
        pick(main, R.id.dateLayout, thirdDay.get(Calendar.YEAR), thirdDay.get(Calendar.MONTH), thirdDay.get(Calendar.DATE));
        // An end at 10:30, before the 11:00 start, makes the next send fail.
        pick(main, R.id.startLayout, 11, 0);
        pick(main, R.id.endLayout, 10, 30);
        send(main);
        assertTrue(dialog().contains("The end time must be after the start time."));
        pick(main, R.id.endLayout, 12, 0);
        send(main);
        // With valid times, the missing subject is what is refused now.
        assertEquals("Fill in the subject before sending.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.meeting_subject_text, "Call the office");
        type(form, R.id.meeting_local_edit_text, "Hall");
        type(form, R.id.meeting_description_edit_text, "Prices.");
        send(main);
        shown(main, CalendarFragment.class);
        assertEquals("Appointment created", ShadowToast.getTextOfLatestToast());
        Cursor stored = AppgradeDatabase.select("SELECT status FROM mail WHERE name = 'Call the office'");
        // The local mail table keeps the new appointment with status 1.
        assertTrue(stored.moveToFirst() && stored.getInt(0) == 1);
        // Times are seconds in UTC: with firstDay 0, start is 2 × 86400 + 11 × 3600 = 212400 and
        // the end one hour later, as 12:00 was picked.
        long start = firstDay + 2 * 86400 + 11 * 3600;
        assertMatches(".*\"name\":\"Call the office\",[^}]*\"start_time\":" + start + ",\"end_time\":" + (start + 3600) + ",.*", api("user/1/mail"));
        // The appointment is listed in the sent tab.
        tapRow(list(tab(open(main, "mail", "", MailFragment.class), 1), R.id.listView), "Call the office");
        tap(shown(main, MailDetailFragment.class).getView(), "Delete appointment");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user leaves the app while the deletion is on its way and comes back after its answer.
        sMain.pause().saveInstanceState(new Bundle()).stop();
        awaitAnswers();
        sMain.restart().resume();
        assertEquals(asList("You have not sent anything yet"), rows(list(tab(shown(main, MailFragment.class), 1), R.id.listView)));
        // On the server the appointment is kept but with active 0.
        assertMatches(".*\"active\":0,[^}]*\"name\":\"Call the office\".*", api("user/1/mail"));
    }
}

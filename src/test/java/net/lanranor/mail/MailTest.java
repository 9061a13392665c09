package net.lanranor.mail;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.appgrade.mail.NewMeetingFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.ParticipantDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Mail;
import net.lanranor.sessions.SessionsTestCase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mail and meetings of a signed-in participant: inbox, sent, reading, replies, meetings and appointments (issue 13). */
public class MailTest extends SessionsTestCase {

    private static ListView inbox;

    private static MailFragment openMail(MainActivity main, String email, String password) throws Exception {
        signIn(main, email, password);
        MailFragment mail = open(main, "mail", "", MailFragment.class);
        inbox = list(tab(mail, 0), R.id.listView);
        return mail;
    }

    /** The inbox rows, "(new)" after an unread one. */
    private static List<String> inbox() {
        List<String> rows = rows(inbox);
        for (int i = 0; i < rows.size(); i++) {
            Object filter = ((android.widget.ImageView) inbox.getAdapter().getView(i, null, inbox).findViewById(R.id.imagePhoto)).getColorFilter();
            if (new PorterDuffColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_IN).equals(filter)) rows.set(i, rows.get(i) + " (new)");
        }
        return rows;
    }

    private static String post(String path, String body, String... auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.url() + "/api/v1_1/event/demo/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (auth.length > 0) {
            c.setRequestProperty("Ralf-User-Id", auth[0]);
            c.setRequestProperty("Ralf-Authorization", auth[1]);
        }
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static void send(MainActivity main) {
        View form = content(main).getView();
        form.findViewById(content(main) instanceof NewMeetingFragment ? R.id.layoutSendButton : R.id.new_mail_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inboxAndSentFromTheServerWithUnreadMarksAndARefresh() throws Exception {
        MainActivity main = startMain();
        MailFragment mail = openMail(main, "ana@example.org", "secret123");
        assertEquals(asList("Bruno Lima Demo of the arm Mar 14", "Bruno Lima Hello Mar 14 (new)"), inbox());
        assertEquals(asList("You have not sent anything yet"), rows(list(tab(mail, 1), R.id.listView)));
        String bruno = post("attendee?skip_creation=true", "{\"name\":\"bruno@example.org\",\"password\":\"secret456\"}").replaceAll(".*\"pass_hash\":\"([^\"]+)\".*", "$1");
        post("user/2/message", "[{\"to_person\":121,\"name\":\"Lunch?\",\"info\":\"At one.\"}]", "2", bruno);
        menu(main, mail, R.id.menu_refresh);
        idleUntil(() -> inbox().size() == 3);
        assertMatches("Bruno Lima Lunch\\? \\w+ \\d+ \\(new\\)", inbox().get(2));
    }

    @Test
    public void anOpenedMessageIsMarkedReadAndItsReplyGoesToTheSender() throws Exception {
        MainActivity main = startMain();
        openMail(main, "ana@example.org", "secret123");
        tapRow(inbox, "Hello");
        MailDetailFragment detail = shown(main, MailDetailFragment.class);
        assertEquals(asList("Hello", "Mar 14, 2027 4:00 pm", "Information", "Bruno Lima", "Lima Works", "Can we talk about the Acme Arm?", "Reply"), texts(detail.getView()));
        idleUntil(() -> api("user/1/mail").matches(".*\"id\":1401,[^}]*\"read_date\":[1-9].*") && Mail.retrieveData(1401).getReadDate() != 0);
        tap(detail.getView(), "Reply");
        NewMailFragment form = shown(main, NewMailFragment.class);
        assertEquals("Re: Hello", ((EditText) form.getView().findViewById(R.id.new_mail_subject)).getText().toString());
        send(main);
        assertEquals("Write a subject and a message before sending.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getView().findViewById(R.id.new_mail_text)).setText("Yes, at three.");
        send(main);
        shown(main, MailDetailFragment.class);
        assertMatches(".*\"name\":\"Re: Hello\",[^}]*\"info\":\"Yes, at three.\",[^}]*\"to_person\":122,.*", api("user/1/mail"));
        main.onBackPressed();
        inbox = list(tab(shown(main, MailFragment.class), 0), R.id.listView);
        assertEquals(asList("Bruno Lima Demo of the arm Mar 14", "Bruno Lima Hello Mar 14"), inbox());
    }

    @Test
    public void aMeetingAcceptedThenCancelled() throws Exception {
        MainActivity main = startMain();
        openMail(main, "bruno@example.org", "secret456");
        assertEquals(asList("Maria Costa Arm demo Mar 14 (new)"), inbox());
        tapRow(inbox, "Arm demo");
        tap(shown(main, MailDetailFragment.class).getView(), "Accept");
        assertEquals(asList("Maria Costa", "To", "Arm demo\nConfirmed", "Send"), texts(shown(main, NewMailFragment.class).getView()));
        send(main);
        idleUntil(() -> texts(content(main).getView()).containsAll(asList("Confirmed", "Cancel meeting")));
        tap(content(main).getView(), "Cancel meeting");
        send(main);
        idleUntil(() -> texts(content(main).getView()).contains("Cancelled") && content(main) instanceof MailDetailFragment);
        assertMatches(".*\"id\":1403,[^}]*\"status\":3,.*", api("user/2/mail"));
    }

    @Test
    public void aMeetingReplyTheServerDidNotTakeIsToldAndCanBeSentAgain() throws Exception {
        MainActivity main = startMain();
        openMail(main, "bruno@example.org", "secret456");
        tapRow(inbox, "Arm demo");
        tap(shown(main, MailDetailFragment.class).getView(), "Decline");
        shown(main, NewMailFragment.class);
        serverDown(true);
        send(main);
        idleUntil(() -> dialog().contains("Not sent"));
        serverDown(false);
        ShadowDialog.getLatestDialog().dismiss();
        send(main);
        idleUntil(() -> content(main) instanceof MailDetailFragment && texts(content(main).getView()).contains("Declined"));
    }

    @Test
    public void aMeetingsReminderAndTheOtherPerson() throws Exception {
        MainActivity main = startMain();
        openMail(main, "ana@example.org", "secret123");
        tapRow(inbox, "Demo of the arm");
        MailDetailFragment detail = shown(main, MailDetailFragment.class);
        tap(detail.getView(), "Mon, Mar 15");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals((1805122800L - 600) * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertTrue(Mail.retrieveData(1402).hasAlarm());
        tap(detail.getView(), "Bruno Lima");
        shown(main, ParticipantDetailFragment.class);
    }

    /** Picks with the date (y, m, d) or time (h, m) dialog that the field opens. */
    private static void pick(MainActivity main, int field, int... value) {
        content(main).getView().findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (value.length == 3) ((android.app.DatePickerDialog) dialog).updateDate(value[0], value[1], value[2]);
        else ((android.app.TimePickerDialog) dialog).updateTime(value[0], value[1]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAppointmentWithDateAndTimesFromThePickersPassesTheFormsChecksThenIsDeleted() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        long now = System.currentTimeMillis();
        // The event is under way: it started two days ago.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO config (event_slug, name, value) VALUES ('demo', 'event_start_date', ?)",
                new Object[] { String.valueOf(now / 1000 - 2 * 86400) });
        CalendarFragment calendar = open(main, "calendar", "", CalendarFragment.class);
        tapRow(list(calendar, R.id.calendar_list), "8:00 am");
        NewMeetingFragment form = shown(main, NewMeetingFragment.class);
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.setTimeInMillis(now - 86400000L);
        pick(main, R.id.dateLayout, yesterday.get(java.util.Calendar.YEAR), yesterday.get(java.util.Calendar.MONTH), yesterday.get(java.util.Calendar.DAY_OF_MONTH));
        send(main);
        assertTrue(dialog().contains("The meeting cannot start in the past."));
        pick(main, R.id.dateLayout, 2027, 2, 16);
        pick(main, R.id.startLayout, 11, 0);
        pick(main, R.id.endLayout, 10, 30);
        send(main);
        assertTrue(dialog().contains("The end time must be after the start time."));
        pick(main, R.id.endLayout, 12, 0);
        send(main);
        assertEquals("Fill in the subject before sending.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getView().findViewById(R.id.meeting_subject_text)).setText("Call the office");
        ((EditText) form.getView().findViewById(R.id.meeting_local_edit_text)).setText("Hall");
        ((EditText) form.getView().findViewById(R.id.meeting_description_edit_text)).setText("Prices.");
        send(main);
        shown(main, CalendarFragment.class);
        assertEquals("Appointment created", ShadowToast.getTextOfLatestToast());
        Cursor stored = AppgradeDatabase.select("SELECT status FROM mail WHERE name = 'Call the office'");
        assertTrue(stored.moveToFirst() && stored.getInt(0) == 1);
        assertMatches(".*\"name\":\"Call the office\",[^}]*\"start_time\":1805194800,\"end_time\":1805198400,.*", api("user/1/mail"));
        tapRow(list(tab(open(main, "mail", "", MailFragment.class), 1), R.id.listView), "Call the office");
        tap(shown(main, MailDetailFragment.class).getView(), "Delete appointment");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> content(main) instanceof MailFragment && api("user/1/mail").matches(".*\"name\":\"Call the office\",[^}]*\"active\":0.*"));
    }
}

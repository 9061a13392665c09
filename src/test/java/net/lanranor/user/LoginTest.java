/*
 * Drives sign-in, in-app and restricted-event registration, password recovery, LinkedIn profile
 * import and profile editing through Robolectric. Each test taps views, types into fields and
 * checks the dialog messages, toasts, shown fragments and data on the test server that follow. The
 * UserTestCase helpers idle the main looper after each tap, and `dialog(...)` wraps a tap so that
 * the next non-progress dialog's message is captured and the dialog is dismissed. The static
 * helpers here (`openRegister`, `fillRegister`, `linkedIn`, `next`, `signOut`) hold the step
 * sequences that several tests share.
 */
package net.lanranor.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.net.*;
import android.webkit.WebView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.login.*;
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.appgrade.login.restricted.RestrictedFormRegisterFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.main.*;
import net.lanranor.appgrade.person.*;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.*;
import net.lanranor.navigationmanager.NavigationManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends UserTestCase {

    @Test
    public void signInAnswersAnEmptyFieldAndAWrongPasswordThenShowsTheProfile() throws Exception {
        MainActivity main = startMain();
        menu(main, "My profile", FormLoginFragment.class);
        type(main, R.id.login_email, "ana@example.org");
        // Only the email is filled, so the empty-form message must come back.
        assertEquals(str(R.string.login_error_form_empty), dialog(() -> tap(main, R.id.loginButton)));
        type(main, R.id.passwordEditText, "wrong");
        // With both fields filled, a wrong password must give the wrong-login message and must
        // leave the user signed out.
        assertEquals(str(R.string.login_error_wrong_login_text), dialog(() -> tap(main, R.id.loginButton)));
        assertFalse(User.isLoggedIn());
        type(main, R.id.passwordEditText, "secret123");
        tap(main, R.id.loginButton);
        shown(main, ProfileFragment.class);
        // The label shows the stored name "Ana Silva" in upper case.
        assertEquals("ANA SILVA", text(main, R.id.usernameLabel));
        idleUntil(() -> "1 unread message".equals(text(main, R.id.textUnread))); // once the sign-in's sync brings the mails
        tap(main, R.id.LayoutViewProfile);
        // Tapping the profile header opens the user's own participant detail. Its objectId 121 is
        // the id that the last test reads as /person/121 on the server.
        assertEquals(121, shown(main, ParticipantDetailFragment.class).getArguments().getLong("objectId"));
    }

    @Test
    public void participantsMailCalendarAndLeadsOpenOnceSignedIn() throws Exception {
        MainActivity main = startMain();
        String[] items = {"Participants", "Messages", "Calendar", "Leads"};
        int[] titles = {R.string.participant_access_title, R.string.mail_access_title, R.string.calendar_access_title, R.string.lead_access_title};
        Class<?>[] screens = {PersonFragment.class, MailFragment.class, CalendarFragment.class, LeadFragment.class};
        // Before sign-in, each menu item opens the login form with a title of its own. The three
        // arrays are matched by index, so items[i], titles[i] and screens[i] must stay aligned.
        for (int i = 0; i < items.length; i++) {
            menu(main, items[i], FormLoginFragment.class);
            assertEquals(str(titles[i]), text(main, R.id.login_message_title));
        }
        // While signed out, a direct navigation to person 122 gives the login-required dialog
        // instead of the screen.
        assertEquals(str(R.string.login_required), dialog(() -> NavigationManager.open(main, "person", 122)));
        signIn(main, "ana@example.org", "secret123");
        // After sign-in, the same items open their real screens.
        for (int i = 0; i < items.length; i++) menu(main, items[i], screens[i]);
        NavigationManager.open(main, "person", 122);
        shown(main, ParticipantDetailFragment.class);
    }

    /**
     * Fills only the four fields that every registration needs. The LinkedIn, company and
     * job-title fields keep whatever they held.
     */
    static void fillRegister(Activity a, String name, String email, String password, String confirmation) {
        type(a, R.id.register_name, name);
        type(a, R.id.register_email, email);
        type(a, R.id.register_password, password);
        type(a, R.id.register_password_confirmation, confirmation);
    }

    static MainActivity openRegister() throws Exception {
        MainActivity main = startMain();
        menu(main, "My profile", FormLoginFragment.class);
        tap(main, R.id.redirect_register_form_button);
        // `shown` accepts subclasses through isInstance. The assertEquals requires exactly
        // FormRegisterFragment.
        assertEquals(FormRegisterFragment.class, shown(main, FormRegisterFragment.class).getClass());
        return main;
    }

    @Test
    public void registerInTheAppAnswersEachWrongFieldAndATakenEmail() throws Exception {
        MainActivity main = openRegister();
        // The name is empty, the email is malformed and the passwords differ. Each following tap
        // corrects one field, so the test fixes the order of the form's checks: passwords, email,
        // LinkedIn URL, empty name, then the server's conflict.
        fillRegister(main, "", "dora@", "pw-123", "pw-124");
        // The password mismatch is reported first, even though the name and email are wrong too.
        assertEquals(str(R.string.login_error_incorrect_password), dialog(() -> tap(main, R.id.register_button)));
        type(main, R.id.register_password_confirmation, "pw-123");
        assertEquals(str(R.string.login_error_incorrect_mail), dialog(() -> tap(main, R.id.register_button)));
        // This is the email of the existing account, but the taken-email answer only comes at the
        // last check, once every field passes the form.
        type(main, R.id.register_email, "ana@example.org");
        // A LinkedIn value that is not a full profile URL is refused.
        type(main, R.id.register_linkedin_profile, "linkedin/dora");
        assertEquals(str(R.string.login_error_incorrect_linkedin), dialog(() -> tap(main, R.id.register_button)));
        type(main, R.id.register_linkedin_profile, "https://www.linkedin.com/in/dora");
        assertEquals(str(R.string.login_error_form_empty), dialog(() -> tap(main, R.id.register_button)));
        type(main, R.id.register_name, "Dora Reis");
        // All fields are valid now, so the server's conflict for the taken email is what comes
        // back.
        assertEquals(str(R.string.login_error_conflict_description), dialog(() -> tap(main, R.id.register_button)));
        // A fresh email registers and signs the user in, which leads to the profile.
        type(main, R.id.register_email, "dora@example.org");
        tap(main, R.id.register_button);
        shown(main, ProfileFragment.class);
        assertEquals("DORA REIS", text(main, R.id.usernameLabel));
    }

    @Test
    public void recoverAPasswordShowsTheServersAnswer() throws Exception {
        MainActivity main = startMain();
        menu(main, "My profile", FormLoginFragment.class);
        tap(main, R.id.recoverText);
        shown(main, FormRecoveryPasswordFragment.class);
        // "nobody" has no @, so it is malformed for all of the following taps until it is retyped.
        type(main, R.id.login_email, "nobody");
        ConnectivityManager network = (ConnectivityManager) AppgradeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Removing the active network makes the app see no connection. The saved info is put back
        // on the next step so that later taps reach the server.
        shadowOf(network).setActiveNetworkInfo(null);
        // The connection check answers before the format check, because the email is still
        // malformed.
        assertEquals(str(R.string.no_connection_message), dialog(() -> tap(main, R.id.loginButton)));
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals(str(R.string.forgot_password_incorrect_mail), dialog(() -> tap(main, R.id.loginButton)));
        type(main, R.id.login_email, "nobody@example.org");
        // A well-formed but unknown address gives the failure message.
        assertEquals(str(R.string.forgot_password_failure), dialog(() -> tap(main, R.id.loginButton)));
        type(main, R.id.login_email, "ana@example.org");
        // A known address gives the sent message and returns to the login form.
        assertEquals(str(R.string.forgot_password_email_sent), dialog(() -> tap(main, R.id.loginButton)));
        shown(main, FormLoginFragment.class);
    }

    /** Starts LinkedIn's sign-in from the register form; returns the redirect to the app that the stand-in's page answers. */
    static String linkedIn(MainActivity main, LinkedInAuthActivity[] auth) throws Exception {
        tap(main, R.id.login_linkedin_button);
        // Robolectric only records the started intent, so the auth activity is built from it by
        // hand. The auth array carries the built activity back to the caller.
        auth[0] = Robolectric.buildActivity(LinkedInAuthActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web(auth[0])).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 3xx answer's Location header, the redirect back to
        // the app with its code and state, can be read.
        page.setInstanceFollowRedirects(false);
        return page.getHeaderField("Location");
    }

    static WebView web(Activity auth) {
        // The web view in which the auth activity loads LinkedIn's page.
        return (WebView) auth.findViewById(R.id.linkedin_webview);
    }

    @Test
    public void aLinkedInProfileIsImportedIntoTheRegisterForm() throws Exception {
        MainActivity main = openRegister();
        LinkedInAuthActivity[] auth = {null};
        String redirect = linkedIn(main, auth);
        // Robolectric's web view loads nothing. Calling the client's shouldOverrideUrlLoading with
        // the redirect acts as if the page had navigated there.
        shadowOf(web(auth[0])).getWebViewClient().shouldOverrideUrlLoading(web(auth[0]), redirect);
        // The activity finishes only after it has handled the redirect's code, so the test polls
        // instead of checking at once.
        idleUntil(auth[0]::isFinishing);
        // This consumes the request that `linkedIn` only peeked at, then hands the auth activity's
        // result code and intent to main by hand.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, shadowOf(auth[0]).getResultCode(), shadowOf(auth[0]).getResultIntent());
        // The fields are filled asynchronously from the imported profile.
        idleUntil(() -> text(main, R.id.register_name).length() > 0);
        assertEquals("Lina Sample", text(main, R.id.register_name));
        assertEquals("Sample Corp", text(main, R.id.register_company));
        assertEquals("lina@example.org", text(main, R.id.register_email));
    }

    @Test
    public void aRefusedLinkedInSignInEndsWithAnError() throws Exception {
        MainActivity main = openRegister();
        LinkedInAuthActivity[] auth = {null};
        // Another state than the app's: refused at once.
        String redirect = linkedIn(main, auth).replaceFirst("state=[^&]*", "state=x");
        shadowOf(web(auth[0])).getWebViewClient().shouldOverrideUrlLoading(web(auth[0]), redirect);
        // A state mismatch is handled inside the call itself: the activity is already finishing
        // with a non-OK result, without any idling.
        assertTrue(auth[0].isFinishing() && shadowOf(auth[0]).getResultCode() != Activity.RESULT_OK);
        assertEquals(str(R.string.linkedin_auth_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset(); // then a code that the token endpoint refuses
        // A new auth activity is started and replaces auth[0]. Only the code is changed, so the
        // state check passes and the token request fails.
        redirect = linkedIn(main, auth).replaceFirst("code=[^&]*", "code=unknown");
        shadowOf(web(auth[0])).getWebViewClient().shouldOverrideUrlLoading(web(auth[0]), redirect);
        // The token exchange is asynchronous, so the test waits for both the finish and the error
        // toast.
        idleUntil(() -> auth[0].isFinishing() && str(R.string.linkedin_auth_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(Activity.RESULT_OK, shadowOf(auth[0]).getResultCode());
    }

    /**
     * Waits until the activity has started another one, consumes that intent, and checks its
     * target class by name. The caller builds the next activity from the returned intent.
     */
    static Intent next(Activity a, Class<?> expected) throws Exception {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aRestrictedEventOpensOnSignInAndRegistersThroughItsOwnFormIntoTheMainScreen() throws Exception {
        // The event slug must be set before the splash starts, since the splash decides where to
        // go.
        AppgradeApplication.setCurrentEventSlug("demo-workshop");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // For this event, the splash goes to LoginActivity rather than to the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(splash, LoginActivity.class)).setup().get();
        shown(login, FormLoginFragment.class);
        tap(login, R.id.redirect_register_form_button);
        // In LoginActivity, the register link shows the restricted event's own form.
        shown(login, RestrictedFormRegisterFragment.class);
        fillRegister(login, "Eva Rocha", "eva@example.org", "pw-555", "pw-555");
        tap(login, R.id.register_button);
        // Registering starts MainActivity. It is built from that intent, and LoginActivity is left
        // finishing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
        assertTrue(login.isFinishing() && User.isLoggedIn());
        idleUntil(() -> content(main) != null);
        // The event chosen at the start is still current after registration.
        assertEquals("demo-workshop", AppgradeApplication.getCurrentEventSlug());
    }

    static void signOut(MainActivity main) throws Exception {
        menu(main, "My profile", ProfileFragment.class);
        // Logout asks first. `confirm` taps the dialog's positive button.
        tap(main, R.id.buttonLogout);
        confirm();
        assertFalse(User.isLoggedIn());
    }

    @Test
    public void signingOutOfARestrictedEventGoesBackToTheSignInScreen() throws Exception {
        MainActivity main = signedIn();
        // Marks the 'demo' event, the one that `server()` calls, as restricted straight in the
        // config table. `INSERT OR REPLACE` writes the row whether or not it exists.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO config (event_slug, name, value) VALUES ('demo', 'event_restricted', 'true')");
        signOut(main);
        // In a restricted event, sign-out closes the main screen and opens LoginActivity.
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
    }

    @Test
    public void theProfileIsEditedGetsAPhotoSyncsAndSignsOut() throws Exception {
        MainActivity main = signedIn();
        // The edit button is looked up inside the profile fragment's own view.
        tap(shown(main, ProfileFragment.class).getView().findViewById(R.id.buttonEdit));
        shown(main, FormRegisterFragment.class);
        // The form shows the name in its stored case, not the upper case of the profile label.
        assertEquals("Ana Silva", text(main, R.id.register_name));
        type(main, R.id.register_job_title, "Head of sales");
        tap(main, R.id.register_button);
        shown(main, ProfileFragment.class);
        // The edit is checked on the server, so it proves that the change was uploaded and not
        // only saved on the device.
        assertTrue(server("GET", "/person/121", null).contains("\"job_title\":\"Head of sales\""));

        tap(main, R.id.profileImage);
        // The profile image starts an activity for result. It is answered with a 16×16 bitmap in
        // the "data" extra, the extra in which a camera capture returns its thumbnail.
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload runs in the background. The photo becomes a server /files/ address once it is
        // done, and String.valueOf keeps a null photo from failing the poll.
        idleUntil(() -> String.valueOf(Person.retrieveMyData().getPhoto()).contains("/files/"));
        assertTrue(server("GET", "/person/121", null).contains(Person.retrieveMyData().getPhoto()));

        syncNow(main);
        // A sync updates the last-update label.
        assertTrue(text(main, R.id.textViewLastUpdate).startsWith(str(R.string.login_sync_last_update)));
        signOut(main);
        // Outside a restricted event, sign-out stays in main and shows the login form.
        shown(main, FormLoginFragment.class);
    }
}

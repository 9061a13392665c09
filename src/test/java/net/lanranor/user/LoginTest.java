package net.lanranor.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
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
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends UserTestCase {

    @Test
    public void signInAnswersAnEmptyFieldAndAWrongPasswordThenShowsTheProfile() throws Exception {
        MainActivity main = startMain();
        open(main, "login", "", FormLoginFragment.class);
        type(main, R.id.login_email, "ana@example.org");
        assertEquals(str(R.string.login_error_form_empty), dialog(() -> tap(main, R.id.loginButton)));
        type(main, R.id.passwordEditText, "wrong");
        assertEquals(str(R.string.login_error_wrong_login_text), dialog(() -> tap(main, R.id.loginButton)));
        assertFalse(User.isLoggedIn());
        type(main, R.id.passwordEditText, "secret123");
        tap(main, R.id.loginButton);
        shown(main, ProfileFragment.class);
        assertEquals("ANA SILVA", text(main, R.id.usernameLabel));
    }

    @Test
    public void participantsMailCalendarAndLeadsOpenOnceSignedIn() throws Exception {
        MainActivity main = startMain();
        String[][] items = {{"person", "participant"}, {"mail", ""}, {"calendar", ""}, {"lead", "lead_retrieved"}};
        int[] titles = {R.string.participant_access_title, R.string.mail_access_title, R.string.calendar_access_title, R.string.lead_access_title};
        Class<?>[] screens = {PersonFragment.class, MailFragment.class, CalendarFragment.class, LeadFragment.class};
        for (int i = 0; i < items.length; i++) {
            open(main, items[i][0], items[i][1], FormLoginFragment.class);
            assertEquals(str(titles[i]), text(main, R.id.login_message_title));
        }
        assertEquals(str(R.string.login_required), dialog(() -> NavigationManager.open(main, "person", 122)));
        signIn(main, "ana@example.org", "secret123");
        for (int i = 0; i < items.length; i++) open(main, items[i][0], items[i][1], screens[i]);
        NavigationManager.open(main, "person", 122);
        shown(main, ParticipantDetailFragment.class);
    }

    static void fillRegister(FragmentActivity a, String name, String email, String password, String confirmation) {
        type(a, R.id.register_name, name);
        type(a, R.id.register_email, email);
        type(a, R.id.register_password, password);
        type(a, R.id.register_password_confirmation, confirmation);
    }

    static MainActivity openRegister() throws Exception {
        MainActivity main = startMain();
        open(main, "login", "", FormLoginFragment.class);
        tap(main, R.id.redirect_register_form_button);
        assertEquals(FormRegisterFragment.class, shown(main, FormRegisterFragment.class).getClass());
        return main;
    }

    @Test
    public void registerInTheAppAnswersMismatchedPasswordsAndATakenEmail() throws Exception {
        MainActivity main = openRegister();
        fillRegister(main, "Dora Reis", "ana@example.org", "pw-123", "pw-124");
        assertEquals(str(R.string.login_error_incorrect_password), dialog(() -> tap(main, R.id.register_button)));
        type(main, R.id.register_password_confirmation, "pw-123");
        assertEquals(str(R.string.login_error_conflict_description), dialog(() -> tap(main, R.id.register_button)));
        type(main, R.id.register_email, "dora@example.org");
        tap(main, R.id.register_button);
        shown(main, ProfileFragment.class);
        assertEquals("DORA REIS", text(main, R.id.usernameLabel));
    }

    @Test
    public void registerChecksTheEmailTheLinkedInUrlAndTheRequiredFields() throws Exception {
        MainActivity main = openRegister();
        fillRegister(main, "", "dora@", "pw-123", "pw-123");
        assertEquals(str(R.string.login_error_incorrect_mail), dialog(() -> tap(main, R.id.register_button)));
        type(main, R.id.register_email, "dora@example.org");
        type(main, R.id.register_linkedin_profile, "linkedin/dora");
        assertEquals(str(R.string.login_error_incorrect_linkedin), dialog(() -> tap(main, R.id.register_button)));
        type(main, R.id.register_linkedin_profile, "https://www.linkedin.com/in/dora");
        assertEquals(str(R.string.login_error_form_empty), dialog(() -> tap(main, R.id.register_button)));
        assertFalse(User.isLoggedIn());
    }

    @Test
    public void recoverAPasswordShowsTheServersAnswer() throws Exception {
        MainActivity main = startMain();
        open(main, "login", "", FormLoginFragment.class);
        tap(main, R.id.recoverText);
        shown(main, FormRecoveryPasswordFragment.class);
        type(main, R.id.login_email, "nobody");
        ConnectivityManager network = (ConnectivityManager) AppgradeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(str(R.string.no_connection_message), dialog(() -> tap(main, R.id.loginButton)));
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals(str(R.string.forgot_password_incorrect_mail), dialog(() -> tap(main, R.id.loginButton)));
        type(main, R.id.login_email, "nobody@example.org");
        assertEquals(str(R.string.forgot_password_failure), dialog(() -> tap(main, R.id.loginButton)));
        type(main, R.id.login_email, "ana@example.org");
        assertEquals(str(R.string.forgot_password_email_sent), dialog(() -> tap(main, R.id.loginButton)));
        shown(main, FormLoginFragment.class);
    }

    /** Starts LinkedIn's sign-in from the register form; returns the page's redirect to the app. */
    static String linkedIn(MainActivity main, LinkedInAuthActivity[] auth) throws Exception {
        tap(main, R.id.login_linkedin_button);
        auth[0] = Robolectric.buildActivity(LinkedInAuthActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
        // The stand-in's authorization page answers at once with the redirect to the app's callback.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView(auth[0])).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        return page.getHeaderField("Location");
    }

    static WebView webView(Activity auth) {
        return (WebView) auth.findViewById(R.id.linkedin_webview);
    }

    @Test
    public void aLinkedInProfileIsImportedIntoTheRegisterForm() throws Exception {
        MainActivity main = openRegister();
        LinkedInAuthActivity[] auth = {null};
        String redirect = linkedIn(main, auth);
        shadowOf(webView(auth[0])).getWebViewClient().shouldOverrideUrlLoading(webView(auth[0]), redirect);
        idleUntil(auth[0]::isFinishing);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, shadowOf(auth[0]).getResultCode(), shadowOf(auth[0]).getResultIntent());
        idleUntil(() -> text(main, R.id.register_name).length() > 0);
        assertEquals("Lina Sample", text(main, R.id.register_name));
        assertEquals("Sample Corp", text(main, R.id.register_company));
        assertEquals("Product manager", text(main, R.id.register_job_title));
        assertEquals("lina@example.org", text(main, R.id.register_email));
    }

    @Test
    public void aRefusedLinkedInSignInEndsWithAnError() throws Exception {
        MainActivity main = openRegister();
        LinkedInAuthActivity[] auth = {null};
        // Another state than the app's: refused at once.
        String redirect = linkedIn(main, auth).replaceFirst("state=[^&]*", "state=x");
        shadowOf(webView(auth[0])).getWebViewClient().shouldOverrideUrlLoading(webView(auth[0]), redirect);
        assertTrue(auth[0].isFinishing());
        assertEquals(str(R.string.linkedin_auth_error), ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, shadowOf(auth[0]).getResultCode());
        // A code that the token endpoint refuses.
        ShadowToast.reset();
        redirect = linkedIn(main, auth).replaceFirst("code=[^&]*", "code=unknown");
        shadowOf(webView(auth[0])).getWebViewClient().shouldOverrideUrlLoading(webView(auth[0]), redirect);
        idleUntil(() -> auth[0].isFinishing() && str(R.string.linkedin_auth_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(Activity.RESULT_OK, shadowOf(auth[0]).getResultCode());
    }

    @Test
    public void aRestrictedEventOpensOnSignInAndRegistersThroughItsOwnFormIntoTheMainScreen() throws Exception {
        AppgradeApplication.setCurrentEventSlug("demo-workshop");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shown(login, FormLoginFragment.class);
        tap(login, R.id.redirect_register_form_button);
        shown(login, RestrictedFormRegisterFragment.class);
        fillRegister(login, "Eva Rocha", "eva@example.org", "pw-555", "pw-555");
        tap(login, R.id.register_button);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing() && User.isLoggedIn());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil(() -> content(main) != null);
        assertEquals("demo-workshop", AppgradeApplication.getCurrentEventSlug());
    }

    static void signOut(MainActivity main) throws Exception {
        open(main, "login", "", ProfileFragment.class);
        tap(main, R.id.buttonLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(User.isLoggedIn());
    }

    @Test
    public void signingOutOfARestrictedEventGoesBackToTheSignInScreen() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        ContentValues restricted = new ContentValues();
        restricted.put("event_slug", "demo");
        restricted.put("name", "event_restricted");
        restricted.put("value", "true");
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("config", null, restricted, SQLiteDatabase.CONFLICT_REPLACE);
        signOut(main);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProfileIsEditedGetsAPhotoSyncsAndSignsOut() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        shown(main, ProfileFragment.class);
        tap(main, R.id.buttonEdit);
        shown(main, FormRegisterFragment.class);
        assertEquals("Ana Silva", text(main, R.id.register_name));
        type(main, R.id.register_job_title, "Head of sales");
        tap(main, R.id.register_button);
        shown(main, ProfileFragment.class);
        assertTrue(get("/api/v1_1/event/demo/person/121").contains("\"job_title\":\"Head of sales\""));

        tap(main, R.id.profileImage);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idleUntil(() -> String.valueOf(Person.retrieveMyData().getPhoto()).contains("/files/"));
        assertTrue(get("/api/v1_1/event/demo/person/121").contains(Person.retrieveMyData().getPhoto()));

        tap(main, R.id.buttonSync);
        idleUntil(() -> str(R.string.login_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(main, R.id.textViewLastUpdate).startsWith(str(R.string.login_sync_last_update)));

        signOut(main);
        shown(main, FormLoginFragment.class);
    }

    static String get(String path) throws Exception {
        return new Scanner(new URL(sServer.url() + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}

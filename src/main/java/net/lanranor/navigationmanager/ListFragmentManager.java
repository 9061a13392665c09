/*
 * Maps a navigation mode string plus a filter to the list-style fragment to display. Entity modes
 * create the matching list fragment and pass the filter when that fragment takes one. Special
 * modes such as about_app, login, calendar, feedback and favorite build their own screens. The
 * lead, mail, calendar and participant lists are gated by User.isAccredited, which reads the
 * logged-in flag for the current event; when it is false, a FormLoginFragment carrying a title and
 * description from setLoginArgs is returned instead. Unrecognized modes get an
 * UnknownEntityFragment rather than null.
 */
package net.lanranor.navigationmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.lanranor.R;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.favorite.FavoriteFragment;
import net.lanranor.appgrade.feedback.FeedbackFragment;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.note.NoteFragment;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.person.PersonFragment;
import net.lanranor.appgrade.product.ProductFragment;
import net.lanranor.appgrade.question.SessionListFragment;
import net.lanranor.appgrade.subevent.SubeventFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.appgrade.webview.WebviewListFragment;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

/**
 * Stateless: every member is static, so calls share nothing.
 */
public class ListFragmentManager {

    // Special modes
    public static final String MODE_ABOUT_APP = "about_app";
    public static final String MODE_FEEDBACK = "feedback";
    public static final String MODE_LOGIN = "login";
    public static final String MODE_CALENDAR = "calendar";
    public static final String MODE_FAVORITE = "favorite";

    /**
     * Sets up the new listFragment according to the given mode and returns it. It handles both
     * entity-based modes and special modes.
     * 
     * @param mode
     *            Entity type mode or special mode: about_app, login, feedback, favorite, calendar
     * @param filter
     *            link passed on to the list fragment.
     * @return fragment ready to display.
     */
    public static Fragment open(String mode, String filter) {
        Fragment fragment = null;

        // A null mode throws NullPointerException from the String switch.
        switch (mode) {
            case "entry":
                fragment = EntryFragment.newInstance(filter);
                break;

            case "company":
                fragment = CompanyFragment.newInstance(filter);
                break;

            case "ongoing":
                fragment = OnGoingFragment.newInstance(filter);
                break;

            case "product":
                fragment = ProductFragment.newInstance(filter);
                break;

            // Lead lists require accreditation; showLeads substitutes the login form otherwise.
            case "lead":
                fragment = showLeads(filter);
                break;

            // person mode needs a non-null filter, since showPerson calls filter.equals on it.
            case "person":
                fragment = showPerson(filter);
                break;

            // The note, floorplan, favorite, mail, question, about_app, login and calendar modes
            // ignore the filter.
            case "note":
                fragment = new NoteFragment();
                break;

            case "floorplan":
                // null is passed as the place list here, whereas opening a place detail passes a
                // one-place list.
                fragment = FloorplanManager.showFloorplan(null);
                break;

            case MODE_FAVORITE:
                fragment = new FavoriteFragment();
                break;

            case "mail":
                fragment = showMail();
                break;

            case "subevent":
                fragment = SubeventFragment.newInstance(filter);
                break;

            case "webview":
                fragment = WebviewListFragment.newInstance(filter);
                break;

            case "question":
                fragment = new SessionListFragment();
                break;

            case MODE_ABOUT_APP:
                fragment = showAboutApp();
                break;

            // This reads the logged-in flag directly rather than isAccredited, though both read
            // the same flag for the current event.
            case MODE_LOGIN:
                // If user logged in show the Profile page instead
                if(User.isLoggedIn())
                    fragment = new ProfileFragment();
                else
                    fragment = new FormLoginFragment();
                break;

            case MODE_CALENDAR:
                fragment = showCalendar();
                break;

            case MODE_FEEDBACK:
                fragment = FeedbackFragment.newInstance(filter);
                break;

            // Any unlisted mode, including "place" and "question:ongoing" which only the detail
            // manager handles, falls back to UnknownEntityFragment.
            default:
                fragment = new UnknownEntityFragment();
                break;
        }

        return fragment;
    }

    /**
     * The about page HTML and its title both come from string resources; the remaining arguments
     * are passed unchanged and the filter is not used.
     */
    private static Fragment showAboutApp() {
        return WebViewFragment.newInstance(ResourceManager.getString(R.string.html_lanranor), ResourceManager.getString(R.string.about_app_title), false, false, "file", "Info About lanraNor");
    }

    private static Fragment showPerson(String filter) {

        Fragment fragment;

        // Only the exact filter "participant" is gated. Any other filter, including an empty one,
        // opens the person list without a login check.
        if (filter.equals("participant")) {
            fragment = showParticipant(filter);

        } else {
            fragment = PersonFragment.newInstance(filter);
        }

        return fragment;
    }

    /**
     * Reached only with the filter "participant", which is forwarded to PersonFragment once the
     * user is accredited.
     */
    private static Fragment showParticipant(String filter) {

        Fragment fragment;

        // Accreditation here is the same as being logged in for the current event. For example,
        // after logout clears userLoggedIn, this branch returns the login form.
        if (User.isAccredited()) {
            fragment = PersonFragment.newInstance(filter);
        } else {

            Bundle args = setLoginArgs(ResourceManager.getString(R.string.participant_access_title), ResourceManager.getString(R.string.participant_access_description));

            fragment = new FormLoginFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Same gate as the participant list, with a mail-specific title and description; no filter is
     * involved.
     */
    private static Fragment showMail() {
        Fragment fragment;

        if (User.isAccredited()) {
            fragment = new MailFragment();
        } else {

            Bundle args = setLoginArgs(ResourceManager.getString(R.string.mail_access_title), ResourceManager.getString(R.string.mail_access_description));

            fragment = new FormLoginFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Same gate again for the calendar; only the title and description strings differ.
     */
    private static Fragment showCalendar() {
        Fragment fragment;

        if (User.isAccredited()) {
            fragment = new CalendarFragment();
        } else {

            Bundle args = setLoginArgs(ResourceManager.getString(R.string.calendar_access_title), ResourceManager.getString(R.string.calendar_access_description));

            fragment = new FormLoginFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Same gate for leads, except that the filter is forwarded to LeadFragment when access is
     * granted.
     */
    private static Fragment showLeads(String filter) {
        Fragment fragment;

        if (User.isAccredited()) {
            fragment = LeadFragment.newInstance(filter);
        } else {

            Bundle args = setLoginArgs(ResourceManager.getString(R.string.lead_access_title), ResourceManager.getString(R.string.lead_access_description));

            fragment = new FormLoginFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Each gated branch gets a fresh Bundle, so no arguments are shared between login fragments.
     * The keys "screenTitle" and "description" are the only arguments set on them here.
     */
    private static Bundle setLoginArgs(String screen_title, String description) {
        Bundle args = new Bundle();

        args.putString("screenTitle", screen_title);
        args.putString("description", description);

        return args;
    }

}

/*
 * Maps an entity type string and an id to the detail fragment that should display it, or to null
 * when nothing can be shown yet. open dispatches on the type to one helper per type. Most helpers
 * first reject an id of 0, then ask AppgradeDatabase whether the row exists locally, and otherwise
 * show a short syncing-data toast. Person details read the stored type of the person to choose
 * between a general profile and a participant profile; the participant profile needs a login, and
 * without one a login dialog appears. A null return means the caller should not navigate.
 */
package net.lanranor.navigationmanager;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.appgrade.lead.LeadDetailFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.person.ParticipantDetailFragment;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.appgrade.subevent.SubeventDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Place;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Stateless: every member is static, so nothing is constructed or shared between calls.
 */
public class DetailFragmentManager {

    /**
     * Sets up the new detail fragment according to the given type.
     * <p>
     * Currently the following types are available: <br>
     * company<br>
     * ongoing<br>
     * product<br>
     * entry<br>
     * person<br>
     * subevent<br>
     * place<br>
     * question:ongoing<br>
     * lead<br>
     * 
     * @param activity
     *            calling this method.
     * @param type
     *            entity type of the detail to show.
     * @param detailId
     *            id of the entity to show.
     * @return fragment ready to display, or null if none can be shown.
     */
    public static Fragment open(BaseActivity activity, String type, long detailId) {
        // Stays null for any type not listed below, so an unknown type returns null silently, with
        // no toast.
        Fragment detailFragment = null;

        // A null type throws NullPointerException here, because a String switch calls hashCode on
        // its argument.
        switch (type) {
            case "company":
                detailFragment = showCompanyDetail(activity, detailId);
                break;

            case "ongoing":
                detailFragment = showOnGoingDetail(activity, detailId);
                break;

            case "product":
                detailFragment = showProductDetail(activity, detailId);
                break;

            case "entry":
                detailFragment = showEntryDetail(activity, detailId);
                break;

            case "person":
                detailFragment = showPersonDetail(activity, detailId);
                break;

            case "subevent":
                detailFragment = showSubeventDetail(activity, detailId);
                break;

            case "place":
                detailFragment = showFloorplanWithPlace(detailId);
                break;

            case "question:ongoing":
                detailFragment = showQuestionOnGoing(detailId);
                break;

            case "lead":
                detailFragment = showLeadDetail(activity, detailId);
                break;

            default:
                break;
        }

        return detailFragment;
    }

    private static Fragment showCompanyDetail(BaseActivity activity, long detailId) {
        // An id of 0 counts as no entity: null is returned with no toast, unlike the missing-row
        // case below.
        if (detailId != 0) {

            // Only the local database is checked. For example, company id 42 that has not been
            // synced yet gives a toast and null rather than an empty detail screen.
            if (AppgradeDatabase.getInstance().hasEntityById("company", detailId)) {
                return CompanyDetailFragment.newInstance(detailId);
            }
            else {
                showSyncingDataMessage(activity);
            }
        }

        return null;
    }

    /**
     * Unlike the other helpers, this one makes no zero-id or existence check; the id is passed
     * straight through, so even 0 yields a fragment.
     */
    private static Fragment showQuestionOnGoing(long detailId) {
        return QuestionOnGoingFragment.newInstance(detailId);
    }

    private static Fragment showEntryDetail(BaseActivity activity, long detailId) {
        if (detailId != 0) {

            if (AppgradeDatabase.getInstance().hasEntityById("entry", detailId)) {
                return EntryDetailFragment.newInstance(detailId);
            }
            else {
                showSyncingDataMessage(activity);
            }

        }
        return null;
    }

    private static Fragment showProductDetail(BaseActivity activity, long detailId) {
        if (detailId != 0) {

            if (AppgradeDatabase.getInstance().hasEntityById("product", detailId)) {
                return ProductDetailFragment.newInstance(detailId);
            }
            else {
                showSyncingDataMessage(activity);
            }
        }

        return null;
    }

    private static Fragment showLeadDetail(BaseActivity activity, long detailId) {
        if (detailId != 0) {

            if (AppgradeDatabase.getInstance().hasEntityById("lead", detailId)) {
                return LeadDetailFragment.newInstance(detailId);
            }
            else {
                showSyncingDataMessage(activity);
            }
        }
        return null;
    }

    private static Fragment showOnGoingDetail(BaseActivity activity, long detailId) {

        if (detailId != 0) {

            if (AppgradeDatabase.getInstance().hasEntityById("ongoing", detailId)) {
                return OnGoingDetailFragment.newInstance(detailId);
            }
            else {
                showSyncingDataMessage(activity);
            }
        }
        return null;
    }

    private static Fragment showPersonDetail(BaseActivity activity, long detailId) {

        if (detailId != 0) {

            AppgradeDatabase db = AppgradeDatabase.getInstance();
            // A raw cursor is used instead of hasEntityById because the person's type column
            // decides which fragment to build.
            Cursor cur = db.retrievePersonById(detailId);

            if (cur.getCount() > 0) {

                // Moving to the first row is required before reading a column; getCount above
                // guarantees that the row exists.
                cur.moveToFirst();
                String personType = cur.getString(cur.getColumnIndex("type"));
                // Closed as soon as the type is read, before any of the return paths below, so no
                // branch leaks the cursor.
                cur.close();
            
                // If we have a person profile (not participant), open it
                if (!personType.equals("participant")) {
                    // Any type other than exactly "participant" opens the general person profile
                    // without a login check.
                    return PersonDetailFragment.newInstance(detailId);
                    
                }
                // Otherwise make sure the user is logged in
                else {
                    // Participant profiles are gated on login for the current event. When the user
                    // is logged out, the dialog is shown and null is still returned, so the caller
                    // stays on the current screen.
                    if (User.isLoggedIn()) {
                        return ParticipantDetailFragment.newInstance(detailId);
                    }
                    else {
                        showLoginDialog(activity);
                    }
                }                   
            }
            else {
                // No row for this id: the cursor is still closed before the toast, matching the
                // other branch.
                cur.close();
                showSyncingDataMessage(activity);
            }
        }
        
        return null;
    }

    private static Fragment showSubeventDetail(BaseActivity activity, long detailId) {
        if (detailId != 0) {

            if (AppgradeDatabase.getInstance().hasEntityById("subevent", detailId)) {
                return SubeventDetailFragment.newInstance(detailId);
            }
            else {
                showSyncingDataMessage(activity);
            }
        }
        return null;
    }

    /**
     * Builds a one-element list holding a Place with only its id set. No existence or zero-id
     * check is made here, and whatever FloorplanManager returns is passed back as is.
     */
    private static Fragment showFloorplanWithPlace(long place_id) {
        ArrayList<Place> places = new ArrayList<Place>();
        Place place = new Place();
        place.setId(place_id);
        places.add(place);

        return FloorplanManager.showFloorplan(places);
    }

    /**
     * activity is final so the anonymous click listener can capture it. setCancelable(false) keeps
     * back presses and outside touches from dismissing the dialog, so the user must choose login,
     * which swaps in FormLoginFragment through switchContent, or cancel.
     */
    private static void showLoginDialog(final BaseActivity activity) {
        new AlertDialog.Builder(activity).setMessage(ResourceManager.getString(R.string.login_required))
                .setCancelable(false).setPositiveButton(ResourceManager.getString(R.string.login_open_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                activity.switchContent(new FormLoginFragment());
                            }
                        }).setNegativeButton(ResourceManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }
    
    /**
     * Uses the app's own Toast class together with the platform LENGTH_SHORT constant.
     */
    private static void showSyncingDataMessage(BaseActivity activity) {
        Toast.makeText(activity, ResourceManager.getString(R.string.ralf_sync_data), android.widget.Toast.LENGTH_SHORT)
                .show();
    }
    
}

/*
 * Shows one sub-event and the button or buttons for getting into it. newInstance stores the id,
 * onCreate loads the Subevent from it, and onCreateView fills the header with the name, date range
 * and first attached image. It then appends the action buttons, the about card, an address card
 * and the hyperlinks card to mLinearLayoutInformation, in that order. Each button carries an
 * action code that its click handler maps to entering the sub-event, opening its register form, or
 * opening the login form for its slug.
 */
package net.lanranor.appgrade.subevent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * A sub-event's data with one way in: "enter" switches the app to it; a restricted sub-event the
 * user is not signed in to offers sign-in (and registering, when the sub-event allows it) instead.
 */
public class SubeventDetailFragment extends DetailFragment {

    /**
     * Action codes captured by each button's listener; any value other than ENTER or REGISTER
     * falls to the login branch.
     */
    private static final int ACTION_ENTER = 0, ACTION_SIGN_IN = 1, ACTION_REGISTER = 2;
    private Subevent mSubevent;

    /**
     * The id travels in the arguments under "objectId", the key onCreate reads, so it is still
     * there when the system recreates the fragment.
     */
    public static SubeventDetailFragment newInstance(long subeventId) {
        SubeventDetailFragment fragment = new SubeventDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", subeventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "objectId" reads as 0, Bundle.getLong's default.
        mSubevent = Subevent.retrieveData(getArguments().getLong("objectId"));
        mModuleType = "Subevent";
        mScreenName = "Subevent Detail - " + mSubevent.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for addButton, which inflates its cells later; it and the layout below must be set
        // before addActions runs.
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_entity_detail, container, false);
        rootView.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        mLinearLayoutInformation = (LinearLayout) rootView.findViewById(R.id.linearLayoutInformation);
        getBaseActivity().configureActionBar(mSubevent.getName());

        ((TextView) rootView.findViewById(R.id.textViewTitle)).setText(mSubevent.getName());
        ((TextView) rootView.findViewById(R.id.textViewSubtitle)).setText(SubeventCursorAdapter.getDateRange(
                mSubevent.getTimezone(), mSubevent.getStartTime(), mSubevent.getEndTime()));

        ImageView image = (ImageView) rootView.findViewById(R.id.imageCirclePhoto);
        // With no attachment or an empty image list, the image view keeps the visibility the
        // layout gives it; only the first image is ever shown.
        List<String> images = mSubevent.getAttachment() == null ? null : mSubevent.getAttachment().getImage();
        if (images != null && !images.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(images.get(0), image);
        }

        // Each of these appends to the same layout, so this order is the order on screen.
        addActions();
        addAboutCard(mSubevent.getInfo());
        if (!TextUtils.isEmpty(mSubevent.getAddress())) {
            addAddressView(addCard(ResourceManager.getString(R.string.subevent_address)), mSubevent.getAddress());
        }
        addHyperlinksCard(mSubevent.getHyperlinks());
        return rootView;
    }

    private void addActions() {
        // Only restricted == 1 counts: 0 or 2 in any sign-in state, or 1 with the user signed in
        // for this slug, gives the single enter button.
        if (mSubevent.getRestricted() == 1 && !User.isLoggedIn(mSubevent.getSlug())) {
            // Its forms follow the sub-event's config (required fields, flags), which the device
            // otherwise gets only once the sub-event is entered.
            new ContentManager(mSubevent.getSlug()).updateEntity("config");
            addButton(R.string.subevent_sign_in, ACTION_SIGN_IN);
            // Register is offered only when registerEnable is exactly 1, and only beside sign-in.
            if (mSubevent.getRegisterEnable() == 1) {
                addButton(R.string.subevent_register, ACTION_REGISTER);
            }
        } else {
            addButton(R.string.subevent_enter, ACTION_ENTER);
        }
    }

    private void addButton(int textId, final int action) {
        // Inflated with the parent for its layout params but not attached; the addView at the end
        // attaches it once the listener is set.
        View cell = mInflater.inflate(R.layout.cell_button, mLinearLayoutInformation, false);
        Button button = (Button) cell.findViewById(R.id.button_detail);
        // Keeps the string's own letter case rather than any all-caps button style.
        button.setAllCaps(false);
        button.setText(ResourceManager.getString(textId));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String slug = mSubevent.getSlug();
                if (action == ACTION_ENTER) {
                    // The host activity must be a MainActivity here, or the cast throws.
                    Subevent.changeEvent((MainActivity) getActivity(), slug);
                } else if (action == ACTION_REGISTER) {
                    getBaseActivity().switchContent(SubeventFormRegisterFragment.newInstance(slug));
                } else {
                    // The sub-event's login form; its register link also leads to SubeventFormRegisterFragment.
                    FormLoginFragment login = new FormLoginFragment();
                    Bundle args = new Bundle();
                    args.putString("event_slug", slug);
                    login.setArguments(args);
                    getBaseActivity().switchContent(login);
                }
            }
        });
        mLinearLayoutInformation.addView(cell);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}

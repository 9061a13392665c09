package net.lanranor.appgrade.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Entry;
import net.lanranor.util.ResourceManager;

/**
 * One entry shown whole: its feed card (author of a person post, like and comment counts and the
 * like toggle, all as EntryAdapter shows them) without the feed's text cut.
 */
public class EntryDetailFragment extends ContentFragment {

    private static final String ENTRY_ID = "entry_id";
    private Entry mEntry;

    public static EntryDetailFragment newInstance(long entryId) {
        EntryDetailFragment fragment = new EntryDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ENTRY_ID, entryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again on each view creation, so a like made here shows after coming back.
        mEntry = Entry.retrieveData(getArguments().getLong(ENTRY_ID));
        getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntry.getType()));

        View view = inflater.inflate(R.layout.fragment_entry_detail, container, false);
        ViewGroup content = (ViewGroup) view.findViewById(R.id.linearLayoutInformation);
        EntryAdapter adapter = new EntryAdapter(getActivity(), getBaseActivity());
        adapter.updateData(Collections.singletonList(mEntry));
        content.addView(adapter.getView(0, null, content));
        return view;
    }

    @Override
    protected String getPageName() {
        return "Timeline Detail - " + mEntry.getName();
    }
}

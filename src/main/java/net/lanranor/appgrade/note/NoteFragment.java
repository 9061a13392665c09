/*
 * Lists every stored note in a RecyclerView, or shows an empty-state text when there are none. The
 * floating button opens a blank NoteDetailFragment. Notes are loaded each time the view is
 * created, so the list shows what was stored when it was built.
 */
package net.lanranor.appgrade.note;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Note;
import net.lanranor.util.ResourceManager;

public class NoteFragment extends ContentFragment {

	@Bind(R.id.recycler_view) RecyclerView mRecyclerView;
	@Bind(R.id.empty_notes_text) TextView mEmptyNotes;
	
	@OnClick(R.id.fab)
	public void newNoteOnClickListener(){
		// A fragment with no arguments starts a new, unsaved note (id 0).
		getBaseActivity().switchContent(new NoteDetailFragment());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_note, container, false);
		ButterKnife.bind(this, view);
		
		getBaseActivity().setBannerBehavior(View.GONE);
		getBaseActivity().configureActionBar(ResourceManager.getTitle(R.string.note_title));
		
		// Loaded once per view creation, and handed to the adapter and the empty check below.
		ArrayList<Note> notes = Note.retrieveAllData();
		
		mEmptyNotes.setText(ResourceManager.getString("note_empty"));

		mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
		mRecyclerView.setAdapter(new NoteRecyclerViewAdapter(notes, getBaseActivity()));

		// Exactly one of the list and the empty text is visible.
		if (notes.isEmpty()){
			mRecyclerView.setVisibility(View.GONE);
			mEmptyNotes.setVisibility(View.VISIBLE);
		}else{
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyNotes.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	protected String getPageName() {
		// Page name this fragment reports to ContentFragment.
		return "Note List";
	}
}

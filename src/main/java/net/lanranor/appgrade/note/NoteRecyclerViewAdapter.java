/*
 * Shows each note as a RecyclerView card with its text, the names of its linked companies and its
 * first photo. When the note has no text, the card shows a placeholder string parsed as HTML
 * instead. Company names are looked up one database query per id while the row is bound. The photo
 * goes through the shared image loader. A tap asks the host activity to switch to the note's
 * detail fragment. The list passed in is kept as it is, so later changes to it appear only once
 * the adapter is notified.
 */
package net.lanranor.appgrade.note;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Note;
import net.lanranor.util.ResourceManager;

/**
 * The notes as cards: text, linked exhibitors and first photo. A tap opens the note.
 */
public class NoteRecyclerViewAdapter extends RecyclerView.Adapter<NoteRecyclerViewAdapter.NoteHolder> {

	private final ArrayList<Note> mNotes;
	private final BaseActivity mActivity;
	/**
	 * One set of options serves every row: the placeholder shows while the image loads and when it
	 * fails, and results are cached in memory and on disk.
	 */
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.note_placeholder)
			.showImageOnLoading(R.drawable.note_placeholder)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public NoteRecyclerViewAdapter(ArrayList<Note> notes, BaseActivity activity) {
		mNotes = notes;
		mActivity = activity;
	}

	static class NoteHolder extends RecyclerView.ViewHolder {
		final TextView mText;
		final TextView mLinks;
		final ImageView mPhoto;

		NoteHolder(View view) {
			super(view);
			mText = (TextView) view.findViewById(R.id.note_cell_text);
			mLinks = (TextView) view.findViewById(R.id.note_cell_links);
			mPhoto = (ImageView) view.findViewById(R.id.note_cell_photo);
		}
	}

	@Override
	public NoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new NoteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_note, parent, false));
	}

	@Override
	public void onBindViewHolder(NoteHolder holder, int position) {
		final Note note = mNotes.get(position);
		// TextUtils.isEmpty is true for both null and "", so either case gets the placeholder
		// text.
		holder.mText.setText(TextUtils.isEmpty(note.getInfo()) ? Html.fromHtml(ResourceManager.getString(R.string.note_no_text_attached)) : note.getInfo());

		// Names of the linked exhibitors, e.g. "ACME, GAMMA FOODS"
		StringBuilder links = new StringBuilder();
		// The map has no "company" entry when the note links no companies, so null here means an
		// empty link line.
		ArrayList<Long> companies = note.getAssocHashMap().get("company");
		if (companies != null) {
			for (Long id : companies) {
				// One query runs per linked id on every bind, and the cursor is closed whether or
				// not it found a row.
				Cursor cursor = AppgradeDatabase.getInstance().retrieveCompanyById(id);
				if (cursor.moveToFirst()) {
					// The separator goes in only once a name is already in the builder. Ids with
					// no company row are skipped, so with ids [3, 9] where only 9 exists the text
					// is just that one name.
					links.append(links.length() > 0 ? ", " : "").append(cursor.getString(cursor.getColumnIndex("name")));
				}
				cursor.close();
			}
		}
		holder.mLinks.setText(links);
		// Holders are recycled, so visibility is set in both directions on every bind.
		holder.mLinks.setVisibility(links.length() > 0 ? View.VISIBLE : View.GONE);

		// Both branches set visibility so a recycled holder that showed a photo doesn't keep it
		// for a note without one.
		if (note.getPhotoArrayList().isEmpty()) {
			holder.mPhoto.setVisibility(View.GONE);
		} else {
			holder.mPhoto.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(note.getPhotoArrayList().get(0), holder.mPhoto, mOptions);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the final note captured at bind time, so the tap opens the note this holder
				// showed when it was last bound.
				mActivity.switchContent(NoteDetailFragment.newInstance(note.getId()));
			}
		});
	}

	@Override
	public int getItemCount() {
		return mNotes.size();
	}
}

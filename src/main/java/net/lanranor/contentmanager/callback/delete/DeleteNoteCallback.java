package net.lanranor.contentmanager.callback.delete;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.NoteManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.model.Note;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Once the server deleted the notes, they are removed locally. On failure they stay for the next sync. */
public class DeleteNoteCallback implements Callback<List<Long>> {
	private ArrayList<Note> mNotes;

	public DeleteNoteCallback(RequestParams params, ArrayList<Note> notes) {
		mNotes = notes;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		for (Note note : mNotes) {
			NoteManager.deleteLocally(note.getId());
		}
	}

	@Override
	public void failure(RetrofitError error) {
	}
}

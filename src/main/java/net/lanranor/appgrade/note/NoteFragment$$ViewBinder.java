/*
 * Connects NoteFragment to its inflated layout: it finds the two required views by id, casts them
 * into the fragment's fields, and gives the fab a debouncing click listener that calls
 * newNoteOnClickListener. unbind clears only the two view fields.
 */
package net.lanranor.appgrade.note;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class NoteFragment$$ViewBinder<T extends NoteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the description string names the field or
    // method in that error.
    view = finder.findRequiredView(source, R.id.empty_notes_text, "field 'mEmptyNotes'");
    target.mEmptyNotes = finder.castView(view, R.id.empty_notes_text, "field 'mEmptyNotes'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.fab, "method 'newNoteOnClickListener'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.newNoteOnClickListener();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEmptyNotes = null;
    target.mRecyclerView = null;
  }
}

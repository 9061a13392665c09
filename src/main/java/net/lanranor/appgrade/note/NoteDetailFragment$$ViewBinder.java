/*
 * Connects NoteDetailFragment's fields and click handlers to views found in source, and clears the
 * fields in unbind. Each lookup is required, so a missing id or a wrong view type stops bind with
 * the given description. Three views forward debounced taps to methods of the fragment.
 */
package net.lanranor.appgrade.note;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class NoteDetailFragment$$ViewBinder<T extends NoteDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.note_content, "field 'mNoteContent'");
    target.mNoteContent = finder.castView(view, R.id.note_content, "field 'mNoteContent'");
    view = finder.findRequiredView(source, R.id.image_holder, "field 'mPhotoHolder' and method 'setPhotoHolderOnClickListener'");
    target.mPhotoHolder = finder.castView(view, R.id.image_holder, "field 'mPhotoHolder'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setPhotoHolderOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.attaches, "field 'mAttaches'");
    target.mAttaches = finder.castView(view, R.id.attaches, "field 'mAttaches'");
    view = finder.findRequiredView(source, R.id.attach_exhibitor, "field 'mAttach' and method 'attachExhibitorOnClickListener'");
    target.mAttach = finder.castView(view, R.id.attach_exhibitor, "field 'mAttach'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.attachExhibitorOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.multiple_actions, "field 'mFloatingActionsMenu'");
    target.mFloatingActionsMenu = finder.castView(view, R.id.multiple_actions, "field 'mFloatingActionsMenu'");
    // take_photo gets only a click handler and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.take_photo, "method 'setPhotoButtonOnClickListener'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setPhotoButtonOnClickListener();
      }
    });
  }

  /**
   * Clears the five fields set in bind; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mNoteContent = null;
    target.mPhotoHolder = null;
    target.mAttaches = null;
    target.mAttach = null;
    target.mFloatingActionsMenu = null;
  }
}

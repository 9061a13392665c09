/*
 * Connects the four @Bind fields of PersonCursorAdapter to views found by id in a row and clears
 * them again. bind looks up each view as required, so an absent id fails with a message naming the
 * field, and then casts it to the field's type. unbind sets all four fields back to null.
 */
package net.lanranor.appgrade.person;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.PersonCircleImageView;

public class PersonCursorAdapter$$ViewBinder<T extends PersonCursorAdapter> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view that bindView passes to ButterKnife.bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageViewFavorite, "field 'imageViewFavorite'");
    target.imageViewFavorite = finder.castView(view, R.id.imageViewFavorite, "field 'imageViewFavorite'");
    view = finder.findRequiredView(source, R.id.textSubtitle, "field 'textViewSubtitle'");
    target.textViewSubtitle = finder.castView(view, R.id.textSubtitle, "field 'textViewSubtitle'");
    view = finder.findRequiredView(source, R.id.textName, "field 'textViewName'");
    target.textViewName = finder.castView(view, R.id.textName, "field 'textViewName'");
    view = finder.findRequiredView(source, R.id.imagePhoto, "field 'mPersonCircleImageView'");
    target.mPersonCircleImageView = finder.castView(view, R.id.imagePhoto, "field 'mPersonCircleImageView'");
  }

  @Override public void unbind(T target) {
    target.imageViewFavorite = null;
    target.textViewSubtitle = null;
    target.textViewName = null;
    target.mPersonCircleImageView = null;
  }
}

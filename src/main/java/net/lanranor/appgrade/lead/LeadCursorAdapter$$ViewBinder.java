/*
 * ButterKnife view binder for LeadCursorAdapter. bind finds each of the five row views by id in
 * source, casts it to the field's type and assigns it to the adapter. unbind sets the same five
 * fields back to null. findRequiredView throws when an id is missing from the inflated layout,
 * naming the quoted field in its message.
 */
package net.lanranor.appgrade.lead;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.PersonCircleImageView;

public class LeadCursorAdapter$$ViewBinder<T extends LeadCursorAdapter> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs through ButterKnife.bind(this, view) in LeadCursorAdapter.bindView, so each bound row
   * overwrites the fields with that row's views.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageViewFavorite, "field 'mFavoriteView'");
    target.mFavoriteView = finder.castView(view, R.id.imageViewFavorite, "field 'mFavoriteView'");
    view = finder.findRequiredView(source, R.id.textSubtitle, "field 'mSubtitleView'");
    target.mSubtitleView = finder.castView(view, R.id.textSubtitle, "field 'mSubtitleView'");
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'");
    target.mRatingBar = finder.castView(view, R.id.rating_bar, "field 'mRatingBar'");
    view = finder.findRequiredView(source, R.id.textName, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.textName, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.imagePhoto, "field 'mPersonCircleImageView'");
    target.mPersonCircleImageView = finder.castView(view, R.id.imagePhoto, "field 'mPersonCircleImageView'");
  }

  @Override public void unbind(T target) {
    target.mFavoriteView = null;
    target.mSubtitleView = null;
    target.mRatingBar = null;
    target.mNameView = null;
    target.mPersonCircleImageView = null;
  }
}

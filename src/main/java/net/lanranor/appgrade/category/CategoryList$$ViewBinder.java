/*
 * Connects a CategoryList's two view fields to the views with matching ids in the given source.
 * bind looks up each view as required and casts it to the field's type, and unbind sets both
 * fields back to null.
 */
package net.lanranor.appgrade.category;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class CategoryList$$ViewBinder<T extends net.lanranor.appgrade.category.CategoryList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fav_checkBox_id, "field 'mFavoriteCheckBox'");
    target.mFavoriteCheckBox = finder.castView(view, R.id.fav_checkBox_id, "field 'mFavoriteCheckBox'");
    view = finder.findRequiredView(source, R.id.category_card_list, "field 'mCategoryCardLayout'");
    target.mCategoryCardLayout = finder.castView(view, R.id.category_card_list, "field 'mCategoryCardLayout'");
  }

  /**
   * Clears both references so the target no longer holds its views; any later use of these fields
   * sees null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mFavoriteCheckBox = null;
    target.mCategoryCardLayout = null;
  }
}

/*
 * Binds the fab view of LeadListFragment to mAddNewLead and routes its debounced clicks to
 * newLeadOnClickListener(); unbind() sets the field back to null.
 */
package net.lanranor.appgrade.lead;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class LeadListFragment$$ViewBinder<T extends LeadListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fab, "field 'mAddNewLead' and method 'newLeadOnClickListener'");
    target.mAddNewLead = finder.castView(view, R.id.fab, "field 'mAddNewLead'");
    // Repeat clicks arriving before the first is handled are dropped, so one tap starts one new
    // lead.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.newLeadOnClickListener();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mAddNewLead = null;
  }
}

/*
 * Connects FormRegisterFragment's view fields and click handlers to the views of its layout, then
 * lets them go again. bind looks up each id in source through the Finder, casts the view to the
 * field's type and stores it on the target. Three of the views also get a click listener that
 * calls a method on the target. unbind clears the same fields, so the fragment keeps no views once
 * its layout is gone. bind has to run after the layout exists and before any of these fields are
 * read.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * T is bounded by FormRegisterFragment, so subclasses such as RestrictedFormRegisterFragment are
 * bound by this same code against their inherited fields.
 */
public class FormRegisterFragment$$ViewBinder<T extends FormRegisterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails instead of returning null when an id is missing, and castView fails
   * when the view has another type. The string passed with each lookup is the description used in
   * that error, so every field is non-null once bind returns.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_view, "field 'mCardViewPassword'");
    target.mCardViewPassword = finder.castView(view, R.id.card_view, "field 'mCardViewPassword'");
    view = finder.findRequiredView(source, R.id.register_title, "field 'mRegisterTitle'");
    target.mRegisterTitle = finder.castView(view, R.id.register_title, "field 'mRegisterTitle'");
    view = finder.findRequiredView(source, R.id.register_description_title, "field 'mRegisterDescriptionTitle'");
    target.mRegisterDescriptionTitle = finder.castView(view, R.id.register_description_title, "field 'mRegisterDescriptionTitle'");
    view = finder.findRequiredView(source, R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'");
    target.mRegisterLoginTermsDescription = finder.castView(view, R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'");
    // This view serves both a field and a click method, so the description names both. The shared
    // local view is reused for setOnClickListener below, which is why the listener must be
    // attached before view is reassigned to the next id.
    view = finder.findRequiredView(source, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite' and method 'openTermsOfUseSite'");
    target.mRegisterLoginTermsSite = finder.castView(view, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite'");
    // The listener captures the final target and forwards the tap. The debouncing base class
    // ignores a second tap that arrives before the first has been handled, so a double tap does
    // not open the terms twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openTermsOfUseSite();
      }
    });
    view = finder.findRequiredView(source, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    target.mLinkedInLayout = finder.castView(view, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    view = finder.findRequiredView(source, R.id.login_linkedin_button, "field 'mLinkedInButton' and method 'registerWithLinkedInOnClickListener'");
    target.mLinkedInButton = finder.castView(view, R.id.login_linkedin_button, "field 'mLinkedInButton'");
    // Same pattern as the terms link: the debounced tap on the LinkedIn button calls
    // registerWithLinkedInOnClickListener on the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerWithLinkedInOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.register_name, "field 'mRegisterName'");
    target.mRegisterName = finder.castView(view, R.id.register_name, "field 'mRegisterName'");
    view = finder.findRequiredView(source, R.id.register_company, "field 'mRegisterCompany'");
    target.mRegisterCompany = finder.castView(view, R.id.register_company, "field 'mRegisterCompany'");
    view = finder.findRequiredView(source, R.id.register_info, "field 'mRegisterInfo'");
    target.mRegisterInfo = finder.castView(view, R.id.register_info, "field 'mRegisterInfo'");
    view = finder.findRequiredView(source, R.id.register_job_title, "field 'mRegisterJobTitle'");
    target.mRegisterJobTitle = finder.castView(view, R.id.register_job_title, "field 'mRegisterJobTitle'");
    view = finder.findRequiredView(source, R.id.register_phone, "field 'mRegisterPhone'");
    target.mRegisterPhone = finder.castView(view, R.id.register_phone, "field 'mRegisterPhone'");
    view = finder.findRequiredView(source, R.id.register_linkedin_profile, "field 'mRegisterLinkedInProfile'");
    target.mRegisterLinkedInProfile = finder.castView(view, R.id.register_linkedin_profile, "field 'mRegisterLinkedInProfile'");
    view = finder.findRequiredView(source, R.id.register_email, "field 'mRegisterEmail'");
    target.mRegisterEmail = finder.castView(view, R.id.register_email, "field 'mRegisterEmail'");
    view = finder.findRequiredView(source, R.id.register_password, "field 'mRegisterPassword'");
    target.mRegisterPassword = finder.castView(view, R.id.register_password, "field 'mRegisterPassword'");
    view = finder.findRequiredView(source, R.id.register_password_confirmation, "field 'mRegisterPasswordConfirmation'");
    target.mRegisterPasswordConfirmation = finder.castView(view, R.id.register_password_confirmation, "field 'mRegisterPasswordConfirmation'");
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
    // The register button is bound last; a debounced tap calls registerUserOnClickListener, so a
    // fast double tap cannot submit the form twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerUserOnClickListener();
      }
    });
  }

  /**
   * Nulls exactly the 17 fields assigned in bind. The click listeners set in bind are not removed
   * here; they go away with the views themselves.
   */
  @Override public void unbind(T target) {
    target.mCardViewPassword = null;
    target.mRegisterTitle = null;
    target.mRegisterDescriptionTitle = null;
    target.mRegisterLoginTermsDescription = null;
    target.mRegisterLoginTermsSite = null;
    target.mLinkedInLayout = null;
    target.mLinkedInButton = null;
    target.mRegisterName = null;
    target.mRegisterCompany = null;
    target.mRegisterInfo = null;
    target.mRegisterJobTitle = null;
    target.mRegisterPhone = null;
    target.mRegisterLinkedInProfile = null;
    target.mRegisterEmail = null;
    target.mRegisterPassword = null;
    target.mRegisterPasswordConfirmation = null;
    target.mRegisterButton = null;
  }
}

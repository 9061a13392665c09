/*
 * Binds FormLoginFragment's thirteen views through ButterKnife and wires four buttons to the
 * fragment's handlers: register site, LinkedIn login, register form and login. bind looks up each
 * id in source, casts it into the target's field, and attaches debounced click listeners where a
 * method is named. unbind sets every field back to null, so the fragment must not use them
 * afterwards.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class FormLoginFragment$$ViewBinder<T extends FormLoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails if its id is missing from source, and the quoted text names the
   * field and method in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, R.id.overlaid, "field 'mOverlaid'");
    view = finder.findRequiredView(source, R.id.login_message_description, "field 'mLoginDescription'");
    target.mLoginDescription = finder.castView(view, R.id.login_message_description, "field 'mLoginDescription'");
    view = finder.findRequiredView(source, R.id.login_message_title, "field 'mLoginTitle'");
    target.mLoginTitle = finder.castView(view, R.id.login_message_title, "field 'mLoginTitle'");
    view = finder.findRequiredView(source, R.id.login_email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.login_email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.passwordEditText, "field 'mPassword'");
    // This field name has no "m" prefix, unlike the others, and the fragment must declare it under
    // exactly that name.
    view = finder.findRequiredView(source, R.id.showPasswordButton, "field 'showPasswordButton'");
    target.showPasswordButton = finder.castView(view, R.id.showPasswordButton, "field 'showPasswordButton'");
    view = finder.findRequiredView(source, R.id.recoverText, "field 'mRecoverPasswordButton'");
    target.mRecoverPasswordButton = finder.castView(view, R.id.recoverText, "field 'mRecoverPasswordButton'");
    view = finder.findRequiredView(source, R.id.loginRedirectText, "field 'mLoginRedirectText'");
    target.mLoginRedirectText = finder.castView(view, R.id.loginRedirectText, "field 'mLoginRedirectText'");
    // The view fills mRedirectRegisterSiteButton and also gets a click handler, as its description
    // says.
    view = finder.findRequiredView(source, R.id.redirect_register_site_button, "field 'mRedirectRegisterSiteButton' and method 'redirectRegisterSiteOnClickListener'");
    target.mRedirectRegisterSiteButton = finder.castView(view, R.id.redirect_register_site_button, "field 'mRedirectRegisterSiteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.redirectRegisterSiteOnClickListener();
      }
    });
    // The LinkedIn button and its enclosing layout (mLinkedInLayout, bound last) are two separate
    // views with separate fields.
    view = finder.findRequiredView(source, R.id.login_linkedin_button, "field 'mLinkedInButton' and method 'loginWithLinkedinOnClickListener'");
    target.mLinkedInButton = finder.castView(view, R.id.login_linkedin_button, "field 'mLinkedInButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginWithLinkedinOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.redirect_register_form_button, "field 'mRegisterButton' and method 'registerButtonOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.redirect_register_form_button, "field 'mRegisterButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerButtonOnClickListener();
      }
    });
    // The login button calls configLoginButtonListener on each debounced click.
    view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'configLoginButtonListener'");
    target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
    // Repeat clicks arriving before the current one is handled are dropped, so one tap triggers
    // one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.configLoginButtonListener();
      }
    });
    view = finder.findRequiredView(source, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    target.mLinkedInLayout = finder.castView(view, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
  }

  /**
   * Clears the same thirteen fields that bind() sets.
   */
  @Override public void unbind(T target) {
    target.mOverlaid = null;
    target.mLoginDescription = null;
    target.mLoginTitle = null;
    target.mEmail = null;
    target.mPassword = null;
    target.showPasswordButton = null;
    target.mRecoverPasswordButton = null;
    target.mLoginRedirectText = null;
    target.mRedirectRegisterSiteButton = null;
    target.mLinkedInButton = null;
    target.mRegisterButton = null;
    target.mLoginButton = null;
    target.mLinkedInLayout = null;
  }
}

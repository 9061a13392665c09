/*
 * Binds WebViewFragment's bottom bar, web view, progress bar and three navigation buttons for
 * ButterKnife. bind looks each one up by id in the source and stores it in the target's field, and
 * unbind clears those fields. The reload, back and forward buttons also get click listeners that
 * call the matching target method.
 */
package net.lanranor.appgrade.webview;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class WebViewFragment$$ViewBinder<T extends WebViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and castView throws when the view has the
    // wrong type; the text names the field in that error.
    view = finder.findRequiredView(source, R.id.navigation, "field 'mBottomBar'");
    target.mBottomBar = finder.castView(view, R.id.navigation, "field 'mBottomBar'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.reload_button, "field 'mReloadButton' and method 'reloadButtonOnClickListener'");
    target.mReloadButton = finder.castView(view, R.id.reload_button, "field 'mReloadButton'");
    // DebouncingOnClickListener drops further clicks on bound views until the main thread's next
    // turn, so a double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reloadButtonOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton' and method 'backButtonOnClickListener'");
    target.mBackButton = finder.castView(view, R.id.back_button, "field 'mBackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backButtonOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.forward_button, "field 'mForwardButton' and method 'forwardButtonOnClickListener'");
    target.mForwardButton = finder.castView(view, R.id.forward_button, "field 'mForwardButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forwardButtonOnClickListener();
      }
    });
  }

  /**
   * The listeners stay on the views; only the fragment's references are dropped.
   */
  @Override public void unbind(T target) {
    target.mBottomBar = null;
    target.mWebView = null;
    target.mProgressBar = null;
    target.mReloadButton = null;
    target.mBackButton = null;
    target.mForwardButton = null;
  }
}

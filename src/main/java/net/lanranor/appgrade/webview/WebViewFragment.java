/*
 * Shows a remote page, an HTML body or an asset file inside a WebView, with optional zoom and a
 * bottom bar for back, forward and reload. newInstance packs the options into arguments, onCreate
 * unpacks them, and onCreateView binds the views, sets the title and calls configureView.
 * configureView applies the settings, loads the content chosen by mMode and installs the two
 * clients. The WebViewClient uses isFirstScreen to switch zoom and reload between the first page
 * and later ones, and sends every link through saveAnalytics. It replaces the screen with a retry
 * screen when a load fails while offline. HTML content is wrapped in a template whose CSS comes
 * from styles.css, with colour placeholders filled from app colours.
 */
package net.lanranor.appgrade.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;

import java.io.IOException;
import java.io.InputStream;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BottomImageButton;

public class WebViewFragment extends ContentFragment {

    /**
     * Read once per instance; tints the progress bar and colours the bottom bar.
     */
    private final int MAIN_COLOR = AppgradeApplication.mainColor;

    @Bind(R.id.navigation)
    LinearLayout mBottomBar;

    @Bind(R.id.webview)
    WebView mWebView;

    @Bind(R.id.progressbar)
    ProgressBar mProgressBar;

    @Bind(R.id.reload_button)
    BottomImageButton mReloadButton;

    @Bind(R.id.back_button)
    BottomImageButton mBackButton;

    @Bind(R.id.forward_button)
    BottomImageButton mForwardButton;

    /**
     * Copied from the arguments in onCreate. setContent acts on the modes "html", "url" and
     * "file"; any other mode loads nothing.
     */
    private String mTitle;
    private String mUrlOrBody;
    private Boolean mHasZoomControls;
    private Boolean mHasNavigationControls;
    private String mTrackName;
    private String mMode;

    /**
     * True until the first page finishes; onPageFinished sets it true again after any later page
     * that has back history.
     */
    private boolean isFirstScreen = true;

    @OnClick(R.id.reload_button)
    public void reloadButtonOnClickListener() {
        mWebView.reload();
    }

    @OnClick(R.id.back_button)
    public void backButtonOnClickListener() {
        mWebView.goBack();
    }

    @OnClick(R.id.forward_button)
    public void forwardButtonOnClickListener() {
        mWebView.goForward();
    }

    /**
     * Uses url mode with no zoom, no bottom bar and no track name.
     */
    public static WebViewFragment newInstance(String urlOrBody, String title) {
        return newInstance(urlOrBody, title, false, false, "url", null);
    }

    public static WebViewFragment newInstance(String urlOrBody, String title, boolean hasZoomControls, boolean hasNavigationControls, String mode, String trackName) {

        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("url", urlOrBody);
        args.putString("title", title);
        args.putBoolean("hasZoomControls", hasZoomControls);
        args.putBoolean("hasNavigationControls", hasNavigationControls);
        args.putString("mode", mode);
        args.putString("trackName", trackName);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the title is "", the mode and track name are null, and both controls
        // are off.
        mUrlOrBody = (getArguments() != null) ? getArguments().getString("url") : null;
        mTitle = (getArguments() != null) ? getArguments().getString("title") : "";
        mHasZoomControls = (getArguments() != null && getArguments().getBoolean("hasZoomControls"));
        mHasNavigationControls = (getArguments() != null && getArguments().getBoolean("hasNavigationControls"));
        mMode = (getArguments() != null) ? getArguments().getString("mode") : null;
        mTrackName = (getArguments() != null) ? getArguments().getString("trackName") : null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, null);
        ButterKnife.bind(this, view);

        // Hides the activity's banner while this page is shown.
        getBaseActivity().setBannerBehavior(View.GONE);

        setTitle();
        configureView();

        return view;
    }

    private void configureView() {

        mProgressBar.getIndeterminateDrawable().setColorFilter(MAIN_COLOR, PorterDuff.Mode.SRC_ATOP);
        mBottomBar.setBackgroundColor(MAIN_COLOR);
        enableHTML5AppCache(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        setZoomControls();
        setNavigationControls();

        setContent();

        mWebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                try {
                    // Hides the spinner once progress passes 90 (for example, at 95). The
                    // activity's progress is scaled from 0–100 to the window range 0–10000.
                    if (newProgress > 90 && mProgressBar != null) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }

                    getBaseActivity().setProgress(newProgress * 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                // Once the first load has hidden the progress bar, each new page makes the bottom
                // bar visible and, if there is back history, turns zoom on.
                if (mProgressBar.getVisibility() == View.INVISIBLE) {
                    mBottomBar.setVisibility(View.VISIBLE);

                    if (mWebView.canGoBack())
                        enableZoomControls();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The back and forward buttons follow the WebView history after every page.
                mForwardButton.setEnabled(mWebView.canGoForward());
                mBackButton.setEnabled(mWebView.canGoBack());

                // Trace: page A finishes with no history, so zoom is reset to the argument and the
                // flag becomes false. Page B can go back, so the flag returns to true and zoom and
                // reload are turned on. Going back to A (no history, flag true) takes the first
                // branch again and resets zoom.
                if (isFirstScreen()) {
                    setZoomControls();
                    if (mMode.equals("html")) {
                        // A static HTML body has nothing to reload, so the spinner is removed and
                        // reload is disabled.
                        mProgressBar.setVisibility(View.GONE);
                        disableReloadButton();
                    }
                    isFirstScreen = false;
                } else if (mWebView.canGoBack()) {
                    isFirstScreen = true;
                    enableZoomControls();
                    enableReloadButton();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Acts only when the device is offline; other errors leave the WebView showing the
                // failure. For the track names "Custom Item" and "Image", this screen's back-stack
                // entry is popped first. A retry screen built from the same title and url/body
                // then replaces the content.
                if (!Reachability.isConnected()) {
                    mWebView.stopLoading();

                    if ("Custom Item".equals(mTrackName) || "Image".equals(mTrackName)) {
                        getFragmentManager().popBackStack();
                    }

                    getBaseActivity().switchContent(TryConnectionFragment.newInstance(mTitle, mUrlOrBody));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(ResourceManager.getString(R.string.ssl_security_alert_title));
                builder.setMessage(ResourceManager.getString(R.string.ssl_security_alert_description));
                // An untrusted certificate is never accepted: either button leaves the page unloaded.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }

            // Treated as the first screen only when there is no back history and the flag is still
            // set.
            private boolean isFirstScreen() {
                return !mWebView.canGoBack() && isFirstScreen;
            }

            private void disableReloadButton() {
                if (mReloadButton != null) {
                    mReloadButton.setEnabled(false);
                }
            }

            private void enableReloadButton() {
                if (mReloadButton != null) {
                    mReloadButton.setEnabled(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                saveAnalytics(view, url);
                return true;
            }
        });
    }

    /**
     * In "file" mode, mUrlOrBody names an asset whose text is wrapped like an HTML body.
     */
    private void setContent() {
        if (mMode.equals("html"))
            loadHtml(mUrlOrBody);
        else if (mMode.equals("url"))
            loadUrl(mUrlOrBody);
        else if (mMode.equals("file"))
            loadHtml(getFile());
    }

    private void loadUrl(String url) {
        // Uses a cached copy whenever one exists, even if it is stale, and goes to the network
        // only otherwise.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.loadUrl(url);
    }

    private void loadHtml(String htmlContent) {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // %1$s receives the styles and %2$s the body. The body is passed as a format argument, so
        // a % inside it is not read as a format code.
        String htmlTemplate = "<html><head><style type=\"text/css\">%1$s</style></head><body>%2$s</body></html>";
        String styles = getStyles();
        String html = String.format(htmlTemplate, styles, htmlContent);
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * The label defaults to title plus URL. For mailto: and tel: links it is replaced by "Email"
     * or "Phone", and other links are loaded in this WebView. For the one special track name, the
     * action changes and the label becomes "Site" when it equals the title, which happens only for
     * an empty URL.
     */
    private void saveAnalytics(WebView view, String url) {
        String label = mTitle + url;

        if (url.startsWith("mailto:")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getBaseActivity().startActivity(i);
            view.reload();
            label = "Email";
        } else if (url.startsWith("tel:")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getBaseActivity().startActivity(i);
            view.reload();
            label = "Phone";
        } else {
            view.loadUrl(url);
        }

        String action = "Links";
        if ("Info About lanraNor".equals(mTrackName)) {
            action = "Northwind";

            if (label.equals(mTitle)) {
                label = "Site";
            }
        }

        // The screen name is set on the shared tracker before the event is sent, so the event is
        // recorded under "Information".
        AppgradeApplication.getTracker().setScreenName("Information");
        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder().setAction(action).setLabel(label).build());
    }

    private void setNavigationControls() {
        if (!mHasNavigationControls)
            removeNavigationControls();
    }

    private void setZoomControls() {
        if (mHasZoomControls)
            enableZoomControls();
        else
            disableZoomControl();
    }

    private void setTitle() {
        getBaseActivity().configureActionBar(mTitle);
    }

    private void removeNavigationControls() {
        mBottomBar.setVisibility(View.GONE);
    }

    private void enableZoomControls() {
        // Allows pinch zoom without on-screen zoom buttons, and lays pages out on a wide viewport
        // zoomed out to fit.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
    }

    private void disableZoomControl() {
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setSupportZoom(false);
    }


    /**
     * Enables DOM storage and the HTML5 application cache, stored in the app's cache directory.
     */
    private void enableHTML5AppCache(WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);

        String appCachePath = getBaseActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView along with the fragment; onResume resumes it before the fragment's
        // own resume.
        mWebView.onPause();

        KeyboardResources.hideKeyboard(getBaseActivity());
    }

    @Override
    public void onResume() {
        mWebView.onResume();

        super.onResume();
    }

    /**
     * Also used as the page name for tracking; it is null when newInstance got no track name.
     */
    @Override
    protected String getPageName() {
        return mTrackName;
    }

    /**
     * Reads the whole of styles.css in one go, sized by available(). "%ACCENT_COLOR%" does not
     * match inside "%ACCENT_COLOR_HIGHLIGHT%", because an underscore follows COLOR there. The
     * highlight variants append 66 as an alpha byte, giving #RRGGBB66, which is about 40% opacity.
     * An IOException is rethrown unchecked.
     */
    private String getStyles() {
        String styles;

        try {
            InputStream is;
            is = getActivity().getAssets().open("styles.css");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            styles = new String(buffer);

            styles = styles.replaceAll("%ACCENT_COLOR%", getHexColor(R.color.list_section_color));
            styles = styles.replaceAll("%ACCENT_COLOR_HIGHLIGHT%", getHexColor(R.color.list_section_color) + "66");

            styles = styles.replaceAll("%BUTTON_COLOR%", getHexColor(R.color.button_color));
            styles = styles.replaceAll("%BUTTON_COLOR_HIGHLIGHT%", getHexColor(R.color.button_color) + "66");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return styles;
    }

    private String getHexColor(int colorRes) {
        // Drops the alpha byte from the ARGB hex string; for example, 0xFF336699 gives "ff336699",
        // which becomes "#336699".
        return "#" + Integer.toHexString(ResourceManager.getColor(colorRes)).substring(2);
    }

    /**
     * Reads the asset named by mUrlOrBody into a String using the platform default charset, and
     * rethrows a read failure unchecked.
     */
    private String getFile() {
        try {
            InputStream is;
            is = getActivity().getAssets().open(mUrlOrBody);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}

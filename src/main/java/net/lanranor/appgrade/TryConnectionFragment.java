/*
 * Offline placeholder that carries the destination it stands in for in its arguments. When the
 * button is tapped and a connection is present, it removes itself from the back stack and opens
 * that destination. The two public factories fill either the URL or the mode and link pair. The
 * click handler then picks a web page when the URL is set, and menu navigation otherwise.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.R;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Offline screen. Its retry button, once connected, replaces it by the page it stands for: a URL
 * (shown in a WebViewFragment) or a menu mode and link.
 */
public class TryConnectionFragment extends ContentFragment {
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String MODE = "mode";
    private static final String LINK = "link";

    /**
     * Leaves mode and link null, so a successful retry opens the URL in a WebViewFragment under
     * this title.
     */
    public static TryConnectionFragment newInstance(String title, String url) {
        return newInstance(title, url, null, null);
    }

    /**
     * Leaves the URL null, which makes the retry go through NavigationManager with this mode and
     * link.
     */
    public static TryConnectionFragment newInstance(String title, String mode, String link) {
        return newInstance(title, null, mode, link);
    }

    /**
     * All four keys are always written, some as null; the click handler relies on a null URL to
     * choose the menu path.
     */
    private static TryConnectionFragment newInstance(String title, String url, String mode, String link) {
        TryConnectionFragment fragment = new TryConnectionFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(URL, url);
        args.putString(MODE, mode);
        args.putString(LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so the click listener can read the arguments when the button is tapped later.
        final Bundle args = getArguments();
        getBaseActivity().configureActionBar(args.getString(TITLE));
        getBaseActivity().setBannerBehavior(View.GONE);
        View view = inflater.inflate(R.layout.fragment_try_connection, container, false);
        view.findViewById(R.id.try_connection_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the screen stays where it is and only a short message
                // shows; nothing is popped.
                if (!Reachability.isConnected()) {
                    Toast.makeText(getActivity(), ResourceManager.getString(R.string.no_connection_message), android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                // This screen leaves the back stack for the page it stood for.
                getFragmentManager().popBackStack();
                // A URL wins over mode and link; if neither was set, NavigationManager receives a
                // null mode and a null link.
                if (args.getString(URL) != null) {
                    getBaseActivity().switchContent(WebViewFragment.newInstance(args.getString(URL), args.getString(TITLE)));
                } else {
                    NavigationManager.open(getBaseActivity(), args.getString(MODE), args.getString(LINK));
                }
            }
        });
        return view;
    }
}

/*
 * Base fragment that, once its activity exists, listens for local "update" broadcasts and reports
 * a page view when a subclass names the page. The receiver is registered in onActivityCreated and
 * removed in onDestroyView, so it is live only while the view exists. Each broadcast calls the
 * overridable update hook. The host activity is cached on attach and must be a BaseActivity.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.framework.app.analytics.Analytics;

public abstract class ContentFragment extends Fragment {
	private BaseActivity mBaseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		setBaseActivity((BaseActivity) getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Registered whenever the view is created and removed in onDestroyView, so a fragment back
        // from the back stack (or a pager page) receives updates again.
        configureReceiver();
		// Let's trackPage
		if(getPageName() != null) {
			trackPage(getPageName());
		}
	}
	
	protected void trackPage(String pageName) {
		Analytics.trackPage(pageName);
	}

	protected String getPageName() {
		return null;
	}

	protected BaseActivity getBaseActivity() {
		return mBaseActivity;
	}
	
	public void setBaseActivity(BaseActivity baseActivity) {
		this.mBaseActivity = baseActivity;
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };
	
    private void configureReceiver() {
    	// Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("update"));
    }

    /**
     * Does nothing by default; subclasses override it to refresh their content on each "update"
     * broadcast.
     */
    protected void update() {
    	
    };

    @Override
	public void onDestroyView() {
		super.onDestroyView();
    	// Unregister the update receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
	}

}

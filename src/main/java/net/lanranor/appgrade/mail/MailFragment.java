/*
 * Builds the mail screen as two tabs, inbox and sent, each a MailListFragment created in onAttach.
 * While attached, it listens for the local "MESSAGE_UPDATE_DONE" broadcast, which shows an
 * up-to-date toast and refreshes both lists. The refresh menu item starts the UpdateMailManager
 * service when online, or shows a no-connection toast when offline.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.contentmanager.UpdateMailManager;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class MailFragment extends TabFragment {

	/**
	 * Both lists are kept so the update receiver can refresh them.
	 */
	private MailListFragment inboxMailFragment;
	private MailListFragment sentMailFragment;

	private BroadcastReceiver mUpdateMailReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception from the toast or the list updates is printed and swallowed inside
			// onReceive.
			try {
				Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.mail_up_to_date), android.widget.Toast.LENGTH_SHORT).show();

				sentMailFragment.update();
				inboxMailFragment.update();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mEntityType = "mail";
		mEntityName = "mail";

		ArrayList<Tab> tabs = new ArrayList<Tab>();

		// The two tabs differ only in the flag given to MailListFragment: false here, true for the
		// sent tab.
		inboxMailFragment = MailListFragment.newInstance(false);
		tabs.add(new Tab(ResourceManager.getString(R.string.mail_inbox), inboxMailFragment, "Inbox Mail List"));

		sentMailFragment = MailListFragment.newInstance(true);
		tabs.add(new Tab(ResourceManager.getString(R.string.mail_sent), sentMailFragment, "Sent Mail List"));

		// Registered here and unregistered in onDetach, so the lists are refreshed only while the
		// fragment is attached.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMailReceiver, new IntentFilter("MESSAGE_UPDATE_DONE"));

		setTabs(tabs);

	}

	@Override
	public void onDetach() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMailReceiver);
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_mail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_refresh) {

			if (Reachability.isConnected()) {
				Analytics.sendClickEvent("Mail", "Refresh", "Online");
				Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.updating), android.widget.Toast.LENGTH_LONG).show();
				// The lists are not refreshed here; that happens when the MESSAGE_UPDATE_DONE
				// broadcast reaches the receiver above.
				getActivity().startService(new Intent(getActivity(), UpdateMailManager.class));
			} else {
				Analytics.sendClickEvent("Mail", "Refresh", "Offline");
				Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
			}
		}

		// Returns true for every item, not only for refresh.
		return true;
	}

}

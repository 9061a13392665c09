/*
 * Opens the tapped entry by reading its stored row by the clicked item's id, logging an analytics
 * event and then choosing a target by the entry's type. A "short_post" opens its own mode and
 * link, a "push" entry only logs the event, and every other type opens the entry screen for that
 * id.
 */
package net.lanranor.appgrade.entry;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.navigationmanager.NavigationManager;

public class EntryItemClickListener implements AdapterView.OnItemClickListener {

    private AppgradeDatabase mDatabase;
    private BaseActivity mBaseActivity;

    public EntryItemClickListener(BaseActivity baseActivity) {

        mBaseActivity = baseActivity;
        mDatabase = AppgradeDatabase.getInstance();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list item id is used directly as the entry id in the database lookup.
        Cursor cursor = mDatabase.retrieveSimpleEntryById(id);

        // If no row matches, nothing opens, but the cursor is still closed below.
        if (cursor.moveToFirst()) {

            String name = cursor.getString(cursor.getColumnIndex("name"));
            String mode = cursor.getString(cursor.getColumnIndex("mode"));
            String link = cursor.getString(cursor.getColumnIndex("link"));
            String type = cursor.getString(cursor.getColumnIndex("type"));

            Analytics.sendEvent("Timeline", "Timeline", mode, name);

            if (type.equals("short_post")) {
                NavigationManager.open(mBaseActivity, mode, link);
            } else if (!type.equals("push")) {
                NavigationManager.open(mBaseActivity, "entry", id);
            }
        }
        cursor.close();
    }
}

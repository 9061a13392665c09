/*
 * Lets the user pick a company of the current event by typing part of its name. Each text change
 * reruns a LIKE query on the normalized search_ascii column and swaps the new cursor into a
 * one-line list adapter that shows the "name" column. A tap returns RESULT_OK with the row's _id
 * as the long extra "companyId" and finishes. The Up button finishes without setting a result. The
 * first query runs with empty text, so all of the event's companies are listed before anything is
 * typed.
 */
package net.lanranor.appgrade.note;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

/**
 * Picks an exhibitor of the current event by name; returns its id as the long extra "companyId".
 */
public class SearchCompanyActivity extends AppCompatActivity {

	private SimpleCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_company);
		setTitle(ResourceManager.getTitle("exhibitor"));
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Starts without a cursor; search() supplies one. The query selects _id because the cursor
		// adapter needs that column for its row ids.
		mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
				new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
		ListView list = (ListView) findViewById(R.id.search_company_list);
		list.setEmptyView(findViewById(R.id.search_company_empty));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is the _id of the tapped row, handed over by the cursor adapter.
				setResult(RESULT_OK, new Intent().putExtra("companyId", id));
				finish();
			}
		});

		((EditText) findViewById(R.id.search_company_text)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				search(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Empty text gives the pattern "%%", which matches every row of the event with a non-null
		// search_ascii.
		search("");
	}

	private void search(String text) {
		// The typed text is trimmed and normalized so it compares against the same normalized form
		// as search_ascii. Event slug and pattern go in as bound arguments.
		Cursor cursor = AppgradeDatabase.select("SELECT _id, name FROM company WHERE event_slug = ? AND search_ascii LIKE ?"
				+ " ORDER BY search_ascii COLLATE NOCASE", AppgradeApplication.getCurrentEventSlug(),
				"%" + StringNormalizer.normalize(text.trim()) + "%");
		// changeCursor closes the previous cursor, so each keystroke releases the earlier result.
		mAdapter.changeCursor(cursor);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Closes the last cursor along with the activity.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}
}

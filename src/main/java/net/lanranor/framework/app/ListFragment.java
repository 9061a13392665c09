package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;

/**
 * List fragment whose adapter holds a single text row as a placeholder until a subclass sets its
 * own adapter.
 */
public abstract class ListFragment extends ContentFragment {
	protected ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null, false);
		mListView = (ListView) view.findViewById(R.id.listView);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list starts with the placeholder row, once subclasses have set what getEmptyMessage
		// reads in their onCreateView; they replace the adapter to show content.
		showEmptyMessage();
	}

	protected String getEmptyMessage() {
		return "";
	}

	/**
	 * Shows the search empty message
	 */
	public void showEmptySearch() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.cell_single_text, R.id.text1);
		adapter.add(ResourceManager.getString(R.string.search_empty_title));

		// Only this path removes the divider; showEmptyMessage leaves it as it was.
		mListView.setDivider(null);
		mListView.setAdapter(adapter);
	}
	
	

	/**
	 * Shows the empty message
	 */
	public void showEmptyMessage() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.cell_single_text, R.id.text1);
		adapter.add(getEmptyMessage());
		mListView.setAdapter(adapter);
	}
}

/*
 * Edits one note: its text, one photo and links to exhibitors stored as "company" associations.
 * onCreate loads the note by id or starts a blank one (id 0), and can pre-link it from mode and
 * link arguments. onCreateView fills the editor and builds the attachment rows and photo from
 * mNote. The camera and company-search activities report back through onActivityResult, which
 * changes mNote and rebuilds the matching view. mNote is the state every handler shares, and
 * nothing is stored until the save menu item calls NoteManager.saveNote. mPhotoCameraId ties a
 * camera launch to its result and is kept in the saved-state bundle across recreation.
 */
package net.lanranor.appgrade.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.contentmanager.NoteManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Note;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Camera;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.FloatingActionButton;
import net.lanranor.views.FloatingActionsMenu;
import net.lanranor.views.Toast;

public class NoteDetailFragment extends ContentFragment {

	/**
	 * Argument keys: newInstance(long) sets NOTE_ID, and newInstance(String, long) sets NOTE_MODE
	 * and NOTE_LINK together.
	 */
	private static final String NOTE_ID = "noteId";
	private static final String NOTE_MODE = "mode";
	private static final String NOTE_LINK ="link";
	
	private static final int BUTTON_COLOR = AppgradeApplication.buttonColor;

	@Bind(R.id.note_content) EditText mNoteContent;
	@Bind(R.id.image_holder) ImageView mPhotoHolder;
	@Bind(R.id.attaches) LinearLayout mAttaches;
	@Bind(R.id.attach_exhibitor) FloatingActionButton mAttach;
	@Bind(R.id.multiple_actions) FloatingActionsMenu mFloatingActionsMenu;

	private Note mNote;
	private AppgradeDatabase mDatabase;

	/**
	 * Set just before the camera starts and read when its result arrives, to rebuild the photo's
	 * file path.
	 */
	private String mPhotoCameraId;

	private String mScreenName = "Note Detail";

	@OnClick(R.id.image_holder)
	public void setPhotoHolderOnClickListener(){
		// Opens only the first photo; the holder is made visible only once a photo exists (see
		// configurePhoto).
		getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(mNote.getPhotoArrayList().get(0)));
	}

	@OnClick(R.id.take_photo)
	public void setPhotoButtonOnClickListener(){
		Analytics.sendClickEvent(mScreenName, mScreenName, "Open Camera");
		// The current millisecond timestamp becomes the file name: an id "1234" is later read back
		// as Camera.sPreFix + "1234.jpg".
		mPhotoCameraId  =  String.valueOf(System.currentTimeMillis());
		Camera.start(this, mPhotoCameraId);
	}

	@OnClick(R.id.attach_exhibitor)
	public void attachExhibitorOnClickListener(){
		String tag = "exhibitor";
		// Upper-cases the first letter, "exhibitor" to "Exhibitor", so the event reads "Search
		// Exhibitor".
		String capitalizedTag = Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
		Analytics.sendClickEvent(mScreenName, mScreenName, "Search " + capitalizedTag) ;
		mFloatingActionsMenu.collapse();
		// Request code 200 is matched in onActivityResult, which reads the chosen "companyId" from
		// the result.
		startActivityForResult(new Intent(getActivity(), SearchCompanyActivity.class), 200);
	}

	/**
	 * Opens an existing note by its id.
	 */
	public static Fragment newInstance(long noteId) {
		Fragment fragment = new NoteDetailFragment();
		Bundle args = new Bundle();
		args.putLong(NOTE_ID, noteId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Starts a new note that is already linked to the entity identified by mode and linkId.
	 */
	public static Fragment newInstance(String mode, long linkId) {
		Fragment fragment = new NoteDetailFragment();
		Bundle args = new Bundle();
		args.putString(NOTE_MODE, mode);
		args.putLong(NOTE_LINK, linkId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The camera may outlive this screen: the photo's id comes back with it
		if (savedInstanceState != null) mPhotoCameraId = savedInstanceState.getString("photo_camera_id");
		// A blank note (id 0) is the default; the second check can add a link to either the blank
		// note or the loaded one.
		mNote = new Note();
		mDatabase = AppgradeDatabase.getInstance();
		if (getArguments() != null && getArguments().containsKey(NOTE_ID)){
			mNote = Note.retrieveNoteDetail((getArguments().getLong(NOTE_ID)));
		}
		if (getArguments() != null && getArguments().containsKey(NOTE_MODE) && getArguments().containsKey(NOTE_LINK)){
			mNote.addAssoc(getArguments().getString(NOTE_MODE), getArguments().getLong(NOTE_LINK));
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_note_detail, container, false);
		ButterKnife.bind(this, view);

		getBaseActivity().setBannerBehavior(View.GONE);
		setHasOptionsMenu(true);

		// Id 0 marks an unsaved note, which gets focus and the keyboard for typing; a stored note
		// shows its text instead.
		if (mNote.getId() == 0) {
			mNoteContent.requestFocus();
			KeyboardResources.showKeyboard(getActivity());
		} else{
			mNoteContent.setText(mNote.getInfo());
		}

		if (! AppgradeDatabase.getInstance().hasExhibitors()) {
			mFloatingActionsMenu.setVisibility(View.GONE);
		}

		mAttach.setColorNormal(BUTTON_COLOR);
		mAttach.setIconDrawable(getResources().getDrawable(ResourceManager.getDetailIcon("exhibitor")));
		mAttach.setTitle(ResourceManager.getTitle("exhibitor"));
		mFloatingActionsMenu.removeButton(mAttach);
		mFloatingActionsMenu.addButton(mAttach);

		configureAttach();
		configurePhoto();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_detail, menu);
		// Delete is offered only for a note that has been stored (non-zero id).
		if (mNote.getId() != 0) {
			menu.findItem(R.id.menu_delete).setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for save, delete and share; any other item is passed to the superclass.
		boolean handled = true;
		int id = item.getItemId();

		if (id == R.id.menu_save) {
			saveOrUpdate();
		} else if (id == R.id.menu_delete) {
			showDeleteDialog();
		} else if (id == R.id.menu_share) {
			showShareDialog();
		} else{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void showShareDialog() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_SUBJECT,  ResourceManager.getString(R.string.note_title) + " " + ResourceManager.getString(R.string.app_name));
		// Text is attached only when it is not blank after trimming.
		if (!mNoteContent.getText().toString().trim().equals("")) {
			intent.putExtra(Intent.EXTRA_TEXT, mNoteContent.getText().toString().trim());
		}
		if (mNote.getPhotoArrayList().size() > 0){
			// Only the first photo is shared, and the intent type stays "image/jpeg" even when
			// there is no photo.
			Uri photo = Uri.parse(mNote.getPhotoArrayList().get(0));
			// Another app reads the app's own photo file only through its FileProvider (a file:// URI stops the app on Android 7+).
			if ("file".equals(photo.getScheme())) photo = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(photo.getPath()));
			intent.putExtra(Intent.EXTRA_STREAM, photo);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// Counts mNote's stored text, not the editor's: a loaded 12-character note that was edited
		// but not saved still reports "12 characters".
		String post = "0 characters";
		if(mNote.getInfo() != null ){
			int characterCount = mNote.getInfo().length();
			post = characterCount + " characters";
		}
		Analytics.sendShareEvent(mScreenName, mScreenName, post );
		startActivity(Intent.createChooser(intent, ResourceManager.getString(R.string.menu_share)));
	}

	private void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.note_delete_title))
		.setMessage(ResourceManager.getString(R.string.note_delete_message))
		.setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Analytics.sendClickEvent(mScreenName, mScreenName, "Delete Note");
				// Removes the note, then leaves the screen by popping the back stack.
				NoteManager.deleteNote(mNote);
				getBaseActivity().getSupportFragmentManager().popBackStack();
				dialog.dismiss();
				KeyboardResources.hideKeyboard(getBaseActivity());
			}
		}).setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				KeyboardResources.hideKeyboard(getBaseActivity());
			}
		});
		builder.show();
	}

	private void saveOrUpdate() {
		// The trimmed editor text is copied into mNote first, so Note.isEmpty judges the current
		// text.
		mNote.setInfo(mNoteContent.getText().toString().trim());
		if (!mNote.isEmpty()){
			NoteManager.saveNote(mNote);
			// The screen closes only after a successful save; an empty note stays open and shows a
			// toast.
			getActivity().getSupportFragmentManager().popBackStack();
			KeyboardResources.hideKeyboard(getBaseActivity());
		}
		else{
			Toast.makeText(getActivity(), ResourceManager.getString(R.string.note_save_empty), android.widget.Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				// The search screen must put a "companyId" long in its result extras.
				final long linkId = data.getExtras().getLong("companyId");
				Analytics.sendClickEvent(mScreenName, mScreenName, "Attach Exhibitor " + linkId);
				// The link is added under "company", and the whole attachment list is rebuilt from
				// mNote.
				mNote.addAssoc("company", linkId);
				configureAttach();
			}
		}
		if (requestCode == Camera.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Analytics.sendClickEvent(mScreenName, mScreenName, "Attach Photo");
				mNote.getPhotoArrayList().clear();
				mNote.getPhotoArrayList().add("file://" + Camera.sPreFix + mPhotoCameraId + ".jpg");
				configurePhoto();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera id, so a result that arrives after recreation still finds its file.
		outState.putString("photo_camera_id", mPhotoCameraId);
	}

	private void configureAttach() {
		// Rebuilds from scratch, so repeated calls after each attach do not duplicate rows.
		mAttaches.removeAllViews();
		final HashMap<String, ArrayList<Long>> attachHashMap = mNote.getAssocHashMap();
		for ( final String mode : attachHashMap.keySet()){
			for ( final Long link : attachHashMap.get(mode)){
				// Every link is looked up as a company, whatever its mode; links with no matching
				// row are skipped, and the cursor is closed on both paths.
				Cursor cursor = mDatabase.retrieveCompanyById(link);
				if (cursor.moveToFirst()) {

					String companyName = cursor.getString(cursor.getColumnIndex("name"));
					cursor.close();

					final View relationView = getBaseActivity().getLayoutInflater().inflate(R.layout.card_cell_note_relation, null);

					relationView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Analytics.sendOpenDataEvent(mScreenName, "company", String.valueOf(link));
							NavigationManager.open(getBaseActivity(), "company", link);
						}
					});

					TextView textView = (TextView) relationView.findViewById(R.id.entity_name);
					textView.setText(companyName.toUpperCase(Locale.getDefault()));
					ColoredImageView coloredImageView = (ColoredImageView) relationView.findViewById(R.id.entity_image);
					coloredImageView.setImageResource(ResourceManager.getDetailIcon("exhibitor"));
					ColoredImageView deleteButton = (ColoredImageView) relationView.findViewById(R.id.delete_relation_button);
					deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Analytics.sendClickEvent(mScreenName, mScreenName, "Detach  " + mode + " " + String.valueOf(link));
							// link is a Long, so ArrayList.remove(Object) removes it by value, not
							// by index. An emptied mode is dropped from the map, and the change is
							// stored only when the note is saved.
							attachHashMap.get(mode).remove(link);
							if (attachHashMap.get(mode).size() == 0) {
								attachHashMap.remove(mode);
							}
							mAttaches.removeView(relationView);
						}
					});
					mAttaches.addView(relationView);
				} else {
					cursor.close();
				}
			}
		}
	}

	private void configurePhoto() {
		ArrayList<String> photoArrayList = mNote.getPhotoArrayList();
		// With no photo the holder keeps the visibility set by its layout.
		if (photoArrayList != null && photoArrayList.size() > 0){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.note_placeholder)
			.showImageOnLoading(R.drawable.note_placeholder)
			.showImageForEmptyUri(R.drawable.note_placeholder)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
			ImageLoader.getInstance().displayImage(photoArrayList.get(0), mPhotoHolder, options);
			mPhotoHolder.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		// The layout resizes for the keyboard while this screen is shown; onPause hides the
		// keyboard and restores pan mode for other screens.
		getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		KeyboardResources.hideKeyboard(getActivity());
		getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onPause();
	}
}

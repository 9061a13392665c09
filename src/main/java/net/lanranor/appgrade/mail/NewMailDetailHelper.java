package net.lanranor.appgrade.mail;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * Base of the screens that write a mail (NewMeetingFragment, NewMailFragment): a detail screen
 * (cards from DetailFragment, e.g. addCard()) with the recipient in its header.
 */
public class NewMailDetailHelper extends DetailFragment {

	/** Header of fragment_entity_detail: the recipient's name over "recipient". */
	protected void configRecipientHeader(View view, long personId) {
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		Cursor cursor = AppgradeDatabase.getInstance().retrievePersonById(personId);
		if (cursor.moveToFirst()) {
			((TextView) view.findViewById(R.id.textViewTitle)).setText(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		((TextView) view.findViewById(R.id.textViewSubtitle)).setText(ResourceManager.getString(R.string.mail_recipient));
	}

	/** A dialog with one "got it" button. */
	protected void showDialog(String title, String message) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}
}

/*
 * Shows each mail row of a list as an icon, the other party's name, a one-line-per-paragraph
 * preview and a short date, all read from the current cursor row. bindView fills the four parts in
 * turn. Each part reads columns from the inherited mCursor, which the adapter has already moved to
 * the row being bound. The icon is a meeting or a message picture, tinted grey-like with the
 * disabled color once the mail needs no action, or with the list section color otherwise.
 */
package net.lanranor.appgrade.mail;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;

public class MailCursorAdapter extends CursorAdapter {

	/**
	 * Date pattern read once here and reused for every row by setDate.
	 */
	private final String mStringShortDate;

	private final int		mListSectionColor;
	private final int		mDisabledColor;

	public MailCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mStringShortDate = ResourceManager.getString(R.string.short_date);
		mListSectionColor = AppgradeApplication.listSectionColor;
		mDisabledColor = AppgradeApplication.disabledColor;

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.cell_entity_mail, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		setImage(view);
		setParticipantName(view);
		setContent(view);
		setDate(view);
	}

	private void setContent(View view) {
		String content = mCursor.getString(mCursor.getColumnIndex("name"));
		final TextView textViewContent = (TextView) view.findViewById(R.id.content);

		if (content != null && !content.equals("")) {
			textViewContent.setVisibility(View.VISIBLE);
			// The \r\n alternative comes first so a Windows line break becomes one space, not two;
			// for example "a\r\nb" turns into "a b".
			content = content.replaceAll("\\r\\n|\\r|\\n", " ");
			textViewContent.setText(content);

			ViewTreeObserver observer = textViewContent.getViewTreeObserver();
			// The three-line limit is applied once, after the next layout pass, not at bind time.
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The listener removes itself so it runs once for this bind; each later bind
					// of the recycled view adds a fresh one.
					textViewContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					textViewContent.setMaxLines(3);
				}

			});

		} else { // IF NO CONTENT TEXT
			textViewContent.setVisibility(View.GONE);
		}
	}

	private void setParticipantName(View view) {
		String name = mCursor.getString(mCursor.getColumnIndex("person_name"));
		TextView textViewName = (TextView) view.findViewById(R.id.participantName);

		if (name != null && !name.equals("")) {
			textViewName.setVisibility(View.VISIBLE);
			textViewName.setText(name);
		} else {
			textViewName.setVisibility(View.GONE);
		}
	}

	private void setImage(View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.imagePhoto);

		int filterColor;

		// A row uses the disabled tint if any one holds. For example, a received meeting with
		// status 1 is already answered, so it is tinted with the disabled color even while unread.
		if(isRead() || isSender() || isAlreadyAnswered()){
			filterColor = mDisabledColor;
		}else{
			filterColor = mListSectionColor;
		}

		if (isMeeting()) {
			imageView.setImageResource(R.drawable.inbox_meeting);
		} else {
			imageView.setImageResource(R.drawable.inbox_message);
		}

		BitmapUtils.applyColor(imageView, filterColor);
	}

	private boolean isMeeting() {
		String mailType = mCursor.getString(mCursor.getColumnIndex("type"));

		// Unlike the detail screen, meeting responses count as meetings here, so they get the
		// meeting icon.
		return mailType.equals("meeting") || mailType.equals("meeting_response");
	}

	private boolean isAlreadyAnswered() {
		String mailType = mCursor.getString(mCursor.getColumnIndex("type"));

		// True only for a meeting the user did not send whose status is no longer 0.
		return !isPending() && !isSender() &&  mailType.equals("meeting");
	}


	private boolean isPending(){
		return mCursor.getInt(mCursor.getColumnIndex("status")) == 0;
	}

	private boolean isRead() {
		return mCursor.getLong(mCursor.getColumnIndex("readdate")) != 0;
	}

	private boolean isSender() {
		return mCursor.getLong(mCursor.getColumnIndex("from_person")) == User.getParticipantId();
	}

	private void setDate(View view) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(mStringShortDate, Locale.getDefault());

		TextView textViewDate = (TextView) view.findViewById(R.id.date);
		// The column holds seconds and SimpleDateFormat wants milliseconds, so 60 becomes 60000.
		textViewDate.setText(dateFormatter.format(mCursor.getLong(mCursor.getColumnIndex("createddate")) * 1000L));
	}
}

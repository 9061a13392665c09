/*
 * Fills a list of people from a Cursor and groups the rows under sticky letter headers. newView
 * inflates a row, and bindView points the adapter's own @Bind fields at that row before filling in
 * the favorite star, name, photo and company subtitle from the current cursor row. The bound
 * fields are shared by all rows and refer to whichever row was bound last. getHeaderView and
 * getHeaderId move the same cursor to a position and derive the header from the first letter of
 * the name.
 */
package net.lanranor.appgrade.person;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import net.lanranor.R;
import net.lanranor.util.Placeholder;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.PersonCircleImageView;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PersonCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

    @Bind(R.id.imagePhoto)
    PersonCircleImageView mPersonCircleImageView;

    @Bind(R.id.textName)
    TextView textViewName;

    @Bind(R.id.textSubtitle)
    TextView textViewSubtitle;

    @Bind(R.id.imageViewFavorite)
    ImageView imageViewFavorite;

    private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
    private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();

    public PersonCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.cell_entity_person, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The fields belong to the adapter rather than to a per-row holder, so they must be
        // rebound on every call before they are used.
        ButterKnife.bind(this, view);

        // mCursor is used instead of the cursor parameter because CursorAdapter passes its own
        // cursor, already moved to this row. A value of 1 shows the filled star, and any other
        // value shows the empty one.
        int favoriteImageId = mCursor.getInt(mCursor.getColumnIndex("favorite")) == 1
                ? R.drawable.ic_favorite_on
                : R.drawable.ic_favorite_off;

        imageViewFavorite.setImageResource(favoriteImageId);

        textViewName.setText(mCursor.getString(mCursor.getColumnIndex("name")));

        ImageLoader.getInstance().displayImage(
                mCursor.getString(mCursor.getColumnIndex("photo")),
                mPersonCircleImageView,
                new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                .showImageOnLoading(mLoadingPhotoPlaceholder)
                .showImageOnFail(mEmptyPhotoPlaceholder)
                .build()
        );

        String subtitle = mCursor.getString(mCursor.getColumnIndex("company_name"));
        // A null or empty company name hides the subtitle.
        if (TextUtils.isEmpty(subtitle)) {
            textViewSubtitle.setVisibility(View.GONE);
        } else {
            textViewSubtitle.setVisibility(View.VISIBLE);
            textViewSubtitle.setText(subtitle);
        }

        // Runs last so it can hide a subtitle that the company name check just made visible.
        configAccordingToType();
    }

    private void configAccordingToType() {
        String entityType = mCursor.getString(mCursor.getColumnIndex("type"));

        // Only rows of type "participant" keep a subtitle.
        if (!entityType.equals("participant")) {
            textViewSubtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = new StickyListHeader(mContext);
        }

        // Moving the shared cursor here is harmless to rows, because CursorAdapter moves it again
        // before each bindView.
        mCursor.moveToPosition(position);
        // The first character of the raw name is shown upper-cased, so "anna" shows "A"; an empty
        // name would make substring throw.
        String displayedCharacter = mCursor.getString(mCursor.getColumnIndex("name")).substring(0, 1).toUpperCase(Locale.getDefault());

        ((StickyListHeader) convertView).mText.setText(displayedCharacter);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        mCursor.moveToPosition(position);
        String name = mCursor.getString(mCursor.getColumnIndex("name"));

        // The id hashes the first character of the normalised name, not of the raw one shown in
        // getHeaderView. Rows whose letters agree after normalising share one header, for example
        // "anna" gives "A".hashCode(), which is 65.
        return StringNormalizer.normalize(name)
                .substring(0, 1)
                .toUpperCase(Locale.getDefault())
                .hashCode();
    }
}

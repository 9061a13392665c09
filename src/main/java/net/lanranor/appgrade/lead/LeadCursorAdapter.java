/*
 * Shows leads from a cursor, one row per lead with name, company, rating stars and photo. newView
 * only inflates the row layout. bindView binds the adapter's own fields to that row with
 * ButterKnife and then fills them from the current cursor row, so the fields point at whichever
 * row was bound last. Star tints come from Bookmark.hashRatingColors, and the favorite icon is
 * always hidden.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.util.Placeholder;
import net.lanranor.views.PersonCircleImageView;

public class LeadCursorAdapter extends CursorAdapter {
	@Bind(R.id.imageViewFavorite) ImageView mFavoriteView;
	@Bind(R.id.textSubtitle) TextView mSubtitleView;
	@Bind(R.id.rating_bar) RatingBar mRatingBar;
	@Bind(R.id.textName) TextView mNameView;
	@Bind(R.id.imagePhoto) PersonCircleImageView mPersonCircleImageView;
	/**
	 * Maps a rating value to its star tint; the constructor replaces this empty map.
	 */
	HashMap<Integer, Integer> mHashColors = new HashMap<Integer, Integer>();
	private final Drawable mLoadingPhotoPlaceholder;
	private final Drawable mEmptyPhotoPlaceholder;

	public LeadCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		this.mContext = context;
		mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
    	mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
    	mHashColors = Bookmark.hashRatingColors();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.cell_entity_person, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Must come first, because every later line writes into the fields that this call points
		// at the given row's views.
		ButterKnife.bind(this, view);

		// CursorAdapter passes mCursor itself as the cursor argument, already moved to this row's
		// position.
		mNameView.setText(mCursor.getString(mCursor.getColumnIndex("name")));

		String companyName = mCursor.getString(mCursor.getColumnIndex("company_name"));
		if(TextUtils.isEmpty(companyName)) {
			mSubtitleView.setVisibility(View.GONE);
		} else {
			mSubtitleView.setVisibility(View.VISIBLE);
			mSubtitleView.setText(companyName);
		}

		int ratingNumber = mCursor.getInt(mCursor.getColumnIndex("bookmark_rating"));
		// A rating of 0 means the lead is unrated, so the bar is hidden instead of showing zero
		// stars.
		if(ratingNumber == 0) {
			mRatingBar.setVisibility(View.GONE);
		} else {
			mRatingBar.setVisibility(View.VISIBLE);
			configureRating(ratingNumber);
		}

		String imageSource = mCursor.getString(mCursor.getColumnIndex("source"));
		// A null or empty source and a failed load both show the empty-person placeholder; loaded
		// images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        	.showImageForEmptyUri(mEmptyPhotoPlaceholder)
        	.showImageOnFail(mEmptyPhotoPlaceholder)
        	.showImageOnLoading(mLoadingPhotoPlaceholder)
        	.cacheInMemory(true)
        	.cacheOnDisk(true)
        	.build();

		ImageLoader.getInstance().displayImage(imageSource, mPersonCircleImageView, options);
		configAccordingToType();
	}

	private void configureRating(int bookMarkRating) {
		// The rating must be a key in mHashColors, because the lookup result is unboxed into an
		// int.
		int color = mHashColors.get(bookMarkRating);
		mRatingBar.setFocusable(false);
		// The bar is set full and then its star count is set to the rating, so a rating of 3 shows
		// three filled stars.
		mRatingBar.setRating(5);
		mRatingBar.setNumStars(bookMarkRating);
		// mutate gives this bar its own drawable state, so the color filter does not tint other
		// rows that share the same drawable.
		mRatingBar.getProgressDrawable().mutate();
		mRatingBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	private void configAccordingToType() {
		mFavoriteView.setVisibility(View.GONE);
	}
}

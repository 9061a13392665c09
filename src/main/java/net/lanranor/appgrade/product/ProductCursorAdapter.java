/*
 * Binds product rows from a database cursor into list cells and groups them under sticky headers
 * by first letter. bindView reads the source, name and favorite columns of the current row, and
 * loads an image only when a source is present. getHeaderId and getHeaderView both move the shared
 * cursor to the requested position and compute the same uppercase first letter of the normalized
 * name, so the header grouping and the header text agree. The cursor must supply those three
 * columns, and names must be non-empty because their first character is taken.
 */
package net.lanranor.appgrade.product;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import net.lanranor.R;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProductCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter{

	public ProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cell is inflated with a null parent, so the root element's XML layout attributes are
		// not applied as layout params.
		return inflater.inflate(R.layout.cell_entity_product, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// mCursor is the same cursor that is passed in, already moved to this row by CursorAdapter
		// before bindView runs.
		final String imageSource = mCursor.getString(mCursor.getColumnIndex("source"));
		final ImageView imageView = (ImageView) view.findViewById(R.id.imagePhoto);
		
		// Rows without a source hide the image view, so a recycled cell does not keep showing an
		// earlier row's picture.
		if (imageSource != null && !imageSource.equals("")) {
			imageView.setVisibility(View.VISIBLE);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	            .showImageForEmptyUri(R.drawable.photos_placeholder)
	            .showImageOnFail(R.drawable.photos_placeholder)
	            .showImageOnLoading(R.drawable.photos_placeholder)
	            .cacheInMemory(true)
	            .cacheOnDisk(true)
	            .build();

            ImageLoader.getInstance().displayImage(imageSource, imageView, options);
		}else{
			imageView.setVisibility(View.GONE);
		}
		
		final String name = mCursor.getString(mCursor.getColumnIndex("name"));
		final TextView textViewName = (TextView) view.findViewById(R.id.title);
		textViewName.setText(name);
		
		// Only a stored value of 1 counts as a favorite; any other integer shows the "off" icon.
		final boolean isFavorite = mCursor.getInt(mCursor.getColumnIndex("favorite")) == 1;
		final ImageView imageViewFavorite = (ImageView) view.findViewById(R.id.imageViewFavorite);
		
		if(isFavorite){
			imageViewFavorite.setImageResource(R.drawable.ic_favorite_on);
		}else{
			imageViewFavorite.setImageResource(R.drawable.ic_favorite_off);
		}
	}

	@Override
	public View getHeaderView(int position, View headerView, ViewGroup parent) {
		
		if(headerView == null){
			headerView = new StickyListHeader(mContext);
		}
		
		// Moving the shared cursor here does not disturb binding, because CursorAdapter moves it
		// to each row again before calling bindView.
		mCursor.moveToPosition(position);
		
		String name = mCursor.getString( mCursor.getColumnIndex( "name" ) );
		((StickyListHeader) headerView).mText.setText( StringNormalizer.normalize( name ).substring(0, 1).toUpperCase( Locale.getDefault() ) );	
		
		return headerView;
	}

	@Override
	public long getHeaderId(int position) {
		
		mCursor.moveToPosition(position);
		String name = mCursor.getString( mCursor.getColumnIndex( "name" ) );
		// Example: normalized names starting with "b" and with "B" both give "B".hashCode(), so
		// those rows share one header.
		return StringNormalizer.normalize( name ).substring(0, 1).toUpperCase( Locale.getDefault() ).hashCode();
	}
}

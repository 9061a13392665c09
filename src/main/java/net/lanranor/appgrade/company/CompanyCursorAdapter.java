/*
 * Fills company list rows from a cursor and groups them under sticky headers by initial letter.
 * bindView calls one helper per row element, and each helper reads a column of mCursor at the row
 * the adapter has moved to. The helpers set the name, logo, favorite, visited and note icons, and
 * the product count. getHeaderId and getHeaderView move the same cursor to a position and derive
 * the header from the name.
 */
package net.lanranor.appgrade.company;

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
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CompanyCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

	/**
	 * Singular and plural product labels, read once in the constructor rather than for every row.
	 */
	private final String mStringProducts;
	private final String mStringProduct;

	public CompanyCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mStringProducts = ResourceManager.getString(R.string.list_exhibitor_products);
		mStringProduct = ResourceManager.getString(R.string.list_exhibitor_product);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_entity_company, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		configImage(view);
		configExhibitorName(view);
		configFavorite(view);
		configVisited(view);
		configNotes(view);
		configProducts(view);
	}

	private void configProducts(View view) {
		int productCount = mCursor.getInt(mCursor.getColumnIndex("product_count"));
		ImageView imageViewProduct = (ImageView) view.findViewById(R.id.imageViewProduct);
		TextView textViewProduct = (TextView) view.findViewById(R.id.textViewProduct);
		// Only counts above 1 use the plural label; 3 gives "3 " plus the lowercased plural. A
		// count of 0 takes the singular, but the views are then hidden.
		String productString = productCount > 1 ? mStringProducts : mStringProduct;
		textViewProduct.setText(productCount + " " + productString.toLowerCase(Locale.getDefault()));
		if (productCount > 0) {
			imageViewProduct.setVisibility(View.VISIBLE);
			textViewProduct.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the space the views take, so the row layout does not shift.
			imageViewProduct.setVisibility(View.INVISIBLE);
			textViewProduct.setVisibility(View.INVISIBLE);
		}
	}

	private void configNotes(View view) {
		long noteId = mCursor.getLong(mCursor.getColumnIndex("note_relation_link"));
		ImageView imageViewNote = (ImageView) view.findViewById(R.id.imageViewNote);
		// A zero link value shows the note-off icon, and any other value shows note-on.
		if (noteId == 0) {
			imageViewNote.setImageResource(R.drawable.ic_note_off);
		} else {
			imageViewNote.setImageResource(R.drawable.ic_note_on);
		}
	}

	private void configVisited(View view) {
		// Only the value 1 counts as visited, and the same rule applies to favorite and premium.
		boolean isVisited = mCursor.getInt(mCursor.getColumnIndex("visited")) == 1;
		ImageView imageViewVisited = (ImageView) view.findViewById(R.id.imageViewVisited);
		if (isVisited) {
			imageViewVisited.setImageResource(R.drawable.ic_visited_on);
		} else {
			imageViewVisited.setImageResource(R.drawable.ic_visited_off);
		}
	}

	private void configFavorite(View view) {
		boolean isFavorite = mCursor.getInt(mCursor.getColumnIndex("favorite")) == 1;
		ImageView imageViewFavorite = (ImageView) view.findViewById(R.id.imageViewFavorite);
		if (isFavorite) {
			imageViewFavorite.setImageResource(R.drawable.ic_favorite_on);
		} else {
			imageViewFavorite.setImageResource(R.drawable.ic_favorite_off);
		}
	}

	private void configExhibitorName(View view) {
		String name = mCursor.getString(mCursor.getColumnIndex("name"));
		TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
		textViewName.setText(name);
	}

	private void configImage(View view) {
		boolean isPremium = mCursor.getInt(mCursor.getColumnIndex("premium")) == 1;
		String imageUrl = mCursor.getString(mCursor.getColumnIndex("photo"));
		boolean hasImage = hasImage(imageUrl);
		// Premium rows show the logo view even without a URL; the loader then shows the empty-URI
		// placeholder.
		if (hasImage || isPremium) {
			showImage(view, imageUrl);
		} else {
			removeImageView(view);
		}
	}

	private boolean hasImage(String imageUrl) {
		return imageUrl != null && !imageUrl.equals("");
	}

	private void showImage(View view, String imageUrl) {
		ImageView imageViewLogo = (ImageView) view.findViewById(R.id.imageViewLogo);
		imageViewLogo.setVisibility(View.VISIBLE);
		// The same placeholder covers loading, failure and an empty URI, and loaded images are
		// cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.exhibitor_placeholder)
				.showImageOnLoading(R.drawable.exhibitor_placeholder)
				.showImageForEmptyUri(R.drawable.exhibitor_placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, imageViewLogo, options);
	}

	private void removeImageView(View view) {
		ImageView imageViewLogo = (ImageView) view.findViewById(R.id.imageViewLogo);
		// GONE, unlike INVISIBLE in configProducts, frees the logo's space.
		imageViewLogo.setVisibility(View.GONE);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new StickyListHeader(mContext);
		}
		// Moving the cursor here also changes the row the config helpers would read.
		mCursor.moveToPosition(position);
		String name = mCursor.getString(mCursor.getColumnIndex("name"));
		((StickyListHeader)convertView).mText.setText(name.substring(0, 1).toUpperCase(Locale.getDefault()));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		mCursor.moveToPosition(position);
		String name = mCursor.getString(mCursor.getColumnIndex("name"));
		// Rows share a header when their normalized names start with the same uppercase letter.
		// The id is that one-character string's hashCode, so "apple" gives "A" and then 65.
		return StringNormalizer.normalize(name).substring(0, 1).toUpperCase(Locale.getDefault()).hashCode();
	}
}

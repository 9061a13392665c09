/*
 * Shows the detail screen for one person record, looked up by the id that newInstance stores in
 * the arguments. onCreate loads the Person and derives the module type and screen name from it.
 * onCreateView then inflates the shared entity-detail layout, fills the header with the name,
 * first category and photo, and requests the about, hyperlink, ongoing and review cards in that
 * order. The options menu shows and toggles the person's favorite bookmark. The view and menu
 * steps all read mPerson, so they depend on onCreate having loaded it first.
 */
package net.lanranor.appgrade.person;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.model.Attachment;
import net.lanranor.model.Person;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

@SuppressLint("InflateParams")
public class PersonDetailFragment extends DetailFragment {

	private Person mPerson;
	/**
	 * Placeholders are built once per fragment instance and reused by every image request that
	 * showThumbnailImage makes.
	 */
	private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
	private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
	
	/**
	 * The id travels in the arguments bundle under "objectId", which is the same key onCreate
	 * reads back, so it survives fragment re-creation.
	 */
	public static PersonDetailFragment newInstance(long personId){
	    PersonDetailFragment fragment = new PersonDetailFragment();
	    Bundle args = new Bundle();
	    args.putLong("objectId", personId);
	    fragment.setArguments(args);
	    return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPerson = Person.retrieveData(getArguments().getLong("objectId"));
		// Only the first character of the type is capitalized, e.g. "speaker" gives "Speaker" and
		// a screen name of "Speaker Detail - " followed by the person's name. The type must be
		// non-empty because charAt(0) is read.
		mModuleType = Character.toUpperCase(mPerson.getType().charAt(0)) + mPerson.getType().substring(1);
		mScreenName = mModuleType + " Detail - " + mPerson.getName();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mInflater = inflater;
        View rootView = mInflater.inflate(R.layout.fragment_entity_detail, container, false);
        
        View headerBackground = rootView.findViewById(R.id.header_background);
        headerBackground.setBackgroundColor(AppgradeApplication.mainColor);
        
        mLinearLayoutInformation = (LinearLayout) rootView.findViewById(R.id.linearLayoutInformation);
        
    	// The title is looked up by a key built from the type plus "_detail", e.g.
    	// "speaker_detail" for speakers.
    	getBaseActivity().configureActionBar(ResourceManager.getString(mPerson.getType() + "_detail"));
        setHasOptionsMenu(true);
		// The card builders inherited from DetailFragment are called only after mInflater and
		// mLinearLayoutInformation have been assigned above.
		configHeader(rootView);
		addAboutCard(mPerson.getInfo());
		addHyperlinksCard();
		addOnGoingCards();
		addReviewCard(mPerson);
	
        return rootView;
    }

    private void addHyperlinksCard(){
    	addHyperlinksCard(mPerson.getHyperlinks());
    }
    
	private void configHeader(View rootView){
		
		TextView textViewName = (TextView) rootView.findViewById(R.id.textViewTitle);
		textViewName.setText(mPerson.getName());
		
		TextView subtitle = (TextView) rootView.findViewById(R.id.textViewSubtitle);
		
		// Only the first category names the subtitle. With a null or empty category list, the
		// subtitle view is removed from the layout instead of being left blank.
		if(mPerson.getCategory() != null && !mPerson.getCategory().isEmpty()){
			subtitle.setText(mPerson.getCategory().get(0).getName());
		}else{
			subtitle.setVisibility(View.GONE);
		}
		
		showThumbnailImage(rootView);
	
	}
	
	private void showThumbnailImage(View rootView){
		
		final Attachment attachment = mPerson.getAttachment();
		final ImageView imageView = (ImageView) rootView.findViewById(R.id.imageCirclePhoto);
		
		// With no photo URL the circle image is not shown at all. Otherwise the loader shows the
		// loading placeholder, then the photo, and falls back to the empty placeholder on failure
		// or an empty URI, caching in memory and on disk.
		if(TextUtils.isEmpty(mPerson.getPhoto())){
			imageView.setVisibility(View.GONE);
		}else{
			imageView.setVisibility(View.VISIBLE);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(mEmptyPhotoPlaceholder)
					.showImageForEmptyUri(mEmptyPhotoPlaceholder)
					.showImageOnLoading(mLoadingPhotoPlaceholder)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
	
			ImageLoader.getInstance().displayImage(mPerson.getPhoto(), imageView, options);
	
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap prefers the attachment's first image and falls back to the photo URL
					// when the attachment has no images.
					if(attachment.getImage() != null && attachment.getImage().size() > 0){
						getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(attachment.getImage().get(0)));
					}else{
						getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(mPerson.getPhoto()));
					}
				}
			});
		}
		
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_person_detail, menu); 
        
        // The check state and the star icon both come from the stored "favorite" bookmark, so the
        // menu starts in step with the saved value.
        boolean isFavorite = getBooleanFavorite(mPerson.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The favorite item is saved here, and the call still passes on to the superclass, whose
    	// result is returned for every item.
    	if(item.getItemId() == R.id.menu_favorite ){
        	saveFavorite(item, mPerson);
        }
        return super.onOptionsItemSelected(item);
    }
    
	private void addOnGoingCards(){
		addTypedListCard(mPerson.getOnGoings());
	}
	
	@Override
	protected String getPageName() {
		return mScreenName;
	}
}

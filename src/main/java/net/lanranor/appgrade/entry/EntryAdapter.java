/*
 * Turns a list of feed entries into list rows. getView picks or reuses a row layout based on the
 * entry's type and premium value, caches the row's child views in a ViewHolder, then runs a chain
 * of binders that fill in text, image, like and comment counts, author info, a network icon and
 * the title color. A like tap goes through LikeClickListener, which throttles clicks with a
 * timestamp shared by the whole adapter and then either toggles the like through setLike or shows
 * a login dialog. The entry list is only set by updateData, so that call has to come before the
 * list asks for its count.
 */
package net.lanranor.appgrade.entry;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class EntryAdapter extends BaseAdapter {

    /**
     * Cap applied to the info text only while isLimited is true: a 350-character text shows its
     * first 200 characters, while a text of exactly 200 stays whole because the check is strictly
     * greater.
     */
    private static final int MAX_TEXT_LENGTH = 200;

    private boolean isLimited = false;
    /**
     * Null until updateData runs; getCount, getItem and getItemId all dereference it.
     */
    private List<Entry> mEntries;
    private final BaseActivity mBaseActivity;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private final int mListSectionColor;
    private final int mDisabledColor;

    // Texts
    private final String mStringLoginRequired;
    private final String mStringLoginTitle;
    private final String mStringCancel;

    // Images
    private final DisplayImageOptions optionLoadingFeaturedImage;
    private final DisplayImageOptions optionLoadingPhotoImage;

    private final SimpleDateFormat mDateFormat;

    /**
     * Both flags are read once here, and setBookmarkCount shows the like and comment actions only
     * when interaction is enabled and event login is not disabled.
     */
    private final boolean mFlagEntryInteractionEnable;
    private final boolean mEventLoginDisable;
    /**
     * Shared by every LikeClickListener, so the one-second throttle blocks a second like tap on
     * any row, not only on the same row.
     */
    private long mLastClickTime = 0;

    public EntryAdapter(Context context, BaseActivity baseActivity) {
        mContext = context;
        mBaseActivity = baseActivity;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mListSectionColor = AppgradeApplication.listSectionColor;
        mDisabledColor = AppgradeApplication.disabledColor;

        mStringLoginRequired = ResourceManager.getString(R.string.login_required);
        mStringLoginTitle = ResourceManager.getString(R.string.login_open_button);
        mStringCancel = ResourceManager.getString(R.string.cancel);

        // Featured images show the same loading placeholder while loading, on failure and for an
        // empty URI, and are cached in memory and on disk.
        optionLoadingFeaturedImage = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(Placeholder.loadingFeaturedImage())
                .showImageOnFail(Placeholder.loadingFeaturedImage())
                .showImageOnLoading(Placeholder.loadingFeaturedImage()).build();

        // Person photos use the empty-person placeholder for a missing or failed photo and a
        // separate loading placeholder while fetching.
        optionLoadingPhotoImage = new DisplayImageOptions.Builder()
                .showImageOnFail(Placeholder.emptyPersonImage())
                .showImageForEmptyUri(Placeholder.emptyPersonImage())
                .showImageOnLoading(Placeholder.loadingPersonImage()).cacheInMemory(true).cacheOnDisk(true).build();

        // Pattern comes from resources and uses the device locale; setContent feeds it
        // milliseconds.
        mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete),
                Locale.getDefault());

        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Entry getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entry's own id rather than its position.
        return mEntries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        final Entry entry = mEntries.get(position);
        final String type = entry.getType();
        int premium = entry.getPremium();

        // Only recycle if type and premium are the same
        if (convertView != null && ((ViewHolder) convertView.getTag()).mType.equals(type)
                && ((ViewHolder) convertView.getTag()).mPremium == premium) {

            // Reuse depends on every inflated row carrying its ViewHolder as tag, which the else
            // branch sets before returning.
            viewHolder = (ViewHolder) convertView.getTag();

        } else {
            // The holder stores the premium value read from the entry before the featured override
            // below, so a featured entry with premium 0 gets the premium layout but is recycled
            // only by rows whose entry also has type featured and premium 0.
            viewHolder = new ViewHolder(type, premium);

            switch (type) {
            case "person_post":
                convertView = mLayoutInflater.inflate(R.layout.cell_feed_person_post, parent, false);
                convertView.findViewById(R.id.card_view).setVisibility(View.VISIBLE);
                break;
            case "featured":
                // Deliberate fall-through into the shared case: forcing premium to 1 means
                // featured entries always inflate cell_feed_premium, whatever premium the entry
                // holds.
                premium = 1;
            case "push":
            case "facebook":
            case "instagram":
            case "twitter":
            case "news":
            case "rss":
            case "short_post":
                if (premium == 0) {
                    convertView = mLayoutInflater.inflate(R.layout.cell_feed_normal, parent, false);
                } else {
                    convertView = mLayoutInflater.inflate(R.layout.cell_feed_premium, parent, false);
                }
                convertView.findViewById(R.id.card_view).setVisibility(View.VISIBLE);
                break;
            // Unknown types still get the normal layout, but its card_view is hidden.
            default:
                convertView = mLayoutInflater.inflate(R.layout.cell_feed_normal, parent, false);
                convertView.findViewById(R.id.card_view).setVisibility(View.GONE);
                break;
            }

            // These lookups return null when the inflated layout lacks the id, which is why
            // several binders below null-check the view before using it.
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.text1);
            viewHolder.textViewInfo = (TextView) convertView.findViewById(R.id.text2);
            viewHolder.textViewDate = (TextView) convertView.findViewById(R.id.date);
            viewHolder.textBox = (LinearLayout) convertView.findViewById(R.id.textBox);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.gradientView = (ImageView) convertView.findViewById(R.id.gradientView);
            viewHolder.textViewPerson = (TextView) convertView.findViewById(R.id.personName);
            viewHolder.textViewLikeCount = (ColoredTextView) convertView.findViewById(R.id.like_count);
            viewHolder.imageViewLike = (ColoredImageView) convertView.findViewById(R.id.like_button);

            viewHolder.textViewCommentCount = (TextView) convertView.findViewById(R.id.comment_count);
            viewHolder.imageViewComment = (ImageView)convertView.findViewById(R.id.comment_button);

            viewHolder.personImage = (ImageView) convertView.findViewById(R.id.correctorAvatarImage);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.actionsLayout = (LinearLayout) convertView.findViewById(R.id.actionsLayout);
            convertView.setTag(viewHolder);
        }

        // The binders run on every call, for new and reused rows alike, so they set values on
        // views that may still show a previous entry.
        setContent(viewHolder, entry);
        setImage(viewHolder, entry);
        setBookmarkCount(viewHolder, entry);
        setPersonInfo(viewHolder, entry);
        setIcon(viewHolder, entry);
        setModifiers(viewHolder, entry);
        return convertView;
    }

    /**
     * Gives the title the list section color for featured, news and rss entries and leaves other
     * types untouched.
     */
    private void setModifiers(ViewHolder viewHolder, final Entry entry) {
        switch (entry.getType()) {
        case "featured":
        case "news":
        case "rss":
            viewHolder.textViewName.setTextColor(mListSectionColor);
        }
    }

    /**
     * Builds the drawable name from the type, so "twitter" looks up "icon_twitter", then tints it
     * with SRC_ATOP, which recolors the icon's opaque pixels while keeping its shape.
     */
    private void setIcon(ViewHolder viewHolder, Entry entry) {
        switch (entry.getType()) {
        case "facebook":
        case "instagram":
        case "twitter":
            Drawable icon = mContext.getResources().getDrawable(
                    ResourceManager.getDrawableIdByName("icon_" + entry.getType()));
            icon.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.past_event_confirmed), PorterDuff.Mode.SRC_ATOP));
            viewHolder.icon.setImageDrawable(icon);
            viewHolder.icon.setVisibility(View.VISIBLE);
            break;
        default:
            // Other types hide the icon only when the layout has one.
            if (viewHolder.icon != null)
                viewHolder.icon.setVisibility(View.GONE);
        }
    }

    private void setPersonInfo(ViewHolder viewHolder, Entry entry) {
        // Author details appear only for person_post entries with a nonzero author id; every other
        // case falls to the reset branch when the row has a photo view.
        if (entry.getType().equals("person_post") && entry.getFromPerson() != 0L) {
            Person participant = entry.getPerson();
            viewHolder.textViewPerson.setText(participant.getName());

            ImageLoader.getInstance().displayImage(participant.getPhoto(), viewHolder.personImage,
                    optionLoadingPhotoImage);

            // The author id is captured per bind, so a recycled row opens the profile of the entry
            // it now shows.
            viewHolder.personImage.setOnClickListener(new PersonClickListener(entry.getFromPerson()));
        } else if (viewHolder.personImage != null) {
            // A recycled person_post row must not keep the previous author.
            viewHolder.textViewPerson.setText("");
            // A null URI makes the loader show the empty-person placeholder configured for empty
            // URIs.
            ImageLoader.getInstance().displayImage(null, viewHolder.personImage, optionLoadingPhotoImage);
            viewHolder.personImage.setOnClickListener(null);
        }
    }

    private void setBookmarkCount(ViewHolder viewHolder, final Entry entry) {
        // Hides the whole actions row when interaction is off; otherwise the like and comment
        // parts are each filled only if the layout contains them.
        if (mEventLoginDisable || !mFlagEntryInteractionEnable) {
            if (viewHolder.actionsLayout != null)
                viewHolder.actionsLayout.setVisibility(View.GONE);
        } else {
            if (viewHolder.textViewLikeCount != null) {
                viewHolder.textViewLikeCount.setText(String.valueOf(entry.getLikes()));
                int likeIcon = isLiked(entry) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                viewHolder.imageViewLike.setImageResource(likeIcon);
                // A new listener is attached on each bind, holding this entry and this count view,
                // so a tap on a reused row acts on the current entry.
                viewHolder.imageViewLike.setOnClickListener(new LikeClickListener(entry, viewHolder.textViewLikeCount));
            }

            if (viewHolder.textViewCommentCount != null) {
                viewHolder.textViewCommentCount.setText(String.valueOf(entry.getComments()));
                // The comment icon is always tinted with the disabled color, whatever the comment
                // count.
                BitmapUtils.applyColor(viewHolder.imageViewComment, mDisabledColor);
            }
        }
    }

    /**
     * Handles a like tap: drops it inside the throttle window, toggles the like for a logged-in
     * user, and otherwise asks the user to log in.
     */
    private class LikeClickListener implements View.OnClickListener {

        private final Entry mEntry;
        private ColoredTextView mTextViewLikeCount;

        public LikeClickListener(Entry entry, TextView textViewLikeCount) {
            mEntry = entry;
            mTextViewLikeCount = (ColoredTextView) textViewLikeCount;

        }

        @Override
        public void onClick(View view) {
            // Ignore repeated clicks within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }

            // The timestamp is stored before the login check, so showing the login dialog also
            // starts a one-second window.
            mLastClickTime = SystemClock.elapsedRealtime();

            if (User.isLoggedIn()) {
                setLike((ColoredImageView) view, mTextViewLikeCount, mEntry);
            } else {
                showLoginDialog();
            }
        }

    }

    /**
     * Opens the person screen for the author id captured when the row was bound.
     */
    private class PersonClickListener implements View.OnClickListener {

        private final long mParticipantId;

        public PersonClickListener(Long participantId) {
            mParticipantId = participantId;
        }

        @Override
        public void onClick(View view) {
            NavigationManager.open(mBaseActivity, "person", mParticipantId);
        }

    }

    /**
     * Computes the new state as the inverse of the current one, queues the like action with value
     * 1 or 0, reports it to analytics, changes the count by one, stores that count in the local
     * database and updates both views. Example: an unliked entry with 5 likes is saved with value
     * 1, and 6 is written and shown.
     */
    private void setLike(ColoredImageView likeButton, ColoredTextView likeText, final Entry entry) {
        boolean isLiked = !isLiked(entry);

        BookmarkManager.saveActionAsync(entry, "like", isLiked ? 1 : 0);

        Analytics.sendLikeEvent(entry.getName(), entry.getType(), isLiked);

        if (isLiked) {
            entry.setLikes(entry.getLikes() + 1);
        } else {
            entry.setLikes(entry.getLikes() - 1);
        }

        AppgradeDatabase.getInstance().updateBookmarkCount("like", "entry",
                String.valueOf(entry.getId()), entry.getLikes());
        likeText.setText(String.valueOf(entry.getLikes()));
        // The icon re-reads the entry's like bookmark instead of using the computed state.
        likeButton.setImageResource(isLiked(entry) ? R.drawable.icon_like_on : R.drawable.icon_like_off);
    }

    /**
     * An entry with no "like" bookmark counts as not liked, as does one whose bookmark has an
     * active value other than 1.
     */
    private boolean isLiked(Entity entity) {
        Bookmark bookmark = entity.getBookmarks().get("like");
        return bookmark != null && bookmark.getActive() == 1;
    }

    /**
     * With no image, the image view is hidden; for person_post rows the gradient is also hidden
     * and the author name takes the section color, while rows with an image show the gradient and
     * a white author name.
     */
    private void setImage(ViewHolder viewHolder, Entry entry) {
        if (TextUtils.isEmpty(entry.getImage())) {
            if (entry.getType().equals("person_post")) {
                viewHolder.gradientView.setVisibility(View.GONE);
                viewHolder.textViewPerson.setTextColor(mListSectionColor);
            }
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            if (entry.getType().equals("person_post")) {
                viewHolder.gradientView.setVisibility(View.VISIBLE);
                viewHolder.textViewPerson.setTextColor(mContext.getResources().getColor(android.R.color.white));
            }
            viewHolder.imageView.setVisibility(View.VISIBLE);

            ImageLoader.getInstance()
                    .displayImage(entry.getImage(), viewHolder.imageView, optionLoadingFeaturedImage);
        }
    }

    /**
     * Each text view is hidden when its value is empty and shown again otherwise, so a reused row
     * does not keep a stale visibility.
     */
    private void setContent(ViewHolder viewHolder, Entry entry) {
        if (viewHolder.textViewName != null) {
            if (TextUtils.isEmpty(entry.getName())) {
                viewHolder.textViewName.setVisibility(View.GONE);
            } else {
                String type = entry.getType();
                // Section-style entries may wrap their title over several lines; all other types
                // stay on one line.
                if (type.equals("news") || type.equals("rss") || type.equals("featured")) {
                    viewHolder.textViewName.setSingleLine(false);
                } else {
                    viewHolder.textViewName.setSingleLine(true);
                }
                viewHolder.textViewName.setVisibility(View.VISIBLE);
                viewHolder.textViewName.setText(entry.getName());
            }
        }

        if (viewHolder.textViewInfo != null) {
            if (TextUtils.isEmpty(entry.getInfo())) {
                viewHolder.textViewInfo.setVisibility(View.GONE);
            } else {
                String text = entry.getInfo();

                if (isLimited && text.length() > MAX_TEXT_LENGTH) {
                    text = text.substring(0, MAX_TEXT_LENGTH);
                }

                viewHolder.textViewInfo.setVisibility(View.VISIBLE);
                viewHolder.textViewInfo.setText(text);
            }
        }

        if (viewHolder.textViewDate != null) {
            if (entry.getPubDate() == 0L) {
                viewHolder.textViewDate.setVisibility(View.GONE);
            } else {
                // pubDate is in seconds and is multiplied by 1000 for the formatter; a value of 0
                // hides the date instead.
                String startTime = mDateFormat.format(entry.getPubDate() * 1000L);
                viewHolder.textViewDate.setVisibility(View.VISIBLE);
                viewHolder.textViewDate.setText(startTime);
            }
        }
    }

    /**
     * The dialog can't be dismissed by back or an outside tap. The positive button swaps in the
     * login form, and the negative button only cancels.
     */
    private void showLoginDialog() {
        new AlertDialog.Builder(mContext).setMessage(mStringLoginRequired).setCancelable(false)
                .setPositiveButton(mStringLoginTitle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBaseActivity.switchContent(new FormLoginFragment());
                    }
                }).setNegativeButton(mStringCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();

    }

    /**
     * Holds a row's child views plus the type and premium that getView compares before reusing the
     * row; any view may be null when its layout lacks the id.
     */
    private class ViewHolder {

        public TextView textViewName;
        public TextView textViewInfo;
        public TextView textViewDate;
        public ImageView imageView;
        public ImageView gradientView;
        public ImageView personImage;
        public LinearLayout textBox;
        public TextView textViewPerson;
        public TextView textViewCommentCount;
        public ColoredImageView imageViewLike;
        public ImageView imageViewComment;
        public ImageView icon;
        public LinearLayout actionsLayout;
        public ColoredTextView textViewLikeCount;
        public String mType;
        public int mPremium;

        public ViewHolder(String type, int premium) {
            mType = type;
            mPremium = premium;
        }
    }

    /**
     * On each layout pass, caps the text view at the number of whole lines that fit its current
     * height: 130 px with 40 px lines gives 130 / 40 = 3 lines.
     */
    public class TextObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        TextView mTextView;

        public TextObserver(TextView textView) {
            mTextView = textView;
        }

        @Override
        public void onGlobalLayout() {
            int totalTextHeight = mTextView.getHeight();
            int lineHeight = mTextView.getLineHeight();
            int lines = totalTextHeight / lineHeight;
            mTextView.setMaxLines(lines);
        }
    }

    /**
     * Changes only the stored entry at that position; visible rows show the new numbers when
     * getView next binds them.
     */
    public void updateCount(int position, int likeCount, int commentCount) {
        mEntries.get(position).setLikes(likeCount);
        mEntries.get(position).setComments(commentCount);
    }

    /** The feed cuts long texts; the detail screen shows them whole. */
    public void setLimited(boolean limited) {
        isLimited = limited;
    }

    /**
     * Replaces the whole list and asks the list to rebind every visible row.
     */
    public void updateData(List<Entry> entries) {
        mEntries = entries;
        notifyDataSetChanged();
    }
}

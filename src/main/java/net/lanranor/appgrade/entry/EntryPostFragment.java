/*
 * Sends a post in two asynchronous steps driven by local broadcasts. send checks that there is
 * text or a photo and a connection, then shows a progress dialog. It either posts at once or
 * registers mUploadReceiver and starts the upload; that receiver calls post on success, which
 * registers mPostReceiver and sends the text with the image urls. Each receiver unregisters itself
 * on its first broadcast, and onDestroy unregisters both for a reply that is still pending. mPost
 * holds the text between send and the delayed post.
 */
package net.lanranor.appgrade.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.CreateEntryCallback;
import net.lanranor.contentmanager.callback.post.UploadImageCallback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ImagePicker;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * The signed-in user's timeline post: a text and an optional photo. The photo is uploaded first
 * and its urls go with the post; CreateEntryCallback then stores it and sends "update_entry",
 * which reloads the feed. The form closes once the server has taken the post; a refused post stays
 * in the form.
 */
public class EntryPostFragment extends ContentFragment {

    /**
     * Matches the picker's result in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 103;
    private EditText mText;
    private ImageView mPhoto;
    private Bitmap mBitmap;
    private String mPost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.timeline_post));
        View view = inflater.inflate(R.layout.fragment_entry_post, container, false);
        mText = (EditText) view.findViewById(R.id.entry_post_text);
        mPhoto = (ImageView) view.findViewById(R.id.imageView);
        // The bitmap is kept in the fragment, so a re-created view shows the photo that was
        // already chosen.
        if (mBitmap != null) {
            mPhoto.setImageBitmap(mBitmap);
        }
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(ImagePicker.getPickImageIntent(getActivity()), PICK_IMAGE_REQUEST_CODE);
            }
        });
        view.findViewById(R.id.text_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for another request, or a null bitmap, leaves the earlier photo in place.
        Bitmap bitmap = requestCode == PICK_IMAGE_REQUEST_CODE ? ImagePicker.getImageFromResult(getActivity(), resultCode, data) : null;
        if (bitmap != null) {
            mBitmap = bitmap;
            mPhoto.setImageBitmap(bitmap);
        }
    }

    private void send() {
        // Trimmed, so text made only of spaces counts as empty; with no photo either, nothing
        // happens.
        mPost = mText.getText().toString().trim();
        if (mPost.isEmpty() && mBitmap == null) {
            return;
        }
        // Checked before the dialog appears, so no dialog is left open while offline.
        if (!Reachability.isConnected()) {
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        KeyboardResources.hideKeyboard(getActivity());
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.loading_message));
        if (mBitmap == null) {
            // Without a photo there is nothing to upload, and the post goes out at once with both
            // image arguments empty.
            post("", "");
        } else {
            // The receiver is registered before the upload starts, so a quick reply is not missed.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUploadReceiver,
                    new IntentFilter(UploadImageCallback.BROADCAST_UPLOAD_IMAGE));
            RequestsManager.uploadImage(mBitmap);
        }
    }

    private void post(String image, String thumbnail) {
        // Registered before the request for the same reason; post runs both straight from send and
        // from the upload receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPostReceiver,
                new IntentFilter(CreateEntryCallback.BROADCAST));
        RequestsManager.postTimeline(mPost, image, thumbnail);
    }

    /** The photo's upload reply: the post goes out with its urls, or an error shows. */
    private BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first means each receiver handles one reply; the next send registers
            // it again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // A missing "success" extra counts as a failure.
            if (intent.getBooleanExtra("success", false)) {
                post(intent.getStringExtra("image"), intent.getStringExtra("thumbnail"));
            } else {
                // Nothing is posted after a failed upload; the text and photo stay in the form for
                // another try.
                getBaseActivity().dismissProgressDialog();
                Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.entry_post_photo_error), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** The post's reply: the form closes, or the text stays and a message shows. */
    private BroadcastReceiver mPostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            getBaseActivity().dismissProgressDialog();
            if (intent.getBooleanExtra("success", false)) {
                // Closes the form once the server has accepted the post.
                getFragmentManager().popBackStack();
            } else {
                Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.entry_post_not_sent), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a receiver still waiting for a reply, so it does not outlive the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUploadReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPostReceiver);
    }
}

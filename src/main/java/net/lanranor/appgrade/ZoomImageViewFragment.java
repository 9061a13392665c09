/*
 * Shows one image through the shared image loader and lets touch gestures transform it with a
 * single Matrix that the scale and scroll handlers share. The touch listener feeds each event to
 * the scale detector first. It passes the event to the gesture detector only when no pinch is in
 * progress, so a pinch never also pans. The first gesture copies the current display matrix and
 * switches the view to MATRIX mode, and a double tap returns it to FIT_CENTER.
 */
package net.lanranor.appgrade;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;

/**
 * Full-screen image (http or file:// URL): pinch to zoom, drag to move, double tap to fit again.
 */
public class ZoomImageViewFragment extends Fragment {
    private static final String IMAGE_URL = "image_url";

    private ImageView mImageView;
    /**
     * Holds every pinch and drag applied since the last switch to MATRIX mode; toMatrix overwrites
     * it whenever the view is in another scale type.
     */
    private final Matrix mMatrix = new Matrix();

    public static ZoomImageViewFragment newInstance(String imageUrl) {
        ZoomImageViewFragment fragment = new ZoomImageViewFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageView = (ImageView) inflater.inflate(R.layout.fragment_zoom_image, container, false);
        ImageLoader.getInstance().displayImage(getArguments().getString(IMAGE_URL), mImageView);

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // toMatrix runs before postScale so the scale is applied on top of what is shown
                // now, not on a stale matrix.
                toMatrix();
                // Scaling about the focus point keeps the spot between the fingers still: a factor
                // of 1.1 at focus (100, 200) moves a point at (200, 200) to (210, 200).
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                toMatrix();
                // The distances are old position minus new position, so they are negated to make
                // the image follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                mImageView.setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only the scale type changes here; mMatrix keeps its values until the next
                // gesture copies the fitted matrix over it.
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return true;
            }
        });
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                if (!scaleDetector.isInProgress()) {
                    gestureDetector.onTouchEvent(event);
                }
                // Consuming every event lets both detectors see the full down, move and up
                // sequence.
                return true;
            }
        });
        return mImageView;
    }

    /** Starts zooming from the fitted image. */
    private void toMatrix() {
        // The copy happens only when leaving another scale type; after that, mMatrix keeps
        // accumulating the changes.
        if (mImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            mMatrix.set(mImageView.getImageMatrix());
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
    }
}

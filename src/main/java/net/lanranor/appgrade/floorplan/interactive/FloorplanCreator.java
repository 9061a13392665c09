/*
 * Draws one floor of stands as a custom View. A single Matrix maps map units to screen pixels.
 * setFloor picks the floor's stands and fit() sets the starting matrix, then pan, pinch and double
 * tap post their changes onto it. onDraw maps each stand's rectangle through the matrix, and taps
 * go through its inverse to find the stand underneath. fit() needs the view's size, so
 * onSizeChanged runs it again once layout happens.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Draws the stands of one floor in their colours, the highlighted ones in the highlight colour,
 * with pan, pinch and double-tap zoom; a tap on a stand reaches the listener.
 */
public class FloorplanCreator extends View {

	/** Colour of the "hidden_wall" shapes (streets and walls), RGBA like the other stand colours. */
	public static int STREET_COLOR = 0xD0D0D0FF;

	/**
	 * Receives only stands whose exhibitor id is not 0 (see getStandAt).
	 */
	public interface OnStandClickListener {
		void onStandClick(Stand stand);
	}

	/**
	 * Holds every floor's stands, as passed in; mFloorStands is the filtered subset.
	 */
	private final List<Stand> mStands;
	/**
	 * Matched against Stand.mId, not against exhibitor ids.
	 */
	private final Set<Long> mHighlightIds;
	private final int mHighlightColor;
	private final OnStandClickListener mListener;
	/**
	 * Kept in mStands order, which is also drawing order, so later stands are painted over earlier
	 * ones.
	 */
	private final List<Stand> mFloorStands = new ArrayList<Stand>();
	/**
	 * Starts as identity, is replaced by fit(), and is then changed incrementally by gestures.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A single rectangle is reused for every stand in onDraw instead of allocating a new one per
	 * draw.
	 */
	private final RectF mScreenRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public FloorplanCreator(Context context, List<Stand> stands, Set<Long> highlightIds, int highlightColor, OnStandClickListener listener) {
		super(context);
		mStands = stands;
		mHighlightIds = highlightIds;
		mHighlightColor = highlightColor;
		mListener = listener;
		// 12 scaled pixels, so the labels follow the user's font size setting.
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous scale event, so successive postScale
				// calls multiply together.
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here is what lets GestureDetector go on to report scrolls and
				// taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX/Y is the previous position minus the current one, so it is negated to
				// make the plan follow the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Stand stand = getStandAt(e.getX(), e.getY());
				if (stand != null && mListener != null) {
					mListener.onStandClick(stand);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Each double tap doubles the current scale around the tapped point.
				zoom(2, e.getX(), e.getY());
				return true;
			}
		});
	}

	/** Shows only the stands of this floor, fitted to the view. */
	public void setFloor(int floor) {
		mFloorStands.clear();
		for (Stand stand : mStands) {
			if (stand.mFloor == floor) {
				mFloorStands.add(stand);
			}
		}
		// Any pan or zoom from the previous floor is lost here.
		fit();
		invalidate();
	}

	/** The stand with an exhibitor under this view point, or null. */
	public Stand getStandAt(float x, float y) {
		// The view point is mapped back into map units so it can be compared with Stand.mRect.
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		float[] point = {x, y};
		inverse.mapPoints(point);
		// The search goes backwards so that, where stands overlap, the one drawn on top wins.
		for (int i = mFloorStands.size() - 1; i >= 0; i--) {
			Stand stand = mFloorStands.get(i);
			// Shapes with exhibitor 0, such as walls and streets, are never returned.
			if (stand.mExhibitorId != 0 && stand.mRect.contains(point[0], point[1])) {
				return stand;
			}
		}
		return null;
	}

	private void zoom(float factor, float x, float y) {
		// postScale acts after the current transform, so the focus point stays fixed on screen.
		mMatrix.postScale(factor, factor, x, y);
		invalidate();
	}

	/** Fits the whole floor in the view, or centres and enlarges the highlighted stands. */
	private void fit() {
		// Both stay null until their first stand. highlight stays null when no highlighted stand
		// is on this floor.
		RectF all = null, highlight = null;
		for (Stand stand : mFloorStands) {
			all = union(all, stand.mRect);
			if (mHighlightIds.contains(stand.mId)) {
				highlight = union(highlight, stand.mRect);
			}
		}
		mMatrix.reset();
		// The matrix stays at identity for an empty floor or before layout; onSizeChanged calls
		// fit() again once a width exists.
		if (all == null || getWidth() == 0) {
			return;
		}
		// Scales the floor to fit both directions with a 5% margin. For a 1000x500 view and a
		// 2000x500 floor: min(0.5, 1) * 0.95 = 0.475. The 1f floor avoids division by zero for
		// shapes with no width or height.
		float scale = Math.min(getWidth() / Math.max(all.width(), 1f), getHeight() / Math.max(all.height(), 1f)) * 0.95f;
		RectF target = all;
		if (highlight != null) {
			// The scale at which the highlighted area would fill a third of the view.
			float close = Math.min(getWidth() / Math.max(highlight.width(), 1f), getHeight() / Math.max(highlight.height(), 1f)) / 3;
			// The result is kept between the whole-floor scale and four times it. With scale 0.475
			// and a 100x100 highlight in the same view: close = min(10, 5) / 3 ≈ 1.667, which is
			// under 1.9, so the scale becomes 1.667.
			scale = Math.max(scale, Math.min(close, scale * 4));
			target = highlight;
		}
		mMatrix.setScale(scale, scale);
		// Shifts the view so that the target's centre, once scaled, lands on the view's centre.
		mMatrix.postTranslate(getWidth() / 2f - target.centerX() * scale, getHeight() / 2f - target.centerY() * scale);
	}

	/**
	 * The first rectangle is copied, so the running union never grows a stand's own mRect.
	 */
	private static RectF union(RectF union, RectF rect) {
		if (union == null) {
			return new RectF(rect);
		}
		union.union(rect);
		return union;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		for (Stand stand : mFloorStands) {
			boolean highlighted = mHighlightIds.contains(stand.mId);
			// The highlight colour replaces the stand's own colour rather than being mixed with
			// it.
			int color = highlighted ? mHighlightColor : stand.mColor;
			mMatrix.mapRect(mScreenRect, stand.mRect);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(color);
			canvas.drawRect(mScreenRect, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			// Highlighted stands get a 4-pixel black border; others get a 1-pixel white one that
			// separates neighbours.
			mPaint.setStrokeWidth(highlighted ? 4 : 1);
			mPaint.setColor(highlighted ? Color.BLACK : Color.WHITE);
			canvas.drawRect(mScreenRect, mPaint);
			// A label is drawn only when the on-screen stand is taller than 1.2 times the text
			// size and wider than twice it, so names appear as the user zooms in.
			if (!TextUtils.isEmpty(stand.mName) && mScreenRect.height() > mTextPaint.getTextSize() * 1.2f
					&& mScreenRect.width() > mTextPaint.getTextSize() * 2) {
				// Dark text on light stands, white text on dark ones.
				mTextPaint.setColor(luminance(color) > 0.55 ? 0xFF212121 : Color.WHITE);
				// Cut to the stand's width minus a 4-pixel margin, with an ellipsis at the end.
				CharSequence text = TextUtils.ellipsize(stand.mName, mTextPaint, mScreenRect.width() - 4, TextUtils.TruncateAt.END);
				// ascent is negative, so subtracting half of (descent + ascent) moves the baseline
				// down and centres the text vertically.
				canvas.drawText(text, 0, text.length(), mScreenRect.centerX(),
						mScreenRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
			}
		}
	}

	private static double luminance(int color) {
		// Weighted brightness from 0 to 1, using weights 0.299, 0.587 and 0.114. White gives 1.0
		// and gets dark text; pure red gives 0.299, under 0.55, and gets white text.
		return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refitting also throws away any pan or zoom made before the resize.
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event. The gesture detector is skipped during a pinch so
		// the fingers' movement is not also read as a scroll.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Every event is consumed so the gesture sequence keeps reaching this view.
		return true;
	}
}

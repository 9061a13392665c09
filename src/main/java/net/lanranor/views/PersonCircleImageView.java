/*
 * Clips the usual ImageView drawing to a circle centred in the view, whose diameter is the shorter
 * side; centre-crop scaling fills that circle.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle (person photos).
 */
public class PersonCircleImageView extends ImageView {

	private final Path mClip = new Path();

	public PersonCircleImageView(Context context) {
		this(context, null);
	}

	public PersonCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		// Rebuilt on each draw, e.g. a 100 by 80 view gets radius 40 at (50, 40).
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip to this drawing only.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}

/*
 * Creates its own main button, whose clicks flip a shared expanded flag; update then shows or
 * hides every other child and turns the main button. The main button is added in onFinishInflate,
 * so children declared in the layout come before it.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical group of FloatingActionButtons opened and closed by a "+" button at its bottom. The
 * buttons declared inside it in the layout, or added with addButton, show only while expanded.
 */
public class FloatingActionsMenu extends LinearLayout {

	private final FloatingActionButton mMainButton;
	private boolean mExpanded;

	public FloatingActionsMenu(Context context) {
		this(context, null);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.END);
		mMainButton = new FloatingActionButton(context);
		mMainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mExpanded = !mExpanded;
				update();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(mMainButton);
		update();
	}

	public void addButton(FloatingActionButton button) {
		int index = indexOfChild(mMainButton);
		// New buttons go just above the main button, or at the end while it is not yet a child.
		addView(button, index < 0 ? getChildCount() : index);
		update();
	}

	public void removeButton(FloatingActionButton button) {
		removeView(button);
	}

	public void collapse() {
		mExpanded = false;
		update();
	}

	private void update() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The main button itself always stays visible.
			if (child != mMainButton) child.setVisibility(mExpanded ? VISIBLE : GONE);
		}
		// A 45 degree turn makes the plus read as a cross while the menu is open.
		mMainButton.setRotation(mExpanded ? 45f : 0f);
	}
}

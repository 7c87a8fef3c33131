/*
 * ViewGroup that places its children in rows, left to right. onMeasure measures every child, then
 * runs place without laying anything out to get the total height. onLayout runs place again with
 * the same rule, so both passes produce the same rows.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new line when one is full.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Children may be at most as wide as this view and as tall as they like. The height mode
		// of this view's own spec is not used.
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(width, place(width, false));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the same width as onMeasure, so the rows break in the same places.
		place(r - l, true);
	}

	/** Places (or only measures) the children in lines; returns the height used. */
	private int place(int width, boolean layout) {
		// Positions are relative to this view's top-left corner. Padding and child margins play no
		// part.
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > 0 check lets a child wider than the view still fill a row of its own,
			// instead of opening an empty row first. Example with width 100 and children 60x20,
			// 50x30, 30x10: the first goes at (0,0). The second does not fit after it (110 > 100),
			// so it goes at (0,20). The third goes at (50,20), and the height is 20 + 30 = 50.
			if (x > 0 && x + w > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w;
			// A row is as tall as its tallest child. The next row starts below it.
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight;
	}
}

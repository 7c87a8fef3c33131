/*
 * One-line text that changes with a vertical slide. It is a TextSwitcher that makes both of its
 * TextViews itself, with the text color taken from the XML attributes. Call next() before setText
 * so that the change slides instead of jumping.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * A one-line headline that scrolls up to its next text: next() readies the slide, setText shows
 * the new text (a CharSequence, spans kept).
 */
public class AutoTextView extends TextSwitcher implements TextSwitcher.ViewFactory {

	/**
	 * Read once from android:textColor in the layout. Dark gray is used when that attribute is
	 * absent.
	 */
	private final int textColor;

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		textColor = a.getColor(0, Color.DKGRAY);
		a.recycle();
		// Must come before any setText. The TextSwitcher calls makeView right away to create its
		// two children.
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView text = new TextView(getContext());
		text.setSingleLine(true);
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setTextColor(textColor);
		return text;
	}

	/** The next setText slides in from below while the current text leaves upwards. */
	public void next() {
		// A fresh pair of animations is made on each call. Once set, they stay in place for every
		// later text change too.
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	/**
	 * Values are fractions of the view's own height: 1 is one full height below, and -1 is one
	 * full height above. Each slide takes 300 ms.
	 */
	private static Animation slide(float fromY, float toY) {
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		slide.setDuration(300);
		return slide;
	}
}

/*
 * Each addHeart call adds a new oval ImageView at the bottom centre and runs three animations
 * together for three seconds: rising, a random sideways drift, and fading out. The view removes
 * the heart when its animation ends, so hearts do not pile up as children.
 */
package com.mx.talbetia.sdk.rongimlibchatroom.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Hearts that float up from the bottom of the view and fade out, each in the colour given.
 */
public class HeartLayout extends RelativeLayout {

	private static final int SIZE_DP = 24;
	private static final long DURATION = 3000;
	private final Random random = new Random();

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeart(int color) {
		final ImageView heart = new ImageView(getContext());
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(color);
		heart.setImageDrawable(shape);
		// Converts 24 dp to pixels: at density 2.0 a heart is 48 px square.
		int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		addView(heart, params);
		// Random drift of up to half the layout's width either way: for width 400 the value lies
		// between -200 and 200.
		float drift = (random.nextFloat() - 0.5f) * getWidth();
		AnimatorSet set = new AnimatorSet();
		// The rise is height minus size, which brings the heart's top to the layout's top: height
		// 800 and size 48 give -752.
		set.playTogether(ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0, size - getHeight()),
				ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, 0, drift),
				ObjectAnimator.ofFloat(heart, View.ALPHA, 1f, 0f));
		set.setDuration(DURATION);
		// Removing each finished heart keeps the child count from growing with every heart added.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(heart);
			}
		});
		set.start();
	}
}

/*
 * Inflates the banner once and reuses it for every gift. setModel fills in the text and pictures.
 * startAnimation then runs slide-in, count pop and fade-out in sequence. showing is true from the
 * start until the set ends, so a caller can choose a free banner. The total run is 300 + 400 +
 * 2000 (delay) + 500 = 3200 ms.
 */
package com.mx.talbetia.sdk.mediastreaming.animationright;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

/**
 * A gift banner at the side of the live room: the sender's avatar and name, the gift line, the
 * gift's picture and the count. It slides in, shows the count, stays a moment and fades out.
 */
public class GiftFrameLayout extends FrameLayout {

	private final View banner;
	private final TextView count;
	/**
	 * Set when an animation starts and cleared by the set's end listener.
	 */
	private boolean showing;

	public GiftFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		banner = LayoutInflater.from(context).inflate(R.layout.live_gift_frame, this, false);
		addView(banner);
		count = (TextView) banner.findViewById(R.id.live_gift_count);
	}

	public void setModel(GiftSendModel model) {
		((TextView) banner.findViewById(R.id.live_gift_nickname)).setText(model.getNickname());
		((TextView) banner.findViewById(R.id.live_gift_sig)).setText(model.getSig());
		ServiceDialog.setPicture(model.getUserAvatarRes(), (ImageView) banner.findViewById(R.id.live_gift_avatar),
				ImageView.ScaleType.CENTER_CROP);
		ServiceDialog.setPicture(model.getGiftPicture(), (ImageView) banner.findViewById(R.id.live_gift_picture),
				ImageView.ScaleType.FIT_CENTER);
	}

	public boolean isShowing() {
		return showing;
	}

	/** Plays the banner for the count; the set is already started. */
	public AnimatorSet startAnimation(int giftCount) {
		showing = true;
		// A count of 5 shows as "x5".
		count.setText("x" + giftCount);
		// Resets the alpha because the previous run faded the banner to 0.
		banner.setAlpha(1f);
		// Before the first layout the banner width is 0, so the screen width is used to start the
		// slide fully off screen on the left.
		float width = banner.getWidth() > 0 ? banner.getWidth() : getResources().getDisplayMetrics().widthPixels;
		ObjectAnimator slide = ObjectAnimator.ofFloat(banner, View.TRANSLATION_X, -width, 0);
		slide.setDuration(300);
		AnimatorSet pop = new AnimatorSet();
		pop.playTogether(ObjectAnimator.ofFloat(count, View.SCALE_X, 1.6f, 1f),
				ObjectAnimator.ofFloat(count, View.SCALE_Y, 1.6f, 1f));
		pop.setDuration(400);
		ObjectAnimator fade = ObjectAnimator.ofFloat(banner, View.ALPHA, 1f, 0f);
		// The fade starts 2 s after the pop ends, which keeps the banner readable for that long.
		fade.setStartDelay(2000);
		fade.setDuration(500);
		AnimatorSet set = new AnimatorSet();
		// The slide, pop and fade run one after another. Cancelling the returned set also calls
		// onAnimationEnd, which clears showing.
		set.playSequentially(slide, pop, fade);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				showing = false;
			}
		});
		set.start();
		return set;
	}
}

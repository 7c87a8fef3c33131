/*
 * Each channel plays one line at a time. mStartAnimation marks the channel busy, inflates the
 * line, and slides it across the channel's width over 6 s. At the end it removes the view, frees
 * the channel and calls the manager's looper to pull the next waiting line. The manager is the
 * only thing that reads isRunning.
 */
package com.mx.talbetia.sdk.mediastreaming.animationdan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

/**
 * One lane of danmaku: a line (avatar, name, text) crosses it from right to left, one at a time.
 */
public class DanmakuChannel extends RelativeLayout {

	private static final long DURATION = 6000;
	private DanmakuActionManager danAction;
	/**
	 * True from the start of mStartAnimation until the slide ends. The manager skips the channel
	 * while it is set.
	 */
	private boolean running;

	public DanmakuChannel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDanAction(DanmakuActionManager danAction) {
		this.danAction = danAction;
	}

	public boolean isRunning() {
		return running;
	}

	public void mStartAnimation(DanmakuEntity entity) {
		running = true;
		// Inflated against this layout but not attached, so the layout params apply. It is added
		// to the layout on the next step.
		final View line = LayoutInflater.from(getContext()).inflate(R.layout.live_danmaku_item, this, false);
		((TextView) line.findViewById(R.id.live_danmaku_name)).setText(entity.getName());
		((TextView) line.findViewById(R.id.live_danmaku_content)).setText(entity.getContent());
		ServiceDialog.setPicture(entity.getPortrait(), (ImageView) line.findViewById(R.id.live_danmaku_avatar),
				ImageView.ScaleType.CENTER_CROP);
		addView(line);
		// Measures the line before any layout pass so that its width is known for the end point of
		// the slide.
		line.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// The line starts just past the right edge and ends fully past the left edge. If the
		// channel has not been laid out yet, getWidth is 0 and the line starts at the left edge.
		ObjectAnimator move = ObjectAnimator.ofFloat(line, View.TRANSLATION_X, getWidth(), -line.getMeasuredWidth());
		move.setDuration(DURATION);
		move.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Without the looper call, queued lines would wait until the next addDanmu even
				// though this channel is free.
				removeView(line);
				running = false;
				if (danAction != null) {
					danAction.looper();
				}
			}
		});
		move.start();
	}
}

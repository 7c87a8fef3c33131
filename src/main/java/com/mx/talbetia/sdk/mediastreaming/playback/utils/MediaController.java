/*
 * Acts as the player's IMediaController. The player sets itself with setMediaPlayer and the anchor
 * with setAnchorView, and then calls show and hide. Each show refreshes the play/pause label and
 * restarts a 3 s timer whose Runnable calls hide. The single button toggles playback and calls
 * show again, so the bar stays visible while it is being used.
 */
package com.mx.talbetia.sdk.mediastreaming.playback.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mx.store4247.R;
import com.pili.pldroid.player.IMediaController;

/**
 * The player's control bar, laid over the bottom of the video: play / pause (the only caller asks
 * for no fast-forward buttons and no position bar). It hides itself 3 s after it is shown.
 */
public class MediaController extends LinearLayout implements IMediaController {

	private static final int SHOW_TIME = 3000;
	private final Button pause;
	/**
	 * Must be set before show or a click, because both call it without a null check.
	 */
	private MediaPlayerControl player;

	private final Runnable autoHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public MediaController(Context context, boolean useFastForward, boolean disableProgressBar) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		// Half-transparent black: alpha 0x80 over a black colour.
		setBackgroundColor(0x80000000);
		// Starts hidden. The bar appears only when show is called.
		setVisibility(GONE);
		pause = new Button(context);
		pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				// Shows the bar again so the label matches the new state and the 3 s timer
				// restarts.
				show();
			}
		});
		addView(pause);
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	@Override
	public void setAnchorView(View view) {
		// Attaches only once, and only to a FrameLayout anchor, where it spans the width at the
		// bottom. Any other anchor leaves the bar detached.
		if (getParent() == null && view instanceof FrameLayout) {
			((FrameLayout) view).addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}
	}

	@Override
	public void show() {
		pause.setText(player.isPlaying() ? R.string.live_pause : R.string.live_play);
		setVisibility(VISIBLE);
		// Removing before posting means repeated shows extend the timer instead of stacking hides.
		removeCallbacks(autoHide);
		postDelayed(autoHide, SHOW_TIME);
	}

	@Override
	public void hide() {
		// Also cancels any pending auto-hide, so a later show starts a fresh 3 s timer.
		removeCallbacks(autoHide);
		setVisibility(GONE);
	}

	@Override
	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}
}

/*
 * RelativeLayout that stacks a SurfaceView, a cover image, a spinner, a close button and the
 * VideoMediaController bar. loadAndPlay resets the player it is given and prepares it
 * asynchronously. Once prepared, it plays and starts a 500 ms tick that refreshes the bar. The
 * surface callbacks attach and detach the display, whichever comes first, the surface or the
 * player. Every player call catches IllegalStateException and drops the reference, because the
 * owner may release the player at any time.
 */
package com.mx.talbetia.lord.ui.view.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mx.talbetia.lord.common.exception.MyApplication;

/**
 * A video player view: plays a URL or file on the MediaPlayer it is given (its owner keeps and
 * releases that player), with a cover picture and a spinner while loading, a close button and the
 * VideoMediaController bar. Close, the page switch and the end of the video go to the callback.
 */
public class VideoSuperPlayer extends RelativeLayout implements SurfaceHolder.Callback {

	/** What the owner does when the video is closed, switched to the other page, or finished. */
	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}

	private final SurfaceView surface;
	private final ImageView cover;
	private final ProgressBar loading;
	private final VideoMediaController controller;
	/**
	 * Runs on the main thread, so the tick may touch the views.
	 */
	private final Handler ticker = new Handler(Looper.getMainLooper());
	/**
	 * Not owned. It is null after close() or after a call failed, and every use checks that first.
	 */
	private MediaPlayer player;
	/**
	 * Tracks the surface lifecycle, so loadAndPlay knows whether it can attach the display now or
	 * must leave it to surfaceCreated.
	 */
	private boolean surfaceReady = false;
	private boolean alwaysShowControls = false;
	private VideoPlayCallbackImpl callback;

	/**
	 * Refreshes the bar and posts itself again every 500 ms for as long as there is a player. Once
	 * the player is dropped, the loop ends by itself.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			try {
				if (player != null) {
					controller.setProgress(player.getCurrentPosition(), player.getDuration());
					controller.setPlaying(player.isPlaying());
					ticker.postDelayed(this, 500);
				}
			} catch (IllegalStateException e) {
				// the owner released the player
				player = null;
			}
		}
	};

	public VideoSuperPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF000000);
		surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		LayoutParams fill = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The children are added in drawing order: the surface is at the bottom and the bar on
		// top, so the cover, spinner and buttons sit over the video.
		addView(surface, fill);
		cover = new ImageView(context);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cover.setVisibility(GONE);
		addView(cover, new LayoutParams(fill));
		loading = new ProgressBar(context);
		LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		center.addRule(CENTER_IN_PARENT);
		addView(loading, center);
		ImageView close = new ImageView(context);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		LayoutParams corner = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		corner.addRule(ALIGN_PARENT_RIGHT);
		addView(close, corner);
		controller = new VideoMediaController(context);
		LayoutParams bottom = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottom.addRule(ALIGN_PARENT_BOTTOM);
		addView(controller, bottom);

		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (callback != null) {
					callback.onCloseVideo();
				}
			}
		});
		controller.page.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (callback != null) {
					callback.onSwitchPageType();
				}
			}
		});
		controller.play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (player != null && player.isPlaying()) {
						player.pause();
					} else if (player != null) {
						player.start();
					}
					// Read back from the player rather than guessed, so the icon matches the real
					// state.
					controller.setPlaying(player != null && player.isPlaying());
				} catch (IllegalStateException e) {
					player = null;
				}
			}
		});
		controller.seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				try {
					// Only drags by the user seek. The tick's own setProgress calls also land
					// here, with fromUser false.
					if (fromUser && player != null) {
						player.seekTo(progress);
					}
				} catch (IllegalStateException e) {
					player = null;
				}
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		surface.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// In full screen the bar stays visible. Inline, a tap on the video shows or hides
				// it.
				if (!alwaysShowControls) {
					controller.setVisibility(controller.getVisibility() == VISIBLE ? GONE : VISIBLE);
				}
			}
		});
	}

	/**
	 * Plays the URL (or file path) on the player from seekTime ms; alwaysShowControls keeps the bar
	 * shown (full screen), otherwise a tap on the video shows or hides it.
	 */
	public void loadAndPlay(MediaPlayer mediaPlayer, String url, final int seekTime, boolean alwaysShowControls) {
		this.alwaysShowControls = alwaysShowControls;
		// Replaces any earlier player. The listeners below check against this field, so events
		// still pending from another player are ignored.
		player = mediaPlayer;
		loading.setVisibility(VISIBLE);
		controller.setVisibility(VISIBLE);
		controller.setProgress(0, 0);
		try {
			// reset() returns the player to its idle state. Without it, setDataSource would fail
			// on a player that has already been used.
			player.reset();
			player.setDataSource(url);
			// With no surface yet, the display is attached later by surfaceCreated.
			if (surfaceReady) {
				player.setDisplay(surface.getHolder());
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// A prepare that finishes after another loadAndPlay or a close() is ignored.
					if (mp != player) {
						return;
					}
					// A seekTime of 0 or less starts from the beginning.
					if (seekTime > 0) {
						mp.seekTo(seekTime);
					}
					mp.start();
					loading.setVisibility(GONE);
					cover.setVisibility(GONE);
					// Removed before posting, so repeated loads never run two tick loops at once.
					ticker.removeCallbacks(tick);
					ticker.post(tick);
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (mp == player && callback != null) {
						callback.onPlayFinish();
					}
				}
			});
			// Returns at once. The onPrepared listener above does the start on the main thread.
			player.prepareAsync();
		} catch (Exception e) {
			// For example, a bad URL or a player that was already released. The spinner is hidden
			// and nothing plays, and the callback is not called.
			loading.setVisibility(GONE);
		}
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
		this.callback = callback;
	}

	public void setPageType(VideoMediaController.PageType type) {
		controller.setPageType(type);
	}

	/** Shows the cover picture (before the video starts) and the spinner, or hides both. */
	public void setProBarViewShowHide(String coverUrl, boolean show) {
		// A null or empty cover URL leaves the cover hidden, even when show is true.
		if (show && coverUrl != null && coverUrl.length() != 0) {
			MyApplication.getInstance().imageLoader.displayImage(coverUrl, cover, MyApplication.getInstance().options);
		}
		cover.setVisibility(show && coverUrl != null && coverUrl.length() != 0 ? VISIBLE : GONE);
		loading.setVisibility(show ? VISIBLE : GONE);
	}

	/** Lets go of the player (its owner releases it) and stops showing it. */
	public void close() {
		// Stops the tick first so it cannot use the player after the reference is dropped below.
		ticker.removeCallbacks(tick);
		try {
			if (player != null) {
				player.setDisplay(null);
			}
		} catch (IllegalStateException e) {
			// already released
		}
		// The player itself is not released here. That is left to its owner, such as
		// VideoPlayerTwoActivity or the MediaHelp classes.
		player = null;
		loading.setVisibility(GONE);
		controller.setPlaying(false);
		controller.setProgress(0, 0);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		try {
			if (player != null) {
				// Covers the case where loadAndPlay ran before the surface existed.
				player.setDisplay(holder);
			}
		} catch (IllegalStateException e) {
			player = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The display must be detached before the surface goes away, or the player would keep drawing
	 * to a dead surface. playback itself is not stopped here.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		try {
			if (player != null) {
				player.setDisplay(null);
			}
		} catch (IllegalStateException e) {
			player = null;
		}
	}
}

package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

/**
 * Stand-in for the Pili player's video view (the real player is not served by any registry): a
 * frame holding a TextureView, driving one stand-in PLMediaPlayer per path. It shows the
 * buffering indicator until the stream is prepared or fails, hands its player to the media
 * controller and passes the player's events on to the listeners.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {

	private AVOptions options;
	private PLMediaPlayer player;
	private View bufferingIndicator;
	private IMediaController controller;
	private PLMediaPlayer.OnPreparedListener onPrepared;
	private PLMediaPlayer.OnCompletionListener onCompletion;
	private PLMediaPlayer.OnErrorListener onError;

	public PLVideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Nothing is ever rendered into this TextureView, while the Pili view draws the decoded
		// video into it.
		addView(new TextureView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBufferingIndicator(View view) {
		bufferingIndicator = view;
	}

	/** 0 origin, 1 fit, 2 fill the parent, 3 16:9, 4 4:3: no effect, as nothing is drawn. */
	public void setDisplayAspectRatio(int ratio) {
	}

	public void setAVOptions(AVOptions options) {
		this.options = options;
	}

	public void setMediaController(IMediaController controller) {
		this.controller = controller;
		controller.setMediaPlayer(this);
		controller.setAnchorView(this);
		controller.setEnabled(player != null && player.getDuration() != -1);
	}

	public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
		onPrepared = listener;
	}

	public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
		onCompletion = listener;
	}

	public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
		onError = listener;
	}

	/** Opens the path with a new player (the old one is released). */
	public void setVideoPath(String path) {
		release();
		player = new PLMediaPlayer(getContext(), options);
		player.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(PLMediaPlayer mp) {
				buffering(false);
				if (controller != null) {
					controller.setEnabled(true);
				}
				if (onPrepared != null) {
					onPrepared.onPrepared(mp);
				}
			}
		});
		player.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(PLMediaPlayer mp) {
				if (onCompletion != null) {
					onCompletion.onCompletion(mp);
				}
			}
		});
		player.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(PLMediaPlayer mp, int errorCode) {
				buffering(false);
				return onError != null && onError.onError(mp, errorCode);
			}
		});
		player.setDataSource(path);
		buffering(true);
		player.prepareAsync();
	}

	private void buffering(boolean on) {
		if (bufferingIndicator != null) {
			bufferingIndicator.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void start() {
		if (player != null) {
			player.start();
		}
	}

	@Override
	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	public void stopPlayback() {
		release();
		buffering(false);
	}

	@Override
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (controller != null && event.getAction() == MotionEvent.ACTION_UP) {
			if (controller.isShowing()) {
				controller.hide();
			} else {
				controller.show();
			}
			return true;
		}
		return controller != null || super.onTouchEvent(event);
	}
}

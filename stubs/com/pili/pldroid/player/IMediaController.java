package com.pili.pldroid.player;

import android.view.View;

/**
 * Stand-in for the Pili player's controller contract (the real player is not served by any
 * registry): the video view hands the controller its player, anchors it, enables it once the
 * stream is prepared and shows or hides it on touch.
 */
public interface IMediaController {

	/** What a controller can do with the player. */
	interface MediaPlayerControl {
		void start();

		void pause();

		boolean isPlaying();
	}

	void setMediaPlayer(MediaPlayerControl player);

	void setAnchorView(View view);

	void setEnabled(boolean enabled);

	void show();

	void hide();

	boolean isShowing();
}

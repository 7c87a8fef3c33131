/*
 * Keeps one MediaPlayer in static fields, made lazily by getInstance. pause and resume follow the
 * screen's lifecycle. isPause remembers that pause() stopped the video, so resume restarts only
 * what was paused here. After release, the next getInstance makes a fresh player.
 */
package com.mx.talbetia.lord.ui.view.videoview;

import android.media.MediaPlayer;

/**
 * The one player of the home video and its full-screen page: made on first use, paused and resumed
 * with the screen, and released when the video closes.
 */
public class MediaHelp {

	private static MediaPlayer mPlayer;
	/**
	 * True only between a pause() that actually paused and the next resume() or release(). A video
	 * the user had already stopped stays stopped.
	 */
	private static boolean isPause = false;

	public static MediaPlayer getInstance() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		return mPlayer;
	}

	public static void release() {
		if (mPlayer != null) {
			mPlayer.release();
			// Cleared so that the next getInstance makes a fresh player, because a released one
			// cannot be used again.
			mPlayer = null;
		}
		isPause = false;
	}

	/** Pauses a playing video; resume() starts it again. */
	public static void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPause = true;
		}
	}

	public static void resume() {
		if (mPlayer != null && isPause) {
			mPlayer.start();
			isPause = false;
		}
	}
}

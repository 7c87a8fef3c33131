/*
 * Shared static MediaPlayer for the videos of the list. All access is synchronized, and pause,
 * resume and release follow the list screen. paused tracks a pause made here.
 * IllegalStateException from a player that is not prepared is caught and clears that state instead
 * of escaping.
 */
package com.mx.talbetia.lord.ui.view.videoview;

import android.media.MediaPlayer;

/**
 * The one player that the share-post list plays its videos on: a row loads it, the list pauses,
 * resumes and releases it with the screen.
 */
public class MediaHelpList {

	private static MediaPlayer player;
	private static boolean paused = false;

	/** The list's player, a new one after a release. */
	public static synchronized MediaPlayer getInstance() {
		if (player == null) {
			player = new MediaPlayer();
			// A new player has nothing to resume, so the flag left from the old one is cleared.
			paused = false;
		}
		return player;
	}

	public static synchronized void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Pauses the player if it is playing; resume() goes on from there. */
	public static synchronized void pause() {
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
				paused = true;
			}
		} catch (IllegalStateException e) {
			paused = false;
		}
	}

	public static synchronized void resume() {
		try {
			if (player != null && paused) {
				player.start();
			}
		} catch (IllegalStateException e) {
			// not prepared (any more): nothing to resume
		}
		// Cleared in every case, so a second resume() never restarts the video.
		paused = false;
	}
}

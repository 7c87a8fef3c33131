/*
 * Plays one video full screen on a MediaPlayer that this activity owns, not on the shared players
 * of MediaHelp or MediaHelpList. onCreate makes the window full screen and keeps the screen on. It
 * then hands the player, the cover and the URL to a VideoSuperPlayer and listens to its callback.
 * The activity's lifecycle pauses the player and finally releases it.
 */
package com.mx.talbetia.lord.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;

import com.mx.talbetia.lord.ui.view.videoview.VideoMediaController;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.store4247.R;

/**
 * Full-screen player of the "video_url" extra (a URL or a local file), with sound, on a player of
 * its own; "img_url" is the cover shown until it starts. Closing, the page switch and the end of
 * the video leave.
 */
public class VideoPlayerTwoActivity extends BaseActivity implements VideoSuperPlayer.VideoPlayCallbackImpl {

	/**
	 * Made together with the activity and released only in onDestroy, so it lives exactly as long
	 * as this screen.
	 */
	private final MediaPlayer player = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_player_layout);
		VideoSuperPlayer video = (VideoSuperPlayer) findViewById(R.string.cancel_the_order);
		video.setProBarViewShowHide(getIntent().getStringExtra("img_url"), true);
		// Starts from 0 ms with the control bar always shown; tapping the video will not hide it.
		video.loadAndPlay(player, getIntent().getStringExtra("video_url"), 0, true);
		// Makes the bar show the icon for leaving full screen.
		video.setPageType(VideoMediaController.PageType.EXPAND);
		video.setVideoPlayCallback(this);
	}

	@Override
	protected void onPause() {
		// Pauses only a playing player. Nothing in onResume restarts it, so the video stays paused
		// when the user comes back.
		if (player.isPlaying()) {
			player.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy. Any later call on the player throws
		// IllegalStateException, which the VideoSuperPlayer catches and then drops the player.
		player.release();
		super.onDestroy();
	}

	public void onCloseVideo() {
		finish();
	}

	public void onSwitchPageType() {
		finish();
	}

	public void onPlayFinish() {
		finish();
	}
}

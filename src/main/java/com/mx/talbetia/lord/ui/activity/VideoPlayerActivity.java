/*
 * Plays the video whose address comes in the "video_url" extra, full screen and in landscape, with
 * the screen kept on. Playback runs through VideoSuperPlayer using the MediaHelp singleton, in the
 * expanded page type. The activity closes when the player reports close, playback end, or a
 * page-type switch while landscape is requested. onPause and onResume pause and resume the shared
 * MediaHelp player alongside the activity lifecycle.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mx.talbetia.lord.ui.view.videoview.MediaHelp;
import com.mx.talbetia.lord.ui.view.videoview.VideoMediaController;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.store4247.R;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener{
	
	private VideoSuperPlayer mVideo;
	private String url = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Orientation and window flags are set before setContentView, so the layout is first drawn
        // full screen in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.video_player_layout);
		
		Intent intent = getIntent();
        // If the extra is absent, `url` stays null and is still passed to loadAndPlay.
        url = intent.getStringExtra("video_url");
		mVideo = (VideoSuperPlayer)this.findViewById(R.string.cancel_the_order);		
		mVideo.loadAndPlay(MediaHelp.getInstance(), url, 0, true);
		MediaHelp.getInstance().setVolume(1, 1);
		mVideo.setPageType(VideoMediaController.PageType.EXPAND);
		mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
					@Override
					public void onCloseVideo() {
						finish();
					}

					@Override
					public void onSwitchPageType() {
						// onCreate always requests landscape, so in normal use a page-type switch
						// closes the player rather than changing the layout.
						if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							finish();
						}
					}

					@Override
					public void onPlayFinish() {
						finish();
					}
				});
        
	}
	
	@Override
    protected void onPause() {
        // Pauses the shared MediaHelp player whenever the activity leaves the foreground; onResume
        // below resumes it.
        MediaHelp.pause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	MediaHelp.resume();
        super.onResume();
    }
    
    @Override
	public void finish() {
		super.finish();
	}
    
	@Override
	public void onClick(View v) {
		v.getId();
	}
}

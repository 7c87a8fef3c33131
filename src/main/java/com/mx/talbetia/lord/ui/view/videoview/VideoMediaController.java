/*
 * Horizontal control bar with four children: play button, seek bar, time label and page button.
 * The VideoSuperPlayer in the same package reaches these package-private fields directly to attach
 * click and seek listeners. It pushes the state in through setPlaying and setProgress.
 */
package com.mx.talbetia.lord.ui.view.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The bar under a video: play/pause, the position (seek bar and time) and the button that switches
 * between the inline and the full-screen page.
 */
public class VideoMediaController extends LinearLayout {

	/** The page the player is on: full screen (EXPAND) or inline (SHRINK). */
	public enum PageType {
		/**
		 * EXPAND is the full-screen page and SHRINK is the inline one. The only thing the bar
		 * changes with it is the page button's icon.
		 */
		EXPAND, SHRINK
	}

	final ImageView play;
	final SeekBar seek;
	final TextView time;
	final ImageView page;

	public VideoMediaController(Context context) {
		this(context, null);
	}

	public VideoMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Translucent black, so the video stays visible under the bar.
		setBackgroundColor(0x99000000);
		// 36 dp converted to pixels for the square buttons. At density 2 they are 72 px.
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		play = new ImageView(context);
		addView(play, new LayoutParams(size, size));
		seek = new SeekBar(context);
		// Weight 1 with zero width: the seek bar takes all the room the buttons and the time
		// leave.
		addView(seek, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		time = new TextView(context);
		time.setTextColor(0xFFFFFFFF);
		time.setTextSize(12);
		addView(time);
		page = new ImageView(context);
		addView(page, new LayoutParams(size, size));
		setPlaying(false);
		// Starts in the paused, inline state until the player says otherwise.
		setPageType(PageType.SHRINK);
	}

	void setPlaying(boolean playing) {
		play.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	public void setPageType(PageType type) {
		// In full screen the button shows the icon for going back. Inline, it shows the crop icon.
		page.setImageResource(type == PageType.EXPAND ? android.R.drawable.ic_menu_revert : android.R.drawable.ic_menu_crop);
	}

	/** Position and length in ms. */
	void setProgress(int position, int duration) {
		// A negative duration is held at 0 so the seek bar's maximum is never below zero.
		seek.setMax(Math.max(duration, 0));
		seek.setProgress(position);
		time.setText(clock(position) + "/" + clock(duration));
	}

	private static String clock(int ms) {
		// Negative times count as 0. Whole seconds are kept, so 125000 ms shows as "02:05".
		// Minutes are not wrapped into hours.
		int s = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}

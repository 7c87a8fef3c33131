/*
 * Builds the anchor's live screen. onCreate shows the name and logo, prepares the StreamingManager
 * with the push address and wires the buttons. The camera preview starts only when both the camera
 * (opened in onResume) and the surface (from surfaceCreated) are ready, whichever comes last. The
 * push button starts or stops streaming depending on the live flag. onStateChanged keeps that
 * flag, the button text and the status line in step with the streamer, and onPause stops the push
 * and releases the camera.
 */
package com.mx.talbetia.sdk.mediastreaming;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.mediastreaming.playback.MyGiftBillListActivity;
import com.mx.store4247.R;
import com.qiniu.pili.droid.streaming.StreamingManager;

import java.io.IOException;

/**
 * The anchor's screen for going live in the room that CSTREM gave (extras pub_url as
 * "URL:" + push address, tid, cid, user, logo): the camera preview, and the push that the button
 * starts and stops; the push's state is shown as it changes. The anchor's gift bill opens from
 * here.
 */
public class SWCodecCameraStreamingActivity extends BaseActivity
		implements SurfaceHolder.Callback, StreamingManager.StreamingStateChangedListener {

	private static final String TAG = "SWCodecCameraStreaming";
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set and cleared by the surface callbacks. startPreview needs it because a preview cannot be
	 * attached before the surface exists.
	 */
	private boolean surfaceReady;
	private StreamingManager streaming;
	private TextView status;
	private Button push;
	/**
	 * Written only by onStateChanged, so the button acts on the streamer's reported state and not
	 * on earlier taps.
	 */
	private boolean live;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_camera_streaming);
		status = (TextView) findViewById(R.id.live_push_status);
		push = (Button) findViewById(R.id.live_push_button);
		((TextView) findViewById(R.id.live_push_name)).setText(getIntent().getStringExtra("user"));
		ServiceDialog.setPicture(getIntent().getStringExtra("logo"), (ImageView) findViewById(R.id.live_push_logo),
				ImageView.ScaleType.CENTER_CROP);
		holder = ((SurfaceView) findViewById(R.id.live_camera_preview)).getHolder();
		holder.addCallback(this);

		String pubUrl = getIntent().getStringExtra("pub_url");
		streaming = new StreamingManager(this);
		streaming.setStreamingStateListener(this);
		// Strips the "URL:" prefix before preparing, so "URL:abc" becomes "abc". A value without
		// the prefix, or null, is passed on as it is.
		streaming.prepare(pubUrl != null && pubUrl.startsWith("URL:") ? pubUrl.substring(4) : pubUrl);
		push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while CONNECTING also counts as live, so it stops the attempt instead of
				// starting a second one.
				if (live) {
					streaming.stopStreaming();
				} else {
					streaming.startStreaming();
				}
			}
		});
		findViewById(R.id.live_gift_bill).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SWCodecCameraStreamingActivity.this, MyGiftBillListActivity.class).putExtra("type", "1"));
			}
		});
		// On API 23 and up the permissions are only requested here. onResume still tries to open
		// the camera, and if that fails it is logged and the preview is simply not started.
		if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 1);
		}
		findViewById(R.id.live_push_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open takes the first back-facing camera and throws a RuntimeException if it
			// cannot be opened. In that case camera stays null and startPreview does nothing.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.d(TAG, "no camera: " + e);
		}
		// Covers a surface that already exists after a resume. On a first start, surfaceCreated
		// usually comes later and starts the preview there.
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The push is stopped whenever the screen leaves the foreground. The camera is stopped and
		// released so it can be opened again in the next onResume.
		streaming.stopStreaming();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		// Returns quietly until both halves are ready. Each callback calls this method, so the
		// last one to arrive starts the preview.
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			// Rotates the preview by 90 degrees for a portrait screen.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.d(TAG, "no preview: " + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Only clears the flag. The camera itself is stopped and released in onPause.
		surfaceReady = false;
	}

	@Override
	public void onStateChanged(StreamingManager.StreamingState state, Object extra) {
		// Both STREAMING and CONNECTING count as live. Any other state sets live to false, so the
		// next tap starts the push again.
		live = state == StreamingManager.StreamingState.STREAMING || state == StreamingManager.StreamingState.CONNECTING;
		push.setText(live ? R.string.live_push_stop : R.string.live_push_start);
		switch (state) {
			case READY:
				status.setText(R.string.live_push_ready);
				break;
			case CONNECTING:
				status.setText(R.string.live_push_connecting);
				break;
			case STREAMING:
				status.setText(R.string.live_push_streaming);
				break;
			case SHUTDOWN:
				status.setText(R.string.live_push_shutdown);
				break;
			// Any state not listed above is shown as the error text.
			default:
				status.setText(R.string.live_push_error);
				break;
		}
	}
}

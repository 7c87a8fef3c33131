/*
 * Starts the camera only when the surface exists, the screen is not finishing and permission is
 * granted. onResume, surfaceCreated and the permission result can each trigger this, and the
 * decodeThread check stops a second start. Frames are requested one at a time from CameraManager
 * and go to the decode thread, which answers through handler. A result ends the screen, while a
 * miss requests the next frame. onPause tells the thread to quit, drops pending messages and
 * closes the camera.
 */
package com.mx.talbetia.sdk.qrcode.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.Result;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.sdk.qrcode.camera.CameraManager;
import com.mx.talbetia.sdk.qrcode.decoding.DecodeThread;
import com.mx.store4247.R;

/**
 * The scanner: the camera's preview, whose frames are decoded one at a time on a DecodeThread
 * (message codes as DecodeHandler uses them); the first code read goes back to the caller as the
 * "result" extra.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Runs on the main thread. It acts on the two answers from the decoder and ignores any other
	 * message.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// A decoded frame ends the scan, and the text is returned as the result extra.
			if (message.what == cn.sharesdk.R.string.ssdk_whatsapp_client_inavailable) {// decoded
				setResult(RESULT_OK, new Intent().putExtra("result", ((Result) message.obj).getText()));
				finish();
			} else if (message.what == cn.sharesdk.R.string.ssdk_kakaostory_client_inavailable) {// nothing found
				// Asks for one more frame, which keeps decoding going one frame at a time until a
				// code is found or the screen pauses.
				requestFrame();
			}
		}
	};
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. The camera cannot be opened without a
	 * surface.
	 */
	private boolean hasSurface;
	private DecodeThread decodeThread;

	/** The handler that the decoder answers to. */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the surface survived the pause, the camera reopens here. Otherwise surfaceCreated
		// does it later.
		if (hasSurface && !isFinishing()) {
			initCamera();
		}
	}

	@Override
	protected void onPause() {
		if (decodeThread != null) {
			// Asks the decode thread to quit and waits up to 500 ms for it. Setting it to null
			// lets initCamera start a new one.
			Message.obtain(decodeThread.getHandler(), cn.sharesdk.R.string.ssdk_sinaweibo).sendToTarget();
			try {
				decodeThread.join(500);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that join cleared.
				Thread.currentThread().interrupt();
			}
			decodeThread = null;
		}
		// Drops pending results and frame requests so nothing arrives after the camera is closed.
		handler.removeCallbacksAndMessages(null);
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
		super.onPause();
	}

	/** Opens the camera (asking for it first where the user must allow it) and asks for a frame. */
	private void initCamera() {
		// A running decode thread means the camera is already open. This check makes repeated
		// calls from resume, surface and permission harmless.
		if (decodeThread != null) {
			return;
		}
		// Returns without opening the camera. onRequestPermissionsResult calls initCamera again
		// once the permission is granted.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			return;
		}
		try {
			CameraManager.get().openDriver(holder);
		} catch (Exception e) {// no camera, or it is in use
			Toast.makeText(this, getString(R.string.label_no_camera), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The thread starts before the preview and the first request so that its handler exists
		// when frames are requested.
		decodeThread = new DecodeThread(this);
		decodeThread.start();
		CameraManager.get().startPreview();
		requestFrame();
	}

	private void requestFrame() {
		if (decodeThread != null) {
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), cn.sharesdk.R.string.ssdk_kakaotalk_client_inavailable);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial, or an empty result from a cancelled request, closes the scanner.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		} else if (hasSurface) {
			initCamera();
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Only the first creation starts the camera. Later calls while hasSurface is still set do
		// nothing.
		if (!hasSurface) {
			hasSurface = true;
			initCamera();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}
}

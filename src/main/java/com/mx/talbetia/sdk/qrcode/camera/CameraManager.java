/*
 * A single process-wide camera holder. openDriver must come first: it opens the camera and records
 * the preview size. Then startPreview starts the preview, and requestPreviewFrame is called once
 * for each frame wanted. stopPreview clears any pending frame request before stopping. closeDriver
 * releases the camera, so the next openDriver opens it again. Each frame reaches the handler
 * tagged with the size recorded at open time, ready for buildLuminanceSource.
 */
package com.mx.talbetia.sdk.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the scanner: opens it on the preview surface, turned for a portrait screen, and
 * hands single preview frames to a handler.
 */
public final class CameraManager {

	private static final CameraManager cameraManager = new CameraManager();

	private Camera camera;
	private Camera.Size previewSize;

	public static CameraManager get() {
		return cameraManager;
	}

	/** Opens the camera (once) and shows its preview on the surface. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			// Only the shown preview is turned by 90 degrees. The frame bytes keep the camera's
			// own orientation, which is why the stored camera width and height, not the screen's,
			// go with each frame.
			camera.setDisplayOrientation(90);
			// Read only when the camera is opened; every later frame is reported with this size.
			previewSize = camera.getParameters().getPreviewSize();
		}
		// Runs on every call, so a new surface is attached to the camera already open.
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void stopPreview() {
		if (camera != null) {
			// Drops a frame request that is still pending, so no frame is handed on after scanning
			// stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
		}
	}

	/** The next preview frame goes to the handler as message what: obj the data, arg1 and arg2 its size. */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null) {
			// One-shot: the callback fires for a single frame, so the decoder must ask again for
			// every further frame.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
				}
			});
		}
	}

	/** The frame's brightness; the whole frame is searched, as the preview shows it whole. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		return new PlanarYUVLuminanceSource(data, width, height);
	}
}

/*
 * Robolectric tests of the QR screens. The first reads back the code image the test activity shows
 * and checks that it decodes to HttpURL.HTTP_LOGIN9 + Constant.UID. The second grants the camera
 * permission and follows the scan button into CaptureActivity. It then brings up that activity's
 * preview surface and pushes one synthetic NV21 frame through the shadow camera's preview
 * callback. Finally it checks that the decoded text comes back as the activity result and lands in
 * the first screen's result view.
 */
package com.mx.talbetia.sdk.qrcode.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.sdk.qrcode.camera.CameraManager;
import com.mx.store65198.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void ownCodeDecodesBackToTheStoreLink() throws Exception {
		BarCodeTestActivity activity = Robolectric.buildActivity(BarCodeTestActivity.class).setup().get();
		// The image view's drawable must be a BitmapDrawable, or the cast throws and the test
		// fails.
		Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// getPixels fills the array row by row with ARGB ints, using the width as stride, which is
		// the layout RGBLuminanceSource reads.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// HybridBinarizer thresholds the luminance into black and white; decode throws
		// NotFoundException if no QR code is found, which fails the test.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals(HttpURL.HTTP_LOGIN9 + Constant.UID, text);
	}

	@Test
	public void scanOfAFedCameraFrameShowsItsText() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		BarCodeTestActivity own = Robolectric.buildActivity(BarCodeTestActivity.class).setup().get();
		own.findViewById(R.id.btn_scan_barcode).performClick();
		// The same Intent builds CaptureActivity below and later matches the result back to this
		// request in receiveResult.
		Intent scan = shadowOf(own).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// Robolectric's fake holder never creates a surface by itself, so the test calls
		// surfaceCreated on every registered callback to stand in for the surface appearing.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(com.mx.store4247.R.id.capture_preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}

		// a 640x480 NV21 preview frame: white, with a QR code in its brightness plane
		String link = "https://example.com/goods?id=7";
		// A set bit in the 300x300 matrix is a dark module; the writer scales the code and its
		// quiet zone to fill that size.
		BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 is a full Y plane (640*480 = 307200 bytes) followed by interleaved VU at half
		// resolution both ways (153600 bytes), so 460800 bytes in all.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Filling every byte with 255 makes the whole Y plane white; the loop below writes only
		// Y-plane bytes.
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// The offsets centre the code: (640-300)/2 = 170 and (480-300)/2 = 90, so module
				// (0,0) lands at index 90*640+170 = 57770; dark modules become 0, black.
				frame[(y + 90) * 640 + x + 170] = matrix.get(x, y) ? 0 : (byte) 255;
			}
		}
		// CameraManager keeps its Camera in a private field named camera, read by reflection here;
		// renaming that field makes this throw NoSuchFieldException.
		Field camera = CameraManager.class.getDeclaredField("camera");
		camera.setAccessible(true);
		// invokePreviewCallback hands the frame to the preview callback registered on that camera,
		// as if the hardware had delivered it.
		shadowOf((Camera) camera.get(CameraManager.get())).invokePreviewCallback(frame);
		// The result comes in asynchronously and the capture screen then finishes itself, so the
		// test waits on isFinishing before reading its result.
		AppHarness.idleUntil(capture::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(link, shadowOf(capture).getResultIntent().getStringExtra("result"));

		// Robolectric does not pass results between activities by itself; receiveResult replays
		// the capture result into the first activity, matched by the original Intent.
		shadowOf(own).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(link, ((TextView) own.findViewById(R.id.tv_scan_result)).getText().toString());
		assertEquals(View.VISIBLE, own.findViewById(R.id.Scan_results_view).getVisibility());
	}
}

/*
 * Decodes camera preview frames on a worker thread and reports each outcome to CaptureActivity's
 * handler. A message carrying the frame bytes with width and height in arg1 and arg2 starts a
 * decode. Another message code quits this thread's Looper. Each frame is rotated 90 degrees, then
 * handed to a shared MultiFormatReader set up with the caller's hints. A success or failure
 * message goes back for every frame.
 */
package com.mx.talbetia.sdk.qrcode.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mx.talbetia.sdk.qrcode.activity.CaptureActivity;
import com.mx.talbetia.sdk.qrcode.camera.CameraManager;
import com.mx.talbetia.sdk.qrcode.camera.PlanarYUVLuminanceSource;

import java.util.Hashtable;

/**
 *
 * 这个类负责解码相机预览数据
 */
final class DecodeHandler extends Handler {

  private static final String TAG = DecodeHandler.class.getSimpleName();

  private final CaptureActivity activity;
  private final MultiFormatReader multiFormatReader;

  DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
    multiFormatReader = new MultiFormatReader();
    multiFormatReader.setHints(hints);
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case R.string.ssdk_kakaotalk_client_inavailable:
        decode((byte[]) message.obj, message.arg1, message.arg2);
        break;
      case R.string.ssdk_sinaweibo:
        // This stops the message loop of the thread this handler runs on, so no further frames are
        // decoded.
        Looper.myLooper().quit();
        break;
    }
  }

  /**
   * 开始解码操作（先将预览数据旋转90度）
   */
  private void decode(byte[] data, int width, int height) {
    long start = System.currentTimeMillis();
    Result rawResult = null;

    byte[] rotatedData = new byte[data.length];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // This rotates the image 90 degrees clockwise. Only the first width*height bytes are
        // moved, and the rest of rotatedData stays zero. For example, with width 4 and height 2,
        // the pixel at x=1, y=0 (data[1]) goes to index 1*2+2-0-1=3, in a rotated image 2 wide.
        rotatedData[x * height + height - y - 1] = data[x + y * width];
      }
    }
    int tmp = width;
    width = height;
    height = tmp;
    PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);

    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
    try {
      rawResult = multiFormatReader.decodeWithState(bitmap);
    } catch (ReaderException re) {
      // continue
    } finally {
      // Resetting in finally clears the reader's state whether or not decoding succeeded, so no
      // state carries over into the next frame.
      multiFormatReader.reset();
    }

    Handler handler = activity.getHandler();
    if (rawResult != null) {
      long end = System.currentTimeMillis();
      Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
      // On success, the Result and a cropped greyscale image of the frame, under "barcode_bitmap",
      // go to the activity's handler.
      Message message = Message.obtain(handler, R.string.ssdk_whatsapp_client_inavailable, rawResult);
      Bundle bundle = new Bundle();
      bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
      message.setData(bundle);
      message.sendToTarget();
    } else {
      // When nothing is found, a failure message with no payload is sent, so the activity hears
      // back about every frame.
      Message message = Message.obtain(handler, R.string.ssdk_kakaostory_client_inavailable);
      message.sendToTarget();
    }
  }

}

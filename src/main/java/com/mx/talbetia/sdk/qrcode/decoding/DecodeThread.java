/*
 * Runs a looper thread whose DecodeHandler decodes with a UTF-8 character-set hint. The thread
 * must be started before getHandler is called; getHandler blocks on a latch until run has created
 * the handler.
 */
package com.mx.talbetia.sdk.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.mx.talbetia.sdk.qrcode.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes the scanner's frames: its looper runs a DecodeHandler.
 */
public final class DecodeThread extends Thread {

	private final CaptureActivity activity;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	/**
	 * Counted down once in run, after the handler is assigned; waiting on it also makes that
	 * assignment visible to the calling thread.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(CaptureActivity activity) {
		this.activity = activity;
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	/** The decode handler, once the thread has made it. */
	public Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set; the handler returned may then still be null.
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		// The looper must exist on this thread before the handler is built, since the handler
		// binds to the current thread's looper.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}

package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Pili camera push SDK (the real SDK, its encoders and its RTMP push are not
 * served by any registry). It encodes and sends no media: starting the push announces the stream
 * with an HTTP PUT to the publish URL and stopping it withdraws it with a DELETE; the states are
 * reported to the listener on the main thread as they change.
 */
public class StreamingManager {

	public enum StreamingState {
		READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR
	}

	public interface StreamingStateChangedListener {
		void onStateChanged(StreamingState state, Object extra);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private StreamingStateChangedListener listener;
	private String publishUrl;
	private boolean streaming;

	/**
	 * The context is ignored in this stub, while the Pili SDK's manager uses it to set up its
	 * camera and encoders.
	 */
	public StreamingManager(Context context) {
	}

	public void setStreamingStateListener(StreamingStateChangedListener listener) {
		this.listener = listener;
	}

	/** Takes the publish URL; false when it is not one this push can reach. */
	public boolean prepare(String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			report(StreamingState.IOERROR, "bad publish url: " + url);
			return false;
		}
		publishUrl = url;
		report(StreamingState.READY, null);
		return true;
	}

	public boolean startStreaming() {
		if (publishUrl == null || streaming) {
			return false;
		}
		streaming = true;
		report(StreamingState.CONNECTING, null);
		send("PUT", StreamingState.STREAMING);
		return true;
	}

	public boolean stopStreaming() {
		if (!streaming) {
			return false;
		}
		streaming = false;
		send("DELETE", StreamingState.SHUTDOWN);
		return true;
	}

	private void send(final String method, final StreamingState done) {
		final String url = publishUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(10000);
					int status = connection.getResponseCode();
					connection.disconnect();
					if (status / 100 == 2) {
						report(done, null);
					} else {
						fail("push refused: " + status);
					}
				} catch (IOException e) {
					fail(e.toString());
				}
			}
		}, "StreamingManager").start();
	}

	private void fail(String why) {
		streaming = false;
		report(StreamingState.IOERROR, why);
	}

	private void report(final StreamingState state, final Object extra) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStateChanged(state, extra);
				}
			}
		});
	}
}

package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Pili media player (the real player and its decoders are not served by any
 * registry). It plays a playlist in the plain HLS text form: prepareAsync fetches the path over
 * HTTP and reads its "#EXTINF:seconds," entries; the stream is prepared when it has at least one
 * segment. A playlist that ends with "#EXT-X-ENDLIST" (a recording) lasts the sum of its
 * segments and then reports completion; one without it (a live stream) plays until stopped.
 * Nothing is decoded or drawn. Failures are reported with the error codes below. Callbacks run
 * on the main thread.
 */
public class PLMediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(PLMediaPlayer player);
	}

	public interface OnCompletionListener {
		void onCompletion(PLMediaPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(PLMediaPlayer player, int errorCode);
	}

	public static final int ERROR_CODE_INVALID_URI = -2;
	public static final int ERROR_CODE_404_NOT_FOUND = -875574520;
	public static final int ERROR_CODE_CONNECTION_REFUSED = -111;
	public static final int ERROR_CODE_CONNECTION_TIMEOUT = -110;
	public static final int ERROR_CODE_EMPTY_PLAYLIST = -541478725;
	public static final int ERROR_CODE_IO_ERROR = -5;
	public static final int ERROR_CODE_UNAUTHORIZED = -825242872;
	public static final int ERROR_CODE_READ_FRAME_TIMEOUT = -2002;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final AVOptions options;
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private String path;
	/** Bumped by stop and release, so a fetch that finishes later is dropped. */
	private int generation;
	private boolean prepared, playing, startWanted;
	/** -1 for a live stream. */
	private long duration = -1;
	private long position, startedAt;

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			position = duration;
			playing = false;
			if (onCompletion != null) {
				onCompletion.onCompletion(PLMediaPlayer.this);
			}
		}
	};

	public PLMediaPlayer(Context context, AVOptions options) {
		this.options = options == null ? new AVOptions() : options;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletion = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	public void setDataSource(String path) {
		this.path = path;
	}

	public void prepareAsync() {
		final int mine = ++generation;
		if (path == null || !(path.startsWith("http://") || path.startsWith("https://"))) {
			report(mine, ERROR_CODE_INVALID_URI);
			return;
		}
		final String source = path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(mine, source);
			}
		}, "PLMediaPlayer").start();
	}

	private void fetch(final int mine, String source) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(source).openConnection();
			connection.setConnectTimeout(options.getInteger("timeout", 10000));
			connection.setReadTimeout(options.getInteger("get-av-frame-timeout", 10000));
			int status = connection.getResponseCode();
			if (status == 404) {
				report(mine, ERROR_CODE_404_NOT_FOUND);
				return;
			}
			if (status == 401 || status == 403) {
				report(mine, ERROR_CODE_UNAUTHORIZED);
				return;
			}
			if (status != 200) {
				report(mine, ERROR_CODE_IO_ERROR);
				return;
			}
			double seconds = 0;
			int segments = 0;
			boolean ended = false;
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					seconds += Double.parseDouble(line.substring(8).split(",")[0]);
				} else if (line.equals("#EXT-X-ENDLIST")) {
					ended = true;
				} else if (!line.isEmpty() && !line.startsWith("#")) {
					segments++;
				}
			}
			if (segments == 0) {
				report(mine, ERROR_CODE_EMPTY_PLAYLIST);
				return;
			}
			// A live playlist is read only once here, while HLS players reload it to pick up new
			// segments as they are published.
			final long length = ended ? (long) (seconds * 1000) : -1;
			main.post(new Runnable() {
				@Override
				public void run() {
					if (mine != generation) {
						return;
					}
					prepared = true;
					duration = length;
					position = 0;
					if (onPrepared != null) {
						onPrepared.onPrepared(PLMediaPlayer.this);
					}
					if (startWanted || options.getInteger("start-on-prepared", 0) == 1) {
						start();
					}
				}
			});
		} catch (ConnectException e) {
			report(mine, ERROR_CODE_CONNECTION_REFUSED);
		} catch (SocketTimeoutException e) {
			report(mine, prepared ? ERROR_CODE_READ_FRAME_TIMEOUT : ERROR_CODE_CONNECTION_TIMEOUT);
		} catch (IOException | RuntimeException e) {
			report(mine, ERROR_CODE_IO_ERROR);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void report(final int mine, final int code) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (mine == generation && onError != null) {
					onError.onError(PLMediaPlayer.this, code);
				}
			}
		});
	}

	public void start() {
		if (!prepared) {
			startWanted = true;
			return;
		}
		if (playing) {
			return;
		}
		if (duration >= 0 && position >= duration) {
			position = 0;
		}
		playing = true;
		startedAt = SystemClock.uptimeMillis();
		if (duration >= 0) {
			main.postDelayed(complete, duration - position);
		}
	}

	public void pause() {
		startWanted = false;
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			main.removeCallbacks(complete);
		}
	}

	public void stop() {
		pause();
		generation++;
		prepared = false;
	}

	public void release() {
		stop();
		onPrepared = null;
		onCompletion = null;
		onError = null;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** In ms; -1 for a live stream or before prepared. */
	public long getDuration() {
		return prepared ? duration : -1;
	}

	public long getCurrentPosition() {
		// This counts elapsed uptime since start, not the time of media actually played, so a
		// stalled stream still advances here.
		return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
	}
}

/*
 * Static helpers for tests. When the class loads, the server field starts a ShopServer on port 0
 * and rewrites every public static String in HttpURL to point at it. Each test calls reset first,
 * which also routes AsyncTask work through a counting executor. settle and idleUntil then drive
 * Robolectric's paused main looper until that count and the looper are idle. The other methods log
 * a user in, read back what the server received, find views, simulate scroll and pull gestures
 * while holding the server's lock, and write PNG captures.
 */
package com.mx.talbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.store4247.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import shopserver.ShopServer;

/**
 * Test support: one shop server stand-in on a free loopback port for the test JVM (HttpURL is
 * pointed at it), a fresh state for every test, bounded waits on the main looper, the texts on
 * screen and PNG captures.
 */
public final class AppHarness {

	/**
	 * Made once per test JVM, when the class is first used; all tests share this server, so reset
	 * must clear it.
	 */
	public static final ShopServer server = start();

	/** The tasks started and not yet done (their result is posted to the main looper when done). */
	private static final AtomicInteger tasks = new AtomicInteger();

	private AppHarness() {
	}

	private static ShopServer start() {
		try {
			// Port 0 asks the system for a free port.
			ShopServer shopServer = new ShopServer(0);
			// Captured before the loop, because the loop rewrites HOST itself along with the other
			// fields.
			String old = HttpURL.HOST;
			for (Field field : HttpURL.class.getFields()) {
				// Only public static String fields are touched. They must not be final, or set
				// throws and the server field fails to initialise.
				if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
					field.set(null, ((String) field.get(null)).replace(old, shopServer.url()));
				}
			}
			return shopServer;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The seed state on the server, no shared data in the app (nobody logged in), tasks counted. */
	public static ShopServer reset() throws IllegalAccessException {
		server.reset();
		// The executor is installed again on every reset. Each task is counted before it is
		// queued, so settle cannot see zero between a task's start and its background work.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			// The serial executor runs background steps one at a time, in order.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
		// Clears every public static non-primitive field of Database: Strings become empty and
		// everything else null, so no login or cached data carries over between tests. Primitive
		// fields keep their values.
		for (Field field : Database.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
				field.set(null, field.getType() == String.class ? "" : null);
			}
		}
		return server;
	}

	/** The seeded user with this phone is logged in: a token on the server and in USER_MAP. */
	public static void loggedIn(String phone) {
		// A new map is needed because reset leaves USER_MAP null.
		Database.USER_MAP = new HashMap<String, String>();
		Database.USER_MAP.put("token", "token-" + phone);
		// Writes the same token into the server's users row for that phone, so the app's token
		// matches the one on the server.
		server.row("users", "phone", phone).put("token", "token-" + phone);
	}

	/**
	 * Runs the main looper, its clock going with the real one (so frames, delayed messages and
	 * animations come due), until the condition holds; fails after timeoutMillis.
	 */
	public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// Uses nanoTime, which wall-clock changes do not affect.
		long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
		while (true) {
			// Moves the paused looper's clock on by 10 ms per round and runs what came due; with
			// the 10 ms sleep below, the fake clock keeps roughly the real pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline each round, so a condition that becomes
			// true in the last round still passes.
			if (System.nanoTime() > deadline) {
				throw new AssertionError("condition not met within " + timeoutMillis + " ms");
			}
			Thread.sleep(10);
		}
	}

	/** The texts of the shown TextViews under the view, each in brackets. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not visible skips its whole subtree, so texts of hidden children never
		// appear.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their texts count; empty texts add nothing,
		// so a title "Shop" above an empty subtitle gives "[Shop]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Runs the main looper until no task works in the background any more and the main looper has
	 * shown all their results.
	 */
	public static void settle() throws InterruptedException {
		do {
			// Waits up to 10 s for background work to end, then runs everything already posted to
			// the main looper.
			idleUntil(() -> tasks.get() == 0, 10000);
			// The loop repeats because results handled on the main thread can start further tasks.
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.get() != 0);
	}

	/** The param of the last request with this code that the server received. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> lastParam(String request) {
		// Searches from the newest request backwards; returns null when none matches or the match
		// has no param.
		for (int i = server.received.size() - 1; i >= 0; i--) {
			if (request.equals(server.received.get(i).get("request"))) {
				return (Map<String, Object>) server.received.get(i).get("param");
			}
		}
		return null;
	}

	/** The tab of the tab bar whose label is the text. */
	public static View tab(Activity activity, int label) {
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.home_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Every child of home_tabs is cast to TextView, so a child of any other kind throws
			// ClassCastException.
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals(activity.getString(label))) {
				return tabs.getChildAt(i);
			}
		}
		// Null when no tab has that label.
		return null;
	}

	/**
	 * Shows the list's last row and tells its scroll listener that scrolling stopped there. The
	 * server answers the page it asks for only after the screen has laid out its "loading" footer,
	 * as it would over a real network (the page is merged into the shown list off the main thread).
	 */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		// 100 ms of looper time lets the list lay out and show the selected last row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Holding the server's lock through the idle below makes a request sent from the listener
		// wait until the footer has been laid out; the answer comes once the lock is released.
		synchronized (server) {
			// The listener is called directly, because setSelection does not report an idle scroll
			// state to it.
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * A finger pulls the view down from its top and lets go. As with scrollToEnd, the server
	 * answers only after the screen has laid out its "refreshing" header.
	 */
	public static void pullDown(View view) {
		long time = SystemClock.uptimeMillis();
		synchronized (server) {
			// The finger goes down at y 10, then moves to 60, 160, 260 and 360 at 6, 16, 26 and 36
			// ms, and lifts at 40 ms: a 350 px pull.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
			for (int y = 60; y <= 360; y += 100) {
				view.dispatchTouchEvent(MotionEvent.obtain(time, time + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
			}
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 100, 360, 0));
			// Idled inside the lock, so the refreshing header is laid out before a request sent on
			// release can be answered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Draws the view into target/name (or the shop.outputDir folder). */
	public static File capturePng(View view, String name) throws Exception {
		// A view never laid out has zero size, which createBitmap rejects, so it is first laid out
		// at 320 by 480 px.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The folder must already exist; the system property shop.outputDir replaces target.
		File file = new File(System.getProperty("shop.outputDir", "target"), name);
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

/*
 * Starts HomeActivity and keeps the main looper running for about four seconds of wall time so the
 * screen's loads can finish. It then saves a PNG of the decor view and prints the on-screen texts
 * with the image's path and size.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mx.talbetia.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the shop server stand-in and HomeActivity under Robolectric; prints the texts on
 * screen and writes target/launch.png. Run by LaunchMain (mvn -q test-compile exec:exec@launch);
 * surefire skips it (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		System.out.println("[launch] shop server " + AppHarness.server.url());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// The deadline is wall-clock time, so idleUntil keeps running looper work until four real
		// seconds have passed, giving replies time to land before the capture.
		long deadline = System.currentTimeMillis() + 4000;
		AppHarness.idleUntil(() -> System.currentTimeMillis() > deadline, 10000);
		File png = AppHarness.capturePng(root, "launch.png");
		System.out.println("[launch] texts=" + AppHarness.texts(root));
		System.out.println("[launch] screenshot=" + png.getPath() + " (" + png.length() + " bytes)");
		// An image larger than 1000 bytes is taken as a real render and not an empty one.
		assertTrue(png.length() > 1000);
	}
}

/*
 * Runs LaunchApp through JUnitCore and prints each failure's trace to standard error. It exits
 * with 0 on success or 1 otherwise, so the calling build step sees the result.
 */
package com.mx.talbetia.lord.ui.activity;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() that runs LaunchApp under Robolectric (exec:exec@launch). */
public final class LaunchMain {

	private LaunchMain() {
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(LaunchApp.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}

/*
 * Checks that AboutOurActivity shows the store's info text from the fake server. The shop record's
 * info is changed before the activity starts, the test waits for that text, and then it compares
 * every text on the screen in view order.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;

import com.mx.talbetia.AppHarness;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutOurActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void showsTheStoresInformation() throws Exception {
		Map<String, Object> shop = (Map<String, Object>) AppHarness.server.data.get("shop");
		shop.put("info", "Open every day.");
		AboutOurActivity activity = Robolectric.buildActivity(AboutOurActivity.class).setup().get();
		// The screen fills from an asynchronous reply, so the test waits for the new text before
		// comparing the whole layout.
		AppHarness.idleUntil(() -> AppHarness.texts(activity.getWindow().getDecorView()).contains("Open every day."), 10000);
		assertEquals("[Back][About us][Talbetia Lifestyle Store][Open every day.][88 Riverside Road, Shanghai]",
				AppHarness.texts(activity.getWindow().getDecorView()));
	}
}

/*
 * Shows that AfterServiceActivity takes the store's after-sales fields from data that a
 * HomeActivity start loads, not from a request of its own. Opened first, it shows only its title
 * bar. Opened again after HomeActivity has settled, it lists the returns address, contact, phone
 * number and two policy texts.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;

import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AfterServiceActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Builds a new activity on each call and returns all its texts in view order, so each call
	 * reflects the data present at that moment.
	 */
	private static String screen() {
		AfterServiceActivity activity = Robolectric.buildActivity(AfterServiceActivity.class).setup().get();
		return AppHarness.texts(activity.getWindow().getDecorView());
	}

	@Test
	public void theStoresAfterSalesFieldsAreShown() throws Exception {
		// before SHOP has loaded the store's information the screen opens with no fields
		assertEquals("[Back][After-sales service]", screen());

		// the home tab loads the store's information (SHOP)
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Settling lets the store request and its reply finish before the second screen is built.
		AppHarness.settle();
		assertEquals("[Back][After-sales service][88 Riverside Road, Shanghai (returns desk)][Mr. Chen]"
				+ "[400-800-1235][Free repair within one year; exchange within 7 days.]"
				+ "[Repairs after the first year are charged at cost.]", screen());
	}
}

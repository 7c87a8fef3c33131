/*
 * Checks that starting HomeActivity copies store settings from the fake server into the app's
 * preferences and into the static HomeActivity.TITLE_COLOR.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.common.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void startLoadsTheStoreSettingsIntoThePrefs() throws Exception {
		// a title colour other than the built-in one
		((Map<String, Object>) AppHarness.server.data.get("store")).put("title_color", "#1E88E5");
		Robolectric.buildActivity(HomeActivity.class).setup();
		// The settings arrive asynchronously, so pending work is settled before the prefs are
		// read.
		AppHarness.settle();
		SharedPreferences prefs = PreferenceHelper.getMyPreference().getSetting();
		assertEquals("1000", prefs.getString("JF", ""));
		assertEquals("1,4", prefs.getString("appmodule", ""));
		// IconAliasData is stored as JSON text; only one key and value pair is checked.
		assertTrue(prefs.getString("IconAliasData", "").contains("\"fl\":\"Categories\""));
		// The server's "#1E88E5" is set beforehand so it differs from the built-in colour, and it
		// parses with full alpha to 0xFF1E88E5.
		assertEquals(0xFF1E88E5, HomeActivity.TITLE_COLOR);
	}
}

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

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void startLoadsTheStoreSettingsIntoThePrefs() throws Exception {
		Robolectric.buildActivity(HomeActivity.class).setup();
		SharedPreferences prefs = PreferenceHelper.getMyPreference().getSetting();
		AppHarness.idleUntil(() -> !prefs.getString("JF", "").isEmpty(), 10000);
		assertEquals("1000", prefs.getString("JF", ""));
		assertEquals("1,4", prefs.getString("appmodule", ""));
		assertTrue(prefs.getString("IconAliasData", "").contains("\"fl\":\"Categories\""));
		assertEquals(0xFFE53935, HomeActivity.TITLE_COLOR);
	}
}

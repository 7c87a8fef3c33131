/*
 * Gives the whole app one private preferences file named "setting".
 */
package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mx.talbetia.lord.common.exception.MyApplication;

/**
 * The app's settings file.
 */
public class PreferenceHelper {

	private static final PreferenceHelper preferenceHelper = new PreferenceHelper();

	public static PreferenceHelper getMyPreference() {
		return preferenceHelper;
	}

	public SharedPreferences getSetting() {
		// Looked up on each call through the application, so it works only after
		// MyApplication.onCreate has run.
		return MyApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor() {
		return getSetting().edit();
	}
}

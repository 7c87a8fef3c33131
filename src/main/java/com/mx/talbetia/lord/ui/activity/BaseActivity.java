/*
 * Every screen that extends this points the shared Database.currentActivity at itself when it is
 * created and again when it is resumed, so after a return the field names the screen now in front.
 */
package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mx.talbetia.lord.constant.Database;

/**
 * Base of the app's screens: keeps Database.currentActivity on the screen in front.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Database.currentActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Database.currentActivity = this;
	}
}

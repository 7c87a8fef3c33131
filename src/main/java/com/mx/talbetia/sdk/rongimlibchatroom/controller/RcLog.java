/*
 * Sends the live chat's messages to android.util.Log at debug level.
 */
package com.mx.talbetia.sdk.rongimlibchatroom.controller;

import android.util.Log;

/**
 * Debug log of the live chat.
 */
public class RcLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}

/*
 * Contains stateless checks that the player calls before opening or reopening a stream. One checks
 * the API level and the other checks for a connected active network.
 */
package com.mx.talbetia.sdk.mediastreaming.playback.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Checks the player needs before it (re)opens a stream.
 */
public class Utils {

	/** The player draws into a TextureView, which needs API level 14. */
	public static boolean isLiveStreamingAvailable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

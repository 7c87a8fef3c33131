/*
 * Groups static helpers for network state, text checks, file creation and the installer intent.
 * The network check reaches the system service through MyApplication.getInstance, so it needs the
 * application already created.
 */
package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.mx.talbetia.lord.common.exception.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * Checks and intents shared by the screens.
 */
public class ActivityUtils {

	/** True when the device is on Wi-Fi. */
	public static boolean isOpenWifi() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Returns false with no active network, or when the active network is mobile data.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when the text holds a space or other whitespace. */
	public static boolean hasKongge(String text) {
		// The pattern has to match the whole text, so ".*" on both sides lets the whitespace sit
		// anywhere; null text throws.
		return text.matches(".*\\s.*");
	}

	public static void createFile(File file) throws IOException {
		if (file.getParentFile() != null) {
			// Creates any missing parent folders first, since createNewFile fails when its folder
			// is missing.
			file.getParentFile().mkdirs();
		}
		// Returns false when the file already exists; the result is ignored, so an existing file
		// is left as it is.
		file.createNewFile();
	}

	/** The intent that installs the downloaded APK. */
	public static Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because UpdateService starts this intent from a service, which has no task of its
		// own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}
}

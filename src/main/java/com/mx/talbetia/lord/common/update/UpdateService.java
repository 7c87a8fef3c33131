/*
 * Runs the APK download from a started service and finishes from the download's handler. A message
 * of what 1 carries the file path in "APKpath" and opens the installer; any message ends the
 * service, so it stops whether or not the download succeeded.
 */
package com.mx.talbetia.lord.common.update;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mx.talbetia.lord.common.util.ActivityUtils;

import java.io.File;

/**
 * Downloads the latest version's APK (UPVersion.url) with its progress in a notification, then
 * opens the installer on it; it stops once the download is done or has failed.
 */
public class UpdateService extends Service {

	@SuppressLint("HandlerLeak")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The handler is created on the main thread in onStartCommand, so its callbacks run there.
		UpdateUtil.downApk(this, UPVersion.url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					startActivity(ActivityUtils.getInstallIntent(new File(msg.getData().getString("APKpath"))));
				}
				// Reached for every message, success or failure.
				stopSelf();
			}
		});
		// The system does not restart the service after killing it, so an interrupted download is
		// not retried.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

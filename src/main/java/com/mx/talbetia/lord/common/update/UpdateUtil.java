/*
 * Checks for and downloads a newer APK over HTTP, reporting progress in one of two ways: downApk
 * posts it to a status-bar notification on a background thread, while downFile sends Handler
 * messages and is run off the main thread by downLoadNewVesionApk. Handler codes used here are 0
 * for progress with the percent in obj, 1 when the byte count reaches the content length, 2 for
 * failure and 3 for success with the File in obj. newVersionTip shows the update prompt, and its
 * confirm button restarts UpdateService through downLoadNewVesionSev. The static fields are shared
 * between calls and between threads.
 */
package com.mx.talbetia.lord.common.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.store4247.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 类名称：UpdateUtil 
 * 类描述：软件在线升级
 */
public class UpdateUtil {

    // 通知栏
	private static NotificationManager notificationManager = null;
	/**
	 * Shared with the download thread started by downApk, which keeps updating it. Each downApk
	 * call rebuilds it.
	 */
	private static Notification notification = null;
	// 更新服务Intent
	private static Intent newIntent = null;
	// apk保存完整路径
	private static File tempFile;
	// 下载包大小
	static long fileSize = -1;
	// 下载的大小
	static int downFileSize = 0;
	/**
	 * fileSize, downFileSize and progress are written by downFile and read by downLoadNewVesionApk
	 * to decide success. downFileSize is reset to zero only when an older file at the target path
	 * is deleted first.
	 */
	static int progress = 0;

	/**
	 * 查询是否有新版本，返回最新的版本号
	 * 
	 * @return
	 */
	public static String checkNewVersion() {
		// Returns whatever HttpRequest reports. No version comparison happens in this class.
		return HttpRequest.getVersionInfo();
	}

	/**
	 * @Description : 下载新版本并在通知栏显示进度
	 */
	@SuppressLint("WorldReadableFiles")
	public static void downApk(final Context context, final String url,final Handler mHandler) {
		// 新建状态栏通知
		notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		String tickerText = context.getResources().getString(
				R.id.download_textView);
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = tickerText;
		// While downloading, the ongoing flag keeps the user from dismissing the notification. It
		// is swapped for FLAG_AUTO_CANCEL once the file is saved.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// 通知栏显示所用到的布局文件
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.download_notify);
		notification.contentView.setImageViewResource(R.string.download_progress,
				android.R.drawable.stat_sys_download);
		notification.contentView.setProgressBar(R.string.update_shopnum, 100, 0, false);
		notification.contentView.setTextViewText(R.string.application_is_downloading,
				tickerText);
		// An empty intent is used while the download runs. It is replaced at the end by the
		// install intent for the saved file.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		// The request runs on its own thread. Results reach the caller only through mHandler and
		// the notification.
		new Thread(new Runnable() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					notification.when = System.currentTimeMillis();
					// Clears any earlier notification with id 0 before progress updates reuse that
					// id.
					notificationManager.cancel(0);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					File file = null;
					if (is != null) {
						// 用于保存至sd卡
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// Uses the app's external files directory when storage is mounted.
							// Otherwise it writes to internal app storage under the same APK name.
							File sdCardDir = context.getExternalFilesDir(null);
							file = new File(sdCardDir, UPVersion.apkName);
							if (!file.exists()) {
								ActivityUtils.createFile(file);
							}
							fileOutputStream = new FileOutputStream(file);
						} else {
							// 用于保存至手机中（即应用程序所在的文件夹）
							file = context.getFileStreamPath(UPVersion.apkName);
							fileOutputStream = context.openFileOutput(
									UPVersion.apkName,
									Context.MODE_WORLD_READABLE);
						}
						byte[] buf = new byte[1024];
						int ch = -1;
						double count = 0;
						int lastcount = -1;
						while ((ch = is.read(buf)) != -1) {
							count += ch;
							// The percent is truncated to an int. For example, with a length of
							// 2048, the first 1024-byte read gives count 1024 and current 50. If
							// the length is unknown (-1), the values come out negative.
							int current = (int) (count * 100.0 / length);
							fileOutputStream.write(buf, 0, ch);
							// Exact equality with the content length triggers message 1, which
							// carries the saved path under "APKpath". With an unknown length this
							// branch is never taken.
							if (count == length) {
								Bundle bundle = new Bundle();
								bundle.putString("APKpath", file.getPath());
								Message msg = new Message();
								msg.what = 1;
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							} else if (lastcount != current) {
								notification.contentView.setProgressBar(
										R.string.update_shopnum, 100, current, false);
								String text = context.getResources()
										.getString(R.id.download_icon)
										+ current + "%";
								notification.contentView.setTextViewText(
										R.string.application_is_downloading, text);
								notificationManager.notify(0, notification);
								lastcount = current;
							}
						}
					}
					// 保存文件
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
						is.close();
					}
					// The final state is an auto-cancelling notification at 100% with a sound.
					// Tapping it fires the install intent.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView.setTextViewText(
							R.string.application_is_downloading, context.getResources()
									.getString(R.id.my_progress_text));
					notification.contentView.setProgressBar(
							R.string.update_shopnum, 100, 100, false);
					notification.defaults = Notification.DEFAULT_SOUND;
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, ActivityUtils.getInstallIntent(file),
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.contentIntent = contentIntent;
					notificationManager.notify(0, notification);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					notificationManager.cancel(0);
					mHandler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					notificationManager.cancel(0);
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();

	}
	/**
	 * 下载最新版本
	 * 
	 * @param url
	 *            
	 * @return 新版本文件路径或者null
	 */
	@SuppressLint("WorldReadableFiles")
	public static File downFile(String url, final Context context,final Handler handler) {
		// This local shadows the static tempFile. downLoadNewVesionApk stores the returned value
		// into the static field.
		File tempFile = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			fileSize = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				// 用于保存至sd卡
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File sdCardDir = context.getExternalFilesDir(null);
					tempFile = new File(sdCardDir, UPVersion.apkName);
					if (tempFile.exists()) {
						tempFile.delete();
						downFileSize = 0;
					}
					ActivityUtils.createFile(tempFile);
					fileOutputStream = new FileOutputStream(tempFile);
				} else {
					// 用于保存至手机中（即应用程序所在的文件夹）
					tempFile = context.getFileStreamPath(UPVersion.apkName);
					if (tempFile.exists()) {
						tempFile.delete();
						downFileSize = 0;
					}
					fileOutputStream = context.openFileOutput(
							UPVersion.apkName, Context.MODE_WORLD_READABLE);
				}
				byte[] buf = new byte[1024];
				int ch = -1;
				int lastcount = -1;
				while ((ch = is.read(buf)) != -1) {
					downFileSize += ch;
					// For example, with fileSize 4096, after three full reads downFileSize is 3072
					// and progress is 75.
					progress = (int) (downFileSize * 100.0 / fileSize);
					
					fileOutputStream.write(buf, 0, ch);
					// Sends code 1 when every byte has arrived. Otherwise it sends code 0 with the
					// new percent as an Integer in obj, at most once per percent value.
					if (downFileSize == fileSize) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else if (lastcount != progress) {
						Message msg = new Message();
						msg.obj = progress;
						msg.what = 0;
						handler.sendMessage(msg);
						lastcount = progress;
					}
				}
			} else {
				// Without a content stream no file is produced, and null is returned.
				tempFile = null;
			}
			// 保存文件
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
				is.close();
			}
		} catch (Exception e) {
			// Any exception is only logged. The path already assigned is still returned, so
			// callers must check the size as well.
			e.printStackTrace();
		}
		// The file may be incomplete. downLoadNewVesionApk confirms completeness by comparing
		// downFileSize with fileSize.
		return tempFile;
	}

	/**
	 * 异步下载最新版本
	 * 
	 * @param context
	 * @param downUrl
	 *            下载地址
	 * @param mHandler
	 */
	public static void downLoadNewVesionApk(final Context context, final String downUrl,
			final Handler mHandler) {
		new Thread() {
			@Override
			public void run() {
				// 异步下载,下载成功：tempFile,使用handler发送给activity
				// 下载失败:mHandler.sendEmptyMessage(2);
				tempFile = downFile(downUrl, context,mHandler);
				// Success needs an existing file and a byte count equal to the reported length.
				// That sends code 3 with the File; anything else sends code 2.
				if (tempFile != null && tempFile.exists()
						&& downFileSize == fileSize) {
					Message success = new Message();
					success.obj = tempFile;
					success.what = 3;
					mHandler.sendMessage(success);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			};
		}.start();
	}

	/**
	 * 下载方式启动
	 */
	public static void downLoadNewVesionSev() {
		Context context = MyApplication.getInstance().getApplicationContext();
		newIntent = new Intent(context, UpdateService.class);
		// Stopping first means a running UpdateService is torn down, and the start always begins a
		// new run.
		context.stopService(newIntent);
		context.startService(newIntent);
	}

	/**
	 * 软件在线更新提醒对话框
	 * 
	 * @param context
	 */
	public static void newVersionTip(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.id.dialog_message));
		builder.setMessage(UPVersion.info);
		// The confirm button closes the dialog and restarts the update service. The other button
		// only dismisses it.
		builder.setPositiveButton(
				context.getResources().getString(R.id.my_progress_lay),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UpdateUtil.downLoadNewVesionSev();
					}
				});
		builder.setNegativeButton(
				context.getResources().getString(R.id.my_progress),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog newDialog = builder.create();
		newDialog.show();
	}

}

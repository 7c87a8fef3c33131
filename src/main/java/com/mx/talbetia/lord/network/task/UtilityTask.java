/*
 * Base class for the app's network tasks, built on AsyncTask. onPreExecute shows a loader on the
 * UI thread, doInBackground runs the subclass's getData and wraps the outcome in a MsgResult, and
 * onPostExecute removes the loader and calls onStateFinish or onStateError. The loader is an
 * inflated layout added to a host ViewGroup when one is given. Otherwise it is a
 * CustomProgressDialog, shown only for a non-empty message. Subclasses keep their results in their
 * own fields.
 */
package com.mx.talbetia.lord.network.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.MsgResult;
import com.mx.talbetia.lord.ui.dialog.CustomProgressDialog;
import com.mx.store4247.R;

/**
 * UtilityTask是一个用于处理后台操作的异步任务抽象类. 
 */
public abstract class UtilityTask extends AsyncTask<TaskCallback, Void, MsgResult> {

	private static ProgressDialog progressDialog = null;
	/**
	 * Used to inflate the loader, create the dialog and read resources, so it must outlive the
	 * task.
	 */
	protected Context context = null;
	private String preDialogMessage = null;

	private ViewGroup view = null;
	private View view2 = null;

	public static final byte NET_ERROR_MESSAGE = -1;
	protected static final String PROGRESS_DIALOG = null;
	CustomProgressDialog customProgressDialog = null;

	// true(空闲状态) false(线程中状态)
	public boolean startTask = true;

	public UtilityTask(String preDialogMessage, Context context) {
		this.preDialogMessage = preDialogMessage;
		this.context = context;
	}

	/**
	 * This constructor uses the inline loader. It marks the task busy by clearing startTask, and
	 * onPostExecute sets startTask back to true once the loader is handled.
	 */
	public UtilityTask(String preDialogMessage, Context context, ViewGroup view) {
		this.preDialogMessage = preDialogMessage;
		this.context = context;
		this.view = view;
		if (startTask == false) {
			cancel(true);
		}
		startTask = false;
	}

	/**
	 * 判断是否有网络连接
	 */
	public boolean checkNetAvabile(Context _context) {
		// Tries the given context's ConnectivityManager first, then the application context's. If
		// neither is available, it reports no network.
		ConnectivityManager connectMgr = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr == null) {
			connectMgr = (ConnectivityManager) _context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
		}
		if (connectMgr == null) {
			return (Boolean) false;
		}

		NetworkInfo[] networkInfos = connectMgr.getAllNetworkInfo();
		if (networkInfos == null) {
			return (Boolean) false;
		}

		// Returns true as soon as any network is CONNECTED. For example, Wi-Fi DISCONNECTED with
		// mobile CONNECTED gives true, and an empty array gives false.
		for (NetworkInfo networkInfo : networkInfos) {
			if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return (Boolean) true;
			}
		}

		return (Boolean) false;
	}

	/**
	 * 后台方法
	 */
	public abstract void getData() throws Exception;

	@Override
	protected void onPreExecute() {

		// Inline mode: the loader layout is inflated, centred with CENTER_IN_PARENT and added to
		// the host. Its text is set only when preDialogMessage is non-null.
		if (view != null) {
			LayoutInflater mInflater2 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view2 = mInflater2.inflate(R.layout.customprogressdialog2, null);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout smillLayout = (LinearLayout) view2
					.findViewById(R.string.pull_to_refresh_footer_pull_label2);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			smillLayout.setLayoutParams(lp2);

			if (preDialogMessage != null) {
				TextView smill = (TextView) view2.findViewById(R.string.title_activity_goods_detail);
				smill.setText(preDialogMessage);
			}
			view.addView(smillLayout);
		} else {
			// Dialog mode: a null or empty message means no dialog. onPostExecute skips dismissal
			// under the same test, so it never touches a missing dialog.
			if (preDialogMessage != null && preDialogMessage.length() != 0) {

				customProgressDialog = CustomProgressDialog.createDialog(context);
				customProgressDialog.setMessage(preDialogMessage).show();

			}
		}
		// 后台方法执行之前你要做的事
		onPreStart();

	}

	/**
	 * 后台方法运行之前做的事(包括非后台方法)
	 */
	public abstract void onPreStart();

	@Override
	protected void onPostExecute(MsgResult msgResult) {
		try {
			// successed only means getData did not throw. The status the subclass stored may still
			// be an error value.
			if (msgResult.successed) {
				// 当前请求状态
				if (view != null) {
					view2.setVisibility(View.GONE);
					view.removeView(view2);
					startTask = true;
				} else {
					// startTask returns to true only in the branches that had a loader to remove;
					// a dialog-mode task with an empty message leaves it unchanged.
					if (preDialogMessage != null && preDialogMessage.length() != 0) {
						customProgressDialog.dismiss();
						startTask = true;
					}
				}
				// 后台方法运行之后做的事
				onStateFinish(msgResult.taskCallback);
			} else {
				if (view != null) {
					view2.setVisibility(View.GONE);
					view.removeView(view2);
					startTask = true;
				} else {
					if (preDialogMessage != null && preDialogMessage.length() != 0) {
						customProgressDialog.dismiss();
						startTask = true;
					}
				}
				onStateError(msgResult.taskCallback);
			}
		} catch (Exception e) {
			// An exception while clearing the loader is printed and swallowed here, so the
			// subclass callback after it does not run.
			e.printStackTrace();
		}

	}

	@Override
	protected MsgResult doInBackground(TaskCallback... params) {
		// Runs on the background thread. params[0] is taken as the callback, so execute must be
		// given at least one TaskCallback.
		MsgResult msgResult = new MsgResult();
		try {
			this.getData();
			msgResult.successed = true;
			msgResult.taskCallback = params[0];
		} catch (Exception e) {
			msgResult.successed = false;
			e.printStackTrace();
			// The exception is kept on the MsgResult alongside the callback, so onPostExecute
			// still knows which callback to notify.
			msgResult.exception = e;

			msgResult.taskCallback = params[0];
		}
		return msgResult;
	}

	/**
	 * 后台方法运行之后做的事
	 */
	public abstract void onStateFinish(TaskCallback taskCallback);

	/**
	 * 后台方法发生异常的时候调用
	 */
	public abstract void onStateError(TaskCallback taskCallback);

}

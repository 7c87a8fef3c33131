/*
 * A plain PublicGetTask fixed to HttpURL.HTTP_LOGIN3. The request, including the uploaded address,
 * is the caller's json, and only the base class's parsing runs.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;

/**
 * Tells the server the address of the avatar uploaded to OSS (UPHEAD); the reply's code tells the
 * outcome.
 */
public class UploadOSSDataTask extends PublicGetTask {

	public UploadOSSDataTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}
}

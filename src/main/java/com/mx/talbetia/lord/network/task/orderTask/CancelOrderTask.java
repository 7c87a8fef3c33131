/*
 * Adds no parsing of its own. The base class's getData alone fills code and PUBLIC_MAP for the
 * caller to read.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;

/**
 * Changes an order: mode "1" cancels it (UOD), "2" confirms its receipt (SRECEIPT), "3" deletes
 * it (DELORD); the reply's code tells the outcome.
 */
public class CancelOrderTask extends PublicGetTask {

	/**
	 * The request sent is whatever json holds, and the endpoint is fixed to HttpURL.HTTP_LOGIN3.
	 */
	public CancelOrderTask(String preDialogMessage, Context context, ViewGroup view, String json, String mode) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}
}

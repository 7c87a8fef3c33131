/*
 * A plain PublicGetTask whose endpoint the caller supplies. It adds no parsing and no state beyond
 * what the base class does.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.network.task.PublicGetTask;

/**
 * Reports a payment's result to the server (ALIPAY, RECALIPAY); the reply is not read.
 */
public class PayWayTask extends PublicGetTask {

	public PayWayTask(String preDialogMessage, Context context, ViewGroup view, String json, String URL) {
		super(preDialogMessage, context, view, json, URL);
	}
}

/*
 * A PBCheckOrderTask fixed to HttpURL.HTTP_LOGIN3, so the preview lands in the inherited
 * CHECK_ORDER_MAP.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.net.http.HttpURL;

/**
 * The checkout's preview (UOC): address, goods, freight, totals, points and pay methods.
 */
public class CheckOrderTask extends PBCheckOrderTask {

	/**
	 * Only the endpoint differs from using PBCheckOrderTask directly.
	 */
	public CheckOrderTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}
}

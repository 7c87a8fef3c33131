/*
 * Fetches an order's detail or shipping record through PublicGetTask and keeps the reply map in
 * ORDER_DETAIL_MAP.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;

/**
 * One order's detail (mode "1", UOI) or its shipping record (mode "2", LOGIS), in
 * ORDER_DETAIL_MAP.
 */
public class GetOrderMessageTask extends PublicGetTask {

	/**
	 * Set even when code is not 1000, and null if PUBLIC_MAP was null, so callers check code
	 * before reading it.
	 */
	public LinkedHashTreeMap<String, Object> ORDER_DETAIL_MAP;

	public GetOrderMessageTask(String preDialogMessage, Context context, ViewGroup view, String json, String mode) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		ORDER_DETAIL_MAP = PUBLIC_MAP;
	}
}

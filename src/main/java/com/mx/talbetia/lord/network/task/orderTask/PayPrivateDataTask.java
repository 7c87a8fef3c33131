/*
 * Runs PublicGetTask at the caller's endpoint and exposes the reply map as PAY_PRIVATE_DATA, cast
 * to string values.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.network.task.PublicGetTask;

/**
 * The store's payment merchant data (PRIVATE): partner, seller and keys.
 */
public class PayPrivateDataTask extends PublicGetTask {

	/**
	 * The raw cast skips any type check, so a non-string value fails only when read as String. It
	 * is set whatever the code is.
	 */
	public LinkedHashTreeMap<String, String> PAY_PRIVATE_DATA;

	public PayPrivateDataTask(String preDialogMessage, Context context, ViewGroup view, String json, String URL) {
		super(preDialogMessage, context, view, json, URL);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		PAY_PRIVATE_DATA = (LinkedHashTreeMap) PUBLIC_MAP;
	}
}

/*
 * Fetches one event through PublicGetTask and, once getData has run, exposes the parsed reply map
 * as event_detailed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.net.http.HttpURL;

/**
 * One event (GETACT): title, addtime, picture, info and its goods under "good".
 */
public class GetEventDetailedTask extends PublicGetTask {

	/**
	 * Stays null until getData runs. After that it holds whatever PUBLIC_MAP holds, null included,
	 * and code is not checked.
	 */
	public LinkedHashTreeMap<String, Object> event_detailed = null;

	public GetEventDetailedTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		event_detailed = PUBLIC_MAP;
	}
}

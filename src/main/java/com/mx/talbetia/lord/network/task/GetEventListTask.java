/*
 * Ties PublicGetListTask to Database.EVENT_LIST. shared() lends the base class the current static
 * list, and share() stores the list it returns.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * Pages of the events (ACTIVITY), merged into Database.EVENT_LIST.
 */
public class GetEventListTask extends PublicGetListTask {

	public GetEventListTask(String name, Context context, ViewGroup group, String json, boolean isrefresh) {
		// The caller's isrefresh is passed through unchanged, and every request goes to
		// HttpURL.HTTP_LOGIN3.
		super(name, context, group, json, isrefresh, HttpURL.HTTP_LOGIN3);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return (ArrayList) Database.EVENT_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.EVENT_LIST = list;
	}
}

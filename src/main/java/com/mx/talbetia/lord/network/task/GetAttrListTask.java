/*
 * Ties PublicGetListTask to the static Database.ATTR_LIST. shared() lends the base class the
 * stored list, and share() replaces the field with the list the base class hands back.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * Pages of the goods of one attribute (GATTR), merged into Database.ATTR_LIST.
 */
public class GetAttrListTask extends PublicGetListTask {

	public GetAttrListTask(String name, Context context, ViewGroup group, String json) {
		// isrefresh is always false here, unlike the list tasks that take it from the caller.
		super(name, context, group, json, false, HttpURL.HTTP_LOGIN3);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return (ArrayList) Database.ATTR_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.ATTR_LIST = list;
	}
}

/*
 * Fetches the tiers through PublicGetListTask at HttpURL.HTTP_LOGIN17 into the instance field
 * RSend_MAP, with no static copy.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetListTask;

import java.util.ArrayList;

/**
 * The recharge tiers (FREE): amount "recharge" and bonus "free", in RSend_MAP.
 */
public class RechargeSendMoneyTask extends PublicGetListTask {

	/**
	 * Per instance, so each task starts with null, and share() is its only writer.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> RSend_MAP;

	public RechargeSendMoneyTask(String name, Context context, ViewGroup group, String json) {
		// isrefresh is fixed to false.
		super(name, context, group, json, false, HttpURL.HTTP_LOGIN17);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return RSend_MAP;
	}

	@Override
	protected void share(ArrayList list) {
		RSend_MAP = list;
	}
}

/*
 * Ties PublicGetListTask to Database.GOODS_INTEGRAL_GIVE_LIST. This field is separate from
 * GOODS_INTEGRAL_LIST, so the exchange list and the points list do not overwrite each other.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * Pages of the points goods to exchange (NEWJIFEN type 2), merged into Database.GOODS_INTEGRAL_GIVE_LIST.
 */
public class GetIntegralGiveListTask extends PublicGetListTask {

	public GetIntegralGiveListTask(String name, Context context, ViewGroup group, String json, boolean isrefresh) {
		// isrefresh comes from the caller, and the endpoint is fixed to HttpURL.HTTP_LOGIN3.
		super(name, context, group, json, isrefresh, HttpURL.HTTP_LOGIN3);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return (ArrayList) Database.GOODS_INTEGRAL_GIVE_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.GOODS_INTEGRAL_GIVE_LIST = list;
	}
}

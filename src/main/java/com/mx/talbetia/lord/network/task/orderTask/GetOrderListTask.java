/*
 * Ties PublicGetListTask to Database.ORDER_LIST with an endpoint the caller chooses. Either order
 * endpoint therefore fills the same static list.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.PublicGetListTask;

import java.util.ArrayList;

/**
 * Pages of the user's orders (UOL, ORDERSLIST), merged into Database.ORDER_LIST.
 */
public class GetOrderListTask extends PublicGetListTask {

	public GetOrderListTask(String name, Context context, ViewGroup group, String json, String URL) {
		// isrefresh is fixed to false whichever URL is given.
		super(name, context, group, json, false, URL);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return Database.ORDER_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.ORDER_LIST = list;
	}
}

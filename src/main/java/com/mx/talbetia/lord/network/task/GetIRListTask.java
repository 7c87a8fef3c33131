/*
 * Ties PublicGetListTask to Database.IR_GOODS_LIST and sends to HttpURL.HTTP_LOGIN17, instead of
 * the HTTP_LOGIN3 that most list tasks use.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * Pages of a record list (the balance records MONEYLOG, the lucky-draw records ORDERLIST),
 * merged into Database.IR_GOODS_LIST; isrefresh starts it again.
 */
public class GetIRListTask extends PublicGetListTask {

	/**
	 * Both record lists use this one static field, so fetching one kind replaces whatever the
	 * other left there.
	 */
	public GetIRListTask(String name, Context context, ViewGroup group, String json, boolean isrefresh) {
		super(name, context, group, json, isrefresh, HttpURL.HTTP_LOGIN17);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return Database.IR_GOODS_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.IR_GOODS_LIST = list;
	}
}

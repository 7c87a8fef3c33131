/*
 * Ties PublicGetListTask to Database.TYPE_GOODS_LIST through shared() and share(). Because the
 * field is shared, one category's goods replace another's.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * Pages of the goods of one category (GCATE), merged into Database.TYPE_GOODS_LIST.
 */
public class GetTypeGoodsListTask extends PublicGetListTask {

	public GetTypeGoodsListTask(String name, Context context, ViewGroup group, String json) {
		// isrefresh is fixed to false, and the endpoint is fixed to HttpURL.HTTP_LOGIN3.
		super(name, context, group, json, false, HttpURL.HTTP_LOGIN3);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return (ArrayList) Database.TYPE_GOODS_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.TYPE_GOODS_LIST = list;
	}
}

package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages of a store's goods (GOODL), merged into Database.AROUND_STORE_GOODS_LIST, and the store's
 * header (brand, app_name, address, phone) that the reply carries beside them under "head".
 */
public class AroundStoreListTask extends PublicGetListTask {

	public LinkedHashTreeMap<String, String> AROUND_STORE_HEAD_LIST = null;

	public AroundStoreListTask(String name, Context context, ViewGroup group, String json, boolean isrefresh) {
		super(name, context, group, json, isrefresh, HttpURL.HTTP_LOGIN3);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		if (code == 1000) {
			AROUND_STORE_HEAD_LIST = (LinkedHashTreeMap<String, String>) JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					}).get("head");
		}
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return (ArrayList) Database.AROUND_STORE_GOODS_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.AROUND_STORE_GOODS_LIST = list;
	}
}

/*
 * Loads the whole cart through PublicGetListTask into Database.SHOPCAR_LIST, always with isrefresh
 * true. After getData the field is never null.
 */
package com.mx.talbetia.lord.network.task.shoppingCarTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetListTask;

import java.util.ArrayList;

/**
 * The cart (UCL), the whole of it each time, in Database.SHOPCAR_LIST (an empty list on 1001).
 */
public class GetShopCarGoodsListTask extends PublicGetListTask {

	public GetShopCarGoodsListTask(String name, Context context, ViewGroup group, String json) {
		super(name, context, group, json, true, HttpURL.HTTP_LOGIN3);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return (ArrayList) Database.SHOPCAR_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.SHOPCAR_LIST = list;
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		// Runs after the base class, so a null it left becomes an empty list and readers can
		// iterate without a null check.
		if (Database.SHOPCAR_LIST == null) {
			Database.SHOPCAR_LIST = new ArrayList<LinkedHashTreeMap<String, String>>();
		}
	}
}

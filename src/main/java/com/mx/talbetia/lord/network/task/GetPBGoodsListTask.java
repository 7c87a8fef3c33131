/*
 * Ties PublicGetListTask to Database.PB_GOODS_LIST, with an endpoint the caller chooses.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;

import java.util.ArrayList;

/**
 * Pages of the lucky-draw rounds (ONELIST) or of the share posts (SUNLIST), merged into
 * Database.PB_GOODS_LIST.
 */
public class GetPBGoodsListTask extends PublicGetListTask {

	/**
	 * Rounds and share posts use the same static field, so PB_GOODS_LIST holds whichever was
	 * fetched last. url selects the endpoint.
	 */
	public GetPBGoodsListTask(String name, Context context, ViewGroup group, String json, boolean isrefresh, String url) {
		super(name, context, group, json, isrefresh, url);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return Database.PB_GOODS_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.PB_GOODS_LIST = list;
	}
}

package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * The home tab's three galleries (ATTR): today's picks, hot this week and you may like.
 */
public class GetAllKindsGoodsTask extends PublicGetTask {

	public ArrayList<LinkedHashTreeMap<String, Object>> today_list = null;
	public ArrayList<LinkedHashTreeMap<String, Object>> week_list = null;
	public ArrayList<LinkedHashTreeMap<String, Object>> ulike_list = null;

	public GetAllKindsGoodsTask(String preDialogMessage, Context context, ViewGroup view, String json, boolean canCache) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		if (PUBLIC_MAP != null) {
			today_list = (ArrayList) PUBLIC_MAP.get("today_list");
			week_list = (ArrayList) PUBLIC_MAP.get("week_list");
			ulike_list = (ArrayList) PUBLIC_MAP.get("ulike_list");
		}
	}
}

/*
 * Fetches one goods through PublicGetTask. Only on a 1000 reply that carries a map does it publish
 * the map and its "pictures" entry to static Database fields.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * A goods' detail (INFO): the goods become Database.GOODS_INFO and its pictures
 * Database.GOODS_PIC_LIST.
 */
public class GetGoodsDetailTask extends PublicGetTask {

	public GetGoodsDetailTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		// On any other code, or a null map, the previous GOODS_INFO and GOODS_PIC_LIST stay as
		// they were.
		if (code == 1000 && PUBLIC_MAP != null) {
			Database.GOODS_INFO = PUBLIC_MAP;
			Database.GOODS_PIC_LIST = (ArrayList<String>) PUBLIC_MAP.get("pictures");
		}
	}
}

/*
 * Binds PublicGetListTask to Database.GameRanking_LIST. The base class reads the field through
 * shared() and replaces it through share(), so the ranking lives in one static field across
 * screens.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * Pages of a round's ranking (GAMESCORE), merged into Database.GameRanking_LIST.
 */
public class GetGameRankingListTask extends PublicGetListTask {

	public GetGameRankingListTask(String name, Context context, ViewGroup group, String json, boolean isrefresh) {
		super(name, context, group, json, isrefresh, HttpURL.HTTP_LOGIN3);
	}

	/**
	 * No cast is needed here, unlike most siblings, because the field already has the element type
	 * that shared() returns.
	 */
	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return Database.GameRanking_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.GameRanking_LIST = list;
	}
}

/*
 * Wraps PublicGetListTask around Database.GameRound_LIST, so the rounds the base class fetches end
 * up in that static field through share().
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * Pages of a game's rounds (GAMEROUND), merged into Database.GameRound_LIST.
 */
public class GetGameRoundListTask extends PublicGetListTask {

	public GetGameRoundListTask(String name, Context context, ViewGroup group, String json, boolean isrefresh) {
		super(name, context, group, json, isrefresh, HttpURL.HTTP_LOGIN3);
	}

	/**
	 * Returned uncast because the field is already a list of LinkedHashTreeMap<String, Object>.
	 * Since it is static, a second instance sees what an earlier one stored.
	 */
	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return Database.GameRound_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.GameRound_LIST = list;
	}
}

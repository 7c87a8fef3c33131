/*
 * Ties PublicGetListTask to Database.LiveStreaming_LIST, with the endpoint chosen by the caller.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;

import java.util.ArrayList;

/**
 * Pages of the live rooms (LIVELIST) or of the recordings (LVIDEOLIST), merged into
 * Database.LiveStreaming_LIST.
 */
public class GetLiveStreamingListTask extends PublicGetListTask {

	/**
	 * Live rooms and recordings share one static field, so loading one kind replaces the other's
	 * list. url picks which endpoint is asked.
	 */
	public GetLiveStreamingListTask(String name, Context context, ViewGroup group, String json, boolean isrefresh,
			String url) {
		super(name, context, group, json, isrefresh, url);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return Database.LiveStreaming_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		Database.LiveStreaming_LIST = list;
	}
}

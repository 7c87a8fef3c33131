/*
 * Fetches the store's information through PublicGetTask. It exposes the map on every run but
 * publishes it statically only on a good reply.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

/**
 * The store's information (SHOP); on success it also becomes Database.SERVICE_MAP.
 */
public class GetStoreInformationTask extends PublicGetTask {

	/**
	 * Set from PUBLIC_MAP whatever the code is, so it can hold a map even when SERVICE_MAP was not
	 * updated.
	 */
	public LinkedHashTreeMap<String, String> store_information_list = null;

	public GetStoreInformationTask(String preDialogMessage, Context context, ViewGroup view, String json, boolean canCache) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		store_information_list = (LinkedHashTreeMap) PUBLIC_MAP;
		// Only a 1000 reply that carries a map replaces SERVICE_MAP; otherwise the earlier value
		// stays.
		if (code == 1000 && PUBLIC_MAP != null) {
			Database.SERVICE_MAP = store_information_list;
		}
	}
}

/*
 * Fetches the message box through PublicGetListTask and sends it to HttpURL.HTTP_LOGIN4. The
 * result goes into the instance field message_list rather than a static Database field.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * The message box (MLIST): the store's messages and the user's questions, in message_list; 1001
 * when there are none.
 */
public class GetMessageListTask extends PublicGetListTask {

	/**
	 * Stays null until the base class calls share(), which is its only writer.
	 */
	public ArrayList<LinkedHashTreeMap<String, String>> message_list = null;

	public GetMessageListTask(String name, Context context, ViewGroup group, String json) {
		// isrefresh is fixed to false.
		super(name, context, group, json, false, HttpURL.HTTP_LOGIN4);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return (ArrayList) message_list;
	}

	@Override
	protected void share(ArrayList list) {
		message_list = list;
	}
}

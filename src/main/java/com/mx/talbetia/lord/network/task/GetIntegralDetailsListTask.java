/*
 * Fetches the ledger through PublicGetListTask into the instance field INTEGRAL_DETAILS_LIST
 * rather than a static one. It overrides onStateFinish to judge success only by whether that field
 * was ever set.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.ArrayList;

/**
 * The user's points ledger (CJFD), newest first. Success means the rows arrived in
 * INTEGRAL_DETAILS_LIST; any other answer ends in onFailed.
 */
public class GetIntegralDetailsListTask extends PublicGetListTask {

	/**
	 * Owned by the instance, so each task starts with null and holds only its own fetch.
	 */
	public ArrayList<LinkedHashTreeMap<String, String>> INTEGRAL_DETAILS_LIST;

	/**
	 * For callers that have no view group; it passes null for that argument.
	 */
	public GetIntegralDetailsListTask(String name, Context context, String json) {
		this(name, context, null, json);
	}

	public GetIntegralDetailsListTask(String name, Context context, ViewGroup group, String json) {
		super(name, context, group, json, false, HttpURL.HTTP_LOGIN3);
	}

	@Override
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return (ArrayList) INTEGRAL_DETAILS_LIST;
	}

	@Override
	protected void share(ArrayList list) {
		INTEGRAL_DETAILS_LIST = list;
	}

	/**
	 * Ignores the base class's own state and the reply code. Only a null list leads to onFailed.
	 */
	@Override
	public void onStateFinish(TaskCallback callback) {
		if (INTEGRAL_DETAILS_LIST == null) {
			callback.onFailed();
		} else {
			callback.onSucceed();
		}
	}
}

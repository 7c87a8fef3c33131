/*
 * Base for replies that are one object. It runs PublicGetTask at the caller's endpoint and keeps
 * the parsed map in CHECK_ORDER_MAP, and subclasses such as CheckOrderTask only fix the URL.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.network.task.PublicGetTask;

/**
 * Requests whose answer is one object, kept in CHECK_ORDER_MAP (MONEY, ADDREC, CHECHORDER, ...).
 */
public class PBCheckOrderTask extends PublicGetTask {

	/**
	 * Holds PUBLIC_MAP with no check of code, so any reply's map, or null, ends up here.
	 */
	public LinkedHashTreeMap<String, Object> CHECK_ORDER_MAP;

	public PBCheckOrderTask(String preDialogMessage, Context context, ViewGroup view, String json, String URL) {
		super(preDialogMessage, context, view, json, URL);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		CHECK_ORDER_MAP = PUBLIC_MAP;
	}
}

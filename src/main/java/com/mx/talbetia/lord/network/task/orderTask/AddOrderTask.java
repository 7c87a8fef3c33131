/*
 * Creates an order through PublicGetTask and copies five string entries from the reply map into
 * public fields.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;

/**
 * Creates an order (UOA): its id and code, the amount still due and the points used.
 */
public class AddOrderTask extends PublicGetTask {

	/**
	 * All five stay null when the reply has no map. Each value is cast to String, so a non-string
	 * entry makes getData throw ClassCastException.
	 */
	public String oid, ordercode, sum, usejf, name;

	public AddOrderTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		if (PUBLIC_MAP != null) {
			oid = (String) PUBLIC_MAP.get("oid");
			ordercode = (String) PUBLIC_MAP.get("ordercode");
			sum = (String) PUBLIC_MAP.get("sum");
			usejf = (String) PUBLIC_MAP.get("usejf");
			name = (String) PUBLIC_MAP.get("name");
		}
	}
}

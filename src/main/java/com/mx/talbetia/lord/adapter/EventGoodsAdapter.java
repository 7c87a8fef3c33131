/*
 * Shows an event's goods, one a row, through the shared goods adapter's default layout.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

/**
 * An event's goods, one a row; the list may be null (no goods yet).
 */
public class EventGoodsAdapter extends SingleDoubleGoodsAdapter {

	public EventGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
		// The raw cast passes the Object-valued list to a constructor that takes String-valued
		// maps.
		super(context, (ArrayList) list);
	}
}

/*
 * Sets the shared goods adapter's row layout from a number passed as text.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

/**
 * Points goods; showType is the row layout as a number (SHOW_LIST or a grid).
 */
public class IntegralGoodsAdapter extends SingleDoubleGoodsAdapter {

	public IntegralGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list, String showType) {
		super(context, list);
		// A showType that is null or not a whole number throws NumberFormatException here, before
		// the adapter exists.
		setShowType(Integer.parseInt(showType));
	}
}

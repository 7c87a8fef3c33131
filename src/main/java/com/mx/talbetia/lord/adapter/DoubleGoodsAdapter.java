/*
 * Fixes the shared goods adapter on SHOW_GIRD at construction, so every row lays out two goods.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

/**
 * Goods two to a row.
 */
public class DoubleGoodsAdapter extends SingleDoubleGoodsAdapter {

	public DoubleGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list) {
		super(context, list);
		setShowType(SHOW_GIRD);
	}
}

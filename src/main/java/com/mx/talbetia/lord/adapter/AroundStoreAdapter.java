/*
 * Supplies EventAdapter's three row hooks from a store map, so the base class does the inflating
 * and binding while this class decides what text a row shows and which screen a tap starts.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.ui.activity.AroundStoreListActivity;
import com.mx.store4247.R;

import java.util.ArrayList;

/**
 * Nearby stores, one a row (name, and address with the distance when known); a row opens the
 * store's goods.
 */
public class AroundStoreAdapter extends EventAdapter {

	public AroundStoreAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected String title(LinkedHashTreeMap<String, Object> store) {
		return String.valueOf(store.get("app_name"));
	}

	@Override
	protected String detail(LinkedHashTreeMap<String, Object> store) {
		// Only a null distance falls back to the bare address; any other value, even an empty one,
		// goes through the store_distance format with address first and distance second.
		return store.get("distance") == null ? String.valueOf(store.get("address"))
				: context.getString(R.string.store_distance, store.get("address"), store.get("distance"));
	}

	@Override
	protected Intent open(LinkedHashTreeMap<String, Object> store) {
		// Both extras are made with String.valueOf, so a key missing from the map arrives in
		// AroundStoreListActivity as the text "null".
		return new Intent(context, AroundStoreListActivity.class).putExtra("uid", String.valueOf(store.get("uid")))
				.putExtra("app_name", String.valueOf(store.get("app_name")));
	}
}

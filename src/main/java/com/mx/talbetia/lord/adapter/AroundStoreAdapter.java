package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.ui.activity.AroundStoreListActivity;
import com.mx.store4247.R;

import java.util.ArrayList;

/**
 * Nearby stores, one a row (name, and address with the distance when known); a row opens the
 * store's goods.
 */
public class AroundStoreAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	public AroundStoreAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		final LinkedHashTreeMap<String, Object> store = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(store.get("app_name")));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(store.get("distance") == null ? String.valueOf(store.get("address"))
				: context.getString(R.string.store_distance, store.get("address"), store.get("distance")));
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(context, AroundStoreListActivity.class)
						.putExtra("uid", String.valueOf(store.get("uid"))).putExtra("app_name", String.valueOf(store.get("app_name"))));
			}
		});
		return convertView;
	}
}

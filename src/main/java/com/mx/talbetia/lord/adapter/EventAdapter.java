package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.ui.activity.EventActivity;

import java.util.ArrayList;

/**
 * Events, one a row (title and time); a row opens the event.
 */
public class EventAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	public EventAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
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
		final LinkedHashTreeMap<String, Object> event = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(event.get("title")));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(event.get("addtime")));
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(context, EventActivity.class).putExtra("id", String.valueOf(event.get("id"))));
			}
		});
		return convertView;
	}
}

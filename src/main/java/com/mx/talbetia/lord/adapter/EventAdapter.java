/*
 * Shows a list of maps as two-line rows with a tap that starts an activity. The three protected
 * hooks title, detail and open are the only things a subclass changes; getView calls them for each
 * bind, which is how AroundStoreAdapter reuses this class for stores.
 */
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

	/**
	 * Protected so that subclasses can format resources and build intents from it.
	 */
	protected Context context;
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
			// The platform two-line layout supplies text1 for the title and text2 for the detail.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		final LinkedHashTreeMap<String, Object> row = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(title(row));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(detail(row));
		// A new listener on each bind captures the row now shown, so recycled views open the right
		// item.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(open(row));
			}
		});
		return convertView;
	}

	/**
	 * String.valueOf turns a missing title into the text "null".
	 */
	protected String title(LinkedHashTreeMap<String, Object> event) {
		return String.valueOf(event.get("title"));
	}

	/**
	 * The addtime value is shown as it comes, with no date formatting.
	 */
	protected String detail(LinkedHashTreeMap<String, Object> event) {
		return String.valueOf(event.get("addtime"));
	}

	/** The screen that a tap on the row opens. */
	protected Intent open(LinkedHashTreeMap<String, Object> event) {
		return new Intent(context, EventActivity.class).putExtra("id", String.valueOf(event.get("id")));
	}
}

/*
 * Binds each message map to message_list_item, showing its content and addtime. Only the list and
 * an inflater are kept; the context serves just to make the inflater.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.store4247.R;

import java.util.ArrayList;

/**
 * The message box's rows: the text of a message (or of the user's question) and its time.
 */
public class MyMessageListAdapter extends BaseAdapter {

	private final ArrayList<LinkedHashTreeMap<String, String>> list;
	private final LayoutInflater inflater;

	/** The handler (what 0 reloads the box) is not needed by these rows. */
	public MyMessageListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list, Handler handler) {
		this.list = list;
		// Made once here, so getView need not keep a reference to the context.
		inflater = LayoutInflater.from(context);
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
			// Inflated once per recycled view; both texts are set again on every bind.
			convertView = inflater.inflate(R.layout.message_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.message_content)).setText(list.get(position).get("content"));
		((TextView) convertView.findViewById(R.id.message_time)).setText(list.get(position).get("addtime"));
		return convertView;
	}
}

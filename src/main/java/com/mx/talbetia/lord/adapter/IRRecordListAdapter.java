/*
 * Binds each balance record into ir_record_item, reading every field through text() so that a
 * missing key shows as empty, and formatting the amount with an explicit sign ahead of a resource
 * text.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;

import java.util.ArrayList;

/**
 * The balance records: what changed the balance ("info"), when ("addtime") and by how much
 * ("money", signed).
 */
public class IRRecordListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<LinkedHashTreeMap<String, Object>> list;

	public IRRecordListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.ir_record_item, parent, false);
		}
		LinkedHashTreeMap<String, Object> record = list.get(position);
		((TextView) convertView.findViewById(R.id.ir_record_info)).setText(text(record, "info"));
		((TextView) convertView.findViewById(R.id.ir_record_time)).setText(text(record, "addtime"));
		TextView money = (TextView) convertView.findViewById(R.id.ir_record_money);
		String amount = text(record, "money");
		// Moves a leading minus ahead of the resource text and otherwise adds a plus: "-5" gives
		// "-" + text + "5", "5" gives "+" + text + "5", and an empty amount gives "+" + text
		// alone.
		money.setText(amount.startsWith("-") ? "-" + context.getResources().getString(R.id.periphery_integral_img) + amount.substring(1)
				: "+" + context.getResources().getString(R.id.periphery_integral_img) + amount);
		// Gains and losses get the same colour, so the sign is the only difference a user sees.
		money.setTextColor(Database.colorvalue_default_maintone);
		return convertView;
	}

	/**
	 * Turns a missing value into an empty string instead of "null".
	 */
	private static String text(LinkedHashTreeMap<String, Object> record, String key) {
		return record.get(key) == null ? "" : record.get(key).toString();
	}
}

/*
 * Binds each lucky-draw record to pbuying_list_item. A round counts as announced only when status
 * is "2": then the state line shows the winner and code, otherwise units sold against the price.
 * The won marker needs both an announced round and win "1". The address and share buttons are
 * wired on every row, and each listener captures the row it was bound with.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.MyPBCheckOrderActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;

/**
 * The user's lucky-draw records: the round, the units bought and their first code, and how the
 * round stands (units sold, or the winner and the winning code). On a round the user won, the
 * prize address opens MyPBCheckOrderActivity, and the share sends what 1 with cid, bid and token
 * to the handler.
 */
public class PBuyingListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<LinkedHashTreeMap<String, Object>> list;
	private final Handler handler;

	public PBuyingListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			// Inflated without a parent, so the layout params of the item's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.pbuying_list_item, null);
		}
		// Final so the listeners below can read the row they were bound with.
		final LinkedHashTreeMap<String, Object> row = list.get(position);
		ServiceDialog.setPicture(text(row, "picture"), (ImageView) convertView.findViewById(R.id.pbuying_picture),
				ImageView.ScaleType.FIT_CENTER);
		((TextView) convertView.findViewById(R.id.pbuying_name)).setText(text(row, "name"));
		((TextView) convertView.findViewById(R.id.pbuying_units)).setText(context.getString(R.string.pbuying_units,
				text(row, "issue"), text(row, "count"), text(row, "first")));
		// Any other status, including a missing one, shows the sold line instead of the winner.
		boolean announced = "2".equals(text(row, "status"));
		((TextView) convertView.findViewById(R.id.pbuying_state)).setText(announced
				? context.getString(R.string.pbuying_winner, text(row, "winner"), text(row, "code"))
				: context.getString(R.string.pbuying_sold, text(row, "paytotal"), text(row, "price")));
		View won = convertView.findViewById(R.id.pbuying_won);
		// Set on every bind because a recycled view may still show the marker of an earlier row.
		won.setVisibility(announced && "1".equals(text(row, "win")) ? View.VISIBLE : View.GONE);
		// Opens the order screen for this record's bid, with "PBCOrderAddress" telling it which
		// case it serves.
		convertView.findViewById(R.id.pbuying_address).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, MyPBCheckOrderActivity.class);
				intent.putExtra("bid", text(row, "bid"));
				intent.putExtra("from", "PBCOrderAddress");
				context.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.pbuying_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Scales the tapped button to 0.95 as touch feedback before the message goes out.
				ServiceDialog.ButtonClickZoomInAnimation(v, 0.95f);
				Bundle bundle = new Bundle();
				bundle.putString("cid", text(row, "cid"));
				bundle.putString("bid", text(row, "bid"));
				// The token is read when the button is tapped, not when the row was bound.
				bundle.putString("token", Database.USER_MAP.get("token"));
				Message msg = handler.obtainMessage(1);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Turns a missing value into an empty string, so formats and compares never see null.
	 */
	private static String text(LinkedHashTreeMap<String, Object> row, String key) {
		return row.get(key) == null ? "" : row.get(key).toString();
	}
}

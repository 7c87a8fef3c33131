/*
 * Turns the order rows of OrderDetailAdapter into editable ones by showing the quantity buttons
 * and wiring them to the handler. The adapter never changes a count itself: a tap only posts the
 * wanted count and row index, and the handler is expected to update the shared list and refresh.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

/**
 * The goods of a checkout: the order rows with the quantity buttons, which post what 1 with the
 * new "count" and the row's "position" to the handler.
 */
public class CheckOrderAdapter extends OrderDetailAdapter {

	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private Handler handler;

	public CheckOrderAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, Handler handler) {
		// The raw cast lets the Object-valued list reach the superclass constructor, so both
		// classes hold the same list object and a count written here is what the order rows read.
		super(context, (ArrayList) list);
		this.list = list;
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// the checkout keeps a changed count as a number; the rows show text
		list.get(position).put("count", String.valueOf(list.get(position).get("count")));
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Parsing through float accepts both "3" and "3.0" and truncates to 3; a missing count
		// throws here.
		int count = (int) Float.parseFloat(list.get(position).get("count").toString());
		holder.goods_decrease.setVisibility(View.VISIBLE);
		holder.goods_add.setVisibility(View.VISIBLE);
		// Both new counts are fixed when the row is bound, e.g. count 1 gives 1 for decrease and 2
		// for add, so decrease never asks for less than one.
		holder.goods_decrease.setOnClickListener(new Change(position, Math.max(1, count - 1)));
		holder.goods_add.setOnClickListener(new Change(position, count + 1));
		return view;
	}

	private class Change implements View.OnClickListener {
		private int position, count;

		Change(int position, int count) {
			this.position = position;
			this.count = count;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("count", String.valueOf(count));
			bundle.putString("position", String.valueOf(position));
			Message message = handler.obtainMessage(1);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
}

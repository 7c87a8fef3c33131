/*
 * Wraps each order row of OrderDetailAdapter in a line of check box, goods and delete button. The
 * check state lives in Database.isCheckedMap and isCheckedMapID keyed by row index as text, not on
 * the rows, so removing a row must shift those entries. Quantity changes and deletes go to the
 * server first and touch the list only when it answers 1000; every change then posts what 0 so the
 * cart can recompute.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cart's rows: a check box (the row's index in Database.isCheckedMap / isCheckedMapID), the
 * goods as in an order with the quantity buttons (UCN), and in edit mode (but_List holds
 * "but_List") a delete button (UCD). Every change posts what 0 to the cart's handler.
 */
public class ShopCarGoodsAdapter extends OrderDetailAdapter {

	private Context context;
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	private ArrayList<String> but_List;
	private Handler handler;

	public ShopCarGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list, ArrayList<String> but_List, Handler handler) {
		super(context, list);
		this.context = context;
		this.list = list;
		this.but_List = but_List;
		this.handler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already holds its three children; only a new row is built.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// The rest of getView depends on this order: child 0 is the check box, child 1 the
			// frame that takes the remaining width, child 2 the delete text.
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.addView(new CheckBox(context));
			row.addView(new FrameLayout(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			TextView delete = new TextView(context);
			delete.setText(R.string.cart_delete);
			delete.setPadding(24, 24, 24, 24);
			row.addView(delete);
		}
		FrameLayout frame = (FrameLayout) row.getChildAt(1);
		// The frame's first child is passed back as the recycled view, null on a new row, so the
		// order row and its holder are reused.
		View goods = super.getView(position, frame.getChildAt(0), frame);
		// Adds the goods view only on a new row; on reuse the superclass has bound into the
		// existing child.
		if (frame.getChildCount() == 0) {
			frame.addView(goods);
		}
		ViewHolder holder = (ViewHolder) goods.getTag();
		// Parsing through float accepts "2.0" and truncates it to 2.
		final int count = (int) Float.parseFloat(list.get(position).get("count"));
		holder.goods_decrease.setVisibility(View.VISIBLE);
		holder.goods_add.setVisibility(View.VISIBLE);
		holder.goods_decrease.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At a count of 1 the tap does nothing, so no request ever asks for 0 through UCN.
				if (count > 1) {
					change(position, "UCN", count - 1);
				}
			}
		});
		holder.goods_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				change(position, "UCN", count + 1);
			}
		});
		final CheckBox check = (CheckBox) row.getChildAt(0);
		// A row whose index has no entry shows unchecked.
		check.setChecked(Boolean.TRUE.equals(Database.isCheckedMap.get(String.valueOf(position))));
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The shared maps are updated before the cart is told, so the handler reads the
				// new state.
				check(position, check.isChecked());
				handler.sendEmptyMessage(0);
			}
		});
		View delete = row.getChildAt(2);
		// Edit mode is on exactly while but_List holds the string "but_List".
		delete.setVisibility(but_List.contains("but_List") ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// UCD carries count 0, since the request only needs the row's id.
				change(position, "UCD", 0);
			}
		});
		return row;
	}

	/**
	 * Keeps the two maps in step: isCheckedMap holds true or false for each index, while
	 * isCheckedMapID holds an index only while it is checked.
	 */
	private static void check(int position, boolean checked) {
		Database.isCheckedMap.put(String.valueOf(position), checked);
		if (checked) {
			Database.isCheckedMapID.put(String.valueOf(position), String.valueOf(position));
		} else {
			Database.isCheckedMapID.remove(String.valueOf(position));
		}
	}

	/** Sends the row's new count (UCN) or its removal (UCD); on 1000 the row follows. */
	private void change(final int position, final String request, final int count) {
		// The index is resolved to the row's id now; position is used again on success to change
		// the list.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("id", list.get(position).get("id"));
		param.put("count", String.valueOf(count));
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", request);
		json.put("param", param);
		// Both requests go to HTTP_LOGIN3 through PublicGetTask, told apart only by the request
		// field.
		final PublicGetTask task = new PublicGetTask("", context, null, JsonHelper.toJson(json), HttpURL.HTTP_LOGIN3);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Any answer but 1000 leaves the list and the checks unchanged.
				if (task.code != 1000) {
					Toast.makeText(context, context.getResources().getString(R.id.ll_popup), Toast.LENGTH_SHORT).show();
				} else if (request.equals("UCN")) {
					// The count is stored as text, matching how it is parsed in getView.
					list.get(position).put("count", String.valueOf(count));
				} else {
					// the rows after the removed one move up, and their checks with them
					list.remove(position);
					// Example with three rows, removing row 1: the list becomes two rows, index 1
					// takes the check of old index 2, index 2 is set unchecked and its id dropped,
					// then the line below drops its check entry.
					for (int i = position; i <= list.size(); i++) {
						check(i, i < list.size() && Boolean.TRUE.equals(Database.isCheckedMap.get(String.valueOf(i + 1))));
					}
					Database.isCheckedMap.remove(String.valueOf(list.size()));
				}
				// Redraws the rows and tells the cart, whose totals depend on the counts and
				// checks.
				notifyDataSetChanged();
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed() {
				Toast.makeText(context, context.getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
			}
		});
	}
}

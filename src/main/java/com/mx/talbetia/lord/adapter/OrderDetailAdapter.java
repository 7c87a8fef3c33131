/*
 * Binds a list of string maps, one per order line, to rows inflated from my_order_check_item, with
 * a ViewHolder kept in each row's tag so recycled rows skip the view lookups. getView reads the
 * keys "name", "value", "price", "dprice", "balance", "jifen", "count" and "picture" from the
 * row's map and fills a view for each key that is present and non-empty. The list is held by
 * reference, not copied, and a null list yields zero rows.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Reset to "" at the start of every bind, so this field carries no URL from one row to the
	 * next.
	 */
	private String picture_url = "";
	/**
	 * May be null; getCount then reports zero rows, so getView and getItem are not reached.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	/**
	 * Pattern "0.00" gives two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * Holds the child views found once per inflated row, so later binds of a recycled row skip
	 * findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout list_view;
		public ImageView icon;
		public TextView describe, attribute, price, old_price, goods_num;
		public TextView goods_decrease, goods_add;
		public RelativeLayout integral_price_title;
		public TextView integral_unit, integral_price;
	}

	public OrderDetailAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
		// The inflater comes from the given context's system service and is reused for every new
		// row.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int c = 0;
		if (list != null) {
			c = list.size();
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		// No null check here; this depends on getCount returning 0 for a null list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow position rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_order_check_item, null);
			holder.list_view = (RelativeLayout) convertView
					.findViewById(com.mx.store65198.R.id.list_view);
			holder.icon = (ImageView) convertView.findViewById(R.string.please_leave_message_input);
			holder.describe = (TextView) convertView
					.findViewById(com.mx.store65198.R.id.goods_describe);
			holder.attribute = (TextView) convertView
					.findViewById(R.string.qm_bean_recharge2);
			holder.old_price = (TextView) convertView
					.findViewById(com.mx.store65198.R.id.goods_price_old);
			holder.price = (TextView) convertView.findViewById(com.mx.store65198.R.id.goods_price);

			holder.integral_price_title = (RelativeLayout) convertView
					.findViewById(com.mx.store65198.R.id.integral_price_title);
			holder.integral_unit = (TextView) convertView
					.findViewById(com.mx.store65198.R.id.integral_unit);
			holder.integral_price = (TextView) convertView
					.findViewById(R.string.hasbeen_add_cart);

			holder.goods_num = (TextView) convertView
					.findViewById(com.mx.store65198.R.id.goods_num);
			holder.goods_decrease = (TextView) convertView
					.findViewById(com.mx.store65198.R.id.goods_decrease);
			holder.goods_add = (TextView) convertView.findViewById(com.mx.store65198.R.id.goods_add);
			// The quantity buttons are GONE, so they take no layout space.
			holder.goods_decrease.setVisibility(View.GONE);
			holder.goods_add.setVisibility(View.GONE);

			// Storing the holder in the tag lets the else branch below fetch it when the row is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Optional fields are hidden on every bind and shown below only when this row's value is
		// present, so a recycled row shows none of an earlier row's fields.
		holder.attribute.setVisibility(View.INVISIBLE);
		holder.old_price.setVisibility(View.INVISIBLE);
		holder.price.setVisibility(View.INVISIBLE);

		holder.integral_price_title.setVisibility(View.INVISIBLE);

		// Text colours are set again on every bind from the shared Database value.
		holder.price.setTextColor(Database.colorvalue_default_maintone);
		holder.integral_price.setTextColor(Database.colorvalue_default_maintone);
		holder.goods_num.setTextColor(Database.colorvalue_default_maintone);

		holder.list_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		if (list == null || list.get(position).get("name") == null || list.get(position).get("name").equals("") || list.get(position).get("name").toString().length() == 0) {

		} else {
			holder.describe.setText(TextViewUtil.StringFilter(list.get(
					position).get("name").toString()));
		}

		// The attribute line becomes visible only for a non-empty "value".
		if (list == null || list.size() == 0 || list.get(position).get("value") == null || list.get(position).get("value").equals("") || list.get(position).get("value").length() == 0) {

		} else {
			holder.attribute.setVisibility(View.VISIBLE);
			holder.attribute.setText(list.get(position).get("value"));
		}

		// A missing, empty or zero "price" leaves both price views hidden; any other value must
		// parse as a float, or Float.parseFloat throws NumberFormatException.
		if (list == null || list.get(position).get("price") == null
				|| list.get(position).get("price").toString().equals("")
				|| list.get(position).get("price").toString().length() == 0
				|| (Float.parseFloat(list.get(position).get("price").toString())) == 0f) {

		} else {
			// Without a non-zero "dprice" only "price" is shown; with one, e.g. price "20" and
			// dprice "15", the price view shows 15.00 and old_price shows 20.00.
			if (list == null || list.get(position).get("dprice") == null || list.get(position).get("dprice").toString().equals("") || list.get(position).get("dprice").toString().length() == 0 || (Float.parseFloat(list.get(position).get("dprice")
					.toString())) == 0f) {
				holder.price.setText(context.getResources().getString(
						R.id.periphery_integral_img)
						+ decimalFormat.format(Float.parseFloat(list.get(
								position).get("price").toString())));
				holder.price.setVisibility(View.VISIBLE);

			} else {
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText(context.getResources().getString(
						R.id.periphery_integral_img)
						+ decimalFormat.format(Float.parseFloat(list.get(
								position).get("dprice").toString())));
				holder.old_price.setVisibility(View.VISIBLE);
				holder.old_price.setText(context.getResources().getString(
						R.id.periphery_integral_img)
						+ decimalFormat.format(Float.parseFloat(list.get(
								position).get("price").toString())));
				// The strike-through marks old_price as the figure replaced by "dprice".
				holder.old_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}

		// A missing, empty or zero "balance" keeps the integral block hidden.
		if (list == null || list.get(position).get("balance") == null || list.get(position).get("balance").toString().length() == 0 || (Float.parseFloat(list.get(position).get("balance").toString())) == 0f) {

		} else {
			holder.integral_price_title.setVisibility(View.VISIBLE);
			// The int cast truncates toward zero, so a balance of "12.7" is shown as "12".
			holder.integral_price.setText(""
					+ (int) (Float.parseFloat(list.get(position).get("balance")
							.toString())));
			// This is true when "jifen" is absent, empty or not 0; the else branch therefore
			// handles only a "jifen" that parses to 0.
			if (list == null || list.get(position).get("jifen") == null
					|| list.get(position).get("jifen").toString().equals("")
					|| (Float.parseFloat(list.get(position).get("jifen")
							.toString())) != 0f) {
				// Only a "jifen" of exactly 1 reaches the else branch and sets the unit text;
				// absent, empty or other values leave the unit text as it was.
				if (list == null || list.get(position).get("jifen") == null
						|| list.get(position).get("jifen").toString().equals("")
						|| (Float.parseFloat(list.get(position).get("jifen")
								.toString())) != 1f) {

				} else {
					holder.integral_unit.setText(context.getResources()
							.getString(R.id.warranty_in));
				}
			} else {
				// Reached only when "jifen" parses to 0.
				holder.integral_unit.setText(context.getResources().getString(
						R.id.detail_goods_name));
			}
		}

		if (list == null || list.get(position).get("count") == null || list.get(position).get("count").equals("") || list.get(position).get("count").toString().length() == 0) {

		} else {
			// The count is shown as given, with no numeric parsing.
			holder.goods_num.setText(list.get(position).get("count").toString());
		}

		// Cleared before the check so a row without "picture" passes "" to the loader rather than
		// the previous row's URL.
		picture_url = "";
		if (list == null || list.get(position).get("picture") == null || list.get(position).get("picture").equals("") || list.get(position).get("picture").toString().length() == 0) {

		} else {
			picture_url = list.get(position).get("picture").toString();
		}

		// Uses the loader and display options held by MyApplication; all four listener callbacks
		// are empty.
		MyApplication.getInstance().imageLoader.displayImage(picture_url,
				holder.icon, MyApplication.getInstance().options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// Returns the same row view whether it was newly inflated or recycled.
		return convertView;
	}
}

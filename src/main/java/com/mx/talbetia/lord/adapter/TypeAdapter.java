/*
 * Shows a list of category names and highlights the row whose index was passed to setbiaoshi with
 * a flat gray background, while the other rows use a selector drawable. The inflater comes from
 * the activity held in Database.currentActivity. The from value fixed at construction only decides
 * whether the item image is made visible when a view is first created.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;

import java.util.ArrayList;

public class TypeAdapter extends BaseAdapter {

	/**
	 * Database.currentActivity must be set before construction, because the inflater is taken from
	 * it. The list is kept by reference.
	 */
	public TypeAdapter(ArrayList<LinkedHashTreeMap<String, Object>> list,
			int from) {
		super();
		this.list = list;
		mInflater = (LayoutInflater) Database.currentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.from = from;
	}

	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private LayoutInflater mInflater = null;
	/**
	 * Starts at 0, so the first row is highlighted until setbiaoshi is called. An index outside
	 * the list highlights no row.
	 */
	private int selectedPosition;
	private int from;

	public void setbiaoshi(int biaoshi) {
		this.selectedPosition = biaoshi;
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

	public static class ViewHolder {
		public RelativeLayout layout;// 点击矩形所在布局
		public TextView type_name;
		public ImageView imageView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.type_list_item, null);

			holder.type_name = (TextView) convertView.findViewById(com.mx.store65198.R.id.type_name);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.string.edit_content_characters);
			holder.imageView = (ImageView) convertView
					.findViewById(R.string.hot_this_week);
			// from 0 makes the image visible, and other values leave the visibility from the
			// layout. Because from never changes, setting it only at inflation is enough.
			switch (from) {
			case 0:
				holder.imageView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The background is set on every bind so a recycled row drops a stale highlight.
		if (selectedPosition == position) {
			holder.layout.setBackgroundColor(Database.currentActivity.getResources()
					.getColor(R.color.light_gray2));
		} else {
			holder.layout.setBackgroundResource(R.drawable.my_list_selector_orange);
		}

		Log.i("adapter", "" + position);
		// The name value is converted with toString and then filtered. A missing name key makes
		// toString throw.
		holder.type_name.setText(TextViewUtil.StringFilter(list.get(position)
				.get("name").toString()));

		return convertView;
	}
}

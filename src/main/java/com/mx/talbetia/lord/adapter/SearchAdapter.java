/*
 * Turns a list of strings into type_list_item rows, each showing one string after
 * TextViewUtil.StringFilter. The inflater and the display metrics for row height come from
 * Database.currentActivity, so it must be set before construction and before rows are drawn. from
 * decides, once per inflated row, whether the row image is shown (0) or removed (1).
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter{
	private LayoutInflater mInflater = null;
	private int flag;
	private List<String> list;
	private int from;

	public SearchAdapter(List<String> list, int from) {
		this.list=list;
		mInflater=(LayoutInflater)Database.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.from=from;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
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

		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.type_list_item, null);
			holder.type_name=(TextView)convertView.findViewById(com.mx.store65198.R.id.type_name);
			holder.layout=(RelativeLayout)convertView.findViewById(R.string.edit_content_characters);
			holder.imageView=(ImageView)convertView.findViewById(R.string.hot_this_week);
			// Any value of from other than 0 or 1 leaves the image as the layout inflates it.
			switch (from) {
			case 0:
				holder.imageView.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.imageView.setVisibility(View.GONE);
				break;
			}
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}

		Log.i("adapter", ""+position);
		// New params are built on every call: wrap content with a 10 px left margin. The height is
		// then overwritten with 45dp in pixels (90 px at density 2.0), and the params are applied
		// again so that height takes effect.
		RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 0, 0);
		holder.type_name.setLayoutParams(params);

		int height_temp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, Database.currentActivity.getResources().getDisplayMetrics()));
		params.height=height_temp;
		holder.type_name.setLayoutParams(params);
		holder.type_name.setText(TextViewUtil.StringFilter(list.get(position)));

		return convertView;
	}

	public static class ViewHolder{
		public RelativeLayout layout;
		public ImageView imageView;
		public TextView type_name;
	}

	/**
	 * Stores the given value in flag and does nothing else.
	 */
	public void setbiaoshi(int position){

		this.flag=position;
	}
}

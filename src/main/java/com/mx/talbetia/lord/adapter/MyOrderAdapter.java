/*
 * Binds a list of order maps to list rows, each showing the order code, a status text, the total
 * formatted to two decimals, the order time and the order's goods pictures laid out three per
 * child row. getView reads every value from the map at its position and shows the pay button only
 * for status "1" or "2" with type "0" and a paytype other than "1". getItemViewType sorts rows
 * into two types from the same status value, and getViewTypeCount declares that range to the list.
 * Pictures go through addImage, which hands them to the application-wide image loader.
 */
package com.mx.talbetia.lord.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map is one order, read by the keys ocode, mstatus, type, paytype, sum, addtime and
	 * goods; goods is cast to a list of string maps with name and picture. A null list gives a
	 * count of 0.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private LayoutInflater mInflater = null;
	/**
	 * Shared by every row; getView resets it before each goods item so a missing picture never
	 * reuses the previous item's address.
	 */
	private String url = "";// 图片url

	/**
	 * 构造器
	 */
	public MyOrderAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stored as the row view's tag so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		public RelativeLayout layout;// 主布局
		public TextView order_num;// 订单号
		public TextView order_status;// 订单状态
		public LinearLayout layout2;// 子布局
		public TextView price;// 总价
		public TextView order_time;// 下单时间
		public TextView to_pay;// 去支付
	}

	// 图片用imageloader加入
	public void addImage(String url, ImageView imageview) {
		// Loads through the shared loader with the application's common options. All four
		// callbacks are empty, so nothing row-specific runs on start, failure, completion or
		// cancel.
		MyApplication.getInstance().imageLoader.displayImage(url, imageview,
				MyApplication.getInstance().options, new ImageLoadingListener() {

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
	public int getItemViewType(int position) {
		// Status "0" gives 0, "1" or "2" gives 1, any other status gives 0, and a missing status
		// gives 1. For example, mstatus "2" gives type 1 and "5" gives type 0.
		return (list != null && list.size() != 0 && list.get(position).get(
				"mstatus") != null) ? (list.get(position).get("mstatus")
				.toString().equals("0") ? 0 : (list.get(position)
				.get("mstatus").toString().equals("1") ? 1
				: (list.get(position).get("mstatus").toString().equals("2") ? 1
						: 0))) : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh inflation looks up the child views; a recycled row takes them from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_order_listview_item,
					null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.order_listview);
			holder.order_num = (TextView) convertView
					.findViewById(R.id.order_num);
			holder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.order_renwugouming);
			holder.price = (TextView) convertView
					.findViewById(R.id.order_detail_title);
			holder.order_time = (TextView) convertView.findViewById(R.id.time);
			holder.to_pay = (TextView) convertView.findViewById(R.id.to_pay);// 去支付按钮

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 字体颜色
		holder.order_status.setTextColor(Database.colorvalue_default_maintone);
		holder.price.setTextColor(Database.colorvalue_default_maintone);

		// 去支付按钮图片
		ServiceDialog.setSDCardBitmap(holder.to_pay, "gg_an_1.png", context);

		// Hidden first so that a recycled row that showed the button for an earlier order keeps it
		// hidden unless this order qualifies below.
		holder.to_pay.setVisibility(View.GONE);

		if (list != null && list.size() != 0 && list.get(position).get("ocode") != null && !list.get(position).get("ocode").equals(""))
			holder.order_num.setText(list.get(position).get("ocode").toString());
		// Each status value picks its own status string. A status that is not "0", "1" or "2"
		// falls to the last branch, and a missing status leaves the text from the previous bind.
		if (list != null && list.size() != 0 && list.get(position).get("mstatus") != null) {
			if (list.get(position).get("mstatus").toString().equals("1")) {
				holder.order_status.setText(context.getResources().getString(R.id.price_2));

				// The button appears only when type is "0" and paytype is present and not "1". For
				// status "1" the status text is then replaced as well.
				if(list.get(position).get("type") != null && list.get(position).get("type").toString().equals("0")){
					if(list.get(position).get("paytype") != null && !list.get(position).get("paytype").equals("1")){
						holder.to_pay.setVisibility(View.VISIBLE);
						holder.order_status.setText(context.getResources().getString(R.id.old_price_2));
					}else
						holder.to_pay.setVisibility(View.GONE);
				}
			}
			else if (list.get(position).get("mstatus").toString().equals("2")) {
				holder.order_status.setText(context.getResources().getString(R.id.around_store_picture2));

				if(list.get(position).get("type") != null && list.get(position).get("type").toString().equals("0")){
					if(list.get(position).get("paytype") != null && !list.get(position).get("paytype").equals("1"))
						holder.to_pay.setVisibility(View.VISIBLE);
					else
						holder.to_pay.setVisibility(View.GONE);
				}
			} else if (list.get(position).get("mstatus").toString().equals("0")) {
				holder.order_status.setText(context.getResources().getString(R.id.around_store_picture));
				holder.to_pay.setVisibility(View.GONE);// 隐藏去支付按钮
			} else {
				holder.order_status.setText(context.getResources().getString(R.id.around_store_picture3));
				holder.to_pay.setVisibility(View.GONE);// 隐藏去支付按钮
			}
		}

		// The sum is parsed exactly with BigDecimal and printed with two decimals, so "12.5" shows
		// as "12.50". A value that is not a number throws NumberFormatException.
		if (list != null && list.size() != 0 && list.get(position).get("sum") != null && !list.get(position).get("sum").equals("")) {
			String son = list.get(position).get("sum").toString();
			// 保留两位小数
			BigDecimal bd = new BigDecimal(son);
			DecimalFormat df = new DecimalFormat("0.00");
			String Sons = df.format(bd);
			holder.price.setText(context.getResources().getString(R.id.periphery_integral_img) + Sons);
		}
		if (list != null && list.size() != 0 && list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals(""))
			holder.order_time.setText(list.get(position).get("addtime").toString());

		// This local variable shadows the field, so the code below reaches the field through
		// this.list. If there are no goods it stays empty, which makes num 0 and adds no picture
		// rows.
		ArrayList<LinkedHashTreeMap<String, String>> list = new ArrayList<LinkedHashTreeMap<String, String>>();
		if (this.list != null && this.list.size() != 0 && this.list.get(position).get("goods") != null && !this.list.get(position).get("goods").equals("")) {
			list = (ArrayList<LinkedHashTreeMap<String, String>>) this.list.get(position).get("goods");
		}
		int num = 0;// 循环次数
		// Rounds up to whole child rows of three. For example, 7 goods give 7 / 3 = 2, the
		// remainder raises it to 3 rows, and 6 goods give exactly 2.
		if (list != null) {
			num = list.size() / 3;// 出去3多余的一排
			if (list.size() % 3 != 0)
				num = num + 1;
		}

		// The cast requires the adapter to be built with an Activity context, otherwise it throws
		// ClassCastException.
		LayoutInflater layoutInflater = ((Activity) context)
				.getLayoutInflater();

		// A recycled row still holds the child rows of its previous order, so they are removed
		// before new ones are added.
		holder.layout2.removeAllViews();
		for (int i = 0; i < num; i++) {
			View view = layoutInflater.inflate(
					R.layout.my_order_listview_item_child, null);
			ImageView image1 = (ImageView) view.findViewById(R.id.pic);
			ImageView image2 = (ImageView) view.findViewById(R.id.pic1);
			ImageView image3 = (ImageView) view.findViewById(R.id.pic3);
			TextView describe = (TextView) view.findViewById(R.id.describe);
			LinearLayout picture = (LinearLayout) view.findViewById(R.id.pic2);
			describe.setVisibility(View.INVISIBLE);
			picture.setVisibility(View.GONE);

			// With exactly one item the row shows that item's name in text and hides the extra
			// picture block. With two or more items the name is hidden and the block is shown.
			if (list != null && list.size() == 1 ) {
				describe.setVisibility(View.VISIBLE);
				picture.setVisibility(View.GONE);
				if (list != null && list.size() != 0	&& list.get(0).get("name") != null && !list.get(0).get("name").equals(""))
					describe.setText(list.get(0).get("name"));
			}else{
				describe.setVisibility(View.GONE);
				picture.setVisibility(View.VISIBLE);
			}
			// pp is the flat index of the item, and the loop stops past the last one. For 7 goods,
			// child row 2 handles only pp 6, then pp 7 breaks.
			for (int j = 0; j < 3; j++) {
				int pp = i * 3 + j;
				if(pp > list.size()-1)
					break;
				// Cleared for each item so an empty picture is passed as "" instead of the
				// previous item's address.
				url = "";
				if (list != null && list.size() != 0 && list.get(pp).get("picture") != null	&& !list.get(pp).get("picture").equals(""))
					url = list.get(pp).get("picture");
				
				if(j==0)
				addImage(url, image1);//添加图片
				if(j==1)
				addImage(url, image2);//添加图片
				if(j==2)
				addImage(url, image3);//添加图片
			}
			holder.layout2.addView(view);
		}
		return convertView;
	}

	/**
	 * ListView requires every value from getItemViewType to lie below this count; a higher type
	 * would break its view recycling.
	 */
	@Override
	public int getViewTypeCount() {
		// getItemViewType 只返回 0 或 1
		return 2;
	}
}

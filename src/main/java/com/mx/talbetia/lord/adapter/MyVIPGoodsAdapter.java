/*
 * Shows goods in a two-column list in which each row holds the items at indexes 2p and 2p+1, so
 * the row count is half the item count, rounded up. getView fills each cell through addGoods,
 * which picks a points display or a discount display from the item's fields and sets a click
 * action that opens the goods detail screen or the login screen. On each fresh inflation, a
 * one-time pre-draw listener makes both cells' picture areas square-ish from the measured width of
 * the first cell, with a 150dp minimum.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyVIPGoodsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each map is one goods item, read by the keys name, dprice, price, balance, jifen, goods_img
	 * and id.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	private LayoutInflater mInflater = null;
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");// 价格格式化
	/**
	 * Both this and sum_width are shared by all rows and overwritten by every row's pre-draw pass.
	 */
	private int width;//1个控件的宽
	private int sum_width ;// 算的长度

	/**
	 * 构造器
	 */
	public MyVIPGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Holds two cells, plain and "_2", for the left and right item of one row.
	 */
	public static class ViewHolder {
		public RelativeLayout goods_item_layout;// 商品
		public RelativeLayout lay;// 控件layout
		public ImageView goods_image;
		public TextView goods_content;
		public TextView price;
		public TextView old_price;
		public RelativeLayout goods_item_layout_2;// 商品
		public RelativeLayout lay_2;// 控件layout
		public ImageView goods_image_2;
		public TextView goods_content_2;
		public TextView price_2;
		public TextView old_price_2;

	}

	// 添加商品
	public void addGoods(final int position, final RelativeLayout layout, TextView goods_content, TextView price, TextView old_price, ImageView goods_image) {
		// Blank or zero number fields are treated as absent (value 0). Any field that is present
		// but not a number makes Float.parseFloat throw NumberFormatException.
		String name = "";// 商品名字
		float dprice = 0f;// 现价
		float price1 = 0f;// 原价
		int integral = 0;
		// Hidden first so a recycled cell drops an old-price line left by its previous item.
		old_price.setVisibility(View.INVISIBLE);
		if (list != null && list.size() != 0) {
			if (list.get(position).get("name") != null && !list.get(position).get("name").equals("") && list.get(position).get("name").length() != 0) {
				 name = list.get(position).get("name");
				 name = TextViewUtil.StringFilter(name);
				goods_content.setText(name);
			}
			if (list.get(position).get("dprice") != null && list.get(position).get("dprice").length() != 0 && Float.parseFloat(list.get(position).get("dprice")) != 0)
				dprice = Float.parseFloat(list.get(position).get("dprice"));
			if (list.get(position).get("price") != null && list.get(position).get("price").length() != 0 && Float.parseFloat(list.get(position).get("price")) != 0)
				price1 = Float.parseFloat(list.get(position).get("price"));
		
			// The balance is truncated to a whole number, so "12.9" becomes 12.
			if (list.get(position).get("balance") != null && list.get(position).get("balance").length() != 0 && Float.parseFloat(list.get(position).get("balance")) != 0)// 可使用积分
					integral = (int) Float.parseFloat(list.get(position).get("balance"));
		
			// When jifen equals 1 the cell shows the price followed by "+ points: balance", or
			// only the points, or nothing.
			if (list.get(position).get("jifen") != null && list.get(position).get("jifen").length() != 0 && Float.parseFloat(list.get(position).get("jifen")) == 1) {
				if(integral != 0 && price1 != 0){
					price.setText(context.getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(price1));
					old_price.setVisibility(View.VISIBLE);
					// The strike flag is cleared because the same recycled TextView may have been
					// struck through by the discount branch for another item.
					old_price.setPaintFlags(old_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					old_price.setText("+ " +context.getResources().getString(R.id.the_fraction) + ":" + integral);
				}else{
					old_price.setVisibility(View.INVISIBLE);
					if (integral != 0)
						price.setText(context.getResources().getString(R.id.the_fraction) + "：" + integral);
					else
						price.setText("");
				}
			} else {
				// In discount mode, when both prices are set, the current price is shown and the
				// original price is struck through beside it. Otherwise only the original price is
				// shown, or nothing.
				if (dprice != 0 && price1 != 0) {
					price.setText(context.getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(dprice));
					old_price.setVisibility(View.VISIBLE);
					old_price.setText(context.getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(price1));
					old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
				} else {
					old_price.setVisibility(View.INVISIBLE);
					if(price1 != 0)
						price.setText(context.getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(price1));
					else
						price.setText("");
				}
			}
		
			// 图片
			String picture = "";
			// A missing image passes "" to setPicture.
			if (list != null && list.get(position).get("goods_img") != null && !list.get(position).get("goods_img").equals(""))
				picture = list.get(position).get("goods_img");
		
			ServiceDialog.setPicture(picture, goods_image, ImageView.ScaleType.FIT_CENTER);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks do nothing without an id. A non-empty token opens the detail screen,
					// and otherwise the login screen opens.
					if (list.get(position).get("id") != null && !list.get(position).get("id").equals("")) {
						ServiceDialog.ButtonClickZoomInAnimation(layout, 0.95f);
						if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
							Intent intent = new Intent();
							intent.setClass(context, GoodsDetailActivity.class);
							intent.putExtra("id", list.get(position).get("id"));
							intent.putExtra("pid", "");
							// vip_level is passed only when it parses above 0, otherwise as "".
							// Text that is not a number throws here.
							if (Database.USER_MAP.get("vip_level") != null && !Database.USER_MAP.get("vip_level").equals("") && Float.parseFloat(Database.USER_MAP.get("vip_level")) > 0)
								intent.putExtra("vip_level", Database.USER_MAP.get("vip_level"));
							else
								intent.putExtra("vip_level", "");
							context.startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}
				}
			});
		}
	}

	@Override
	public int getCount() {
		// Rounds the item count up to pairs, so 5 items give 3 rows and 4 give 2.
		return list != null ? (list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1) : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.myvip_goods_item, null);
			holder.goods_item_layout = (RelativeLayout) convertView.findViewById(R.id.goods_item_layout);
			holder.lay = (RelativeLayout) convertView.findViewById(R.id.lay);
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_content = (TextView) convertView.findViewById(R.id.goods_content);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.old_price = (TextView) convertView.findViewById(R.id.old_price);

			holder.goods_item_layout_2 = (RelativeLayout) convertView.findViewById(R.id.goods_item_layout_2);
			holder.lay_2 = (RelativeLayout) convertView.findViewById(R.id.lay_2);
			holder.goods_image_2 = (ImageView) convertView.findViewById(R.id.goods_image_2);
			holder.goods_content_2 = (TextView) convertView.findViewById(R.id.goods_content_2);
			holder.price_2 = (TextView) convertView.findViewById(R.id.price_2);
			holder.old_price_2 = (TextView) convertView.findViewById(R.id.old_price_2);

			/********** 动态设置宽高 **********/
			final RelativeLayout lay_one = holder.lay;
			final RelativeLayout lay_two = holder.lay_2;
			ViewTreeObserver vto = lay_one.getViewTreeObserver();
			// On the first draw the height is set to the measured width plus 15.5, truncated, with
			// a floor of 150dp. For example, width 300 gives 315; on a density-2 screen 150dp is
			// 300px, so a width of 200 gives 215, which is raised to 300.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removed at once so the sizing runs only once for each inflated row.
					lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
					width = lay_one.getMeasuredWidth();
						
						sum_width = (int) (width +15.5f);
						
					// 最小150DP
					int width_min = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics()));
				
					// 设置LAY
					RelativeLayout.LayoutParams relayoutParams_0 = (RelativeLayout.LayoutParams) lay_one.getLayoutParams();
					if(sum_width < width_min)
						relayoutParams_0.height = width_min;
					else
						relayoutParams_0.height = sum_width;
					lay_one.setLayoutParams(relayoutParams_0);

					// 设置LAY_2
					RelativeLayout.LayoutParams relayoutParams_1 = (RelativeLayout.LayoutParams) lay_two.getLayoutParams();
					if(sum_width < width_min)
						relayoutParams_1.height = width_min;
					else
						relayoutParams_1.height = sum_width;
					lay_two.setLayoutParams(relayoutParams_1);
					// Returning true lets the current draw go ahead.
					return true;
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Pass 0 fills the left cell with item 2p and pass 1 fills the right cell with item 2p+1.
		// Each cell is hidden first and shown again only after addGoods fills it.
		for (int i = 0; i < 2; i++) {
			int r = -1;
			if (i == 0) {
				r = 2 * position;
				holder.goods_item_layout.setVisibility(View.INVISIBLE);
			} else {
				r = 2 * position + 1;
				holder.goods_item_layout_2.setVisibility(View.INVISIBLE);
			}
			// Past the last item, the right cell is hidden and the loop stops. With 5 items, row 2
			// shows item 4 only.
			if (r > list.size() - 1) {
				holder.goods_item_layout_2.setVisibility(View.INVISIBLE);
				break;
			}
			if (i == 0) {
				addGoods(r, holder.goods_item_layout, holder.goods_content, holder.price, holder.old_price, holder.goods_image);
				holder.goods_item_layout.setVisibility(View.VISIBLE);
			} else {
				addGoods(r, holder.goods_item_layout_2, holder.goods_content_2, holder.price_2, holder.old_price_2, holder.goods_image_2);
				holder.goods_item_layout_2.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}

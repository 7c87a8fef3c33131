/*
 * Binds a list of string-keyed goods records to either one record per row or two records per row,
 * chosen by showType. getCount turns the record count into a row count. getView inflates the
 * matching layout once per new view, caches its children in a ViewHolder and, on first draw, sizes
 * each card's height from its measured width. For each record shown, addGoods fills the name,
 * prices and points, attaches a click that opens the goods detail screen with the record's id, and
 * requests the picture through setPicture. Recycled views keep the holder of the layout they were
 * inflated with, so showType must match the views already created.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SingleDoubleGoodsAdapter extends BaseAdapter {
	
	/**
	 * Keeps the caller's list by reference, so later changes to it are read on the next bind; the
	 * inflater is taken from the given context.
	 */
	public SingleDoubleGoodsAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, String>> list) {
		super();
		this.context = context;
		this.list = list;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private Context context;
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	private LayoutInflater mInflater = null;
	/**
	 * Layout mode, SHOW_LIST or SHOW_GIRD; getCount and getView only test for SHOW_LIST, so any
	 * other value behaves like SHOW_GIRD.
	 */
	private int showType = 1;
    public static final int SHOW_LIST = 1;
    public static final int SHOW_GIRD = 2;

	/**
	 * Measured width of the most recently laid-out card, shared by every pre-draw listener; each
	 * listener overwrites it before reading it.
	 */
	private int width;// 测量后的宽
	/**
	 * Adds 0.5 and truncates, but since width is already an int the result equals width.
	 */
	private int sum_width;// 测量后的高

	/**
	 * Prices always print with two decimals, e.g. 12.5 becomes 12.50.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * In grid mode each row holds two records, so the count rounds up: 5 records give 5/2+1 = 3
	 * rows, 4 records give 2. A null list gives 0 rows.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (list != null) {
			if(showType==SHOW_LIST){
				count = list.size();
			}else{
				if (list.size() % 2 == 0) {
					count = list.size() / 2;
				} else {
					count = list.size() / 2 + 1;
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the record at this list index; it does not map a grid row to its pair of
		// records.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	/**
	 * Holds the children of both layouts, but only the group for the inflated layout is filled in:
	 * the single_ fields in list mode, the left and right fields in grid mode. The others stay
	 * null.
	 */
	public class ViewHolder {
		public LinearLayout home_goodsitem_lay;
		public RelativeLayout layout;// 左底层布局
		public ImageView icon;// 商品图片
		public TextView content;// 内容
		public TextView price;// 价格
		public TextView price2;// 线上的价格
		public TextView integral_price;// 积分价格
		public RelativeLayout lay;
		public ImageView integral_image;// 购买该商品需要的积分

		public RelativeLayout layout_2;// 右底层布局
		public ImageView icon_2;// 商品图片
		public TextView content_2;// 内容
		public TextView price_2;// 同一格式第二个价格
		public TextView price2_2;// 线上的价格
		public TextView integral_price_2;// 同一格式第二个积分价格
		public RelativeLayout lay_2;
		public ImageView integral_image2;// 购买该商品需要的积分（第二个）

		public RelativeLayout single_onclick;// 单个格式的点击块
		public RelativeLayout single_lay;// 单个的最底层布局
		public ImageView single_goods_image;// 商品图片
		public ImageView single_integral_image;// 购买该商品需要的积分
		public TextView single_goods_content;// 商品内容
		public TextView single_price;// 商品价格
		public TextView single_old_price;// 商品线上价格
		public TextView single_integral_price;// 商品积分价格
	}

    /**
     * Requests an asynchronous load through the application's shared image loader and display
     * options. Every callback reapplies the requested scale type to the target view.
     * adjustViewBounds is turned on when a bitmap arrives and turned off if the load is cancelled.
     */
    private void setPicture(String url, final ImageView imageView, final ScaleType scaleType) {
        MyApplication.getInstance().imageLoader.displayImage(url, imageView, MyApplication.getInstance().options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                ImageView mImageView = (ImageView) view;
                if (mImageView != null) {
                    mImageView.setScaleType(scaleType);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ImageView mImageView = (ImageView) view;
                if (mImageView != null) {
                    mImageView.setScaleType(scaleType);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                ImageView mImageView = (ImageView) view;
                if (mImageView != null) {
                    mImageView.setAdjustViewBounds(true);
                    mImageView.setScaleType(scaleType);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                ImageView mImageView = (ImageView) view;
                if (mImageView != null) {
                    mImageView.setAdjustViewBounds(false);
                    mImageView.setScaleType(scaleType);
                }
            }
        });
    }

	/* 增加商品 */
	public void addGoods(final int position, final RelativeLayout layout,
			final TextView content, final TextView price,
			final TextView price2, final TextView integral_price,
			ImageView icon) {
		// Fills one card from the record at position. Colours are reset first and both secondary
		// price views are hidden, because the views are recycled and would otherwise keep the
		// previous record's state. Numeric fields that are missing, empty or not above zero stay
		// 0.
		float dprice = 0, oldprice = 0;
		int fraction = 0;
		price.setTextColor(Database.colorvalue_default_maintone);
		content.setTextColor(Database.colorvalue_font_main);
		price2.setTextColor(Database.colorvalue_font_main);
		integral_price.setTextColor(Database.colorvalue_font_main);
		price2.setVisibility(View.INVISIBLE);
		integral_price.setVisibility(View.INVISIBLE);
		// The name is only set when it is non-empty. Otherwise the recycled view keeps its earlier
		// text.
		if (list != null && list.get(position).get("name") != null
				&& !list.get(position).get("name").equals("")
				&& list.get(position).get("name").length() != 0) {
			content.setText(TextViewUtil.StringFilter(list.get(position).get(
					"name")));

		}
		// Each numeric field is parsed once in the test and again for the value. A string that is
		// not a number throws NumberFormatException from the test.
		if (list != null && list.get(position).get("dprice") != null
				&& list.get(position).get("dprice").length() != 0
				&& Float.parseFloat(list.get(position).get("dprice")) > 0) {
			dprice = Float.parseFloat(list.get(position).get("dprice"));// 商品线上价格
		}
		if (list != null && list.get(position).get("price") != null
				&& list.get(position).get("price").length() != 0
				&& Float.parseFloat(list.get(position).get("price")) > 0) {
			oldprice = Float.parseFloat(list.get(position).get("price"));// 商品价格
		}
		if (list != null && list.get(position).get("balance") != null
				&& list.get(position).get("balance").length() != 0
				&& Float.parseFloat(list.get(position).get("balance")) > 0) {
			// Points are truncated to whole numbers, so a balance of 12.7 becomes 12.
			fraction = (int) Float.parseFloat(list.get(position)
					.get("balance"));// 商品积分价格
		}
		// jifen picks the display. 0 shows the price fields, and 1 shows the balance as points
		// with an optional price. Any other value sets no price text, so price keeps whatever the
		// recycled view last showed, and the other two views stay hidden.
		if (list != null && list.get(position).get("jifen") != null
				&& list.get(position).get("jifen").length() != 0
				&& Float.parseFloat(list.get(position).get("jifen")) == 0) {
			integral_price.setVisibility(View.INVISIBLE);
			// When both prices are present, dprice is the main text and price appears struck
			// through beside it. For example, dprice 8 and price 10 show the resource prefix with
			// 8.00, next to a struck-out 10.00. Otherwise only price is shown, or the text is
			// blank when price is 0.
			if (dprice != 0 && oldprice != 0) {

				price.setText(context.getResources().getString(
						R.id.periphery_integral_img)
						+ decimalFormat.format(dprice));

				price2.setVisibility(View.VISIBLE);
				price2.setText(context.getResources().getString(
						R.id.periphery_integral_img)
						+ decimalFormat.format(oldprice));
				price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 配置字体中间中横线

			} else {
				price2.setVisibility(View.INVISIBLE);
				if (oldprice != 0) {
					price.setText(context.getResources().getString(
							R.id.periphery_integral_img)
							+ decimalFormat.format(oldprice));
				} else {
					price.setText("");
				}
			}
		} else if (list != null && list.get(position).get("jifen") != null
				&& list.get(position).get("jifen").length() != 0
				&& Float.parseFloat(list.get(position).get("jifen")) == 1) {
			price2.setVisibility(View.INVISIBLE);

			// The points label, a colon and the count are written, e.g. balance 300 gives the
			// label followed by ":300". integral_price adds "+ " and the price only when both the
			// points and the price are non-zero.
			if (fraction != 0) {
				price.setText(context.getResources().getString(
						R.id.the_fraction)
						+ ":" + fraction);
			} else {
				price.setText("");
			}
			if (fraction != 0 && oldprice != 0) {
				integral_price.setVisibility(View.VISIBLE);
				integral_price.setText("+ "
						+ context.getResources().getString(
								R.id.periphery_integral_img)
						+ decimalFormat.format(oldprice));
			} else {
				integral_price.setVisibility(View.INVISIBLE);
			}
		}
		// 商品详情
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is read again at click time, so the id comes from whatever record sits
				// at this position when tapped. Each bind sets a new listener, which replaces the
				// one from the view's previous record. Only a non-empty id opens the detail
				// screen. The press animation runs first, then the id, an empty pid and the global
				// UID are passed on.
				if (list != null && !list.equals("") && list.get(position) != null
						&& list.get(position).get("id") != null
						&& !list.get(position).get("id").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(layout,0.97f);
						Intent intent = new Intent();
						intent.setClass(context, GoodsDetailActivity.class);
						intent.putExtra("id", list.get(position).get("id"));
						intent.putExtra("pid", "");
						intent.putExtra("uid", Constant.UID);
						context.startActivity(intent);
				}
			}
		});
		// 商品图片
		String picture = "";
		// A missing or empty picture key leaves the url empty, but the load is still requested.
		if (list != null && list.get(position).get("picture") != null
				&& !list.get(position).get("picture").equals("")) {
			picture = list.get(position).get("picture");
		}


        // 加载图片
        setPicture(picture,icon, ScaleType.CENTER_CROP);

	}

	/**
	 * Inflation and child lookups happen only for a new view. The binding below the tag step runs
	 * on every call.
	 */
	public View getView(int row, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if(showType==SHOW_LIST){
				convertView = mInflater.inflate(R.layout.home_single_item, null);
				// 单个格式
				holder.single_onclick = (RelativeLayout) convertView
						.findViewById(R.string.my_shipping_address);// 商品的一块点击的矩形
				holder.single_lay = (RelativeLayout) convertView
						.findViewById(R.string.fill_new_password);// 商品总布局
				holder.single_goods_image = (ImageView) convertView
						.findViewById(R.string.after_sales_service);// 图片
				holder.single_integral_image = (ImageView) convertView
						.findViewById(R.string.convenience_services);// 折扣标识
				holder.single_goods_content = (TextView) convertView
						.findViewById(R.string.my_warranty_card);// 内容
				holder.single_price = (TextView) convertView
						.findViewById(R.string.entertainment_remit);// 价格
				holder.single_old_price = (TextView) convertView
						.findViewById(R.string.about_us);// 线上价格
				holder.single_integral_price = (TextView) convertView
						.findViewById(R.string.logout);// 积分

				// On the first pre-draw the card's height is set to its width, which makes it
				// square. The listener removes itself first so that the layout change it triggers
				// does not call it again. This runs once per inflated view, so later binds keep
				// that height.
				final RelativeLayout lay_one = holder.single_lay;
				// 获取视图树
				ViewTreeObserver vto1 = lay_one.getViewTreeObserver();
				vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								lay_one.getViewTreeObserver()
										.removeOnPreDrawListener(this);

								width = lay_one.getMeasuredWidth();
								sum_width = (int) (width + 0.5f);
								// 注意布局的包含
								RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) lay_one
										.getLayoutParams();// 取控件当前的布局参数
								linearParams1.height = sum_width; // 控件的高
								lay_one.setLayoutParams(linearParams1);// 使设置好的布局参数应用到控件
								return true;
							}
						});
				
			}else{
				// Grid layout with a left card (layout, lay, icon and so on) and a right card (the
				// _2 fields), each filled by the same addGoods call.
				convertView = mInflater.inflate(R.layout.home_goods_item3, null);
				// 格式相同
				holder.home_goodsitem_lay = (LinearLayout) convertView
						.findViewById(R.string.check_the_order);// 主布局
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.string.address_cant_be_empty);// 商品的一块布局
				holder.lay = (RelativeLayout) convertView
						.findViewById(R.string.rc_quit_custom_service);// 商品总布局
				holder.icon = (ImageView) convertView
						.findViewById(R.string.please_leave_message_input);// 图片
				holder.content = (TextView) convertView.findViewById(R.string.sure_to_submit);// 内容
				holder.price = (TextView) convertView
						.findViewById(R.string.rc_notification_ticker_text);// 价格
				holder.price2 = (TextView) convertView
						.findViewById(R.string.in_order_to_submit);// 线上价格
				holder.integral_price = (TextView) convertView
						.findViewById(R.string.hasbeen_add_cart);// 积分
				holder.integral_image = (ImageView) convertView
						.findViewById(R.string.price_zero_submitted_invalid);// 积分图标
				holder.layout_2 = (RelativeLayout) convertView
						.findViewById(R.string.price_zero_submitted_invalid2);// 商品的一块布局
				holder.lay_2 = (RelativeLayout) convertView
						.findViewById(R.string.order_submitted_successfully);// 商品总布局
				holder.icon_2 = (ImageView) convertView
						.findViewById(R.string.not_enough_integral);// 图片
				holder.content_2 = (TextView) convertView
						.findViewById(R.string.orders_submitted_fail);// 内容
				holder.price_2 = (TextView) convertView
						.findViewById(R.string.send_the_goods);// 价格
				holder.price2_2 = (TextView) convertView
						.findViewById(R.string.waiting_for_payment);// 线上价格
				holder.integral_price_2 = (TextView) convertView
						.findViewById(R.string.call_service_failure);// 积分
				holder.integral_image2 = (ImageView) convertView
						.findViewById(R.string.order_dialog_message);// 积分
				
				final RelativeLayout lay_one = holder.lay;
				final RelativeLayout lay_two = holder.lay_2;
				// 获取视图树
				ViewTreeObserver vto1 = lay_one.getViewTreeObserver();
				vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						lay_one.getViewTreeObserver()
								.removeOnPreDrawListener(this);

						width = lay_one.getMeasuredWidth();
						sum_width = (int) (width + 0.5f);
						// Both halves get the same height, taken from the left card's width but
						// never below 145dp. For example, a 400px-wide card on a density-3 screen
						// gets max(400, 435) = 435px. Only the left card is measured, and its size
						// is reused for the right.
						int height = Math.round(TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 145, context
										.getResources().getDisplayMetrics()));// 设置需要的最低高度
						// 注意布局的包含
						RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) lay_one
								.getLayoutParams();// 取控件当前的布局参数
						if (sum_width < height) {
							linearParams1.height = height; // 控件的高
						} else {
							linearParams1.height = sum_width; // 控件的高
						}
						lay_one.setLayoutParams(linearParams1);// 使设置好的布局参数应用到控件
						// 注意布局的包含
						RelativeLayout.LayoutParams linearParams2 = (RelativeLayout.LayoutParams) lay_two
								.getLayoutParams();// 取控件当前的布局参数
						if (sum_width < height) {
							linearParams2.height = height; // 控件的高
						} else {
							linearParams2.height = sum_width; // 控件的高
						}
						lay_two.setLayoutParams(linearParams2);// 使设置好的布局参数应用到控件
						return true;
					}
				});
			}
			
			// The tag ties the holder to the view, so recycled views skip inflation and lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The gg_vip.png badge is set through ServiceDialog.setSDCardBitmap on every bind. It is
		// shown only when jifen is 0 and balance is non-zero: jifen "0" with balance "50" shows
		// it, while jifen "1" hides it.
		if(showType==SHOW_LIST){
			ServiceDialog.setSDCardBitmap(holder.single_integral_image,
					"gg_vip.png", ScaleType.FIT_CENTER, context);
			holder.single_integral_image.setVisibility(View.INVISIBLE);
			if (list != null && list.get(row).get("jifen") != null
					&& list.get(row).get("jifen").length() != 0
					&& Float.parseFloat(list.get(row).get("jifen")) == 0
					&& list.get(row).get("balance") != null
					&& list.get(row).get("balance").length() != 0
					&& Float.parseFloat(list.get(row).get("balance")) != 0) {
				holder.single_integral_image.setVisibility(View.VISIBLE);
			}

			addGoods(row, holder.single_onclick, holder.single_goods_content,
					holder.single_price, holder.single_old_price,
					holder.single_integral_price, holder.single_goods_image);
		}else {
			ServiceDialog.setSDCardBitmap(holder.integral_image,
					"gg_vip.png", ScaleType.FIT_CENTER, context);
			ServiceDialog.setSDCardBitmap(holder.integral_image2,
					"gg_vip.png", ScaleType.FIT_CENTER, context);
			// Row r holds records 2r and 2r+1. Each half is hidden first and shown again only if
			// its record exists. For example, with 5 records, row 2 fills the left half with
			// record 4 and breaks at index 5, leaving the right half hidden.
			for (int i = 0; i < 2; i++) {
				int position;
				if (i == 0) {
					position = row * 2;
					holder.layout.setVisibility(View.INVISIBLE);
					holder.integral_image.setVisibility(View.INVISIBLE);
				} else {
					position = row * 2 + 1;
					holder.layout_2.setVisibility(View.INVISIBLE);
					holder.integral_image2.setVisibility(View.INVISIBLE);
				}
				// Past the last record, the right half is hidden and the loop stops. If this
				// happens with i at 0, the left half also stays hidden from the step above.
				if (position > list.size() - 1) {
					holder.layout_2.setVisibility(View.INVISIBLE);
					break;
				}

				if (i == 0) {
					addGoods(position, holder.layout, holder.content,
							holder.price, holder.price2, holder.integral_price,
							holder.icon);
					holder.layout.setVisibility(View.VISIBLE);
					// Same badge rule as in list mode, applied to the left half. The right half
					// follows below.
					if (list != null && list.get(position).get("jifen") != null
							&& list.get(position).get("jifen").length() != 0
							&& Float.parseFloat(list.get(position).get("jifen")) == 0
							&& list.get(position).get("balance") != null
							&& list.get(position).get("balance").length() != 0
							&& Float.parseFloat(list.get(position).get(
									"balance")) != 0) {
						holder.integral_image.setVisibility(View.VISIBLE);
					}

				} else {
					addGoods(position, holder.layout_2, holder.content_2,
							holder.price_2, holder.price2_2,
							holder.integral_price_2, holder.icon_2);
					holder.layout_2.setVisibility(View.VISIBLE);
					if (list != null && list.get(position).get("jifen") != null
							&& list.get(position).get("jifen").length() != 0
							&& Float.parseFloat(list.get(position).get("jifen")) == 0
							&& list.get(position).get("balance") != null
							&& list.get(position).get("balance").length() != 0
							&& Float.parseFloat(list.get(position).get(
									"balance")) != 0) {
						holder.integral_image2.setVisibility(View.VISIBLE);

					}

				}

			}
		}
		
		return convertView;
	}

}

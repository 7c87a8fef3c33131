/*
 * Shows one product's details. onCreate resets the shared Database.GOODS_INFO and GOODS_PIC_LIST,
 * reads the product id, attribute id and vip level from the intent, binds the views in init, and
 * calls getGoodsDetail. getGoodsDetail sends an "INFO" JSON request through GetGoodsDetailTask,
 * and its success callback reads those shared collections to fill the picture pager with its dots,
 * the prices, the stock, the address and the share text. The collect, add-to-cart and buy taps are
 * gated by attribute_bool: while it is false, a tap only opens SelectPicPopupWindow. The popup
 * reports a choice through handler message 1, which reloads the details for that attribute. init
 * must run before getGoodsDetail, because the callback and the handler use the views and handler
 * that init creates.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetGoodsDetailTask;
import com.mx.talbetia.lord.network.task.collectionTask.AddCollectionTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddGoodsTask;
import com.mx.talbetia.lord.ui.dialog.SelectPicPopupWindow;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：商品详情
 */
@SuppressLint("HandlerLeak")
public class GoodsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/** 业务处理 */
	private Handler handler;
	/**
	 * Back button in the title bar; its click calls finish().
	 */
	private RelativeLayout left_return_btn;
	/** 分享button */
	private RelativeLayout right_share_btn;
	/**
	 * Icon inside the share button, drawn from an SD card image in init.
	 */
	private ImageView right_share_title;
	private TextView the_title;
	private LinearLayout collection;// 收藏
	private ImageView collection_img;// 收藏图片底图
	private TextView addto_cart;// 加入购物车
	private TextView buy_btn;// 购买
	/**
	 * Scratch reference to the dot being built inside initCirclePoint's loop; each dot is also
	 * stored in imageViews.
	 */
	private ImageView circlePoint;// 圆点
	/**
	 * One dot per pager page, rebuilt by initCirclePoint; AdPageChangeListener reads its length
	 * and indexes it, so it must match pageViews in size.
	 */
	private ImageView[] imageViews;// 滑动图片集合
	/**
	 * Page views built by initPageAdapter, one per picture URL; replaced by a new list on every
	 * successful load.
	 */
	private List<View> pageViews = null;
	private TextView graphic_details;// 图文详情
	private WebView webview;
	/**
	 * Attribute chooser, created anew on each tap that needs it; it gets the handler so it can
	 * post the selection back.
	 */
	private SelectPicPopupWindow menuWindow; // 属性弹出框
	private View top;
	/** 传递过来的商品id */
	private String id = "";
	private View detail_layout;
	private ImageView kefu_img;// 客服
	private LinearLayout kefuButton;// 客服按钮
	private TextView name;// 商品名字
	private TextView price;// 价格
	private RelativeLayout send_integral_title;/* 赠送积分布局 */
	private TextView send_integral;/* 赠送积分 */
	private RelativeLayout the_integral_price;/* 积分商品标题 */
	private TextView integral_price;/* 积分商品价格 */
	private TextView original_price;// 原价
	/**
	 * Stays empty unless the intent carried a non-empty "vip_level"; any value that parses to more
	 * than 0 counts as a vip user.
	 */
	private String vipLevel = "";/* 传递过来的用户等级 */
	private TextView saled;// 已销售
	private TextView amount;// 剩余件数
	private RelativeLayout shop_adress_lay; // 商店地址布局
	private TextView adress;// 商店地址
	private RelativeLayout warranty_in; // 保修期 （隐藏）
	private TextView warranty_date;// 保修期日期
	private TextView info;// 商品描述
	private RelativeLayout shop_attributes_lay; // 店铺属性标题布局
	private TextView shop_attributes;// 店铺属性
	private ViewPager adViewPager;// 图片ViewPager
	private AdPageAdapter adapter;// 图片适配器
	private ImageView sold_labels;/* 售罄标签，打标商品和无货商品 */
	/**
	 * List price from "price"; a response without that key keeps the value from the previous load
	 * (0 on the first load).
	 */
	private float fprice = 0.0f;/* 原价 */
	/**
	 * Cash price from "dprice"; 0 means there is no discounted price, and the list price is shown
	 * instead.
	 */
	private float now_price = 0.0f;/* 现金支付价格 */
	/**
	 * Points value from "balance": the gifted points for cash goods, or the points price for
	 * points goods.
	 */
	private float balance_price = 0.0f;/* 积分支付价格 */
	/** 格式化价格模型 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/** 分享内容 */
	private String mShareContent = "";
	/** 分享内容配图 */
	private String mSharePicurl = "";
	/** 商品分享链接 */
	private String mShareUrl = "";
	/** 商品属性集合 */
	private ArrayList<LinkedHashTreeMap<String, String>> attributesLIST = null;
	/** 选中的属性id */
	private String selected_attributes = "";
	/** 商品售卖价格 */
	private float shopping_cart_price = 0.0f;
	/** 商品数量 */
	private int amount_num = 0;
	/** 店铺电话 */
	private String shopphone = "";
	/** 店铺地址 */
	private String shopaddress = "";
	/** 是否已选择过属性（或商品没有属性），否则点击按钮先弹出属性选择框 */
	private boolean attribute_bool = false;

	/**
	 * 描述：初始化数据
	 */
	private void init() {
		// Each view found here is used right below and in the success callback, so every id must
		// exist in the goods_detail layout set in onCreate.
		detail_layout = findViewById(R.string.the_sale);
		top = findViewById(R.string.the_library);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		right_share_btn = (RelativeLayout) findViewById(com.mx.store65198.R.id.right_share_btn);
		// The share button is always shown; before the first successful load it shares the empty
		// default strings.
		right_share_btn.setVisibility(View.VISIBLE);
		right_share_title = (ImageView) findViewById(com.mx.store65198.R.id.right_share_title);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title
				.setText(getResources().getString(R.id.start_early_minute));
		adViewPager = (ViewPager) findViewById(cn.sharesdk.R.string.ssdk_sohumicroblog);
		name = (TextView) findViewById(R.string.award_points);// 名字
		price = (TextView) findViewById(R.string.the_price2);// 价格
		send_integral_title = (RelativeLayout) findViewById(R.string.the_original_price);/* 赠送积分布局 */
		send_integral = (TextView) findViewById(R.string.months);/* 赠送积分 */
		the_integral_price = (RelativeLayout) findViewById(R.string.canot_add_to_cart);/* 积分商品标题 */
		integral_price = (TextView) findViewById(R.string.hasbeen_add_cart);/* 积分商品价格 */
		original_price = (TextView) findViewById(R.string.continue_tobuy);// 显示原价
		saled = (TextView) findViewById(R.string.has_joined_collection);// 销量
		amount = (TextView) findViewById(R.string.rc_notification_new_plural_msg);// 剩余件数
		shop_adress_lay = (RelativeLayout) findViewById(R.string.visit_the);
		adress = (TextView) findViewById(R.string.future_generations);// 商店地址
		warranty_in = (RelativeLayout) findViewById(R.string.consumption_integral);// 保修期
		warranty_date = (TextView) findViewById(R.string.the_confirm);// 保修期日期信息
		info = (TextView) findViewById(R.string.hasnot_been);// 商品信息
		shop_attributes_lay = (RelativeLayout) findViewById(R.string.the_editor);
		shop_attributes = (TextView) findViewById(R.string.cart_is_empty);// 店铺属性
		graphic_details = (TextView) findViewById(R.string.trade_name);// 图文详情
		kefuButton = (LinearLayout) findViewById(R.string.the_latest_goods);// 客服按钮
		kefu_img = (ImageView) findViewById(R.string.delete_failed);// 客服按钮
		collection = (LinearLayout) findViewById(R.string.reduce_failure);// 收藏按钮
		collection_img = (ImageView) findViewById(R.string.add_failure);// 收藏按钮
		addto_cart = (TextView) findViewById(R.string.edit_state);// 加入购物车
		buy_btn = (TextView) findViewById(R.string.classification);// 购买
		sold_labels = (ImageView) findViewById(R.string.no_goods);/* 售卖状态 */

		// Hidden until the success callback sees that the goods belong to Constant.UID and the
		// user is not a vip.
		collection.setVisibility(View.GONE);
		addto_cart.setVisibility(View.GONE);

		// Colours come from static values on Database rather than from the layout.
		detail_layout.setBackgroundColor(Database.colorvalue_background_main);
		name.setTextColor(Database.colorvalue_font_main);
		price.setTextColor(Database.colorvalue_default_maintone);
		integral_price.setTextColor(Database.colorvalue_default_maintone);
		saled.setTextColor(Database.colorvalue_default_maintone);
		amount.setTextColor(Database.colorvalue_default_maintone);

		/** 设置背景图片 */
		ServiceDialog.setSDCardBitmap(right_share_title, "wddd_fx_top.png",
				ImageView.ScaleType.FIT_CENTER, GoodsDetailActivity.this);
		// The same SD card image helper is used for the customer service, collect, cart and buy
		// controls.
		ServiceDialog.setSDCardBitmap(kefu_img, "wddd_kf.png",
				ImageView.ScaleType.FIT_CENTER, GoodsDetailActivity.this);
		ServiceDialog.setSDCardBitmap(collection_img, "wddd_sc.png",
				ImageView.ScaleType.FIT_CENTER, GoodsDetailActivity.this);
		// This overload takes no scale type and is used for the two TextView buttons.
		ServiceDialog.setSDCardBitmap(addto_cart, "gg_an_1.png",
				GoodsDetailActivity.this);
		ServiceDialog.setSDCardBitmap(buy_btn, "gg_an_2.png",
				GoodsDetailActivity.this);

		// One listener, the activity itself, serves all clickable views and dispatches on the view
		// id in onClick.
		left_return_btn.setOnClickListener(GoodsDetailActivity.this);
		right_share_btn.setOnClickListener(GoodsDetailActivity.this);
		graphic_details.setOnClickListener(GoodsDetailActivity.this);
		kefuButton.setOnClickListener(GoodsDetailActivity.this);
		collection.setOnClickListener(GoodsDetailActivity.this);
		addto_cart.setOnClickListener(GoodsDetailActivity.this);
		buy_btn.setOnClickListener(GoodsDetailActivity.this);
		shop_attributes.setOnClickListener(GoodsDetailActivity.this);
		// Receives the attribute choice from SelectPicPopupWindow on the main thread; only what ==
		// 1 is handled.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any exception thrown below is caught and only printed, so a failed reload leaves
				// the screen as it was.
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 1:
						// Once a choice arrives, the gated buttons act directly instead of
						// reopening the chooser.
						attribute_bool = true;
						String gid = msg.getData().getString("gid");
						// The label is a prefix string followed by the id sent back as "gid".
						shop_attributes.setText(getResources().getString(
								R.id.account)
								+ gid);
						// An empty or missing gid only updates the label; nothing is reloaded.
						if (gid == null || gid.equals("")) {

						} else {
							// The shared collections are emptied before the reload, so the
							// callback reads only the new response; the request uses the chosen id
							// as pid with choice=true, which shows the selected value.
							Database.GOODS_INFO.clear();
							Database.GOODS_PIC_LIST.clear();
							getGoodsDetail(id, Constant.UID, gid, true);
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * 描述：初始化圆点
	 */
	private void initCirclePoint() {
		/** 装小圆点的集合 */
		ViewGroup group = (ViewGroup) findViewById(R.string.snapped_up);
		// 移除所有的View
		if (group != null) {
			// Old dots are removed first, because every successful reload calls this method again.
			group.removeAllViews();
		}

		if (imageViews != null) {
			imageViews = null;
		}
		// Sized from pageViews, so initPageAdapter must have run first; with no pictures the array
		// is empty and no dots are added.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			circlePoint = new ImageView(GoodsDetailActivity.this);
			// Each dot is 10 x 10 pixels with 5 pixels on each side, so three dots take 60 pixels
			// of width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(10, 10));
			params.setMargins(5, 0, 5, 0);
			circlePoint.setLayoutParams(params);
			imageViews[i] = circlePoint;
			// The first dot starts checked, to match the pager, which opens on page 0.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.ad_radio_checked);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.ad_radio_normal2);
			}
			group.addView(imageViews[i]);
		}
	}

	/**
	 * 描述：初始化适配器
	 */
	private void initPageAdapter() {
		if (pageViews != null) {
			pageViews = null;
		}

		// A fresh list is built on each call; the old views are dropped with the old adapter.
		pageViews = new ArrayList<View>();

		// One ImageView per URL in GOODS_PIC_LIST, in list order; images load asynchronously
		// through setPicture.
		for (int i = 0; i < Database.GOODS_PIC_LIST.size(); i++) {
			ImageView pageView = new ImageView(
					GoodsDetailActivity.this);
			pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			setPicture(Database.GOODS_PIC_LIST.get(i), pageView,
					ImageView.ScaleType.FIT_CENTER);
			pageViews.add(pageView);
		}
		// The adapter is only created here; the success callback attaches it to adViewPager
		// afterwards.
		adapter = new AdPageAdapter(pageViews);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadweb(String uid, String id) {
		// Loads the product's rich description into the embedded WebView with JavaScript enabled.
		webview = (WebView) findViewById(R.string.commodity_description);
		webview.getSettings().setJavaScriptEnabled(true);
		// The URL is HTTP_LOGIN8 + uid + "/id/" + id; for uid "12" and id "345" the path part is
		// "12/id/345".
		String url = HttpURL.HTTP_LOGIN8 + uid + "/id/" + id;
		webview.loadUrl(url);
		// The client set after loadUrl still applies to that load, because loading is
		// asynchronous.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in the same WebView, and returning true keeps the platform
				// from handing the URL to another app.
				view.loadUrl(url);
				return true; // 如果不需要其他对点击链接事件的处理返回true，否则返回false
			}
		});
	}

	/**
	 * 描述：设置商品图片
	 * 
	 * @param urlContext
	 *            要加载的图片的网络地址
	 * @param imageView
	 *            ImageView
	 * @param scaleType
	 *            加载各阶段使用的缩放方式
	 */
	private void setPicture(String urlContext, ImageView imageView,
			final ImageView.ScaleType scaleType) {
		// Uses the application's shared image loader and options; the listener reapplies the
		// requested scale type at each loading stage.
		MyApplication.getInstance().imageLoader.displayImage(urlContext,
				imageView, MyApplication.getInstance().options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// A cancelled load turns bounds adjustment off, so the view keeps its
						// layout size.
						ImageView v = (ImageView) view;
						if (v != null) {
							v.setAdjustViewBounds(false);
							v.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ImageView v = (ImageView) view;
						if (v != null) {
							// Only a completed load turns bounds adjustment on, letting the view
							// size itself to the bitmap's aspect ratio.
							v.setAdjustViewBounds(true);
							v.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView v = (ImageView) view;
						if (v != null) {
							v.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView v = (ImageView) view;
						if (v != null) {
							v.setScaleType(scaleType);
						}
					}

				});
	}

	/**
	 * 描述：商品具体信息
	 * 
	 * @param gid
	 *            商品id
	 * @param uid
	 *            店铺uid
	 * @param pid
	 *            属性id
	 * @param choice
	 *            是否显示已选中的属性
	 */
	public void getGoodsDetail(String gid, String uid, String pid,
			boolean choice) {
		// Request parameters include the device id and the line number read from the
		// TelephonyManager.
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("uid", uid);
		paramMap.put("id", gid);
		paramMap.put("pid", pid);
		paramMap.put("imei", tm.getDeviceId());
		// When no line number is available, "phone" is sent as an empty string so the key is
		// always present.
		if (tm.getLine1Number() != null && tm.getLine1Number() != "") {
			paramMap.put("phone", tm.getLine1Number());
		} else {
			paramMap.put("phone", "");
		}
		paramMap.put("versioncode", Constant.VERSIONCODE);
		// Token and vip_level are added only for a logged-in user, meaning USER_MAP holds a
		// non-empty "token".
		if (Database.USER_MAP != null && Database.USER_MAP.size() != 0
				&& Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			paramMap.put("token", Database.USER_MAP.get("token"));
			paramMap.put("vip_level", vipLevel);
		}
		// The body is {"request":"INFO","param":{...}}, the same wrapper used by the collect and
		// cart requests below.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("request", "INFO");
		paramsMap.put("param", paramMap);
		String json = JsonHelper.toJson(paramsMap);
		// The task is given the root content view as its container; the callback below runs after
		// the task finishes.
		new GetGoodsDetailTask("", this,
				(ViewGroup) findViewById(R.string.the_sale), json)
				.execute(new TaskCallback() {
					// Order matters: the pages must exist before the dots are sized from them, and
					// the dots before the page listener indexes imageViews.
					@Override
					public void onSucceed() {
						/** 初始化滑动页面的图片 */
						GoodsDetailActivity.this.initPageAdapter();
						/** 初始化滑动页面的小圆点 */
						GoodsDetailActivity.this.initCirclePoint();
						/** 给ViewPager设置适配器 */
						GoodsDetailActivity.this.adViewPager
								.setAdapter(GoodsDetailActivity.this.adapter);
						/** 设置监听的圆点 */
						GoodsDetailActivity.this.adViewPager
								.setOnPageChangeListener(new AdPageChangeListener());
						// Collect and cart are offered only for goods whose "uid" equals
						// Constant.UID; for other goods they stay hidden from init.
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("uid") != null
								&& Database.GOODS_INFO.get("uid").equals(
										Constant.UID)) {
							GoodsDetailActivity.this.collection
									.setVisibility(View.VISIBLE);
							GoodsDetailActivity.this.addto_cart
									.setVisibility(View.VISIBLE);
							/** 如果是vip用户的话隐藏【加入购物车】和【收藏】 */
							if (vipLevel != null
									&& !vipLevel.equals("")
									&& Float.parseFloat(vipLevel) > 0f) {
								GoodsDetailActivity.this.collection
										.setVisibility(View.GONE);
								GoodsDetailActivity.this.addto_cart
										.setVisibility(View.GONE);
							} else {
								GoodsDetailActivity.this.collection
										.setVisibility(View.VISIBLE);
								GoodsDetailActivity.this.addto_cart
										.setVisibility(View.VISIBLE);
							}
						}
						/** 商品图文信息描述 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("uid") != null
								&& !Database.GOODS_INFO.get("uid").equals("")) {
							// The web description uses the goods' own uid from the response and
							// the requested gid.
							GoodsDetailActivity.this.loadweb(
									Database.GOODS_INFO.get("uid").toString(),
									gid);
						}
						/** 商品名称 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("name") != null
								&& !Database.GOODS_INFO.get("name").equals("")) {
							GoodsDetailActivity.this.name.setText(Database.GOODS_INFO
									.get("name").toString());
						}
						/** 初始化原价 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("price") != null
								&& !Database.GOODS_INFO.get("price").equals("")) {
							// The three prices are parsed before the branches below, which all
							// depend on them.
							fprice = Float.parseFloat(Database.GOODS_INFO.get(
									"price").toString());
						}
						/** 初始化现金支付 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("dprice") != null
								&& !Database.GOODS_INFO.get("dprice").equals("")) {
							now_price = Float.parseFloat(Database.GOODS_INFO
									.get("dprice").toString());
						}
						/** 初始化积分支付 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("balance") != null
								&& !Database.GOODS_INFO.get("balance").equals(
										"")) {
							balance_price = Float.parseFloat(Database.GOODS_INFO
									.get("balance").toString());
						}
						/** 现金商品 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("jifen") != null
								&& !Database.GOODS_INFO.get("jifen").equals("")
								&& Database.GOODS_INFO.get("jifen").toString()
										.length() != 0
								&& Float.parseFloat(Database.GOODS_INFO.get(
										"jifen").toString()) == 0f) {

							// Example: price 100 and dprice 80 give a cart price of 80, "80.00" as
							// the price and a struck-through "100.00"; dprice 0 gives "100.00" and
							// hides the original price.
							if (now_price == 0f || fprice == 0f) {// 现价或原价为0，则只按原价显示
								shopping_cart_price = fprice;
								original_price.setVisibility(View.GONE);
								price.setText(getResources().getString(
										R.id.periphery_integral_img)
										+ decimalFormat.format(fprice));
							} else {
								shopping_cart_price = now_price;
								price.setText(getResources().getString(
										R.id.periphery_integral_img)
										+ decimalFormat.format(now_price));
								original_price.setVisibility(View.VISIBLE);
								original_price.setText(getResources().getString(
										R.id.send_integral_title)
										+ getResources().getString(
												R.id.periphery_integral_img)
										+ decimalFormat.format(fprice));
								/** 中间添加横线 */
								original_price.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);
							}
							the_integral_price.setVisibility(View.GONE);/* 积分商品标题 */
							send_integral_title.setVisibility(View.GONE);/* 赠送积分 */
							// Gifted points are cast to int, so a balance of 12.9 shows "12".
							if (balance_price != 0f) {/* 如果赠送积分不为0，则显示赠送积分的组件显示 */
								send_integral_title
										.setVisibility(View.VISIBLE);/* 赠送积分 */
								send_integral.setText(((int) balance_price) + "");
							}
						} else if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("jifen") != null
								&& !Database.GOODS_INFO.get("jifen").equals("")
								&& Database.GOODS_INFO.get("jifen").toString()
										.length() != 0
								&& Float.parseFloat(Database.GOODS_INFO.get(
										"jifen").toString()) == 1f) {

							/** 积分商品显示积分标题，积分价格为积分值，原价为0时隐藏金额价格 */
							shopping_cart_price = balance_price;
							the_integral_price.setVisibility(View.VISIBLE);/* 积分商品标题 */
							send_integral_title.setVisibility(View.GONE);/* 赠送积分 */
							if (balance_price != 0f) {
								integral_price
										.setText(((int) balance_price) + "");/* 积分商品价格 */
							} else {
								integral_price.setText("0");
							}
							// The money price is shown alongside the points only when the list
							// price is non-zero; otherwise the price view is hidden.
							if (fprice != 0f) {
								price.setText(getResources().getString(
										R.id.periphery_integral_img)
										+ decimalFormat.format(fprice));
							} else {
								price.setVisibility(View.GONE);
							}
						}
						/** 如果最终购买价格为零，则显示打标订单 */
						if (shopping_cart_price == 0f) {
							sold_labels.setVisibility(View.VISIBLE);
							if (ServiceDialog.setSDCardBitmap(sold_labels,
									"gg_jgdd.png", ImageView.ScaleType.FIT_XY,
									GoodsDetailActivity.this)) {
								sold_labels.setImageDrawable(getResources()
										.getDrawable(R.drawable.gg_jgdd));
							}
						} else {
							sold_labels.setVisibility(View.GONE);
						}
						/** 已经销售量 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("samount") != null
								&& !Database.GOODS_INFO.get("samount").equals("")
								&& Database.GOODS_INFO.get("samount").toString()
										.length() != 0) {
							// Sales are parsed as a float and truncated, so "15.0" shows "15"; a
							// missing value shows "0".
							float samount = Float.parseFloat(Database.GOODS_INFO
									.get("samount").toString());
							saled.setText(((int) samount) + "");
						} else {
							saled.setText("0");
						}
						/** 剩余数量 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("amount") != null
								&& !Database.GOODS_INFO.get("amount").equals("")
								&& Database.GOODS_INFO.get("amount").toString()
										.length() != 0
								&& Float.parseFloat(Database.GOODS_INFO.get(
										"amount").toString()) > 0f) {
							// Stock above 0 is truncated to an int, so "3.7" gives 3; the label
							// keeps the state chosen by the price check above.
							amount_num = (int) Float
									.parseFloat(Database.GOODS_INFO
											.get("amount").toString());
							if (sold_labels.getVisibility() == View.VISIBLE) {
								/** 如果是打标订单则显示标签，如果不是则隐藏标签 */
								sold_labels.setVisibility(View.VISIBLE);
							} else {
								sold_labels.setVisibility(View.GONE);
							}
						} else {
							/** 没货，则显示售罄标签 */
							amount_num = 0;
							// No stock, or an unparsed stock of 0 or less, shows the sold-out
							// label, replacing the zero-price image when both apply; amount_num 0
							// later blocks cart and buy.
							sold_labels.setVisibility(View.VISIBLE);
							if (ServiceDialog.setSDCardBitmap(sold_labels,
									"gg_ysq.png", ImageView.ScaleType.FIT_XY,
									GoodsDetailActivity.this)) {
								sold_labels.setImageDrawable(getResources()
										.getDrawable(R.drawable.gg_ysq));
							}
						}
						amount.setText(amount_num + "");
						/** 商品专卖地址 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("shopaddress") != null
								&& !Database.GOODS_INFO.get("shopaddress").equals(
										"")) {
							// The goods' shop address takes priority over the service address in
							// SERVICE_MAP; only the goods value is stored in shopaddress for the
							// customer service dialog.
							shopaddress = Database.GOODS_INFO.get("shopaddress").toString();
							shop_adress_lay.setVisibility(View.VISIBLE);
							adress.setText(shopaddress);
						} else if (Database.SERVICE_MAP != null
								&& Database.SERVICE_MAP.size() != 0
								&& Database.SERVICE_MAP.get("address") != null
								&& !Database.SERVICE_MAP.get("address").equals("")) {
							shop_adress_lay.setVisibility(View.VISIBLE);
							adress.setText(Database.SERVICE_MAP.get("address"));
						} else {
							/** 地址.为空则隐藏该布局 */
							shop_adress_lay.setVisibility(View.GONE);
						}
						/** 店铺的联系电话 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("shopphone") != null
								&& !Database.GOODS_INFO.get("shopphone").equals("")) {
							// An empty shopphone in the response keeps the earlier value, and the
							// customer service tap then falls back to the saved "phone"
							// preference.
							shopphone = Database.GOODS_INFO.get("shopphone").toString();
						}
						/** 商品保修期 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("warrant") != null
								&& !Database.GOODS_INFO.get("warrant").equals("")
								&& !Database.GOODS_INFO.get("warrant").equals("0")) {
							// The warranty row is shown only for a value other than "" and "0",
							// followed by a tab and a unit string.
							warranty_in.setVisibility(View.VISIBLE);
							warranty_date.setText(Database.GOODS_INFO.get(
									"warrant").toString()
									+ "\t"
									+ getResources().getString(R.id.detail_send_integral));
						}
						/** 商品信息介绍 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("description") != null
								&& !Database.GOODS_INFO.get("description")
										.equals("")
								&& Database.GOODS_INFO.get("description")
										.toString().length() != 0) {
							// The description passes through TextViewUtil.StringFilter before
							// display.
							info.setText(TextViewUtil.StringFilter(Database.GOODS_INFO
									.get("description").toString()));
						}
						/** 有属性该商品属性集合 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("pro") != null
								&& !Database.GOODS_INFO.get("pro").equals("")
								&& Database.GOODS_INFO.get("pro").toString()
										.length() != 0) {
							// "pro" is cast to a list of attribute maps and passed to the chooser;
							// an attribute-less product hides the row and sets attribute_bool so
							// the buttons act directly.
							attributesLIST = (ArrayList<LinkedHashTreeMap<String, String>>) Database.GOODS_INFO
									.get("pro");
							shop_attributes_lay.setVisibility(View.VISIBLE);
						} else {
							/** 如果没有属性该布局则隐藏 */
							shop_attributes_lay.setVisibility(View.GONE);
							attribute_bool = true;
						}
						/** 商品选中的属性 */
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("proM") != null
								&& !Database.GOODS_INFO.get("proM").equals("")) {
							// "proM" holds the currently selected attribute; its "id" becomes
							// selected_attributes, which is sent as pid by the collect and cart
							// requests.
							LinkedHashTreeMap<String, String> attributeMap = (LinkedHashTreeMap<String, String>) Database.GOODS_INFO
									.get("proM");
							if (attributeMap.get("value") != null
									&& !attributeMap.get("value").equals("")) {
								// choice is false on the first load from onCreate, so the prompt
								// text is shown even when a value exists; reloads from the handler
								// pass true and show the value.
								if (choice) {
									shop_attributes.setText(getResources()
											.getString(R.id.account)
											+ attributeMap.get("value"));
								} else {
									shop_attributes.setText(""
											+ getResources().getString(
													R.id.home_page_img));// 尚未选择属性时的提示
								}
							}
							if (attributeMap.get("id") != null
									&& !attributeMap.get("id").equals("")) {
								selected_attributes = attributeMap.get("id");// 选中的属性id
							}
						}
						/** 获取分享时所需要的信息 */
						if (!(Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("name") != null
								&& Database.GOODS_INFO.get("price") != null && Database.GOODS_INFO
								.get("description") != null)) {
							// Share text needs name, price and description all present; otherwise
							// it is empty.
							mShareContent = "";
						} else {
							String description = "";
							if (!Database.GOODS_INFO.get("description").equals("")
									&& Database.GOODS_INFO.get("description").toString().length() 
										> 30) {
								// A description longer than 30 characters is cut to its first 30,
								// so a 45-character description yields 30 characters followed by
								// "...".
								description = Database.GOODS_INFO.get("description").toString().substring(0, 30);
							} else {
								description = Database.GOODS_INFO.get("description").toString();
							}
							mShareContent = getResources().getString(
									R.id.graphic_details)
									+ "："
									+ Database.GOODS_INFO.get("name").toString()
									+ "--"
									+ getResources().getString(R.id.detail_info_title)
									+ Database.GOODS_INFO.get("price").toString()
									+ "--"
									+ getResources().getString(R.id.gd_webView)
									+ "："
									+ description + "...";// 分享内容
						}
						if (Database.GOODS_PIC_LIST != null
								&& Database.GOODS_PIC_LIST.size() != 0
								&& Database.GOODS_PIC_LIST.get(0) != null) {
							// The first picture serves as the share image; with no pictures,
							// Database.MYLOG is used.
							mSharePicurl = Database.GOODS_PIC_LIST.get(0);// 分享内容配图文件
						} else {
							mSharePicurl = Database.MYLOG;
						}

						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("shareLink") != null
								&& !Database.GOODS_INFO.get("shareLink").equals("")) {
							mShareUrl = Database.GOODS_INFO.get("shareLink").toString();
						} else {
							// Without a "shareLink", the share URL is HTTP_LOGIN9 followed by
							// Constant.UID.
							mShareUrl = HttpURL.HTTP_LOGIN9 + Constant.UID;
						}
					}

					@Override
					public void onFailed() {
						// On failure, the container id, the current GOODS_INFO and 1 are handed to
						// UnNetWork.
						UnNetWork unNetwork = new UnNetWork();
						unNetwork.setNetWorkParameter(null,
								R.string.the_sale, Database.GOODS_INFO, 1);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Sharing uses the content, picture and URL set by the last successful load.
		case com.mx.store65198.R.id.right_share_btn:
			ServiceDialog.ButtonClickZoomInAnimation(right_share_btn, 0.75f);
			ShareUtil.initOnekeyShare(GoodsDetailActivity.this, mShareContent,
					mSharePicurl, mShareUrl);
			break;
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:/* 左上角返回按钮 */
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.the_latest_goods:// 联系客服
			ServiceDialog.ButtonClickZoomInAnimation(kefuButton, 0.75f);
			// The address prefers the goods' shop address and then SERVICE_MAP; the phone prefers
			// the goods' shopphone and then the saved "phone" preference.
			String address = "";
			if (shopaddress != null && !shopaddress.equals("")) {
				address = shopaddress;
			} else if (Database.SERVICE_MAP != null
					&& Database.SERVICE_MAP.size() != 0
					&& Database.SERVICE_MAP.get("address") != null
					&& !Database.SERVICE_MAP.get("address").equals("")) {
				address = Database.SERVICE_MAP.get("address");
			}
			/** 客服电话 */
			String phone ="";
			if(shopphone!=null && !shopphone.equals("")){
				phone = shopphone;
			}else{
				phone = PreferenceHelper.getMyPreference().getSetting().getString("phone", "");
			}
			ServiceDialog.CustomerServiceDialog(GoodsDetailActivity.this, phone, address);
			break;
		// Opening the chooser here marks attribute_bool true even if the product has no attribute
		// list, in which case nothing opens.
		case R.string.cart_is_empty:// 店铺属性
			ServiceDialog.ButtonClickZoomInAnimation(shop_attributes, 0.95f);
			attribute_bool = true;
			if (attributesLIST == null || attributesLIST.size() == 0
					|| attributesLIST.equals("")) {

			} else {
				menuWindow = new SelectPicPopupWindow(
						GoodsDetailActivity.this, handler, attributesLIST,
						selected_attributes);
				menuWindow.showAtLocation((View) findViewById(R.string.the_sale),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.string.trade_name:// 图文详情
			ServiceDialog.ButtonClickZoomInAnimation(graphic_details, 0.75f);
			intent = new Intent();
			intent.setClass(this, HtmlGraphicDetailsActivity.class);
			String title = getResources().getString(R.id.second_title);
			// Unlike loadweb, this URL uses Constant.UID rather than the goods' uid from the
			// response.
			String strUrl = HttpURL.HTTP_LOGIN8 + Constant.UID + "/id/" + id;
			intent.putExtra("title", title);
			intent.putExtra("strUrl", strUrl);
			startActivity(intent);
			break;
		case R.string.reduce_failure:// 收藏按钮
			ServiceDialog.ButtonClickZoomInAnimation(collection, 0.75f);
			// The first tap while attribute_bool is false only opens the chooser and sets the
			// flag, so the next tap sends the request.
			if (attribute_bool) {
				// Without a token the user is sent to LoginActivity; with one, a "UFA" request
				// carries the goods id and selected attribute id.
				if (Database.USER_MAP != null
						&& Database.USER_MAP.get("token") != null
						&& Database.USER_MAP.get("token").length() != 0) {
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("uid", Constant.UID);
					paramMap.put("gid", id);
					paramMap.put("pid", selected_attributes);
					paramMap.put("token", Database.USER_MAP.get("token"));
					paramMap.put("versioncode", Constant.VERSIONCODE);
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("request", "UFA");
					paramsMap.put("param", paramMap);
					String json = JsonHelper.toJson(paramsMap);
					new AddCollectionTask("", this, (ViewGroup) findViewById(R.string.the_sale), json)
							.execute(new TaskCallback() {
								@Override
								public void onSucceed() {
									Toast.makeText(
											GoodsDetailActivity.this,
											getResources().getString(
													R.id.detail_saled),
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onFailed() {
									Toast.makeText(
											GoodsDetailActivity.this,
											getResources().getString(
													R.id.amount_lay),
											Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			} else {
				attribute_bool = true;
				if (attributesLIST == null || attributesLIST.size() == 0
						|| attributesLIST.equals("")) {

				} else {
					menuWindow = new SelectPicPopupWindow(
							GoodsDetailActivity.this, handler, attributesLIST,
							selected_attributes);
					menuWindow.showAtLocation((View) findViewById(R.string.the_sale),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			break;
		case R.string.edit_state:// 加入购物车
			ServiceDialog.ButtonClickZoomInAnimation(addto_cart, 0.85f);
			if (attribute_bool) {
				// Price and stock are checked before login, so a zero-price or out-of-stock item
				// is refused even for a logged-out user.
				if (shopping_cart_price <= 0f) {// 金额或者价格为0，则这个商品不可加入购物车
					Toast.makeText(this,
							getResources().getString(R.id.the_integral_price),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (amount_num <= 0) {// 没货的商品无法加入购物车
					Toast.makeText(this,
							getResources().getString(R.id.ll_popup),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (Database.USER_MAP != null
						&& Database.USER_MAP.get("token") != null
						&& Database.USER_MAP.get("token").length() != 0) {
					// The "UCA" request carries the same fields as the collect request.
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("uid", Constant.UID);
					paramMap.put("gid", id);
					paramMap.put("pid", selected_attributes);
					paramMap.put("token", Database.USER_MAP.get("token"));
					paramMap.put("versioncode", Constant.VERSIONCODE);
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("request", "UCA");
					paramsMap.put("param", paramMap);
					String json = JsonHelper.toJson(paramsMap);
					new AddGoodsTask("", this, (ViewGroup) findViewById(R.string.the_sale), json)
							.execute(new TaskCallback() {

								@Override
								public void onSucceed() {
									/** 将商品添加到购物车，购物车计数器+1 **/
									String phone = PreferenceHelper
											.getMyPreference().getSetting()
											.getString(
													"phone_account", "");
									// The cart counter is an int preference keyed by the saved
									// "phone_account" value; a stored 3 becomes 4, and a missing
									// or zero count becomes 1.
									int count = PreferenceHelper
											.getMyPreference()
											.getSetting().getInt(phone, 0);
									if (count != 0) {
										count++;
										PreferenceHelper.getMyPreference()
												.getEditor()
												.putInt(phone, count)
												.commit();
									} else {
										PreferenceHelper.getMyPreference()
												.getEditor()
												.putInt(phone, 1)
												.commit();
									}
									final CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
											GoodsDetailActivity.this);
									builder.setMessage(getResources()
											.getString(
													R.id.integral_price));
									// The positive button only closes the dialog; the negative one
									// closes it, finishes this screen and opens
									// ShoppingCartActivity.
									builder.setPositiveButton(
											getResources()
													.getString(
															R.id.original_price),
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}

											});
									builder.setNegativeButton(
											getResources()
													.getString(
															R.id.the_integral_price_title),
											new android.content.DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													finish();
													Intent intent = new Intent(
															GoodsDetailActivity.this,
															ShoppingCartActivity.class);
													startActivity(intent);

												}
											});
									builder.create().show();
								}

								@Override
								public void onFailed() {
									Toast.makeText(
											GoodsDetailActivity.this,
											getResources()
													.getString(
															R.id.detail_saled_title),
											Toast.LENGTH_SHORT)
											.show();
								}
							});
				} else {
					// The login screen is told the request came from the goods detail screen.
					intent = new Intent();
					intent.putExtra("from", "goodsDetail");
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			} else {
				attribute_bool = true;
				if (attributesLIST == null || attributesLIST.size() == 0
						|| attributesLIST.equals("")) {

				} else {
					menuWindow = new SelectPicPopupWindow(
							GoodsDetailActivity.this, handler, attributesLIST,
							selected_attributes);
					menuWindow.showAtLocation((View) findViewById(R.string.the_sale),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			break;
		case R.string.classification:// 购买
			ServiceDialog.ButtonClickZoomInAnimation(buy_btn, 0.85f);
			if (attribute_bool) {
				// Unlike the cart path, login is checked before price and stock, and GOODS_INFO
				// must be non-null.
				if (Database.GOODS_INFO != null
						&& Database.USER_MAP != null
						&& Database.USER_MAP.get("token") != null
						&& Database.USER_MAP.get("token").length() != 0) {
					if (shopping_cart_price <= 0f) {// 金额或者价格为0，则这个商品禁止直接购买
						Toast.makeText(this,
								getResources().getString(R.id.start_time),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (amount_num <= 0) {// 没货的商品无法直接购买
						Toast.makeText(this,
								getResources().getString(R.id.ll_popup),
								Toast.LENGTH_LONG).show();
						return;
					}
					// The order screen receives "from" = "1", the goods id and vip_level only when
					// it parses above 0; this screen finishes after starting it.
					intent = new Intent(this, MyCheckOrderActivity.class);
					intent.putExtra("from", "1");
					intent.putExtra("id", id);
					if (vipLevel != null && !vipLevel.equals("")
							&& Float.parseFloat(vipLevel) > 0f) {
						intent.putExtra("vip_level", vipLevel);
					} else {
						intent.putExtra("vip_level", "");
					}
					startActivity(intent);
					finish();
				} else {
					intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			} else {
				attribute_bool = true;
				if (attributesLIST == null || attributesLIST.size() == 0
						|| attributesLIST.equals("")) {

				} else {
					menuWindow = new SelectPicPopupWindow(
							GoodsDetailActivity.this, handler, attributesLIST,
							selected_attributes);
					menuWindow.showAtLocation((View) findViewById(R.string.the_sale),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		// The shared collections are cleared so this screen starts without values from a
		// previously viewed product.
		Database.GOODS_INFO = null;
		Database.GOODS_PIC_LIST = null;
		Intent intent = this.getIntent();
		id = intent.getStringExtra("id");// 商品id
		// pid may be null when the caller sent none; it is passed to the request as is.
		selected_attributes = intent.getStringExtra("pid");
		if (intent.getStringExtra("vip_level") != null
				&& !intent.getStringExtra("vip_level").equals("")) {
			vipLevel = intent.getStringExtra("vip_level");
		}
		// init must come first: it creates the handler and binds the views that the request
		// callback writes to.
		init();
		getGoodsDetail(id, Constant.UID, selected_attributes, false);
	}

	/**
	 * Pager adapter over prebuilt views; pages are never inflated, only attached and detached.
	 */
	private final class AdPageAdapter extends PagerAdapter {

		private List<View> views = null;

		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(views.get(position), 0);
			/**
			 * 加上监听事件
			 */
			views.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping any page opens ImagePagerActivity with the whole picture list,
					// provided the list is non-empty.
					if (Database.GOODS_PIC_LIST == null
							|| Database.GOODS_PIC_LIST.size() == 0
							|| Database.GOODS_PIC_LIST.equals("")) {

					} else {
						ServiceDialog.ButtonClickZoomInAnimation(
								views.get(position), 0.96f);
						Intent intent = new Intent();
						intent.setClass(GoodsDetailActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("from", "GoodsDetail");
						intent.putExtra("pictureList", Database.GOODS_PIC_LIST);
						startActivity(intent);
					}
				}
			});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

	}

	/**
	 * Keeps the dots in step with the pager and opens the rich detail screen when the user drags
	 * past the last picture.
	 */
	private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Last scroll state reported; 1 is ViewPager's dragging state.
		 */
		int state;

		@Override
		public void onPageScrollStateChanged(int scrollState) {
			state = scrollState;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// 在最后一页继续拖动时打开图文详情
			if (position == imageViews.length - 1 && position != 0 && state == 1) {
				Intent intent = new Intent();
				intent.setClass(GoodsDetailActivity.this,
						HtmlGraphicDetailsActivity.class);
				String title = getResources().getString(R.id.second_title);
				String strUrl = HttpURL.HTTP_LOGIN8 + Constant.UID + "/id/"
						+ id;
				intent.putExtra("title", title);
				intent.putExtra("strUrl", strUrl);
				startActivity(intent);
				// Resetting the state stops repeated onPageScrolled calls in the same drag from
				// launching the screen again; a new drag sets it back to 1.
				state = 0; // once per drag
			}
		}

		@Override
		public void onPageSelected(int index) {
			/**
			 * 遍历小图片数组
			 */
			for (int i = 0; i < imageViews.length; i++) {
				// The selected dot is set to checked and every other dot to normal.
				imageViews[index]
						.setBackgroundResource(R.drawable.ad_radio_checked);
				if (index != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.ad_radio_normal2);
				}
			}
		}

	}

}

/*
 * Lists a nearby store's goods page by page. onCreate reads uid and app_name from the launching
 * Intent, clears the shared Database.AROUND_STORE_GOODS_LIST, builds the views and sends the first
 * GOODL request. When the list comes to rest with the footer visible, another request goes out
 * with action DOWN and the id of the last loaded item. The aroundStart flag keeps one request in
 * flight, and has_goods stops paging after a failure or a reply whose code is not 1000. Each
 * successful reply refreshes the store header (banner, name, address) from the task's head map and
 * binds or refreshes the adapter over the shared list.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.AroundStoreListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

/**
 * 周边店铺
 * 
 */
public class AroundStoreListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * This root view gets the main background colour and is passed as the container to the first
	 * request.
	 */
	private View layout;
	// 顶部
	private View top;
	private RelativeLayout return_btn;

	private RelativeLayout left_return_btn; // 返回上一级按钮
	private TextView title_name;

	/**
	 * The footer row holds both the loading indicator and the no-more-goods text; it sits below
	 * the last goods row.
	 */
	private View view_loading_more;
	private LinearLayout loading_lay;

	/**
	 * The header row sits above the goods. Its inner headlan_lay is shown only when a reply
	 * carries header data.
	 */
	private View headlan_view;
	private LinearLayout headlan_lay;

	private ImageView header_imag;
	private ImageView around_store_telephone;
	private TextView shop_name;
	private TextView around_store_address;

	private ListView around_store_ListView;
	private DoubleGoodsAdapter adapter;

	// 没有更多商品
	private TextView noGoods;

	// 是否正在加载
	private boolean aroundStart = false;
	/**
	 * This is cleared by a failed request or by a reply with a code other than 1000. While it is
	 * false, reaching the bottom sends no request, and only scrolling starts new pages.
	 */
	private boolean has_goods = true;

	private String uid;
	private String app_name;
	/**
	 * Holds the head map from the last successful reply. onClick reads address and phone from it,
	 * so those taps do nothing before the first reply arrives.
	 */
	private LinkedHashTreeMap<String, String> headLIST = null;
	/**
	 * Set in onCreate before initview runs, because initview sizes the header image from it.
	 */
	private int screenWidth;

	private void initview() {
		layout = findViewById(R.string.home_around_store_text);
		// 顶部
		top = findViewById(R.string.home_purchase_text);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);

		return_btn = (RelativeLayout) findViewById(R.string.home_shopping_cart_text);

		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		title_name = (TextView) findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(app_name);

		LayoutInflater mInflater = getLayoutInflater();
		// 底部条布局
		view_loading_more = mInflater.inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading_more
				.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading_more
				.findViewById(R.string.the_zhang);

		// 列表头部布局
		headlan_view = mInflater.inflate(
				R.layout.around_storelist_headlan_lay, null);
		headlan_lay = (LinearLayout) headlan_view
				.findViewById(R.string.home_panicbuying_text);

		header_imag = (ImageView) headlan_view
				.findViewById(R.string.enter_goods_type);
		around_store_telephone = (ImageView) headlan_view
				.findViewById(R.string.home_discount_text);

		shop_name = (TextView) headlan_view
				.findViewById(R.string.all_thegoods);
		around_store_address = (TextView) headlan_view
				.findViewById(R.string.return_to_top);

		// 头部图片高度按16:9
		ViewGroup.LayoutParams params = header_imag.getLayoutParams();
		// Multiplying before dividing keeps precision: a width of 1080 gives 1080*9/16 = 607
		// (integer division drops the .5). Dividing first would give 67*9 = 603.
		params.height = screenWidth * 9 / 16;
		header_imag.setLayoutParams(params);

		layout.setBackgroundColor(Database.colorvalue_background_main);
		// 设置电话按钮图片
		ServiceDialog.setSDCardBitmap(around_store_telephone, "gg_dh.png",
				ImageView.ScaleType.FIT_CENTER, this);

		around_store_ListView = (ListView) findViewById(R.string.home_integralshopping_text);
		// The header and footer are added here, before setAdapter runs in the first success
		// callback. On older Android versions addHeaderView must come before setAdapter.
		around_store_ListView.addHeaderView(headlan_view);
		around_store_ListView.addFooterView(view_loading_more);
		// 设置滚动事件
		around_store_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到最底端
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// A null list means the first page has not loaded, so the scroll listener does
					// not page.
					if (Database.AROUND_STORE_GOODS_LIST != null && has_goods) {
						// The flag is set before sending so that repeated idle events at the
						// bottom cannot start duplicate requests. Both task callbacks reset it.
						if (!aroundStart) {
							aroundStart = true;
							loading_lay.setVisibility(View.VISIBLE);
							if (Database.AROUND_STORE_GOODS_LIST.size() != 0
									&& Database.AROUND_STORE_GOODS_LIST
											.get(Database.AROUND_STORE_GOODS_LIST.size() - 1) != null
									&& !Database.AROUND_STORE_GOODS_LIST
											.get(Database.AROUND_STORE_GOODS_LIST.size() - 1)
											.equals("")) {
								// The last loaded item's id acts as the paging cursor. Unlike the
								// first load, this call passes a null title, a null container and
								// false for the last flag.
								getGoodsList(
										Database.AROUND_STORE_GOODS_LIST.get(
												Database.AROUND_STORE_GOODS_LIST.size() - 1)
												.get("id"), "DOWN", null, null,
										false);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 顶部按钮添加点击事件
		return_btn.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		around_store_address.setOnClickListener(this);
		around_store_telephone.setOnClickListener(this);

	}

	// 加载图片，并在各加载阶段设置缩放方式
	private void setPicture(String url, final ImageView image,
			final ImageView.ScaleType scaleType) {
		// The same scale type is applied at every loading stage (start, complete, fail, cancel),
		// so the placeholder and the final image are scaled alike.
		MyApplication.getInstance().imageLoader.displayImage(url, image,
				MyApplication.getInstance().options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						final ImageView img = (ImageView) arg1;
						if (img != null) {
							img.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						final ImageView img = (ImageView) arg1;
						if (img != null) {
							img.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						final ImageView img = (ImageView) arg1;
						if (img != null) {
							img.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						final ImageView img = (ImageView) arg1;
						if (img != null) {
							img.setScaleType(scaleType);
						}
					}
				});

	}

	/**
	 * 获取商品列表
	 */
	public void getGoodsList(String start, String action, String title,
			ViewGroup view, boolean ServiceDialog) {
		// The request is built as {"request":"GOODL","param":{uid, id, action, versioncode}} and
		// turned into JSON. On the first load both id and action are "".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("id", start); // 上一页最后一项的ID，初始为""
		map.put("action", action); // 方向
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("request", "GOODL");
		req.put("param", map);
		String json = JsonHelper.toJson(req);
		final AroundStoreListTask aroundStoreListTask = new AroundStoreListTask(
				title, this, view, json, ServiceDialog);
		aroundStoreListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 counts as success. Any other code is treated as the end of the
				// list: has_goods becomes false and the no-more-goods text is shown.
				if (aroundStoreListTask.code == 1000) {// 成功返回
					headLIST = aroundStoreListTask.AROUND_STORE_HEAD_LIST;
					if (headLIST != null && !headLIST.equals("")) {
						// When header data is present, the shared title bar is hidden and the
						// return_btn over the header takes its place. The else branch reverses
						// this.
						top.setVisibility(View.GONE);
						return_btn.setVisibility(View.VISIBLE);
						headlan_lay.setVisibility(View.VISIBLE);
						if (headLIST.get("brand") != null
								&& !headLIST.get("brand").equals("")) {
							setPicture(headLIST.get("brand"), header_imag,
									ImageView.ScaleType.CENTER_CROP);
						}
						if (headLIST.get("app_name") != null
								&& !headLIST.get("app_name").equals("")) {
							shop_name.setText(headLIST.get("app_name"));
						}
						if (headLIST.get("address") != null
								&& !headLIST.get("address").equals("")) {
							around_store_address.setText(headLIST
									.get("address"));
						}
					} else {
						top.setVisibility(View.VISIBLE);
						return_btn.setVisibility(View.GONE);
						headlan_lay.setVisibility(View.GONE);
					}

					// 每次相应成功获取返回信息
					has_goods = true;

					// A successful page hides the no-more-goods text, which an earlier non-1000
					// reply may have shown.
					noGoods.setVisibility(View.GONE);
					// The adapter is created once, over the list instance current at the first
					// success. Later replies only call notifyDataSetChanged, so new rows appear
					// only if they are in that same list instance.
					if (adapter == null) {
						adapter = new DoubleGoodsAdapter(
								AroundStoreListActivity.this,
								Database.AROUND_STORE_GOODS_LIST);
						around_store_ListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// 取消显示更多
				aroundStart = false;
				// Together with the aroundStart reset just above, this runs after both branches,
				// so the next scroll to the bottom can page again when has_goods allows it.
				loading_lay.setVisibility(View.GONE);

			}

			@Override
			public void onFailed() {
				// A failure stops further paging just as a non-1000 reply does, but it leaves the
				// no-more-goods text hidden.
				has_goods = false;
				// 取消显示更多
				aroundStart = false;
				loading_lay.setVisibility(View.GONE);
			}
		});
	}

	// 按钮点击事件 有按钮闪动效果
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the back button in the shared title bar. The case below handles return_btn,
		// which replaces it whenever the header is shown; both close the activity.
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:// 返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.home_shopping_cart_text:// 返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(return_btn, 0.75f);
			finish();
			break;
		// A tap on the address opens a map only when the last head map has a non-empty address.
		case R.string.return_to_top:// 地址，打开地图
			ServiceDialog.ButtonClickZoomInAnimation(around_store_address,
					0.75f);
			if (headLIST != null && !headLIST.equals("")
					&& headLIST.get("address") != null
					&& !headLIST.get("address").equals("")) {
				ServiceDialog.CallMap(this, headLIST.get("address"));
			}
			break;
		// A tap on the phone icon starts a call only when the last head map has a non-empty phone
		// value.
		case R.string.home_discount_text:// 电话
			ServiceDialog.ButtonClickZoomInAnimation(around_store_telephone,
					0.75f);
			if (headLIST != null && !headLIST.equals("")
					&& headLIST.get("phone") != null
					&& !headLIST.get("phone").equals("")) {
				ServiceDialog.CallPhone(this, headLIST.get("phone"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_store_listview);
		// The shared list is cleared so rows left from an earlier visit are not reused. Until it
		// is filled again, the scroll listener sends no paging requests.
		Database.AROUND_STORE_GOODS_LIST = null;
		// The width is read before initview, which sizes the header image from it.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		Intent intent = getIntent();
		// uid is placed in every request that getGoodsList builds.
		uid = intent.getStringExtra("uid");// 接收传递过来的数据
		app_name = intent.getStringExtra("app_name");// 接收传递过来的数据
		initview();
		if (Database.AROUND_STORE_GOODS_LIST == null) {
			if (!aroundStart) {
				aroundStart = true;
				// The first page is requested with an empty id and action, a title string from
				// resources and the root layout as its container.
				getGoodsList("", "", getResources().getString(R.id.layout),
						(ViewGroup) layout, false);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}

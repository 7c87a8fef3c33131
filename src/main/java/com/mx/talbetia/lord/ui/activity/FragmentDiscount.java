/*
 * Shows a tab host with a discount goods list and, only when the stored "JF" setting parses to
 * 1000, a second points-exchange goods list. Each list loads its first batch when the view is
 * created, loads more when it stops scrolling at its end, and reloads on pull-down. Each request
 * is a JSON map with "request" and "param" keys handed to a task. The task callback reads the
 * task's code, where 1000 means data: the first success builds an adapter over a shared Database
 * list, and later successes only notify it. The oldStart and integralStart flags block overlapping
 * loads, and the has_* flags stop paging.
 */
package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.adapter.IntegralGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIntegralGoodsListTask;
import com.mx.talbetia.lord.network.task.GetOldGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.store4247.R;

import java.util.HashMap;

public class FragmentDiscount extends Fragment {

	/**
	 * Set in onAttach from getActivity and passed to tasks, adapters and toasts, so every loader
	 * here needs the fragment attached first.
	 */
	private Context context;
	private View view_vip;
	private View discount_Tab, integral_Tab, view_vip_discount,
			view_vip_integral;
	private ListView old_doublelistview;
	private NewPullToRefreshView vip_PullToRefreshView;// 精品特卖刷新
	private ListView integrallistview;
	private TextView old_noGoods;
	private RelativeLayout home_integral_title;// 直接兑换头
	private DoubleGoodsAdapter doubleGoodsAdapter;
	private IntegralGoodsAdapter integralGoodsAdapter;
	private View view_loading;
	private LinearLayout old_loading_lay;
	private LinearLayout integral_loading_lay;
	private TextView integral_noGoods;
	private NewPullToRefreshView integral_PullToRefreshView;// 积分商品刷新

	/**
	 * True only when the stored JF setting equals 1000; when false, no second tab is added and
	 * every integral_* view field stays null.
	 */
	private boolean integral = false;
	/**
	 * Cleared by a successful response whose code is not 1000 and set again by a 1000 response;
	 * the scroll listener loads more only while it is true.
	 */
	private boolean has_old_goods = true;
	/**
	 * Set by the scroll and pull triggers before a load and cleared in both callbacks, so a second
	 * discount load cannot start while one is running.
	 */
	private boolean oldStart = false;
	private boolean has_integral_goods = true;
	/**
	 * Only the scroll trigger sets and checks this flag; the points pull-refresh listener ignores
	 * it.
	 */
	private boolean integralStart = false;
	/**
	 * Next points page to request. Reset to 1 in onCreateView and on a successful pull refresh,
	 * then raised on each 1000 response.
	 */
	private int page =1;

	/**
	 * 获得直接折扣商品列表
	 */
	public void getOldGoodsList(final String id, final String uid,
			final String action, final String url, final ViewGroup viewGroup,
			final boolean pullToRefreshView) {

		// The id and action pair drive paging: the first load and pull refresh send empty strings,
		// while the scroll listener sends the last item's id with action "DOWN".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("uid", uid);
		params.put("action", action);
		params.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("request", "DGLIST");// 精品特卖列表
		requestParams.put("param", params);
		String requestPrams = JsonHelper.toJson(requestParams);
		// The url, viewGroup and pull flag go straight to the task; the first load passes a
		// resource string and the tab view, and later loads pass null or empty values.
		final GetOldGoodsListTask getGoodsListTask = new GetOldGoodsListTask(
				url, context, viewGroup, requestPrams, pullToRefreshView);
		getGoodsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Cleared before the code check so either outcome re-enables the scroll and pull
				// triggers.
				oldStart = false;
				if (getGoodsListTask.code == 1000) {
					has_old_goods = true;
					old_noGoods.setVisibility(View.GONE);
					if (doubleGoodsAdapter == null) {
						doubleGoodsAdapter = new DoubleGoodsAdapter(context,
								Database.GOODS_OLD_LIST);
						old_doublelistview.setAdapter(doubleGoodsAdapter);
					} else {
						doubleGoodsAdapter.notifyDataSetChanged();
					}
				} else {
					has_old_goods = false;
					old_noGoods.setVisibility(View.VISIBLE);
				}
				// Both outcomes end the header refresh and hide the footer spinner, whichever
				// trigger started the load.
				vip_PullToRefreshView.onHeaderRefreshComplete();
				old_loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// A failure shows the empty text but leaves has_old_goods unchanged, so scrolling
				// to the end can retry.
				Toast.makeText(context,
						getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
				vip_PullToRefreshView.onHeaderRefreshComplete();
				old_loading_lay.setVisibility(View.GONE);
				old_noGoods.setVisibility(View.VISIBLE);
				oldStart = false;
			}

		});
	}

	
	
	/**
	 * Sends page as "p", with a fixed "type" of "1" and the uid from Constant.UID; the request key
	 * is "NEWJIFEN".
	 */
	public void getIntegralGoodsList(int page,final String url,final ViewGroup viewGroup,
			final boolean pullToRefreshView) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.UID);
		params.put("type", "1");
		params.put("p", String.valueOf(page));
		params.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("request", "NEWJIFEN");// 积分兑换列表
		requestParams.put("param", params);
		String requestPrams = JsonHelper.toJson(requestParams);
		final GetIntegralGoodsListTask getGoodsListTask = new GetIntegralGoodsListTask(
				url, context, viewGroup, requestPrams, pullToRefreshView);
		getGoodsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				integralStart = false;
				// The reset comes before the code check, so a successful refresh leaves page at 2
				// after the increment, while a refresh with a non-1000 code leaves it at 1.
				if (pullToRefreshView) {
					FragmentDiscount.this.page =1;
				}
				if (getGoodsListTask.code == 1000) {
					// Page advances only on a 1000 response. Example: page 3 is requested and
					// succeeds, so the next scroll asks for "p" = 4.
					FragmentDiscount.this.page++;
					has_integral_goods = true;
					integral_noGoods.setVisibility(View.GONE);
					if(integralGoodsAdapter == null){
						integralGoodsAdapter = new IntegralGoodsAdapter(context,
								Database.GOODS_INTEGRAL_LIST,"5");
						integrallistview.setAdapter(integralGoodsAdapter);
					}else {
						integralGoodsAdapter.notifyDataSetChanged();
					}
					
				} else {
					has_integral_goods = false;
					integral_noGoods.setVisibility(View.VISIBLE);
					
				}
				integral_PullToRefreshView.onHeaderRefreshComplete();
				integral_loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// Page is not changed here, so the next scroll trigger requests the same page
				// again.
				Toast.makeText(context,
						getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
				integral_PullToRefreshView.onHeaderRefreshComplete();
				integral_loading_lay.setVisibility(View.GONE);
				integral_noGoods.setVisibility(View.VISIBLE);
				integralStart = false;
			}

		});
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Clearing the shared lists and adapters makes each newly created view start empty, so the
		// first response builds fresh adapters.
		Database.GOODS_OLD_LIST = null;
		doubleGoodsAdapter = null;
		Database.GOODS_INTEGRAL_LIST = null;
		integralGoodsAdapter = null;
		page = 1;

		// An empty value skips parsing. Otherwise the value is parsed with Double.valueOf and
		// truncated, so "1000.7" also enables the tab, and non-numeric text throws
		// NumberFormatException.
		String JF = PreferenceHelper.getMyPreference().getSetting()
				.getString("JF", "");
		if (null != JF && !JF.equals("")
				&& Double.valueOf(JF).intValue() == 1000)
			integral = true;
		// This footer, with its spinner and no-goods text, belongs to the discount list only.
		view_loading = inflater.inflate(R.layout.loading_lay, null);
		old_loading_lay = (LinearLayout) view_loading
				.findViewById(R.string.all_pictures);
		old_noGoods = (TextView) view_loading.findViewById(R.string.the_zhang);
		view_vip = inflater.inflate(R.layout.home_discount_lay, null);

		TabHost host = (TabHost) view_vip.findViewById(R.string.the_carrier);
		// setup() must run before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity.
		host.setup();
		/** discount Tab */
		discount_Tab = LayoutInflater.from(context).inflate(
				R.layout.tabhost_title, null);
		TextView discount_Tab_tab_label = (TextView) discount_Tab
				.findViewById(com.mx.store65198.R.id.tab_label);
		discount_Tab_tab_label.setText(getResources().getString(
				R.id.around_store_telephone));
		/** integral_Tab */
		integral_Tab = LayoutInflater.from(context).inflate(
				R.layout.tabhost_title, null);
		TextView lintegal_Tab_tab_label = (TextView) integral_Tab
				.findViewById(com.mx.store65198.R.id.tab_label);
		lintegal_Tab_tab_label.setText(getResources().getString(
				R.id.brand_layout));
		/**
		 * Tab1
		 */
		view_vip_discount = inflater.inflate(R.layout.home_discount2,
				host.getTabContentView());
		host.addTab(host
				.newTabSpec("tab1")
				// tab1为该选项卡的ID，相当于给当前的TAB一个标识符
				.setIndicator(discount_Tab)
				// 设置TAB的显示标签
				.setContent(R.string.cash_on_delivery)); // 设置TAB显示的内容

		/**
		 * Tab2
		 */

		if (integral) {
			view_vip_integral = inflater.inflate(R.layout.home_integral,
					host.getTabContentView());
			host.addTab(host.newTabSpec("tab2").setIndicator(integral_Tab)
					.setContent(R.string.in_registered));
		} else {
			// With only one tab, its label gets the plain font color.
			discount_Tab_tab_label.setTextColor(getResources().getColor(
					R.color.font_color));
		}

		/**
		 * 初始化组件
		 */
		old_doublelistview = (ListView) view_vip_discount
				.findViewById(R.string.express_mail_free);

		vip_PullToRefreshView = (NewPullToRefreshView) view_vip_discount
				.findViewById(R.string.in_distribution); // 添加刷新
		if (integral) {
			home_integral_title = (RelativeLayout) view_vip_integral
					.findViewById(R.string.registration_successful);
			home_integral_title.setVisibility(View.GONE);
			integral_PullToRefreshView = (NewPullToRefreshView) view_vip_integral
					.findViewById(R.string.login_failed2);
			integrallistview = (ListView) view_vip_integral
					.findViewById(R.string.user_already_exists);
			// Each list needs its own footer view: a view can have one parent only.
			View integral_loading = inflater.inflate(R.layout.loading_lay, null);
			integral_loading_lay = (LinearLayout) integral_loading.findViewById(R.string.all_pictures);
			integral_noGoods = (TextView) integral_loading.findViewById(R.string.the_zhang);
			integrallistview.addFooterView(integral_loading);
			integrallistview.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// Fires when scrolling stops with the footer visible. Example: 10 rows plus
					// the footer give a count of 11, so last visible position 10 triggers it. The
					// list must exist, more goods must remain, and no load may be running.
					if (OnScrollListener.SCROLL_STATE_IDLE == scrollState
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& Database.GOODS_INTEGRAL_LIST != null
							&& has_integral_goods && !integralStart) {
						integralStart = true;
						integral_loading_lay.setVisibility(View.VISIBLE);
						// Scrolls 90 pixels over 500 ms to bring the spinner into view.
						integrallistview.smoothScrollBy(90, 500);
						getIntegralGoodsList(page, null, null, false);// 商品列表
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		}

		old_doublelistview.addFooterView(view_loading);
		old_doublelistview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Also needs a last item with a non-empty id, because that id is the cursor sent
				// with "DOWN".
				if (OnScrollListener.SCROLL_STATE_IDLE == scrollState
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& Database.GOODS_OLD_LIST != null && has_old_goods
						&& !oldStart && Database.GOODS_OLD_LIST.size() != 0
						&& Database.GOODS_OLD_LIST
								.get(Database.GOODS_OLD_LIST.size() - 1)
								.get("id") != null
						&& !Database.GOODS_OLD_LIST
								.get(Database.GOODS_OLD_LIST.size() - 1)
								.get("id").equals("")) {
					oldStart = true;
					old_loading_lay.setVisibility(View.VISIBLE);
					old_doublelistview.smoothScrollBy(90, 500);
					getOldGoodsList(
							Database.GOODS_OLD_LIST.get(
									Database.GOODS_OLD_LIST.size() - 1).get(
									"id"), Constant.UID, "DOWN", null, null,
							false);// 商品列表
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The first load passes the tab view as its viewGroup and does not set oldStart.
		getOldGoodsList("", Constant.UID, "", getResources().getString(
				R.id.layout), (ViewGroup) view_vip_discount, false);// 商品列表

		vip_PullToRefreshView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// Pulls made while a load is running are ignored, and the header is left
						// to the running load's callback.
						if (!oldStart) {
							oldStart = true;
							getOldGoodsList("", Constant.UID, "", "", null,
									true);// 商品列表
						}
					}
				});

		if (integral) {
			// Page is 1 at this point, so this requests the first points page.
			getIntegralGoodsList(page, getResources().getString(
					R.id.layout), (ViewGroup) view_vip_integral, false);// 商品列表

			integral_PullToRefreshView
					.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

						@Override
						public void onHeaderRefresh(NewPullToRefreshView view) {
							// A refresh reloads the first page.
							getIntegralGoodsList(1, "", null, true);// 商品列表
						}
					});
		}

		return view_vip;
	}

	/**
	 * Stores index in the arguments; onCreateView never reads it.
	 */
	public static FragmentDiscount newInstance(int index) {
		FragmentDiscount newFragment = new FragmentDiscount();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	public void onDestroyView() {
		super.onDestroyView();
	}
}

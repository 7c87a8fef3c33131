/*
 * Lists the user's recharge records with pull-to-refresh and load-more paging. onCreate clears
 * Database.IR_GOODS_LIST, builds the views and asks for the first page. getGoodsList packs id,
 * uid, token, action and versioncode as JSON under the request name "MONEYLOG" and runs a
 * GetIRListTask; its callback updates the shared list and the visibility flags. The start flag
 * keeps one request in flight at a time, and has_goods stops load-more after a failure until a
 * later success resets it.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.IRRecordListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIRListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * 
 *文件名：IRechargeRecordListActivity
 *描    述：充值记录列表显示
 */
public class IRechargeRecordListActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView noGoods;
	/** 左上角返回按钮 */
	private RelativeLayout left_return_btn;
	private RelativeLayout no_data;
	/** 列表刷新 */
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private IRRecordListAdapter adapter;
	private boolean start = false;
	private boolean has_goods = true;
	private View view_loading_more;
	private LinearLayout loading_lay;
	private TextView the_title;
	private TextView title_name;
	/** 整个布局 */
	private View view_panicbuying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_panicbuying_lay);
		// Clearing the shared list makes the scroll listener's null check block paging until the
		// list is set again.
		Database.IR_GOODS_LIST = null;

		InitView();
		// This first request is the only one that passes a parent view; it uses an empty id and
		// action like a refresh does.
		getGoodsList("", Constant.UID, "",
				getResources().getString(R.id.layout), (ViewGroup) view_panicbuying, false);
	}

	private void InitView() {
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay,
				null);
		loading_lay = (LinearLayout) view_loading_more
				.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading_more.findViewById(R.string.the_zhang);

		view_panicbuying = findViewById(R.string.modify_the_address);

		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);

		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		title_name = (TextView) findViewById(com.mx.store65198.R.id.title_name);
		no_data = (RelativeLayout) findViewById(R.string.contact_canot_empty);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.string.phone_number_canot_empty);
		listview = (ListView) findViewById(R.string.address_cannot_empty);
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.the_type));

		// The footer holds the loading indicator and the no-more message, and it is added before
		// any adapter is set, as older ListView versions require.
		listview.addFooterView(view_loading_more);// 添加页脚
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list's count includes the footer, so with 10 records the count is 11 and
				// paging fires only when scrolling stops with position 10 (the footer) visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 上滑到底部
					if (Database.IR_GOODS_LIST != null
							&& has_goods
							&& !start
							&& Database.IR_GOODS_LIST.size() != 0
							&& Database.IR_GOODS_LIST
									.get(Database.IR_GOODS_LIST.size() - 1)
									.get("id") != null
							&& !Database.IR_GOODS_LIST
									.get(Database.IR_GOODS_LIST.size() - 1)
									.get("id").equals("")) {// 有商品数据并且还有商品可加载
						// start is set before the request so that further scroll stops cannot send
						// a duplicate request before the callback clears it.
						start = true;
						loading_lay.setVisibility(View.VISIBLE);
						// 加载更多的商品数据
						getGoodsList(Database.IR_GOODS_LIST
								.get(Database.IR_GOODS_LIST.size() - 1)
								.get("id").toString(), Constant.UID, "DOWN",
								null, null, false);
					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		left_return_btn.setOnClickListener(this);
		// 刷新
		list_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// A refresh during a running request sends nothing; that request's
						// callback still calls onHeaderRefreshComplete, which ends the pull
						// animation.
						if (!start) {
							start = true;
							// 请求最新的充值记录数据
							getGoodsList("", Constant.UID, "", "", null, true);
						}
					}
				});

	}

	/**
	 * 充值记录列表数据请求
	 */
	public void getGoodsList(String id, String uid, String action, String url,
			ViewGroup parentView, boolean onlySellOut) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		// An empty id with an empty action asks for the newest records; the last shown id with
		// "DOWN" asks for the page after it.
		param.put("id", id);// 记录id
		param.put("uid", uid);// 用户id
		param.put("token", Database.USER_MAP.get("token"));// 用户token
		param.put("action", action);// 为DOWN时加载更多
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "MONEYLOG");
		request.put("param", param);
		String json = JsonHelper.toJson(request);
		final GetIRListTask getIRListTask = new GetIRListTask(url, this,
				parentView, json, onlySellOut);
		getIRListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();// 刷新完成
				start = false;
				// Only code 1000 counts as success; any other code is handled like an end of data.
				if (getIRListTask.code == 1000) {// 请求成功

					if (Database.IR_GOODS_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					// Resetting has_goods here lets paging resume after an earlier failure.
					has_goods = true;// 不应显示无更多商品
					noGoods.setVisibility(View.GONE);
					// The adapter is built once over Database.IR_GOODS_LIST; later responses only
					// call notifyDataSetChanged.
					if (adapter == null) {
						adapter = new IRRecordListAdapter(
								IRechargeRecordListActivity.this,
								Database.IR_GOODS_LIST);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {// 请求失败
					// A failed load-more keeps the list already shown, while a failed first load
					// or refresh switches to the no_data view.
					if (action.equals("DOWN")) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					// Scroll paging stays off until a later success, but pull-to-refresh still
					// works because it checks only start.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);// 显示无更多商品
				}
				loading_lay.setVisibility(View.GONE);

			}

			@Override
			public void onFailed() {
				// As with a non-1000 code, a failed next page keeps the records already shown.
				Toast.makeText(
						IRechargeRecordListActivity.this,
						getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();// 刷新完成
				if (!action.equals("DOWN")) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				// start is cleared last so a new refresh or page request can run.
				has_goods = false;
				start = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			// Leaving goes straight to finish(); there is no inner navigation to step back
			// through.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// Nothing is reloaded here; the list is requested only in onCreate and by the refresh and
		// scroll listeners.
		super.onStart();
	}

}

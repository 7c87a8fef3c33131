/*
 * Shows a paged list of game rounds for the round id passed in the intent, with three tabs that
 * switch the "type" filter between "1", "2" and "3". Each load goes through getGoodsList, which
 * sends a GAMEROUND JSON request through GetGameRoundListTask and, on success, updates the shared
 * Database.GameRound_LIST and the paging flags before the adapter redraws. Scrolling to the footer
 * requests the next page, and pulling down the header reloads page 1. A handler loop adds one to
 * the "time" field each second and redraws the list, so GameRoundAdapter can show each row's
 * countdown as its server "time" minus those ticks.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetGameRoundListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 游戏轮次列表
 */
public class GameRoundListActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout no_data,// 没有数据时显示的
			left_return_btn;// 退出键
	private TextView text_no_data, noGoods, the_hasin, the_whole,
			the_title, the_has_announced, the_whole_line, the_hasin_line, the_has_announced_line;
	/**
	 * view_loading is the list footer that holds loading_lay and noGoods; view_panicbuying is
	 * given to first-page requests as their loading parent and also gets the main background
	 * colour.
	 */
	private View view_loading, view_panicbuying;
	private ListView listview;// 上拉刷新的顶上的 ListView
	private GameRoundAdapter adapter; // ListView的数据源 适配器
	/**
	 * Guards against overlapping requests: it is set before a scroll or pull request and cleared
	 * in both onSucceed and onFailed.
	 */
	private boolean start = false;// 用于控制是否上拉了刷新
	private NewPullToRefreshView list_PullToRefreshView;// 上啦刷新
	private LinearLayout loading_lay;
	/**
	 * Cleared when a page returns no more rows or fails, which stops the scroll listener from
	 * asking for further pages until getData resets it.
	 */
	private boolean has_goods = true;// *是否有商品

	private RelativeLayout the_whole_lay, the_hasin_lay, the_has_announced_lay;
	/**
	 * id comes from the intent and is sent with every request; type is the current tab code, which
	 * getView also reads to pick the row layout.
	 */
	private String id, type = "1";
	/**
	 * Next page to request; getData resets it to 1 and each successful response with code 1000
	 * advances it by one.
	 */
	private int page = 1;
	private String title;

	/**
	 * Set in onDestroy; the tick loop stops rescheduling itself on the next tick after this
	 * becomes true.
	 */
	private boolean stopThread = false;
	/**
	 * Seconds counted since the last reset; getView subtracts it from each row's "time" to get the
	 * remaining seconds.
	 */
	private long time = 0;
	/**
	 * Set in onStart so the next successful first-page load restarts the tick loop even when a
	 * tick is already queued.
	 */
	private boolean starttime = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The count goes up before the redraw, so each row shows one second less at every
				// tick.
				time++;
				if (!stopThread) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Reposting from inside the handler keeps a single loop running for as long as
					// stopThread stays false.
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			case 2:
				time = 0;
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	private void InitView() {

		// Inflated with no parent because it is only used as a footer; the loader and the
		// no-more-rows text are looked up inside it.
		view_loading = this.getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading.findViewById(R.string.the_zhang);

		view_panicbuying = findViewById(R.string.search);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);// 退出键

		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(title);
		no_data = (RelativeLayout) findViewById(R.string.contact_canot_empty);
		text_no_data = (TextView) findViewById(com.mx.store65198.R.id.text_no_data);

		the_whole = (TextView) findViewById(com.mx.store65198.R.id.the_whole);// 全部
		the_hasin = (TextView) findViewById(com.mx.store65198.R.id.the_hasin);// 未开奖
		the_has_announced = (TextView) findViewById(com.mx.store65198.R.id.the_has_announced);// 已开奖

		the_whole_lay = (RelativeLayout) findViewById(com.mx.store65198.R.id.the_whole_lay);// 全部
		the_hasin_lay = (RelativeLayout) findViewById(com.mx.store65198.R.id.the_hasin_lay);// 未开奖
		the_has_announced_lay = (RelativeLayout) findViewById(com.mx.store65198.R.id.the_has_announced_lay);// 已开奖

		the_whole_line = (TextView) findViewById(com.mx.store65198.R.id.the_whole_line);
		the_hasin_line = (TextView) findViewById(com.mx.store65198.R.id.the_hasin_line);
		the_has_announced_line = (TextView) findViewById(com.mx.store65198.R.id.the_has_announced_line);

		the_whole.setText(this.getResources().getString(R.id.popLayoutId));// 全部
		the_hasin.setText(this.getResources().getString(R.id.my_order_img));// 未开奖
		the_has_announced.setText(this.getResources().getString(R.id.my_order));// 已开奖
		text_no_data.setText(this.getResources().getString(R.id.shopping_integral));

		// The tab text and all three underlines take the main tone, while TextViewChanged decides
		// which underline is shown.
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);

		the_whole.setTextColor(Database.colorvalue_default_maintone);
		the_whole_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_hasin_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_has_announced_line.setBackgroundColor(Database.colorvalue_default_maintone);

		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.store65198.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.store65198.R.id.list_view);
		// The footer counts as a row of the ListView, so the last visible position reaches
		// getCount() - 1 only once the footer itself is on screen.
		listview.addFooterView(view_loading);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// A null list means a first-page load has not yet filled it, for example
						// straight after getData, so paging waits for it.
						if (Database.GameRound_LIST != null) {
							if (has_goods && !start) {
								start = true; // 开始加载中...
								loading_lay.setVisibility(View.VISIBLE);
								// Asks for the stored next page with no loading layout or parent,
								// so only the footer loader shows; isrefresh is false so new rows
								// are appended.
								getGoodsList(type, page,null,null, false);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		left_return_btn.setOnClickListener(this);
		the_whole_lay.setOnClickListener(this);
		the_hasin_lay.setOnClickListener(this);
		the_has_announced_lay.setOnClickListener(this);

		// 设置下拉刷新监听器
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// 开始刷新，按规矩自定义一个变量控制什么时候停止
				if (!start) {
					// 改变状态
					start = true;
					// The tick count goes back to zero before the reload, so the rows of page 1
					// need no adjustment in onSucceed.
					time=0;
					getGoodsList(type, 1,"",null, true);
				}

			}
		});
	}

	/**
	 * Resets all three tabs to grey with hidden underlines, then highlights the chosen one and
	 * reloads the list with its type code: index 0 gives "1", 1 gives "2", 2 gives "3"; any other
	 * index changes only the colours.
	 */
	private void TextViewChanged(int index) {
		// 重置文字颜色
		the_whole.setTextColor(0xff777476);
		the_hasin.setTextColor(0xff777476);
		the_has_announced.setTextColor(0xff777476);
		the_whole_line.setVisibility(View.INVISIBLE);
		the_hasin_line.setVisibility(View.INVISIBLE);
		the_has_announced_line.setVisibility(View.INVISIBLE);

		switch (index) {
		// 全部
		case 0:
			the_whole.setTextColor(Database.colorvalue_default_maintone);
			the_whole_line.setVisibility(View.VISIBLE);
			type = "1";
			getData(type);
			break;
		// 未开奖
		case 1:
			the_hasin.setTextColor(Database.colorvalue_default_maintone);
			the_hasin_line.setVisibility(View.VISIBLE);
			type = "2";
			getData(type);
			break;
		// 已开奖
		case 2:
			the_has_announced.setTextColor(Database.colorvalue_default_maintone);
			the_has_announced_line.setVisibility(View.VISIBLE);
			type = "3";
			getData(type);
			break;
		}

	}

	/**
	 * Clears all list state (shared list, adapter, page, tick count, paging flags) and scrolls to
	 * the top before asking for page 1, so the reply builds a new adapter instead of adding to the
	 * old rows.
	 */
	private void getData(String type) {
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = false; // 用于控制滑动状态
		has_goods = true; // 是否有商品
		Database.GameRound_LIST = null;
		adapter = null;
		page = 1;
		time=0;
		// Only this first-page path passes a loading string and the view_panicbuying container to
		// the task.
		getGoodsList(type, page, this.getResources().getString(R.id.layout), (ViewGroup) view_panicbuying, false);
	}

	/**
	 * Each button gets a short scale animation before its action: the return button closes the
	 * screen, and each tab goes through TextViewChanged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 退出键
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		// 全部
		case com.mx.store65198.R.id.the_whole_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_whole_lay, 0.95f);
			TextViewChanged(0);
			break;
		// 未开奖
		case com.mx.store65198.R.id.the_hasin_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_hasin_lay, 0.95f);
			TextViewChanged(1);
			break;
		// 已开奖
		case com.mx.store65198.R.id.the_has_announced_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_has_announced_lay, 0.95f);
			TextViewChanged(2);
			break;
		}

	}

	/**
	 * Extras that are missing or empty leave id and title null; title is shown in the header and
	 * passed on when a round link is opened.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list_layout);
		if (getIntent().getStringExtra("id") != null) {
			if (!getIntent().getStringExtra("id").equals("")) {
				id = getIntent().getStringExtra("id");
			}
		}
		if (getIntent().getStringExtra("title") != null) {
			if (!getIntent().getStringExtra("title").equals("")) {
				title = getIntent().getStringExtra("title");
			}
		}
		InitView();
	}

	/**
	 * Builds the request from the round id, user uid and token, type and page number i, then runs
	 * the task; the callback updates paging state and visibility and creates or refreshes the
	 * adapter.
	 */
	public void getGoodsList(String type, int i,String layout, ViewGroup viewGroup, final boolean isrefresh) {

		// 参数M
		HashMap<String, String> PARAM_map = new HashMap<String, String>();
		PARAM_map.put("id", id);
		PARAM_map.put("uid", Constant.UID);
		PARAM_map.put("token", Database.USER_MAP.get("token"));
		PARAM_map.put("type", type);
		PARAM_map.put("p", i + "");
		PARAM_map.put("versioncode", Constant.VERSIONCODE);

		// 参数R
		HashMap<String, Object> REQUEST_map = new HashMap<String, Object>();
		REQUEST_map.put("request", "GAMEROUND");
		REQUEST_map.put("param", PARAM_map);

		// 转换成json串
		String json = JsonHelper.toJson(REQUEST_map);
		final GetGameRoundListTask getListTask = new GetGameRoundListTask(layout, this, viewGroup, json, isrefresh);
		// Number of rows held before this request, taken before the task runs; on a refresh or an
		// empty list it is 0, so onSucceed adjusts only the rows that this response added.
		final int known = Database.GameRound_LIST == null || isrefresh ? 0 : Database.GameRound_LIST.size();
		getListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The header spinner is ended on every result, whether or not a pull started the
				// request.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (isrefresh) {
					page = 1;
				}
				// 如果数据还有，就让页数+1
				if (getListTask.code == 1000) {
					page += 1;
					// a later page's rows count down from now: the ticks so far are added to them
					for (int n = known; time > 0 && n < Database.GameRound_LIST.size(); n++) {
						// Example: with 30 ticks already counted, a new row whose "time" is "120"
						// is stored as "150", so getView first shows 150 - 30 = 120 seconds, the
						// value the server sent.
						Database.GameRound_LIST.get(n).put("time", String.valueOf(Long.parseLong(Database.GameRound_LIST.get(n).get("time").toString().trim()) + time));
					}
				} else {
					// 恩，没数据了
					if (i > 1) {
						// An empty later page keeps the rows already shown; only an empty first
						// page switches to the no-data view.
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					// This branch ends the request without touching the adapter, so the tick loop
					// is not started here.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
					loading_lay.setVisibility(View.GONE);
					starttime = false;
					return;
				}

				// With code 1000 the list may still be empty, which again shows the no-data view
				// instead of the list.
				if (Database.GameRound_LIST.size() == 0) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				} else {
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				}
				has_goods = true;
				noGoods.setVisibility(View.GONE);
				loading_lay.setVisibility(View.GONE);
				// A new adapter is made only after getData has cleared it; later pages and pull
				// refreshes only notify the existing one.
				if (adapter == null) {
					adapter = new GameRoundAdapter(GameRoundListActivity.this, Database.GameRound_LIST);

					listview.setAdapter(adapter);
					// Removing queued ticks before sending one makes sure no more than one
					// per-second loop runs, including after onStart when a tick may already be
					// waiting.
					if (handler!=null && (starttime || !handler.hasMessages(1))) {
						// 只保留一个每秒计时循环
						handler.removeMessages(1);
						handler.sendEmptyMessage(1);
					}
				} else {
					adapter.notifyDataSetChanged();
				}
				// Cleared after use so later page loads do not restart the tick loop.
				starttime = false;
			}

			@Override
			public void onFailed() {
				// A failed request shows a short toast, and on page 1 or lower it swaps the list
				// for the no-data view.
				Toast.makeText(GameRoundListActivity.this, GameRoundListActivity.this.getResources()
						.getString(R.id.content), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if (i <= 1) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				// Paging stops after a failure; only getData, through a tab tap or onStart, sets
				// has_goods back to true.
				has_goods = false;
				start = false;
				starttime = false;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only stops the tick loop; the loop's last message may still be handled once after this.
		stopThread = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each return to the screen reloads the current tab from page 1 and asks onSucceed to
		// restart the tick loop.
		starttime = true;
		getData(type);
	}

	// 轮次列表的适配器
	class GameRoundAdapter extends BaseAdapter {
		/**
		 * Same list object as Database.GameRound_LIST at the time the adapter was built; rows are
		 * string-keyed maps read by key.
		 */
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		private Context context;

		private LayoutInflater mInflater = null;

		/**
		 * Holds the views of one inflated row so they are looked up once and reused through the
		 * row's tag.
		 */
		class ViewHolder {
			public TextView get_into, ranking, name, start_time, end_time, the_connect;
			private TextView start_early_day,day_title, start_early_hour, hour_title, start_early_minute, minute_title, start_early_second, second_title, time_title;

			public ImageView image;
			public LinearLayout start_early_time, lay3;
			public RelativeLayout layout;
		}

		/**
		 * Keeps the list reference as given and gets the inflater from the context for building
		 * rows.
		 */
		public GameRoundAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.game_round_item, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.string.todays_recommendation);
				holder.name = (TextView) convertView.findViewById(cn.sharesdk.R.string.ssdk_pocket);
				holder.start_time = (TextView) convertView.findViewById(R.string.not_provide);// 开始时间
				holder.end_time = (TextView) convertView.findViewById(R.string.event_details);// 结束时间
				holder.the_connect = (TextView) convertView.findViewById(R.string.the_price);
				holder.get_into = (TextView) convertView.findViewById(R.string.guess_you_like);// 进入
				holder.ranking = (TextView) convertView.findViewById(R.string.periphery_integral);// 排名
				holder.image = (ImageView) convertView.findViewById(R.string.hot_this_week);
				holder.lay3 = (LinearLayout) convertView.findViewById(R.string.immediately_change);
				holder.start_early_time = (LinearLayout) convertView.findViewById(R.string.to_call);
				holder.start_early_day = (TextView) convertView.findViewById(R.string.sharing);
				holder.start_early_hour = (TextView) convertView.findViewById(R.string.the_collection_btn);
				holder.start_early_minute = (TextView) convertView.findViewById(R.string.goods_details);
				holder.start_early_second = (TextView) convertView.findViewById(R.string.goods_details3);
				holder.time_title = (TextView) convertView.findViewById(R.string.the_map);
				holder.day_title = (TextView) convertView.findViewById(R.string.the_guest_service);
				holder.hour_title = (TextView) convertView.findViewById(R.string.to_buy);
				holder.minute_title = (TextView) convertView.findViewById(R.string.goods_details2);
				holder.second_title = (TextView) convertView.findViewById(R.string.goods_details4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both buttons get their images from the two named PNG files on every call, whether
			// the row is new or recycled.
			ServiceDialog.setSDCardBitmap(holder.get_into, "gg_an_1.png",context);

			ServiceDialog.setSDCardBitmap(holder.ranking, "gg_an_2.png",context);
			// Everything is hidden first so a recycled row keeps nothing from its last type; then
			// type "2" shows only the countdown, "3" shows the ranking button and lay3, and any
			// other type shows both buttons and the countdown.
			holder.get_into.setVisibility(View.GONE);
			holder.ranking.setVisibility(View.GONE);
			holder.lay3.setVisibility(View.GONE);
			holder.start_early_time.setVisibility(View.GONE);
			if (type.equals("2")) {
				holder.get_into.setVisibility(View.GONE);
				holder.ranking.setVisibility(View.GONE);
				holder.start_early_time.setVisibility(View.VISIBLE);
				holder.lay3.setVisibility(View.GONE);
			}else if(type.equals("3")) {
				holder.get_into.setVisibility(View.GONE);
				holder.ranking.setVisibility(View.VISIBLE);
				holder.start_early_time.setVisibility(View.GONE);
				holder.lay3.setVisibility(View.VISIBLE);
			}else {
				holder.get_into.setVisibility(View.VISIBLE);
				holder.ranking.setVisibility(View.VISIBLE);
				holder.start_early_time.setVisibility(View.VISIBLE);
				holder.lay3.setVisibility(View.GONE);
			}

			// Each text field is set only when its key holds a non-empty value.
			if (list != null && list.size() != 0) {
				if (list.get(position).get("id") != null && !list.get(position).get("id").equals("")) {
					holder.name.setText(list.get(position).get("id").toString());
				}
			}
			if (list != null && list.size() != 0) {
				if (list.get(position).get("stime") != null && !list.get(position).get("stime").equals("")) {
					holder.start_time.setText(list.get(position).get("stime").toString());
				}
			}
			if (list != null && list.size() != 0) {
				if (list.get(position).get("etime") != null && !list.get(position).get("etime").equals("")) {
					holder.end_time.setText(list.get(position).get("etime").toString());
				}
			}
			// Rows whose time is missing, empty or counted down to zero show the tab label instead
			// of a countdown.
			if (list != null && list.size() != 0 && list.get(position).get("time") != null
					&& !list.get(position).get("time").equals("")
					&& Float.parseFloat(list.get(position).get("time").toString()) > time) {
				// All four units are made visible first, then each is hidden below if its value is
				// zero or less.
				holder.day_title.setVisibility(View.VISIBLE);
				holder.start_early_day.setVisibility(View.VISIBLE);
				holder.hour_title.setVisibility(View.VISIBLE);
				holder.start_early_hour.setVisibility(View.VISIBLE);
				holder.minute_title.setVisibility(View.VISIBLE);
				holder.start_early_minute.setVisibility(View.VISIBLE);
				holder.second_title.setVisibility(View.VISIBLE);
				holder.start_early_second.setVisibility(View.VISIBLE);
				
				
				// Remaining seconds are the row's server "time" (spaces stripped) minus the ticks
				// counted by the handler since the last reset. For example, "90061" with time 0
				// gives day 1, hour 1, minute 1, second 1. Units at zero are hidden.
				long l = Long.parseLong(list.get(position).get("time").toString().replace(" ", ""))-time;
				
                // Example: l = 3605 gives day 0, hour 3605 / 3600 = 1, minute 60 - 0 - 60 = 0 and
                // second 5, so the row shows "01" hours and "05" seconds with days and minutes
                // hidden.
                long day = l / (60 * 60 * 24);
                long hour = (l / (60 * 60)) - (day * 24);
                long minute = (l / 60) - (day * 24 * 60) - (hour * 60);
                long second = l % 60;
                // Days are shown without padding, while hours, minutes and seconds below 10 get a
                // leading "0".
                if (day > 0) {
					holder.start_early_day.setText(Long.toString(day));
				}else {
					holder.day_title.setVisibility(View.GONE);
					holder.start_early_day.setVisibility(View.GONE);
				}
                
                if (hour<=0) {
                	holder.hour_title.setVisibility(View.GONE);
					holder.start_early_hour.setVisibility(View.GONE);
				}else if(hour<10){
					holder.start_early_hour.setText("0"+Long.toString(hour));
				}else {
					holder.start_early_hour.setText(Long.toString(hour));
				}
                
                if (minute<=0) {
                	holder.minute_title.setVisibility(View.GONE);
					holder.start_early_minute.setVisibility(View.GONE);
				}else if(minute<10) {
					holder.start_early_minute.setText("0"+Long.toString(minute));
				}else {
					holder.start_early_minute.setText(Long.toString(minute));
				}
                
                if (second<=0) {
                	holder.second_title.setVisibility(View.GONE);
					holder.start_early_second.setVisibility(View.GONE);
				}else if (second<10){
					holder.start_early_second.setText("0"+Long.toString(second));
				}else {
					holder.start_early_second.setText(Long.toString(second));
				}
		
			} else {
				// For type "3" the label text is left unchanged; all countdown units are hidden
				// for any type.
				if (type.equals("2")) {
					holder.time_title.setText(context.getResources().getString(R.id.popLayoutId));
				} else if (type.equals("1")) {
					holder.time_title.setText(context.getResources().getString(R.id.my_order));
				}
				holder.day_title.setVisibility(View.GONE);
				holder.start_early_day.setVisibility(View.GONE);
				holder.hour_title.setVisibility(View.GONE);
				holder.start_early_hour.setVisibility(View.GONE);
				holder.minute_title.setVisibility(View.GONE);
				holder.start_early_minute.setVisibility(View.GONE);
				holder.second_title.setVisibility(View.GONE);
				holder.start_early_second.setVisibility(View.GONE);
			}
			// Listeners are set again on every call, so a recycled row opens the entry at its
			// current position.
			holder.get_into.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.8f);
					// Without a non-empty token the tap opens LoginActivity; with one it needs
					// both "rid" and "link" before opening the link in HtmlGraphicDetailsActivity
					// with the screen's title.
					if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
							&& Database.USER_MAP.get("token").length() != 0) {
						if (list != null && list.size() != 0) {

							if (list.get(position).get("rid") != null && !list.get(position).get("rid").equals("")) {
								if (list.get(position).get("link") != null && !list.get(position).get("link").equals("")) {
									String strUrl = list.get(position).get("link").toString();
									Intent intent = new Intent();
									intent.setClass(context, HtmlGraphicDetailsActivity.class);
									intent.putExtra("title", title);
									intent.putExtra("strUrl", strUrl);
									startActivity(intent);

								}
							}
						}
					} else {
						Intent intent2 = new Intent(context, LoginActivity.class);
						startActivity(intent2);
					}
				}
			});
			holder.ranking.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.8f);
					if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
							&& Database.USER_MAP.get("token").length() != 0) {
						if (list != null && list.size() != 0) {

							// The ranking screen gets the row's "rid" as its extra and is opened
							// only when that value is non-empty.
							if (list.get(position).get("rid") != null && !list.get(position).get("rid").equals("")) {
								Intent intent = new Intent();
								intent.setClass(context, GameRankingListActivity.class);
								intent.putExtra("rid", list.get(position).get("rid").toString());
								startActivity(intent);
							}
						}
					} else {
						Intent intent2 = new Intent(context, LoginActivity.class);
						startActivity(intent2);
					}
				}
			});
			return convertView;
		}
	}

}

/*
 * Shows the user's purchase records, fetched from the server as an ORDERLIST request and filtered
 * by one of three status tabs. The list pages by cursor. onStart and every tab switch go through
 * getData, which resets the shared state and asks for the first page. Scrolling to the footer asks
 * for the next page, sending the id of the last loaded row with action DOWN, and pull-to-refresh
 * reloads from the start. The task's results sit in the shared Database.IR_GOODS_LIST that the
 * adapter reads. The callbacks toggle the empty view, the footer and the start and has_goods
 * flags, and the handler given to the adapter opens a dialog that launches one of two activities.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.PBuyingListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIRListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.photoselector.activity.SelectorActivity;
import com.mx.talbetia.sdk.videorecord.VideoNewActivity;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * @ClassName: IndianaRecordsListActivity
 * @Description:夺宝记录列表界面
 */
public class IndianaRecordsListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * True while a request is in flight; load-more and pull-to-refresh both check it so only one
	 * of them starts a request, and both callbacks clear it.
	 */
	private boolean start = false;
	/**
	 * Turns false after a failure or a reply whose code is not 1000, which stops load-more until
	 * getData or a later code 1000 reply sets it back.
	 */
	private boolean has_goods = true;
	/**
	 * Created on the first successful reply and only notified after that; getData nulls it so the
	 * next first page gets a new adapter over the new list.
	 */
	private PBuyingListAdapter PBLAdapter;

	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	/**
	 * Stays null when USER_MAP is null or holds no non-empty token, and is then sent as null.
	 */
	private String token;
	private RelativeLayout no_data;

	private RelativeLayout the_whole_lay;
	private RelativeLayout the_hasin_lay;
	private RelativeLayout the_has_announced_lay;

	private TextView the_whole;
	private TextView the_hasin;
	private TextView the_has_announced;

	private LinearLayout loading_lay;// 加载更多
	private TextView noGoods;// 没有更多商品

	private TextView the_whole_line;
	private TextView the_hasin_line;
	private TextView the_has_announced_line;

	/**
	 * TextViewChanged sets this, and load-more and refresh reuse it so later pages stay within the
	 * chosen tab.
	 */
	private String status = "";// ""全部 1进行中 2已揭晓

	private View view_loading;// 加载更多布局
	private View view_panicbuying;// 主体布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list_layout);
		if (Database.USER_MAP != null) {
			if (Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {
				token = Database.USER_MAP.get("token");
			}
		}
		// Clears any list left from an earlier visit so the load-more check finds no rows until
		// the first reply arrives.
		Database.IR_GOODS_LIST = null;
		InitView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen reloads the first page of the
		// current tab and scrolls to the top.
		getData(status);
	}

	// 初始化控件
	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading.findViewById(R.string.the_zhang);
		view_panicbuying = findViewById(R.string.search);

		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.GONE);
		title_name = (TextView) findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.event_image));
		no_data = (RelativeLayout) findViewById(R.string.contact_canot_empty);

		the_whole = (TextView) findViewById(com.mx.store65198.R.id.the_whole);
		the_hasin = (TextView) findViewById(com.mx.store65198.R.id.the_hasin);
		the_has_announced = (TextView) findViewById(com.mx.store65198.R.id.the_has_announced);

		the_whole_lay = (RelativeLayout) findViewById(com.mx.store65198.R.id.the_whole_lay);
		the_hasin_lay = (RelativeLayout) findViewById(com.mx.store65198.R.id.the_hasin_lay);
		the_has_announced_lay = (RelativeLayout) findViewById(com.mx.store65198.R.id.the_has_announced_lay);
		
		the_whole_line = (TextView) findViewById(com.mx.store65198.R.id.the_whole_line);
		the_hasin_line = (TextView) findViewById(com.mx.store65198.R.id.the_hasin_line);
		the_has_announced_line = (TextView) findViewById(com.mx.store65198.R.id.the_has_announced_line);

		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		the_whole.setTextColor(Database.colorvalue_default_maintone);
		
		the_whole_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_hasin_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_has_announced_line.setBackgroundColor(Database.colorvalue_default_maintone);

		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.store65198.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.store65198.R.id.list_view);

		// The footer holding loading_lay and noGoods is the last row of the list, so it counts in
		// getCount.
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否拉到最底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// Load-more needs a non-empty list whose last row has a non-null,
						// non-empty id, because that id is the cursor for the next page; with
						// three rows, the id of row 2 is sent with action DOWN.
						if (Database.IR_GOODS_LIST != null
								&& has_goods
								&& !start
								&& Database.IR_GOODS_LIST.size() != 0
								&& Database.IR_GOODS_LIST
										.get(Database.IR_GOODS_LIST.size() - 1)
										.get("id") != null
								&& !Database.IR_GOODS_LIST
										.get(Database.IR_GOODS_LIST.size() - 1)
										.get("id").equals("")) {
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							// msg and view are null here, unlike the first-page call in getData.
							getGoodsList(
									Database.IR_GOODS_LIST.get(
											Database.IR_GOODS_LIST.size() - 1)
											.get("id").toString(), Constant.UID,
									token, status, "DOWN", null, null, false);
						}
					}
				}
			}
		});

		left_return_btn.setOnClickListener(this);
		the_whole_lay.setOnClickListener(this);
		the_hasin_lay.setOnClickListener(this);
		the_has_announced_lay.setOnClickListener(this);

		// 下拉刷新
		list_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// A pull while a request runs is ignored; otherwise the first page is
						// asked for with an empty id and action, and ISRERESH is set to true for
						// the task.
						if (!start) {
							start = true;
							getGoodsList("", Constant.UID, token, status, "",
									"", null, true);
						}
					}
				});
	}

	// 切换选项卡并重新加载列表
	private void TextViewChanged(int i) {

		// Every tab is reset to grey text with a hidden underline before the chosen one gets the
		// main colour and a visible line.
		the_whole.setTextColor(Color.parseColor("#777476"));
		the_hasin.setTextColor(Color.parseColor("#777476"));
		the_has_announced.setTextColor(Color.parseColor("#777476"));
		the_whole_line.setVisibility(View.INVISIBLE);
		the_hasin_line.setVisibility(View.INVISIBLE);
		the_has_announced_line.setVisibility(View.INVISIBLE);

		// Indexes 0, 1 and 2 map to status "", "1" and "2"; any other value leaves all tabs grey
		// and loads nothing.
		switch (i) {
		case 0:// 全部
			the_whole.setTextColor(Database.colorvalue_default_maintone);
			the_whole_line.setVisibility(View.VISIBLE);
			status = "";
			getData(status);
			break;

		case 1:// 进行中
			the_hasin.setTextColor(Database.colorvalue_default_maintone);
			the_hasin_line.setVisibility(View.VISIBLE);
			status = "1";
			getData(status);
			break;

		case 2:// 已揭晓
			the_has_announced.setTextColor(Database.colorvalue_default_maintone);
			the_has_announced_line.setVisibility(View.VISIBLE);
			status = "2";
			getData(status);
			break;
		}
	}

	// 重置列表并加载第一页
	private void getData(String status) {
		// Resets paging: scrolls to the top, clears both flags and drops the list and the adapter,
		// so the reply builds a fresh adapter. Clearing start lets a tab switch issue a request
		// even while another is still running.
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = false;
		has_goods = true;
		Database.IR_GOODS_LIST = null;
		PBLAdapter = null;
		// Only this first-page load passes a message and the main layout view to the task.
		getGoodsList("", Constant.UID, token, status, "",
				getResources().getString(R.id.layout),
				(ViewGroup) view_panicbuying, false);
	}

	/**
	 * Wraps the parameters under "param" with request ORDERLIST, turns them into JSON and runs
	 * GetIRListTask. id is empty for a first page or refresh and holds the last row's id for DOWN.
	 * On code 1000, onSucceed calls size() on Database.IR_GOODS_LIST, so the task must have set
	 * that list by then.
	 */
	public void getGoodsList(String id, String uid, String token,
			String status, String action, String msg, ViewGroup view,
			boolean ISRERESH) {
		HashMap<String, Object> InfoParams = new HashMap<String, Object>();
		InfoParams.put("id", id);
		InfoParams.put("uid", uid);
		InfoParams.put("token", token);
		InfoParams.put("status", status);
		InfoParams.put("action", action);
		InfoParams.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> InputParams = new HashMap<String, Object>();
		InputParams.put("request", "ORDERLIST");
		InputParams.put("param", InfoParams);

		final String Params = JsonHelper.toJson(InputParams);
		final GetIRListTask getIRListTask = new GetIRListTask(msg, this, view,
				Params, ISRERESH);
		getIRListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The header refresh is completed on every reply, however the request was started.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// Code 1000 means the request worked; if the shared list is still empty, the
				// no-data view takes the list's place.
				if (getIRListTask.code == 1000) {
					if (Database.IR_GOODS_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The first reply after getData creates the adapter over the shared list;
					// later pages only notify, which shows new rows only if they land in that same
					// list object.
					if (PBLAdapter == null) {
						PBLAdapter = new PBuyingListAdapter(
								IndianaRecordsListActivity.this,
								Database.IR_GOODS_LIST, handler);
						listview.setAdapter(PBLAdapter);
					} else {
						PBLAdapter.notifyDataSetChanged();
					}
				} else {
					// 无数据
					if (action.equals("DOWN")) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// Any failure stops load-more, and a first-page failure hides the list. start is
				// cleared so a tab switch or onStart can reload.
				Toast.makeText(
						IndianaRecordsListActivity.this,
						getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if (!action.equals("DOWN")) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The ids here must match the views given this listener in InitView; any other click does
		// nothing.
		switch (view.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			IndianaRecordsListActivity.this.finish();
			break;
			
		case com.mx.store65198.R.id.the_whole_lay:
			//全部
			ServiceDialog.ButtonClickZoomInAnimation(the_whole_lay, 0.95f);
			TextViewChanged(0);
			break;
			
		case com.mx.store65198.R.id.the_hasin_lay:
			//进行中
			ServiceDialog.ButtonClickZoomInAnimation(the_hasin_lay, 0.95f);
			TextViewChanged(1);
			break;
			
		case com.mx.store65198.R.id.the_has_announced_lay:
			//已揭晓
			ServiceDialog.ButtonClickZoomInAnimation(the_has_announced_lay, 0.95f);
			TextViewChanged(2);
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case 1:
				bundle = msg.getData();
				final String cid = bundle.getString("cid");
				final String bid = bundle.getString("bid");
				// This local token comes from the message and hides the field of the same name.
				final String token = bundle.getString("token");
					// Both buttons dismiss the dialog and then start an activity with the same
					// three extras: the negative button opens VideoNewActivity and the positive
					// one opens SelectorActivity.
					AlertDialog.Builder dialog = new AlertDialog.Builder(IndianaRecordsListActivity.this)
					.setTitle(getResources().getString(R.id.register)+ "...");
			
					dialog.setNegativeButton(getResources().getString(R.id.nomessage_text),
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											IndianaRecordsListActivity.this,
											VideoNewActivity.class);
									intent.putExtra("cid", cid);
									intent.putExtra("bid", bid);
									intent.putExtra("token", token);
									startActivity(intent);
								}
								
							})
					.setPositiveButton(getResources().getString(R.id.show_password), 
							new DialogInterface.OnClickListener() {
				
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                	dialog.dismiss();
									Intent intent = new Intent(
											IndianaRecordsListActivity.this,
											SelectorActivity.class);
									intent.putExtra("cid", cid);
									intent.putExtra("bid", bid);
									intent.putExtra("token", token);
									startActivity(intent);
				                }
				                            
							}).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}

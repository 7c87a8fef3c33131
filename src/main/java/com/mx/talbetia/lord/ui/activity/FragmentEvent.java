/*
 * Shows a single activity list under a title bar with its back button and title hidden. The list
 * loads its first batch when the view is created, loads more when it stops scrolling at its end,
 * passing the last item's id with action "DOWN", and reloads on pull-down. eventStart blocks
 * overlapping loads, and hasevent_goods stops paging after a load that returns no data or fails.
 * After every load, view_event and Database.EVENT_LIST are handed to the same UnNetWork instance.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.EventAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetEventListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.store4247.R;

import java.util.HashMap;

public class FragmentEvent extends Fragment {

	private Context context;
	private View view_event;
	private ListView event_listView;
	private EventAdapter eventAdapter;
	private LinearLayout event_loading_lay;
	private TextView event_noGoods, title_name, the_title;
	private RelativeLayout left_return_btn;// 返回
	private View view_event_loading_more;
	private NewPullToRefreshView home_event_refresh_view;// 活动刷新
	/**
	 * Created on first use in getEventList and reused for every later load.
	 */
	private UnNetWork netWork;

	private boolean eventStart = false;
	/**
	 * Cleared by a failure or a non-1000 code, so only a successful pull refresh turns scroll
	 * paging back on.
	 */
	private boolean hasevent_goods = true;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Clearing the shared list and adapter makes each newly created view rebuild its adapter
		// from the first response.
		Database.EVENT_LIST = null;
		eventAdapter = null;
		view_event = inflater.inflate(R.layout.home_event, null);
		view_event_loading_more = inflater.inflate(R.layout.loading_lay, null);
		// Must run before the first load and before the listener is set, because it assigns the
		// refresh view and footer views that the callbacks use.
		InitEventViewPager();
		// Argument order here is id, uid, url, action.
		getEventList("", Constant.UID, getResources().getString(
				R.id.layout), "", (ViewGroup) view_event, false);// 活动列表
		home_event_refresh_view
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// Pulls made while a load is running are ignored.
						if (!eventStart) {
							eventStart = true;
							getEventList("", Constant.UID, "", "", null, true);// 活动列表
						}
					}
				});
		return view_event;
	}

	private void InitEventViewPager() {
		event_loading_lay = (LinearLayout) view_event_loading_more
				.findViewById(R.string.all_pictures);
		event_noGoods = (TextView) view_event_loading_more
				.findViewById(R.string.the_zhang);
		event_noGoods.setText(getResources().getString(
				R.id.yuan_indiana_lay));

		left_return_btn = (RelativeLayout) view_event
				.findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.GONE);
		the_title = (TextView) view_event.findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.GONE);
		title_name = (TextView) view_event.findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.show_password2));
		home_event_refresh_view = (NewPullToRefreshView) view_event
				.findViewById(R.string.leave_message);// 添加刷新
		event_listView = (ListView) view_event.findViewById(R.string.leave_message2);
		view_event.setBackgroundColor(Database.colorvalue_background_main);
		// The footer is added before the adapter is set in the first success callback; older
		// Android releases require footers to be added before setAdapter.
		event_listView.addFooterView(view_event_loading_more);
		event_listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Fires when scrolling stops with the footer visible, more events remain, no load
				// is running, and the last item has a non-empty id to page from.
				if (OnScrollListener.SCROLL_STATE_IDLE == scrollState
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& Database.EVENT_LIST != null && hasevent_goods
						&& !eventStart && Database.EVENT_LIST.size() != 0
						&& Database.EVENT_LIST
								.get(Database.EVENT_LIST.size() - 1).get("id") != null
						&& !Database.EVENT_LIST
								.get(Database.EVENT_LIST.size() - 1).get("id")
								.equals("")) {
					eventStart = true;
					event_loading_lay.setVisibility(View.VISIBLE);
					getEventList(
							Database.EVENT_LIST
									.get(Database.EVENT_LIST.size() - 1).get(
											"id").toString(), Constant.UID, null,
							"DOWN", null, false);// 活动列表
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public static FragmentEvent newInstance(int index) {
		FragmentEvent newFragment = new FragmentEvent();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		newFragment.setArguments(bundle);
		return newFragment;

	}

	/**
	 * 获得活动列表
	 */
	public void getEventList(final String id, final String uid,
			final String url, final String action, final ViewGroup viewGroup,
			final boolean loading) {
		// Created once and reused, so every completion updates the same UnNetWork instance.
		if(netWork == null){
			netWork = new UnNetWork();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("uid", uid);
		params.put("action", action);
		params.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("request", "ACTIVITY");
		requestParams.put("param", params);
		String requestPrams = JsonHelper.toJson(requestParams);

		final GetEventListTask getEventListTask = new GetEventListTask(url,
				context, viewGroup, requestPrams, loading);
		getEventListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The header refresh is ended first on both paths, whichever trigger started the
				// load.
				home_event_refresh_view.onHeaderRefreshComplete();
				if (getEventListTask.code == 1000) {
					hasevent_goods = true;
					event_noGoods.setVisibility(View.GONE);
					if (eventAdapter == null) {
						eventAdapter = new EventAdapter(context,
								Database.EVENT_LIST);
						event_listView.setAdapter(eventAdapter);
					} else {
						eventAdapter.notifyDataSetChanged();
						// Only loads after the first success scroll 90 pixels over 500 ms to
						// reveal the new rows.
						event_listView.smoothScrollBy(90, 500);
					}
				} else {
					hasevent_goods = false;
					event_noGoods.setVisibility(View.VISIBLE);
				}
				eventStart = false;
				event_loading_lay.setVisibility(View.GONE);
				// Called with the same arguments after success and failure, so it sees the list as
				// this load left it.
				netWork.setNetWorkParameter(view_event, R.string.the_problem, Database.EVENT_LIST, 1);
			}

			@Override
			public void onFailed() {
				home_event_refresh_view.onHeaderRefreshComplete();
				Toast.makeText(context,
						getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
				hasevent_goods = false;
				eventStart = false;
				event_loading_lay.setVisibility(View.GONE);
				event_noGoods.setVisibility(View.VISIBLE);
				netWork.setNetWorkParameter(view_event, R.string.the_problem, Database.EVENT_LIST, 1);
			}
		});

	}

	public void onDestroyView() {
		super.onDestroyView();
	}
}

/*
 * Shows a server-fed list of events that loads more when scrolled to its end and reloads on
 * pull-down. Every load goes through getEventList, which sends an "ACTIVITY" request through
 * GetEventListTask and, on success, binds or refreshes EventAdapter over the shared
 * Database.EVENT_LIST. The eventStart flag is set by the scroll and refresh handlers and cleared
 * by both task callbacks, so only one of those loads starts at a time. The shared list is cleared
 * in onCreate and set back in onDestroy to the list it held before.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.EventAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetEventListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EventListActivity extends BaseActivity implements OnClickListener{
	private RelativeLayout left_return_btn;
	private TextView the_title;
	/**
	 * True from when the scroll or refresh handler starts a load until either task callback runs;
	 * the first load in onCreate does not set it.
	 */
	private boolean eventStart=false;
	private NewPullToRefreshView home_event_refresh_view;
	private ListView event_listView;
	private EventAdapter eventAdapter;
	private View home_event_lay,view_event_loading_more;
	private LinearLayout event_loading_lay;
	private TextView event_noGoods;
	/**
	 * Cleared after a non-1000 result or a failure, which stops scroll paging until a later
	 * success sets it again; pull-to-refresh does not check it.
	 */
	private boolean hasevent_goods=true;
	/** The events tab's list, its own again when this screen closes. */
	private final ArrayList<LinkedHashTreeMap<String, Object>> tabList=Database.EVENT_LIST;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_event);
		// tabList already holds the old list, because field initializers run before onCreate.
		// While the shared list is null, the scroll handler's null check keeps paging off until
		// the list is set again.
		Database.EVENT_LIST=null;
		initview();
		getEventList("", Constant.UID, null, "", (ViewGroup)home_event_lay, false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Database.EVENT_LIST=tabList;
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	private void initview(){
		home_event_lay=findViewById(R.string.the_problem);
		left_return_btn=(RelativeLayout)findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title=(TextView)findViewById(com.mx.store65198.R.id.the_title);
		the_title.setText(getResources().getString(R.id.show_password2));
		left_return_btn.setOnClickListener(this);
		view_event_loading_more=getLayoutInflater().inflate(R.layout.loading_lay, null);
		event_loading_lay=(LinearLayout)view_event_loading_more.findViewById(R.string.all_pictures);
		event_noGoods=(TextView)view_event_loading_more.findViewById(R.string.the_zhang);
		event_noGoods.setText(getResources().getString(R.id.yuan_indiana_lay));
		home_event_lay.setBackgroundColor(Database.colorvalue_background_main);
		home_event_refresh_view=(NewPullToRefreshView) findViewById(R.string.leave_message);
		event_listView=(ListView)findViewById(R.string.leave_message2);
		// The footer counts in getCount(), so the last visible position equals getCount()-1 only
		// when this footer row is on screen.
		event_listView.addFooterView(view_event_loading_more);
		event_listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once the list has stopped at its last item
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						if (Database.EVENT_LIST!=null) {
							if (hasevent_goods) {
								if(!eventStart){
									// Pages only when the last item has a non-null, non-empty
									// "id": if the last id is "57", the next request sends id "57"
									// with action "DOWN". An empty list never pages.
									if(Database.EVENT_LIST.size()!=0 && (Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id")!=null) && !(Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id").equals(""))){
										eventStart=true;
										event_loading_lay.setVisibility(View.VISIBLE);
										getEventList(Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id").toString(), Constant.UID, null, "DOWN", null, false);
									}
								}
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
		home_event_refresh_view
		.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Reloads from an empty id with show set to true; unlike scrolling it ignores
				// hasevent_goods, so a successful refresh turns paging back on.
				if(!eventStart){
					eventStart=true;
					getEventList("", Constant.UID, "", "", null, true);
				}
			}
		});
	}
	/**
	 * Wraps {id, uid, action, versioncode} as the "param" of a {"request":"ACTIVITY"} map, turns
	 * that into JSON, and passes it with method, layout and show to GetEventListTask; the callback
	 * reads the outcome from the task's code.
	 */
	public void getEventList(String id,String uid,String method,String action,
			ViewGroup relativeLayout,boolean show) {
		HashMap<String, Object> hashMap=new HashMap<String, Object>();
		hashMap.put("id", id);
		hashMap.put("uid", uid);
		hashMap.put("action", action);
		hashMap.put("versioncode", Constant.VERSIONCODE);
		HashMap<String , Object> request = new HashMap<String, Object>();
		request.put("request", "ACTIVITY");
		request.put("param", hashMap);
		String content = JsonHelper.toJson(request);
		final GetEventListTask getEventListTask=new GetEventListTask(method, EventListActivity.this, relativeLayout, content, show);
		getEventListTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				home_event_refresh_view.onHeaderRefreshComplete();
				// Code 1000 counts as data; any other code marks the end of the list and shows the
				// footer text.
				if (getEventListTask.code==1000) {
					hasevent_goods=true;
					event_noGoods.setVisibility(View.GONE);
					// The adapter is built once, on the first success, over whatever list
					// Database.EVENT_LIST holds then; later successes only notify it.
					if (eventAdapter==null) {
						eventAdapter=new EventAdapter(EventListActivity.this, Database.EVENT_LIST);
						event_listView.setAdapter(eventAdapter);
					}else {
						eventAdapter.notifyDataSetChanged();
					}
				}else {
					hasevent_goods=false;
					event_noGoods.setVisibility(View.VISIBLE);
				}
				eventStart=false;
				event_loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				home_event_refresh_view.onHeaderRefreshComplete();
				Toast.makeText(EventListActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				// A failure also ends paging until a later success, but unlike a non-1000 code it
				// leaves the footer text as it was.
				hasevent_goods=false;
				eventStart=false;
				event_loading_lay.setVisibility(View.GONE);
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		// Only the back button is handled: it plays a 0.75 zoom and finishes the screen, which
		// leads onDestroy to put the old list back.
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, (float)0.75);
			finish();
			break;

		default:
			break;
		}
	}

}

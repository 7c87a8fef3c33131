/*
 * Shows a paged list of either live broadcasts or recorded broadcasts, switched by two tabs, and
 * lets a user with anchor rights start a broadcast. onCreate clears the shared list
 * Database.LiveStreaming_LIST, wires the views in initview and asks the server whether the user
 * may broadcast. onStart then calls getData, which resets paging and requests page 1 of the list
 * chosen by the type field. getList and getRecordingList send a JSON request through
 * GetLiveStreamingListTask; their callbacks read the shared list, advance page, set has_goods and
 * clear the start flag that keeps loads from overlapping. The nested adapter draws rows from that
 * list and opens the player, or the login screen when no token is stored, while the streaming
 * button fetches a push address for the camera streaming activity.
 */
package com.mx.talbetia.sdk.mediastreaming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetLiveStreamingListTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.mediastreaming.playback.LiveOrderActivity;
import com.mx.talbetia.sdk.mediastreaming.playback.PLVideoTextureActivity;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我要直播列表
 * 
 */
@SuppressWarnings("unused")
public class LiveStreamingActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Log tag, used when the push address is logged in startStreamingActivity.
	 */
	private static final String TAG = "LiveStreamingActivity";

	private View layout;			// 直播布局
	private RelativeLayout no_data,			// 暂无数据
							streaming_btn,			// 直播按钮
							left_return_btn,	// 返回
							editor_btn;			// 直播订单
	private TextView the_title,						// 头标题
									editor_btn_text,// 右标题
									noGoods,			// 暂无商品
									the_live_lay,		// 直播中
									the_recording_lay;	// 录播
	private NewPullToRefreshView list_PullToRefreshView;

	private LiveStreamingAdapter adapter;
	private ListView listView;
	private View view_loading_more;

	private LinearLayout loading_lay;		// 加载布局


	// 七牛
	private ImageView mSwCodecCameraStreamingBtn;			// 直播


	// 分页、下拉刷新
	private boolean start = false,		// 下拉刷新开始
						        					has_goods = true;	// 是否还有数据
	/**
	 * Next page to request. Each successful load adds one, and getData and a pull-down refresh set
	 * it back to 1.
	 */
	private int page = 1;				// 页数
	/**
	 * Also picks which request getData and a refresh send, and is passed to each new adapter. An
	 * adapter keeps the type it was built with, so a tab change must null the adapter, as getData
	 * does.
	 */
	private String type = "1";//（1直播中，2已录播）

	/**
	 * 数据初始化
	 * 
	 */
	@SuppressLint("InflateParams")
	private void initview(){
		// Footer row holding the loading indicator and the no-more-data text. It is inflated
		// without a parent because the ListView adopts it as a footer.
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading_more.findViewById(R.string.the_zhang);

		streaming_btn = (RelativeLayout) findViewById(com.mx.store65198.R.id.streaming_btn);
		mSwCodecCameraStreamingBtn = (ImageView) findViewById(com.mx.store65198.R.id.sw_codec_camera_streaming_btn);
		layout = findViewById(com.mx.store65198.R.id.qiniu_broadcast);
		no_data = (RelativeLayout) findViewById(R.string.contact_canot_empty);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);//直播录播返回
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		editor_btn = (RelativeLayout) findViewById(com.mx.store65198.R.id.editor_btn);//直播订单
		editor_btn_text =(TextView) findViewById(com.mx.store65198.R.id.editor_btn_text);//直播订单
		the_live_lay = (TextView) findViewById(com.mx.store65198.R.id.the_live_lay);//直播中
		the_recording_lay = (TextView) findViewById(com.mx.store65198.R.id.the_recording_lay);//回放录制
		// The right-hand header button is shown here and opens the order screen through onClick.
		editor_btn.setVisibility(View.VISIBLE);// 直播订单
		the_title.setText(getResources().getString(R.id.my_indiana_records_lay));
		editor_btn_text.setText(getResources().getString(R.id.my_after_service_img));// 订单

		left_return_btn.setOnClickListener(this);
		editor_btn.setOnClickListener(this);

		mSwCodecCameraStreamingBtn.setOnClickListener(this);
		the_live_lay.setOnClickListener(this);
		the_recording_lay.setOnClickListener(this);

		layout.setBackgroundColor(Database.colorvalue_background_main);
		editor_btn_text.setTextColor(Database.colorvalue_default_maintone);
		// The live tab starts out highlighted, which matches the initial type of "1". The literal
		// colour on the next line marks the unselected tab, as onClick does.
		the_live_lay.setTextColor(Database.colorvalue_default_maintone);

		the_recording_lay.setTextColor(0xff45454d);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.store65198.R.id.refresh_view);

		listView = (ListView) findViewById(com.mx.store65198.R.id.list_view);
		// The footer is added before any adapter is set, which older Android versions require for
		// addFooterView.
		listView.addFooterView(view_loading_more);
		// Loads more only when scrolling stops (state 0 is idle) with the last row visible. The
		// footer counts in getCount, so with 10 rows plus the footer the count is 11 and the load
		// fires at position 10.
		listView.setOnScrollListener(new ListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == 0) {
					if(view.getLastVisiblePosition() == view.getCount()-1){

						// Three conditions apply: a list must already have arrived, the previous
						// page must not have reported no more data, and no load may be running.
						// Only the recorded tab pages; on the live tab the footer is just hidden.
						if (Database.LiveStreaming_LIST != null && has_goods && !start) {
							if(type.equals("1")){
								loading_lay.setVisibility(View.GONE);
							}else{
								// start is set before the request so that further idle events
								// cannot send a duplicate. Both callbacks of the request clear it.
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								// Asks for the page counter as the last successful load left it.
								// For example, after page 1 succeeds page is 2, so this requests
								// 2.
								getRecordingList("", page, null, false);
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

		// A pull is ignored while another load runs. Nulling the adapter makes the success
		// callback build a fresh one, and the broadcast rights are checked again. With isrefresh
		// set, the callback resets page to 1 before adding one, so a refresh always leaves page at
		// 2 on success.
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!start) {
					start = true;
					adapter = null;
					getBroadcastRights();
					if(type.equals("1")){
						getList("", 1, null, true);
					}else{
						getRecordingList("", 1, null, true);
					}
				}
			}
		});

	}

	/*
	 * 判断手机是否支持硬编码
	 */
	private static boolean isSupportHWEncode() {
		// Checks only the platform API level (15 or higher); it does not query the device's
		// codecs.
		return Build.VERSION.SDK_INT >= 15;
	}

	/**
	 * 重置分页并加载数据
	 */
	private void getData(String type){
		// Resets every paging field before loading page 1. This makes switching tabs start from a
		// clean state: scroll at the top, no-more-data text hidden, paging re-enabled.
		noGoods.setVisibility(View.GONE);
		listView.setSelection(0);
		start = false;
		has_goods = true;
		page = 1;
		// With the shared list null, the scroll listener's load-more check fails until a new list
		// arrives.
		Database.LiveStreaming_LIST = null;
		adapter = null;
		if(type.equals("1")){
			// Unlike a refresh or scroll load, this passes the root layout as the task's view.
			getList("", page, (ViewGroup) layout, false);
		}else{
			getRecordingList("", page, (ViewGroup) layout, false);
		}
	}
	/**
	 * 判断是否有直播权限，显示直播按钮
	 */
	public void getBroadcastRights(){
		// The request body is the JSON of {"request": "ISANCHOR", "param": {uid, token,
		// versioncode}}. The other requests here use the same envelope with a different request
		// name and parameters.
		HashMap <String, String> hashmap = new HashMap<String, String>();
		hashmap.put("uid", Constant.UID);
		hashmap.put("token", Database.USER_MAP.get("token"));
		hashmap.put("versioncode", Constant.VERSIONCODE);

		HashMap <String, Object> hash = new HashMap<String, Object>();
		hash.put("request", "ISANCHOR");
		hash.put("param", hashmap);

		String url = JsonHelper.toJson(hash);
		final PublicGetTask getBroadcastTask = new PublicGetTask("", 
		LiveStreamingActivity.this, null, url, HttpURL.HTTP_LOGIN27);
		getBroadcastTask.execute(new TaskCallback[]{
				new TaskCallback() {

					@Override
					public void onSucceed() {
						// Only code 1000 shows the streaming button. Any other code, or a failed
						// request, hides it.
						if (getBroadcastTask.code == 1000){
							streaming_btn.setVisibility(View.VISIBLE);
						} else{
							streaming_btn.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailed() {
						streaming_btn.setVisibility(View.GONE);
					}
				}
		});
	}

	/**
	 * 直播地址
	 */
	public void getPushFlowAddress(){
		// Asks the server for a push address, sending the stored longitude and latitude along with
		// the user's uid and token.
		HashMap <String, String> hashmap = new HashMap<String, String>();
		hashmap.put("uid", Constant.UID);
		hashmap.put("token", Database.USER_MAP.get("token"));
		hashmap.put("lng", Database.LONGITUDE);
		hashmap.put("lat", Database.LATITUDE);
		hashmap.put("versioncode", Constant.VERSIONCODE);

		HashMap <String, Object> hash = new HashMap<String, Object>();
		hash.put("request", "CSTREM");
		hash.put("param", hashmap);

		String url = JsonHelper.toJson(hash);
		final PublicGetTask getBroadcastTask = new PublicGetTask("", 
		LiveStreamingActivity.this, (ViewGroup)layout, url, HttpURL.HTTP_LOGIN27);
		getBroadcastTask.execute(new TaskCallback[]{
				new TaskCallback() {

					@Override
					public void onSucceed() {
						if (getBroadcastTask.code == 1000){
							// A push address is used only when the response map exists and its
							// pushurl is non-empty. Otherwise the same message is shown as for an
							// unsupported device.
							if(getBroadcastTask.PUBLIC_MAP != null && !getBroadcastTask.PUBLIC_MAP.equals("") 
									&& getBroadcastTask.PUBLIC_MAP.get("pushurl") != null 
									&& !getBroadcastTask.PUBLIC_MAP.get("pushurl").equals("")){
								String inputUrl = getBroadcastTask.PUBLIC_MAP.get("pushurl").toString();
								// tid and cid fall back to empty strings when the response lacks
								// them, so the intent extras are never null.
								if (isSupportHWEncode()) {		// 判断是否支持硬编码
									String tid = "",cid = "";
									if (getBroadcastTask.PUBLIC_MAP.get("tid") != null && !getBroadcastTask.PUBLIC_MAP.get("tid").equals("")){
										tid = getBroadcastTask.PUBLIC_MAP.get("tid").toString();
									}
									if (getBroadcastTask.PUBLIC_MAP.get("cid") != null && !getBroadcastTask.PUBLIC_MAP.get("cid").equals("")){
										cid = getBroadcastTask.PUBLIC_MAP.get("cid").toString();
									}
									Intent intent = new Intent(LiveStreamingActivity.this, SWCodecCameraStreamingActivity.class);
									startStreamingActivity(intent, inputUrl, tid, cid);
								} else {										// 不支持给予提示
									Toast.makeText(LiveStreamingActivity.this, getResources().getString(R.id.my_convenience_services_img), Toast.LENGTH_LONG).show();
								}
							} else{
								Toast.makeText(LiveStreamingActivity.this, getResources().getString(R.id.my_convenience_services_img), Toast.LENGTH_LONG).show();
							}
						} else if (getBroadcastTask.code == 1002){
							Toast.makeText(LiveStreamingActivity.this, getResources().getString(R.id.my_convenience_services_lay), Toast.LENGTH_LONG).show();
						} else{
							Toast.makeText(LiveStreamingActivity.this, getResources().getString(R.id.my_game_center_img), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailed() {
						Toast.makeText(LiveStreamingActivity.this, getResources().getString(R.id.my_game_center_img), Toast.LENGTH_LONG).show();
					}
				}
		});
	}


	/**
	 * 跳转页面
	 * 
	 * @param intent
	 */
	@SuppressWarnings("static-access")
	private void startStreamingActivity(final Intent intent, final String inputUrl, final String tid, final String cid) {
		// Builds and starts the streaming screen on a new thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "inputUrl:" + inputUrl);

				String pubUrl = null;
				// Prefixes the address, so "abc" becomes "URL:abc". pubUrl stays null only for an
				// empty input, which the caller's pushurl check already excludes.
				if (!"".equalsIgnoreCase(inputUrl)) {
					pubUrl = "URL:" + inputUrl;
				}

				if (pubUrl == null) {
					Toast.makeText(LiveStreamingActivity.this, getResources().getString(R.id.my_game_center_img), Toast.LENGTH_LONG).show();
				} else {

					// Display name comes from the "phone_account" preference, falling back to tid
					// when that setting is absent.
					String name = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", tid);
					String logo = "http://qm-yydb.oss-cn-hangzhou.aliyuncs.com/headpic.png";

					// A non-empty logo in the user map replaces the default picture address.
					if (Database.USER_MAP != null && Database.USER_MAP.get("logo") != null && !Database.USER_MAP.get("logo").equals("")){
						logo = Database.USER_MAP.get("logo");
					}

					// The streaming activity receives the prefixed address under "pub_url",
					// together with tid, cid, user and logo.
					intent.putExtra("pub_url", pubUrl);
					intent.putExtra("tid", tid);
					intent.putExtra("cid", cid);
					intent.putExtra("user", name);
					intent.putExtra("logo", logo);

					startActivity(intent);
				}
			}
		}).start();
	}


	/**
	 * 直播列表
	 */
	public void getList(String url, final int p, final ViewGroup view, final boolean isrefresh){
		// p is sent as the page number string, for example page 3 becomes "3".
		HashMap <String, String> hashmap = new HashMap<String, String>();
		hashmap.put("uid", Constant.UID);
		hashmap.put("p", String.valueOf(p));
		hashmap.put("versioncode", Constant.VERSIONCODE);

		HashMap <String, Object> hash = new HashMap<String, Object>();
		hash.put("request", "LIVELIST");
		hash.put("param", hashmap);

		String json = JsonHelper.toJson(hash);
		final GetLiveStreamingListTask getListTask = new GetLiveStreamingListTask(url, 
				LiveStreamingActivity.this, view, json, isrefresh, HttpURL.HTTP_LOGIN27);
		getListTask.execute(new TaskCallback[]{
				new TaskCallback() {

					@Override
					public void onSucceed() {
						// The header refresh indicator is stopped first, whatever the outcome.
						list_PullToRefreshView.onHeaderRefreshComplete();
						// A refresh restarts the count, so a page of 4 becomes 1 here and 2 after
						// the success branch below.
						if (isrefresh){
							page = 1;
						}
						if (getListTask.code == 1000){	// 取到数据
							page++;
							// The response is treated as a success with an empty list when the
							// shared list has no rows; the empty-state view then replaces the
							// list.
							if (Database.LiveStreaming_LIST.size() == 0){
								no_data.setVisibility(View.VISIBLE);
								list_PullToRefreshView.setVisibility(View.GONE);
							} else {
								no_data.setVisibility(View.GONE);
								list_PullToRefreshView.setVisibility(View.VISIBLE);
							}
							has_goods = true;
							noGoods.setVisibility(View.GONE);
							// A null adapter, which getData or a refresh leaves, is rebuilt on the
							// current shared list and type. Otherwise notifyDataSetChanged redraws
							// from the list reference the adapter was built with.
							if (adapter == null) {
								adapter = new LiveStreamingAdapter(LiveStreamingActivity.this, Database.LiveStreaming_LIST,type);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else{							// 无数据
							// A non-1000 code on a later page keeps the rows already shown and
							// only reveals the no-more-data footer. On page 1 the empty-state view
							// replaces the list. In both cases has_goods becomes false, which
							// stops scroll loads until getData resets it.
							if (p > 1){//判断是否是第一页
								no_data.setVisibility(View.GONE);
								list_PullToRefreshView.setVisibility(View.VISIBLE);
							} else{
								no_data.setVisibility(View.VISIBLE);
								list_PullToRefreshView.setVisibility(View.GONE);
							}
							has_goods = false;
							noGoods.setVisibility(View.VISIBLE);
						}
						// Cleared on both branches so that the next scroll or pull can start a
						// load.
						start = false;
						loading_lay.setVisibility(View.GONE);
					}

					@Override
					public void onFailed() {
						// A failed request also stops paging; the empty view replaces the list
						// only on page 1, as for an empty answer.
						list_PullToRefreshView.onHeaderRefreshComplete();
						Toast.makeText(LiveStreamingActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
						has_goods = false;
						start = false;
						loading_lay.setVisibility(View.GONE);
						noGoods.setVisibility(View.VISIBLE);
						if (p <= 1) {
							no_data.setVisibility(View.VISIBLE);
							list_PullToRefreshView.setVisibility(View.GONE);
						}
					}
				}
		});
	}

	/**
	 * 直播录播列表
	 * type 2已录播
	 */
	public void getRecordingList(String url, final int p, final ViewGroup view, final boolean isrefresh){
		// Sends the LVIDEOLIST request for the recorded tab. Its callbacks follow getList line for
		// line, so a change to the paging or empty-state handling in one normally belongs in the
		// other too.
		HashMap <String, String> hashmap = new HashMap<String, String>();
		hashmap.put("uid", Constant.UID);
		hashmap.put("p", String.valueOf(p));
		hashmap.put("versioncode", Constant.VERSIONCODE);

		HashMap <String, Object> hash = new HashMap<String, Object>();
		hash.put("request", "LVIDEOLIST");
		hash.put("param", hashmap);

		String json = JsonHelper.toJson(hash);
		final GetLiveStreamingListTask getListTask = new GetLiveStreamingListTask(url, 
				LiveStreamingActivity.this, view, json, isrefresh, HttpURL.HTTP_LOGIN27);
		getListTask.execute(new TaskCallback[]{
				new TaskCallback() {

					@Override
					public void onSucceed() {
						list_PullToRefreshView.onHeaderRefreshComplete();
						if (isrefresh){
							page = 1;
						}
						if (getListTask.code == 1000){	// 取到数据
							page++;
							if (Database.LiveStreaming_LIST.size() == 0){
								no_data.setVisibility(View.VISIBLE);
								list_PullToRefreshView.setVisibility(View.GONE);
							} else {
								no_data.setVisibility(View.GONE);
								list_PullToRefreshView.setVisibility(View.VISIBLE);
							}
							has_goods = true;
							noGoods.setVisibility(View.GONE);
							if (adapter == null) {
								adapter = new LiveStreamingAdapter(LiveStreamingActivity.this, Database.LiveStreaming_LIST,type);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else{							// 无数据
							if (p > 1){//判断是否是第一页
								no_data.setVisibility(View.GONE);
								list_PullToRefreshView.setVisibility(View.VISIBLE);
							} else{
								no_data.setVisibility(View.VISIBLE);
								list_PullToRefreshView.setVisibility(View.GONE);
							}
							has_goods = false;
							noGoods.setVisibility(View.VISIBLE);
						}
						start = false;
						loading_lay.setVisibility(View.GONE);
					}

					@Override
					public void onFailed() {
						list_PullToRefreshView.onHeaderRefreshComplete();
						Toast.makeText(LiveStreamingActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
						has_goods = false;
						start = false;
						loading_lay.setVisibility(View.GONE);
						noGoods.setVisibility(View.VISIBLE);
						if (p <= 1) {
							no_data.setVisibility(View.VISIBLE);
							list_PullToRefreshView.setVisibility(View.GONE);
						}
					}
				}
		});
	}


	/**
	 * Draws rows from a list of JSON objects, with one layout for live rows (type "1") and another
	 * for recorded rows. Tapping a row, or its enter button, opens the player with that row's
	 * stream details.
	 */
	class LiveStreamingAdapter extends BaseAdapter {

		// 上下文
		private Context context;
		// 数据列表
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		private LayoutInflater mInflater = null;//listview控件集合 
		private String type;//（1直播中，2已录播）
		/**
		 * Keeps the list reference it is given rather than a copy, so the rows shown are whatever
		 * that object holds when the view redraws.
		 */
		public LiveStreamingAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list,String type) {
			this.context = context;
			this.list = list;
			this.type=type;
			//根据context上下文加载布局
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Cached in each row view's tag so that recycled views skip the findViewById lookups.
		 */
		class ViewHolder {
			public RoundImageView my_head_image;		//  头像
			public ImageView image;	//  封面图片
			public TextView name,get_into,have_rest,time;
			public RelativeLayout layout;
		}

		@Override
		public int getCount() {
			// A null list yields an empty list view rather than an exception.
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
			ViewHolder holder = null;
			// A new row view is inflated only when there is none to recycle; a recycled view
			// reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.qiniu_live_room_item, null);//直播间item布局
				holder.layout = (RelativeLayout) convertView.findViewById(R.string.todays_recommendation);
				holder.name = (TextView) convertView.findViewById(cn.sharesdk.R.string.ssdk_pocket);
				holder.get_into = (TextView) convertView.findViewById(R.string.guess_you_like);
				holder.my_head_image =  (RoundImageView) convertView.findViewById(com.mx.store65198.R.id.my_head_image);
				holder.image = (ImageView) convertView.findViewById(R.string.hot_this_week);
				holder.have_rest =  (TextView) convertView.findViewById(com.mx.store65198.R.id.have_rest);
				holder.time =  (TextView) convertView.findViewById(com.mx.store65198.R.id.time);
				
				// 为view设置标签
				convertView.setTag(holder);
			}
			else {
				// 取出holder
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Visibility is reset on every call because recycled views keep the state of the row
			// they showed last. Live rows start with the rest label shown; recorded rows show the
			// enter button and the time.
			if(type.equals("1")){
				holder.have_rest.setVisibility(View.VISIBLE);
				holder.get_into.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
			}else{
				holder.have_rest.setVisibility(View.GONE);
				holder.get_into.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.VISIBLE);
			}
			// Numbers in these maps arrive as doubles, so a status of 1 reads as "1.0", parses
			// with Double.valueOf to 1.0 and truncates to 1. Only status 1 swaps the rest label
			// for the enter button.
			if(type.equals("1")){
				if(list != null && list.size() != 0 
					&& list.get(position).get("status") != null 
					&& !list.get(position).get("status").equals("") 
					&& Double.valueOf(list.get(position).get("status").toString()).intValue()==1){

					holder.have_rest.setVisibility(View.GONE);
					holder.get_into.setVisibility(View.VISIBLE);
					
				}
				// Live rows take their title from "user"; recorded rows below use "name".
				if(list != null && list.size() != 0 
					&& list.get(position).get("user") != null 
					&& !list.get(position).get("user").equals("")){

					holder.name.setText(list.get(position).get("user").toString());
				}

				String logo = "";
				if(list != null && list.size() != 0 
					&& list.get(position).get("logo") != null 
					&& !list.get(position).get("logo").equals("")){

					logo = list.get(position).get("logo").toString();
				}
				ServiceDialog.setPicture(logo, holder.my_head_image, ImageView.ScaleType.CENTER_CROP);
				String image = "";
				if(list != null && list.size() != 0 
					&& list.get(position).get("img") != null 
					&& !list.get(position).get("img").equals("")){

					image = list.get(position).get("img").toString();
				}
				ServiceDialog.setPicture(image, holder.image, ImageView.ScaleType.CENTER_CROP);
			}else{
				if(list != null && list.size() != 0 
					&& list.get(position).get("name") != null 
					&& !list.get(position).get("name").equals("")){

					holder.name.setText(list.get(position).get("name").toString());
				}
				if(list != null && list.size() != 0 
					&& list.get(position).get("addtim") != null 
					&& !list.get(position).get("addtim").equals("")){

					String time = list.get(position).get("addtim").toString();
					// The time text is a resource prefix followed by addtim as formatted by
					// ServiceDialog.timesOne.
					holder.time.setText(getResources().getString(R.id.my_game_center_lay)+ServiceDialog.timesOne(time));
				}
				String logo = "";
				if(list != null && list.size() != 0 
					&& list.get(position).get("logo") != null 
					&& !list.get(position).get("logo").equals("")){

					logo = list.get(position).get("logo").toString();
				}
				ServiceDialog.setPicture(logo, holder.my_head_image, ImageView.ScaleType.CENTER_CROP);
				String image = "";
				if(list != null && list.size() != 0 
					&& list.get(position).get("img") != null 
					&& !list.get(position).get("img").equals("")){

					image = list.get(position).get("img").toString();
				}
				ServiceDialog.setPicture(image, holder.image, ImageView.ScaleType.CENTER_CROP);
			}
			// 进入
			holder.get_into.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(type.equals("1")){
						if(list != null && list.size() != 0 
							&& list.get(position).get("status") != null 
							&& !list.get(position).get("status").equals("") 
							&& Double.valueOf(list.get(position).get("status").toString()).intValue()==1){

							ServiceDialog.ButtonClickZoomInAnimation(v, 0.80f);
							if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
								if(list.get(position).get("liveurl") != null && !list.get(position).get("liveurl").equals("") 
									&& list.get(position).get("tid") != null && !list.get(position).get("tid").equals("")
									&& list.get(position).get("cid") != null && !list.get(position).get("cid").equals("")){

									Intent intent = new Intent();
									intent.setClass(context, PLVideoTextureActivity.class);
									intent.putExtra("liveurl", list.get(position).get("liveurl").toString());
									intent.putExtra("cid", list.get(position).get("cid").toString());
									intent.putExtra("tid", list.get(position).get("tid").toString());
									if(list != null && list.size() != 0 
											&& list.get(position).get("user") != null 
											&& !list.get(position).get("user").equals("")){

											// The user extra comes from "user" for live rows and
											// from "name" for recorded rows. It defaults to an
											// empty string, like logo.
											intent.putExtra("user", list.get(position).get("user").toString());
											
									}else{
										intent.putExtra("user", "");
									}
									if(list != null && list.size() != 0 
											&& list.get(position).get("logo") != null 
											&& !list.get(position).get("logo").equals("")){

											intent.putExtra("logo", list.get(position).get("logo").toString());
											
									}else{
										intent.putExtra("logo", "");
									}
									// The player receives the adapter's type, so it can tell a
									// live stream from a recording.
									intent.putExtra("type", type);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(context, LoginActivity.class);
									startActivity(intent);
							}
						}
					}else{
						ServiceDialog.ButtonClickZoomInAnimation(v, 0.80f);
						if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
							if(list.get(position).get("liveurl") != null && !list.get(position).get("liveurl").equals("") 
								&& list.get(position).get("tid") != null && !list.get(position).get("tid").equals("")
								&& list.get(position).get("cid") != null && !list.get(position).get("cid").equals("")){

								Intent intent = new Intent();
								intent.setClass(context, PLVideoTextureActivity.class);
								intent.putExtra("liveurl", list.get(position).get("liveurl").toString());
								intent.putExtra("cid", list.get(position).get("cid").toString());
								intent.putExtra("tid", list.get(position).get("tid").toString());
								if(list != null && list.size() != 0 
										&& list.get(position).get("name") != null 
										&& !list.get(position).get("name").equals("")){

										intent.putExtra("user", list.get(position).get("name").toString());
										
								}else{
									intent.putExtra("user", "");
								}
								if(list != null && list.size() != 0 
										&& list.get(position).get("logo") != null 
										&& !list.get(position).get("logo").equals("")){

										intent.putExtra("logo", list.get(position).get("logo").toString());
										
								}else{
									intent.putExtra("logo", "");
								}
								intent.putExtra("type", type);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(context, LoginActivity.class);
								startActivity(intent);
						}
					}
				}
			});
			// The whole row behaves like the enter button, with the same checks and extras, but
			// uses a gentler 0.97 press animation instead of 0.80.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(type.equals("1")){
						if(list != null && list.size() != 0 
							&& list.get(position).get("status") != null 
							&& !list.get(position).get("status").equals("") 
							&& Double.valueOf(list.get(position).get("status").toString()).intValue()==1){

							ServiceDialog.ButtonClickZoomInAnimation(v, 0.97f);
							if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
								if(list.get(position).get("liveurl") != null && !list.get(position).get("liveurl").equals("") 
									&& list.get(position).get("tid") != null && !list.get(position).get("tid").equals("")
									&& list.get(position).get("cid") != null && !list.get(position).get("cid").equals("")){

									Intent intent = new Intent();
									intent.setClass(context, PLVideoTextureActivity.class);
									intent.putExtra("liveurl", list.get(position).get("liveurl").toString());
									intent.putExtra("cid", list.get(position).get("cid").toString());
									intent.putExtra("tid", list.get(position).get("tid").toString());
									if(list != null && list.size() != 0 
										&& list.get(position).get("user") != null 
										&& !list.get(position).get("user").equals("")){

										intent.putExtra("user", list.get(position).get("user").toString());

									}else{
										intent.putExtra("user", "");
									}
									if(list != null && list.size() != 0 
										&& list.get(position).get("logo") != null 
										&& !list.get(position).get("logo").equals("")){

										intent.putExtra("logo", list.get(position).get("logo").toString());

									}else{
										intent.putExtra("logo", "");
									}
									intent.putExtra("type", type);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(context, LoginActivity.class);
									startActivity(intent);
							}
						}
					}else{
						ServiceDialog.ButtonClickZoomInAnimation(v, 0.97f);
						if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
							if(list.get(position).get("liveurl") != null && !list.get(position).get("liveurl").equals("") 
								&& list.get(position).get("tid") != null && !list.get(position).get("tid").equals("")
								&& list.get(position).get("cid") != null && !list.get(position).get("cid").equals("")){

								Intent intent = new Intent();
								intent.setClass(context, PLVideoTextureActivity.class);
								intent.putExtra("liveurl", list.get(position).get("liveurl").toString());
								intent.putExtra("cid", list.get(position).get("cid").toString());
								intent.putExtra("tid", list.get(position).get("tid").toString());
								if(list != null && list.size() != 0 
										&& list.get(position).get("name") != null 
										&& !list.get(position).get("name").equals("")){

										intent.putExtra("user", list.get(position).get("name").toString());
										
								}else{
									intent.putExtra("user", "");
								}
								if(list != null && list.size() != 0 
										&& list.get(position).get("logo") != null 
										&& !list.get(position).get("logo").equals("")){

										intent.putExtra("logo", list.get(position).get("logo").toString());
										
								}else{
									intent.putExtra("logo", "");
								}
								intent.putExtra("type", type);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(context, LoginActivity.class);
								startActivity(intent);
						}
					}
				}
			});

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// The two tab cases recolour the labels, set type and reload from page 1 through getData.
		// The streaming and order buttons require a non-empty stored token and open the login
		// screen without one.
		switch (v.getId()) {
		case com.mx.store65198.R.id.the_live_lay:// 直播中
			
			ServiceDialog.ButtonClickZoomInAnimation(the_live_lay, 0.75f);
			the_live_lay.setTextColor(Database.colorvalue_default_maintone);
			the_recording_lay.setTextColor(0xff45454d);
			type="1";
			getData(type);
			break;
		case com.mx.store65198.R.id.the_recording_lay:// 录播
			ServiceDialog.ButtonClickZoomInAnimation(the_recording_lay, 0.75f);
			the_live_lay.setTextColor(0xff45454d);
			the_recording_lay.setTextColor(Database.colorvalue_default_maintone);
			type="2";
			getData(type);
			break;
		case com.mx.store65198.R.id.sw_codec_camera_streaming_btn:
			ServiceDialog.ButtonClickZoomInAnimation(mSwCodecCameraStreamingBtn, 0.85f);
			if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")){
				// The push address is requested only after login. The button itself is visible
				// only when getBroadcastRights returned code 1000.
				getPushFlowAddress();
			} else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:// 返回
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case com.mx.store65198.R.id.editor_btn://订单
			ServiceDialog.ButtonClickZoomInAnimation(editor_btn, 0.75f);
			if(Database.USER_MAP != null && !Database.USER_MAP.equals("") 
						&& Database.USER_MAP.get("token") != null && 
						!Database.USER_MAP.get("token").equals("")) {
				Intent intent = new Intent(this, LiveOrderActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} 
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiniu_activity_main);
		// The shared list is cleared before the first load so that the scroll listener cannot page
		// using rows left by an earlier screen.
		Database.LiveStreaming_LIST = null;
		initview();
		// Decides whether the streaming button is shown; a pull-down refresh repeats this check.
		getBroadcastRights();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, for example when returning from the player.
		// It reloads page 1 of the current tab and scrolls back to the top.
		getData(type);
	}


}

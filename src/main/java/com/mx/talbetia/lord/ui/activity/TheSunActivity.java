/*
 * Shows a pull-to-refresh, paged list of posts, where each row has an avatar, name, time, text, an
 * optional inline video and pictures laid out three per row. onCreate clears the shared
 * Database.PB_GOODS_LIST, wires the views in initview and sends the first request through
 * getTheSunList. Scrolling to the bottom asks for the next page, using the last row's id with
 * action "DOWN", and pulling the header reloads with refresh set. sunStart allows one request at a
 * time, and has_goods stops paging after an unsuccessful answer. indexPostion and isPlaying mark
 * the single row that plays its video in the shared MediaHelpList player.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.videoview.MediaHelpList;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer.VideoPlayCallbackImpl;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class TheSunActivity extends BaseActivity implements OnClickListener{

	private RelativeLayout left_return_btn;
	private TextView the_title;
	
	/**
	 * Set to true before every request and cleared in both the success and failure callbacks, so
	 * scroll paging and pull refresh cannot start a second request while one is pending.
	 */
	private boolean sunStart = false;
	
	private NewPullToRefreshView refresh_view;
	private ListView listview;
	
	/**
	 * Built on the first successful response and reset to null in onCreate, so each new activity
	 * instance binds a fresh adapter.
	 */
	private TheSunAdapter eventAdapter;

	/**
	 * Footer row that holds the paging spinner, shown while a page loads, and the no-goods text,
	 * shown when the server answers with a code other than 1000.
	 */
	private View view_loading_more;
	
	private LinearLayout loading_lay;
	private TextView noGoods;
	
	/**
	 * Becomes false after a non-1000 code or a failure, which blocks scroll paging until a later
	 * success, such as a pull refresh, sets it back to true.
	 */
	private boolean has_goods = true;
	private View top;
	
	/**
	 * Adapter position of the row whose inline video is open, or -1 when none is open; getView
	 * shows the player view only on this row.
	 */
	private int indexPostion = -1;
	
	private boolean isPlaying;
	
	private void initview()
	{
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay=(LinearLayout)view_loading_more.findViewById(R.string.all_pictures);
		noGoods = (TextView)view_loading_more.findViewById(R.string.the_zhang);
		
		top=findViewById(com.mx.store65198.R.id.the_sun_lay);
		left_return_btn=(RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title=(TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setText(getResources().getString(R.id.my_numb));
		left_return_btn.setOnClickListener(this);
		
		refresh_view=(NewPullToRefreshView) findViewById(com.mx.store65198.R.id.refresh_view);
		listview=(ListView) findViewById(com.mx.store65198.R.id.listview);
		// The footer is added here, before the adapter is set in onSucceed, because older ListView
		// versions require footers to be added before setAdapter.
		listview.addFooterView(view_loading_more);
		
		//ListView滚动监听事件
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
              		// ListView's count includes the footer, so this holds only when the footer
              		// itself is visible, that is, when the user has scrolled to the very end.
              		if (view.getLastVisiblePosition() == view.getCount() - 1) {
                  		// The last row's id is the paging cursor and must be non-empty; for
                  		// example, a last id of "57" sends id "57" with action "DOWN".
                  		if (Database.PB_GOODS_LIST!=null && has_goods && !sunStart && Database.PB_GOODS_LIST.size() != 0 && Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size()-1).get("id") != null && !Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size()-1).get("id").equals(""))
                  		{
                  			sunStart = true;
                  			loading_lay.setVisibility(View.VISIBLE);
                  	      	getTheSunList(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size()-1).get("id").toString(), Constant.UID, null, "DOWN", null, false);
                  		}
                    }
				}
			
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Closes the playing video once its row leaves the screen; for example, if row 3
				// plays and rows 5 to 9 are visible, 3 < 5, so the state is reset and
				// notifyDataSetChanged hides that row's player view.
				if (((indexPostion < listview.getFirstVisiblePosition()) || (indexPostion > listview.getLastVisiblePosition())) && isPlaying) {
					indexPostion = -1;
					isPlaying = false;
					eventAdapter.notifyDataSetChanged();
					MediaHelpList.release();
				}

			}
		});
		
		//刷新监听事件
		refresh_view.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// A pull during a pending request is ignored, but onHeaderRefreshComplete still
				// runs when that pending request ends.
				if (!sunStart) {
					sunStart = true;
	    			// A reload uses an empty id and action, with refresh set to true, instead of a
	    			// cursor.
	    			getTheSunList("", Constant.UID, "", "", null, true);
				}
			}
		});
	}
	
	/**
	 * Loads the url through the application's shared image loader and reapplies the scale type at
	 * every loading stage; bounds adjustment is turned on after success and off after
	 * cancellation.
	 */
	private void setPicture(String url,final ImageView imageview,final ScaleType scaleType)
	{
		MyApplication.getInstance().imageLoader.displayImage(url, imageview, MyApplication.getInstance().options,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ImageView imageview = (ImageView) view;
				if (imageview != null) {
					imageview.setScaleType(scaleType);
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ImageView imageview = (ImageView) view;
				if (imageview != null) {
					imageview.setScaleType(scaleType);
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView imageview = (ImageView) view;
				if (imageview != null) {
					imageview.setAdjustViewBounds(true);
					imageview.setScaleType(scaleType);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ImageView imageview = (ImageView) view;
				if (imageview != null) {
					imageview.setAdjustViewBounds(false);
					imageview.setScaleType(scaleType);
				}
			}
		});
	}
	
	/**
	 * 晒单列表
	 */
	public void getTheSunList(String id,final String uid,final String requestTag,String action,final ViewGroup parent,final boolean refresh)
	{
		// The request body becomes {"request":"SUNLIST","param":{id, uid, action, versioncode}}
		// serialized as JSON.
		final Map<String, Object> josnMap_param=new HashMap<String, Object>();
		josnMap_param.put("id", id);
		josnMap_param.put("uid", uid);
		josnMap_param.put("action",action);
		josnMap_param.put("versioncode", Constant.VERSIONCODE);
		
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "SUNLIST");
		map.put("param", josnMap_param);
		String params_str = JsonHelper.toJson(map);
		final GetPBGoodsListTask getEventListTask = new GetPBGoodsListTask(requestTag,this,parent,params_str,refresh,HttpURL.HTTP_LOGIN14);
		getEventListTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				// Called on every outcome so the header indicator stops even when the request came
				// from paging or the first load.
				refresh_view.onHeaderRefreshComplete();
				// Only code 1000 counts as success; any other code shows the no-goods text and
				// stops scroll paging.
				if (getEventListTask.code ==  1000) 
				{
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// Later pages only notify the adapter, so new rows appear only through the
					// list object the adapter captured when it was built.
					if (eventAdapter == null) 
					{
						eventAdapter = new TheSunAdapter(TheSunActivity.this,Database.PB_GOODS_LIST);
						listview.setAdapter(eventAdapter);
					}else {
						eventAdapter.notifyDataSetChanged();
					}
				}else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				
				// Cleared last so that the next scroll or pull may start a new request.
				sunStart = false;
				loading_lay.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed() {
				refresh_view.onHeaderRefreshComplete();
				Toast.makeText(TheSunActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				// A failed request also stops paging until a later success.
				has_goods = false;
				sunStart = false;
				loading_lay.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 基本点击事件
	 * @param view
	 */
	public void onClick(View view)
	{
		// Only the return button is handled; clicks from any other view fall through.
		switch (view.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			  //点击退出
			  ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			  finish();
			  break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_sun_layout);
		// Clears the shared list so this instance does not show rows left behind by an earlier
		// one.
		Database.PB_GOODS_LIST = null;
		eventAdapter = null;
		initview();
		// The first load passes the top layout as parent, with refresh false and no cursor.
		getTheSunList("", Constant.UID, null, "", (ViewGroup)top, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared player so no video keeps running after the screen is gone.
		MediaHelpList.release();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		MediaHelpList.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Resuming also mutes the player, so inline video always plays without sound.
		MediaHelpList.resume();
		MediaHelpList.getInstance().setVolume(0, 0);
		super.onResume();
	}
	
	/**
	 * Builds one row per map in the list, reading the keys logo, name, addtime, content, video,
	 * videopic and picture; each key is skipped when it is null or an empty string.
	 */
	class TheSunAdapter extends BaseAdapter {
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		private Context context;

		private LayoutInflater mInflater = null;
		
		private String url = "";

		public TheSunAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("HandlerLeak")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in the view tag, so the visibility changes
			// below must reset any state left by an earlier row.
			final ViewHolder holder;
			// 判断convertView是否为空
			if (convertView == null) {
				// 初始化单个view
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.the_sun_item, null);
				holder.around_head_picture = (RoundImageView)convertView.findViewById(com.mx.store65198.R.id.around_head_picture);
				holder.the_name = (TextView)convertView.findViewById(com.mx.store65198.R.id.the_name);
				holder.the_zambia = (TextView)convertView.findViewById(com.mx.store65198.R.id.the_zambia);
				holder.the_time = (TextView)convertView.findViewById(R.string.recomm_prefecture_video_erro);
				holder.the_content = (TextView)convertView.findViewById(R.string.the_exit_edit);
				holder.imageview_lay = (LinearLayout)convertView.findViewById(com.mx.store65198.R.id.imageview_lay);
				holder.icon_layout = (RelativeLayout)convertView.findViewById(com.mx.store65198.R.id.icon_layout);
				holder.mVideoViewLayout=(VideoSuperPlayer) convertView.findViewById(R.string.cancel_the_order);
				holder.mPlayBtnView=(ImageView)convertView.findViewById(com.mx.store65198.R.id.play_btn);
				holder.icon = (ImageView)convertView.findViewById(com.mx.store65198.R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//===图文混编
			holder.the_content.setVisibility(View.VISIBLE);
			holder.mVideoViewLayout.setVisibility(View.GONE);
			
			String logo = "";
			// A missing logo passes an empty url to setPicture.
			if (list != null && list.size() != 0 && list.get(position).get("logo") != null && !list.get(position).get("logo").equals("")) 
			{
				logo = list.get(position).get("logo").toString();
			}
			setPicture(logo, holder.around_head_picture, ScaleType.CENTER_CROP);

			//===固有属性
			if (list != null && list.size() != 0 && list.get(position).get("name") != null && !list.get(position).get("name").equals("")) 
			{
				holder.the_name.setText(list.get(position).get("name").toString());
			}
			if (list != null && list.size() != 0 && list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) 
			{
				holder.the_time.setText(list.get(position).get("addtime").toString());
			}

			if (list != null && list.size() != 0 && list.get(position).get("content") != null && !list.get(position).get("content").equals("")) 
			{
				holder.the_content.setText(list.get(position).get("content").toString());
			}else {
				holder.the_content.setVisibility(View.GONE);
			}
			final VideoSuperPlayer mSuperVideoPlayer = holder.mVideoViewLayout;
			final ImageView mPlayBtnView = holder.mPlayBtnView;
			
			// A new handler is made for each bind and runs on the UI thread; message 1 starts
			// playback for this row.
			final Handler videoHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// Releases whatever row was playing first, so only one video plays at a
						// time.
						MediaHelpList.release();
						// The message object carries the row position that was tapped.
						indexPostion = (Integer) msg.obj;
						isPlaying = true;
						mSuperVideoPlayer.setVisibility(View.VISIBLE);
						mSuperVideoPlayer.loadAndPlay(MediaHelpList.getInstance(), list.get(position).get("video").toString(), 0, false);
						// Playback starts muted, matching the volume set in onResume.
						MediaHelpList.getInstance().setVolume(0, 0);
						mSuperVideoPlayer.setVideoPlayCallback(new MyVideoPlayCallback(mPlayBtnView, mSuperVideoPlayer, list.get(position).get("video").toString(),
								list.get(position).get("videopic") == null ? "" : list.get(position).get("videopic").toString()));
						// Rebinds every row so that only indexPostion shows a player view.
						notifyDataSetChanged();
						break;

					default:
						break;
					}
				}
			};
			
			
			// The thumbnail area appears only for rows with a video, and the thumbnail image loads
			// only when videopic is also present.
			if (list != null && list.size() != 0 && list.get(position).get("video") != null && !list.get(position).get("video").equals("")) 
			{
				holder.icon_layout.setVisibility(View.VISIBLE);
				if (list != null && list.size() != 0 && list.get(position).get("videopic") != null && !list.get(position).get("videopic").equals("")) 
				{
					setPicture(list.get(position).get("videopic").toString(), holder.icon, ScaleType.CENTER_CROP);
				}
			}else {
				holder.icon_layout.setVisibility(View.GONE);
			}
			
			// The tap posts message 1 from a short-lived thread to the handler, so the player is
			// loaded on the UI thread; rows without a video ignore the tap.
			holder.mPlayBtnView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (list != null && list.size() != 0 && list.get(position).get("video") != null && !list.get(position).get("video").equals("")) 
					{
						new Thread() {
							public void run() {
								super.run();
								Message msg = new Message();
								msg.obj = position;
								msg.what = 1;
								videoHandler.sendMessage(msg);
							}
						}.start();
					}
				}
			});
			
			// Player visibility follows indexPostion, so a recycled view never shows another row's
			// player.
			if (indexPostion == position) 
			{
				holder.mVideoViewLayout.setVisibility(View.VISIBLE);
			}else {
				holder.mVideoViewLayout.setVisibility(View.GONE);
			}
			

			// The picture value is cast to a list of strings; an absent or empty value leaves
			// pictureList null and hides the grid.
			ArrayList<String> pictureList = null;
			if (list != null && list.size() != 0 && list.get(position).get("picture") != null && !list.get(position).get("picture").equals("")) 
			{
				pictureList = (ArrayList<String>) list.get(position).get("picture");
			}
			
			// Number of grid rows is the ceiling of count divided by three; 7 pictures gives 7/3 =
			// 2 with a remainder, so 3 rows, while 6 gives exactly 2.
			int liens = 0;
			if (pictureList != null) 
			{
				if (pictureList.size()%3 == 0) 
				{
					liens = pictureList.size()/3;
				}else {
					liens = pictureList.size()/3 + 1;
				}
			}
			
			if (pictureList != null && pictureList.size() != 0 && !pictureList.equals("")) 
			{
				holder.imageview_lay.setVisibility(View.VISIBLE);
				
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				// Grid rows from an earlier bind of this recycled view are removed before new ones
				// are added.
				holder.imageview_lay.removeAllViews();
				
				for (int i = 0; i < liens; i++) 
				{
					View v = inflater.inflate(R.layout.the_sun_item_child, null);
					final RelativeLayout lay1 = (RelativeLayout)v.findViewById(com.mx.store65198.R.id.child_lay);
					final RelativeLayout lay2 = (RelativeLayout)v.findViewById(com.mx.store65198.R.id.child_lay2);
					final RelativeLayout lay3 = (RelativeLayout)v.findViewById(com.mx.store65198.R.id.child_lay3);
					
					ImageView im1 = (ImageView)v.findViewById(R.string.please_leave_message_input);
					ImageView im2 = (ImageView)v.findViewById(R.string.submit_orders);
					ImageView im3 = (ImageView)v.findViewById(R.string.the_number_of);
					
					// Cells start INVISIBLE rather than GONE, so a last row with one or two
					// pictures keeps its width and alignment.
					lay1.setVisibility(View.INVISIBLE);
					lay2.setVisibility(View.INVISIBLE);
					lay3.setVisibility(View.INVISIBLE);
					
					for (int j = 0; j < 3; j++) 
					{
						// Picture index is i*3+j; with 7 pictures, grid row 2 shows index 6, then
						// index 7 exceeds 6 and the loop breaks, leaving two cells invisible.
						if (i*3 + j <=  pictureList.size()-1) 
						{
							// Reset for each cell so a null or empty entry loads an empty url
							// instead of the previous cell's image.
							url = "";
							if (pictureList.get(i*3+j) != null && !pictureList.get(i*3+j).equals("")) 
							{
								url = pictureList.get(i*3+j);
							}
							if (j == 0) 
							{
								lay1.setVisibility(View.VISIBLE);
								setPicture(url, im1, ScaleType.CENTER_CROP);
							}
							if (j == 1) 
							{
								lay2.setVisibility(View.VISIBLE);
								setPicture(url, im2, ScaleType.CENTER_CROP);
							}
							if (j == 2) 
							{
								lay3.setVisibility(View.VISIBLE);
								setPicture(url, im3, ScaleType.CENTER_CROP);
							}
						}else {
							break;
						}
					}
					// Inside the click listeners below this local list shadows the adapter's row
					// list; each cell opens ImagePagerActivity with the full picture list and
					// "from" set to "TheSun", without passing which picture was tapped.
					final ArrayList<String> list = pictureList;
					lay1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View clicked) {
							ServiceDialog.ButtonClickZoomInAnimation(lay1, 0.95f);
							Intent intent = new Intent();
							intent.setClass(context, ImagePagerActivity.class);
							intent.putExtra("from", "TheSun");
							intent.putExtra("pictureList", list);
							startActivity(intent);
						}
					});
					lay2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View clicked) {
							ServiceDialog.ButtonClickZoomInAnimation(lay2, 0.95f);
							Intent intent = new Intent();
							intent.setClass(context, ImagePagerActivity.class);
							intent.putExtra("from", "TheSun");
							intent.putExtra("pictureList", list);
							startActivity(intent);
						}
					});
					lay3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View clicked) {
							ServiceDialog.ButtonClickZoomInAnimation(lay3, 0.95f);
							Intent intent = new Intent();
							intent.setClass(context, ImagePagerActivity.class);
							intent.putExtra("from", "TheSun");
							intent.putExtra("pictureList", list);
							startActivity(intent);
						}
					});
					holder.imageview_lay.addView(v);
				}
			}else {
				holder.imageview_lay.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Receives the player events of one row and holds that row's play button, player view,
		 * video url and thumbnail url.
		 */
		class MyVideoPlayCallback implements VideoPlayCallbackImpl {
			ImageView mPlayBtnView;
			VideoSuperPlayer mSuperVideoPlayer;
			String videoStr;
			String imgURL;

			public MyVideoPlayCallback(ImageView playBtn, VideoSuperPlayer mSuperVideoPlayer, String videoStr,String imgURL) {
				this.mPlayBtnView = playBtn;
				this.mSuperVideoPlayer = mSuperVideoPlayer;
				this.videoStr = videoStr;
				this.imgURL = imgURL;
			}

			/**
			 * Resets the shared playing state, closes this player, releases the shared instance,
			 * and restores the play button while hiding the player.
			 */
			private void closeVideo() {
				isPlaying = false;
				indexPostion = -1;
				mSuperVideoPlayer.close();
				MediaHelpList.release();
				mPlayBtnView.setVisibility(View.VISIBLE);
				mSuperVideoPlayer.setVisibility(View.GONE);
			}

			@Override
			public void onCloseVideo() {
				closeVideo();
			}

			@Override
			public void onSwitchPageType() {
				// Switching pages only acts while the activity is in portrait, opening
				// VideoPlayerTwoActivity with the video and image urls; an empty video url does
				// nothing.
				if (((Activity)context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					if (videoStr == null || videoStr.equals("") || videoStr.length() ==0) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, VideoPlayerTwoActivity.class);
					intent.putExtra("video_url", videoStr);
					intent.putExtra("img_url", imgURL);
					((Activity)context).startActivity(intent);
				}
			}

			@Override
			public void onPlayFinish() {
				closeVideo();
			}
		}

		/**
		 * 复用类
		 */
		class ViewHolder {
			/** 头像 **/
			public RoundImageView around_head_picture;
			
			/**名字,赞,时间**/
			public TextView the_name;
			public TextView the_zambia;
			public TextView the_time;
			
			/**正文**/
			public TextView the_content;
			
			/**多张图片**/
			public LinearLayout imageview_lay;
			
			/**视频的视图**/
			public RelativeLayout icon_layout;
			public VideoSuperPlayer mVideoViewLayout;
			public ImageView icon;//第一帧的画面
			public ImageView mPlayBtnView;//开始播放按钮
		}
	}
}

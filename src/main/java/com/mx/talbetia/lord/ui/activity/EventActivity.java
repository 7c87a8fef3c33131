/*
 * Shows one event: a header with its title, time, picture and text above a list of the event's
 * goods, plus a customer-service button and a share button. onCreate reads the event id, init adds
 * the header to the ListView, and getEventDetailed sends a GETACT request. Its success callback
 * fills the header, binds the goods list and prepares the share text, picture and link. onClick
 * reads those share fields, so sharing before the request succeeds uses their empty defaults.
 */
package com.mx.talbetia.lord.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.EventGoodsAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetEventDetailedTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 活动页面
 * 主要显示 活动的图文介绍并且在下面显示这个活动下面所有的商品
 * 包括客服，分享
 * */
public class EventActivity extends BaseActivity implements View.OnClickListener{
	private View event_layout;// 主体布局
	private View top;
	/**
	 * Set from the task on code 1000; its "good" entry supplies event_list.
	 */
	private LinkedHashTreeMap<String, Object> event_detailed = null;//活动详情数据
	private ArrayList<LinkedHashTreeMap<String, Object>> event_list = null;//活动下面的商品数据
	private RelativeLayout left_return_btn;
	private TextView the_title,title_name; // 顶部标题
	private String id;  //活动id
	private View event_detail_headlan_lay;//头布局
	private ListView event_goods_List;
	private EventGoodsAdapter eventGoodsAdapter;
	
	private TextView title,time,content,the_line,event_goods_title; 
	private ImageView icon;
	private TextView  kefuButton,shareButton; 
	/**
	 * These three stay "" until the detail request succeeds; onClick hands them to ShareUtil as
	 * they stand.
	 */
	private String mShareContent = "";//分享内容
	private String mSharePicurl = "";//分享图片
	private String mShareUrl = "";//分享链接
	/**
	 *init控件
	 *将顶部的颜色，字体等属性设置
	 * */
	private void init() {
		event_layout = findViewById(R.string.slide_enter_page);

		top = this.findViewById(cn.sharesdk.R.string.ssdk_share_to_qzone_default);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout)this.findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView)this.findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.end_time));
		title_name = (TextView)this.findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.GONE);
		left_return_btn.setOnClickListener(this);
		
		// Inflated without a parent and added with addHeaderView, so the header scrolls with the
		// goods and takes list position 0.
		event_detail_headlan_lay = getLayoutInflater().inflate(R.layout.event_detail_headlan_lay, null);
		title = (TextView)event_detail_headlan_lay.findViewById(R.string.contact_customer_service);
		time = (TextView)event_detail_headlan_lay.findViewById(R.string.order_tracking);
		icon = (ImageView)event_detail_headlan_lay.findViewById(R.string.indiana_records);
		content = (TextView)event_detail_headlan_lay.findViewById(R.string.my_collection);
		the_line = (TextView)event_detail_headlan_lay.findViewById(R.string.the_message_box);
		event_goods_title = (TextView)event_detail_headlan_lay.findViewById(R.string.my_qr_code);
		event_goods_List = (ListView)findViewById(R.string.more_and_more);
		event_goods_List.addHeaderView(event_detail_headlan_lay);
		
		kefuButton = (TextView)findViewById(R.string.the_latest_goods);
		shareButton = (TextView)findViewById(R.string.how_can_missit);
		kefuButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		event_layout.setBackgroundColor(Database.colorvalue_background_main);
		time.setTextColor(Database.colorvalue_default_maintone);
		
		ServiceDialog.setSDCardBitmap(kefuButton, "gg_an_1.png", this);
		ServiceDialog.setSDCardBitmap(shareButton, "gg_an_2.png", this);
	}
	
	/**
	 * 设置图片
	 * @param url
	 * @param imageView
	 * @param scaleType 图片显示的样式
	 */
	private void setPicture(String url,ImageView imageView,final ImageView.ScaleType scaleType) {
		// The same scaleType is applied at start, failure, completion and cancel, so the view
		// keeps it whatever the outcome; adjustViewBounds is turned on only when a bitmap arrives
		// and off on cancel.
		MyApplication.getInstance().imageLoader.displayImage(url, imageView, MyApplication.getInstance().options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View view) {// 开始加载图片
				ImageView iv = (ImageView) view;
				if (iv!=null) {
					iv.setScaleType(scaleType);
				}
			}
			@Override
			public void onLoadingFailed(String arg0, View view,
					FailReason arg2) {// 加载图片失败
				ImageView iv = (ImageView) view;
				if (iv!=null) {
					iv.setScaleType(scaleType);
				}
			}
			@Override
			public void onLoadingComplete(String arg0, View view, Bitmap arg2) {// 已经完成图片加载
				ImageView iv = (ImageView) view;
				if (iv!=null) {
					iv.setAdjustViewBounds(true);
					iv.setScaleType(scaleType);
				}
			}
			@Override
			public void onLoadingCancelled(String arg0, View view) {// 停止图片加载
				ImageView iv = (ImageView) view;
				if (iv!=null) {
					iv.setAdjustViewBounds(false);
					iv.setScaleType(scaleType);
				}
			}
		});
	}
	
	/**
	 * @see 获取活动详情
	 * @param id 活动id
	 * @param uid 用户id
	 * @param url 请求地址
	 * @param action 空
	 * */
	public void getEventDetailed(String id,String uid,String url,String action) {
		// The body is {"request":"GETACT","param":{id, uid, versioncode}}; the action argument is
		// not put into the request.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("uid", uid);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "GETACT");
		map.put("param", param);
		String action2 = JsonHelper.toJson(map);
		final GetEventDetailedTask getEventDetailedTask = new GetEventDetailedTask(url, this, (ViewGroup) event_layout, action2);
		getEventDetailedTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {// 成功
				if(getEventDetailedTask.code == 1000){
					event_detailed = getEventDetailedTask.event_detailed;
					// event_list is read only from a non-empty detail map; otherwise it keeps its
					// earlier value, which is null on the first load.
					if(event_detailed != null && event_detailed.size() != 0 && !event_detailed.equals("")){
						event_list = (ArrayList<LinkedHashTreeMap<String, Object>>) event_detailed.get("good");
					}
					// the_line and event_goods_title are shown only when the goods list has
					// entries.
					if(event_list != null && event_list.size() != 0 && !event_list.equals("")){
						the_line.setVisibility(View.VISIBLE);
						event_goods_title.setVisibility(View.VISIBLE);
					}else{
						the_line.setVisibility(View.GONE);
						event_goods_title.setVisibility(View.GONE);
					}
					// The adapter is created once with event_list as it is then, possibly null;
					// later successes only notify it.
					if(eventGoodsAdapter == null){
						eventGoodsAdapter = new EventGoodsAdapter(EventActivity.this, event_list);
						event_goods_List.setAdapter(eventGoodsAdapter);
					}else{
						eventGoodsAdapter.notifyDataSetChanged();
					}

					// Each header field is set only when its key is present and non-empty, so a
					// missing value leaves the text already shown.
					if(event_detailed != null && event_detailed.size() != 0 && event_detailed.get("title") != null && event_detailed.get("title").toString().length() != 0){
						title.setText(TextViewUtil.StringFilter(event_detailed.get("title").toString()));
					}
					if(event_detailed != null && event_detailed.size() != 0 && event_detailed.get("addtime") != null && event_detailed.get("addtime").toString().length() != 0){
						time.setText(event_detailed.get("addtime").toString());
					}
					// picture stays "" when absent, and that empty URL is still passed to
					// setPicture, so the icon goes through the loader in every case.
					String picture = "";
					if(event_detailed != null && event_detailed.size() != 0 && event_detailed.get("picture") != null && event_detailed.get("picture").toString().length() != 0){
						picture = event_detailed.get("picture").toString();
						mSharePicurl = event_detailed.get("picture").toString();
					}
					setPicture(picture, icon, ImageView.ScaleType.FIT_CENTER);
					if(event_detailed != null && event_detailed.size() != 0 && event_detailed.get("info") != null && event_detailed.get("info").toString().length() != 0){
						content.setText(TextViewUtil.StringFilter(event_detailed.get("info").toString()));
						// Share text is capped at 30 characters; for example, a 45-character info
						// becomes its first 30 characters plus "...", 33 in all, while 30 or fewer
						// are used whole.
						if(event_detailed.get("info").toString().length() > 30){
							mShareContent = event_detailed.get("info").toString().substring(0, 30) + "...";
						}else{
							mShareContent = event_detailed.get("info").toString();
						}
					}else {
						mShareContent = "";
					}
					// The share link is built from the current Constant.UID, not from the event
					// id.
					mShareUrl = HttpURL.HTTP_LOGIN9+Constant.UID;
					// With no picture, the share image falls back to Database.MYLOG.
					if(picture == null || picture.equals("")){
						mSharePicurl = Database.MYLOG;
					}
				}
			}

			@Override
			public void onFailed() {// 失败
				// Only a toast is shown; the header, the goods and the share fields keep their
				// earlier values.
				Toast.makeText(EventActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		// 接收活动id
		id = getIntent().getStringExtra("id");
		// init must run before the request, because the success callback writes into the header
		// views and the list that init looks up.
		init();
		
		// 加载数据
		getEventDetailed(id,Constant.UID,"","");
	}
	
	@Override
	public void onClick(View v) {
		// Back closes the screen, kefuButton opens the ServiceDialog with the saved phone and
		// address, and shareButton passes the current share fields to ShareUtil.
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.the_latest_goods://客服
			ServiceDialog.ButtonClickZoomInAnimation(kefuButton, 0.75f);
			// Phone defaults to "" when it was never saved; address is "" until SHOP has filled
			// SERVICE_MAP.
			String phone = PreferenceHelper.getMyPreference().getSetting().getString("phone", "");
			String address = Database.SERVICE_MAP == null ? "" : Database.SERVICE_MAP.get("address");
			ServiceDialog.CustomerServiceDialog(this,phone,address);
			break;
		case R.string.how_can_missit://分享
			ServiceDialog.ButtonClickZoomInAnimation(shareButton, 0.75f);
			ShareUtil.initOnekeyShare(this, mShareContent, mSharePicurl, mShareUrl);
			break;
			
		default:
			break;
		}
	}
}

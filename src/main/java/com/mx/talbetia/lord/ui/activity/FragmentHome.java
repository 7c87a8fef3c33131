package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetAllKindsGoodsTask;
import com.mx.talbetia.lord.network.task.GetGoodsListTask;
import com.mx.talbetia.lord.network.task.GetMessageListTask;
import com.mx.talbetia.lord.network.task.GetStoreInformationTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.videoview.MediaHelp;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer.VideoPlayCallbackImpl;
import com.mx.talbetia.sdk.mediastreaming.LiveStreamingActivity;
import com.mx.talbetia.sdk.qrcode.activity.BarCodeTestActivity;
import com.mx.store4247.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class FragmentHome extends Fragment {
	
	private Context context;

	/** 右侧二维码Button、左侧搜索Button */
	private RelativeLayout right_qrcode_btn, left_search_btn;
	/** 首页刷新控件及ListView */
	private NewPullToRefreshView goods_PullToRefreshView;
	private ListView doublelistview;
	/** 品牌图片、二维码、扫描 */
	private ImageView home_header_imag, qrcode_btn, search_edit_btn;
	// getGoodsList是否正在加载
	private boolean haveGoodsStart = false;
	/** (true:有商品，false:无商品) */
	private boolean has_goods = true;
	// 店铺信息
	private LinkedHashTreeMap<String, String> store_infor_list = null;
	// 回顶部时只保留前10条商品
	private ArrayList<LinkedHashTreeMap<String, String>> goods_list = new ArrayList<LinkedHashTreeMap<String, String>>();
	// getStoreInformation是否正在加载
	private boolean haveStoreInformationStart = false;
	private TextView qrcode_btn_text, search_edit_text, home_search_edit, category_btn, contact_customer, order_tracking,
	my_collection, the_message_box;
	// 活动图片
	private ImageView event_pic;
	// 首页布局、加载更多布局
	private View view_home_page, view_loading_more;
	// 加载更多（加载中）control
	private LinearLayout loading_lay;
	// 左侧分类图标
	private ImageView category_btn_img;
	// 我的订单
	private ImageView order_tracking_img;
	// 购物车
	private ImageView my_collection_img;
	// 客服
	private ImageView contact_customer_img;
	// 消息盒
	private ImageView the_message_box_img;
	private Button return_to_top;
	// 头部layout、首页标题栏
	private View home_headlan_lay, home_page_title;
	// 今日推荐、本周热销、为你推荐
	private TextView todays_recommendation_title, hot_this_week_title, guess_you_like_title, the_latest_goods_title,
	noGoods, the_more_goods;
	private ImageView todays_more, hot_more, guess_more;
	// 分类、购物车、订单跟踪、客服、消息盒
	private LinearLayout category_btn_lay, my_collection_lay, order_tracking_lay, contact_customer_lay, the_message_box_lay;
	// 今日推荐、本周热销、为你推荐
	private LinearLayout todays_recommendation_gallery, hot_this_week_gallery, guess_you_like_gallery;
	// 今日推荐、本周热销、为你推荐、媒体直播、活动图片
	private RelativeLayout todays_recommendation_lay, hot_this_week_lay, guess_you_like_lay, media_streaming_lay,
	event_pic_title;
	// 媒体直播
	private ImageView media_streaming;
	private DoubleGoodsAdapter doubleGoodsAdapter;
	private int headerHeight;
	private int screenWidth, screenHeight;
	private boolean haveAllKindsGoodsStart = false;
	private ArrayList<String> old_mesId = new ArrayList<String>();
	private boolean bool_mesId = false;
	// 是否正在播放
	private boolean isPlaying = false;
	// 视频地址、视频封面地址
	private String videoStr = "", urlCoverImage = "";
	private VideoSuperPlayer video_view;
	private ImageView video_playBtn;

	// 后台配置的应用模块
	private String appModule = "";
	// 后台配置的栏目名称
	private LinkedHashTreeMap<String, Object> column = null;

	/**
	 * 初始化控件，设定listener
	 */
	private void InitViewPager() {
		home_page_title = view_home_page.findViewById(R.string.password_request);
		right_qrcode_btn = (RelativeLayout) view_home_page.findViewById(R.string.download);
		left_search_btn = (RelativeLayout) view_home_page.findViewById(R.string.homepage);
		qrcode_btn = (ImageView) view_home_page.findViewById(R.string.open);
		search_edit_btn = (ImageView) view_home_page.findViewById(R.string.transaction_records);
		qrcode_btn_text = (TextView) view_home_page.findViewById(R.string.downloading);
		search_edit_text = (TextView) view_home_page.findViewById(R.string.no_integral);
		home_search_edit = (TextView) view_home_page.findViewById(R.string.income);

		// The title bar starts fully transparent, matching mAlpha 0 when the header is at the top.
		home_page_title.setBackgroundColor(Color.argb(0x00, 0xff, 0xff, 0xff));
		goods_PullToRefreshView = (NewPullToRefreshView) view_home_page.findViewById(R.string.change_password);
		doublelistview = (ListView) view_home_page.findViewById(R.string.set_password);
		return_to_top = (Button) view_home_page.findViewById(R.string.fill_old_password);
		home_header_imag = (ImageView) home_headlan_lay.findViewById(R.string.logistics_tracking);
		ViewGroup.LayoutParams home_header_lp = home_header_imag.getLayoutParams();
		// The header image uses a 16:9 box. For example, a width of 1080 gives a height of 607.
		home_header_lp.height = screenWidth * 9 / 16;
		home_header_imag.setLayoutParams(home_header_lp);

		category_btn_lay = (LinearLayout) home_headlan_lay.findViewById(R.string.sure_cancel_order);
		order_tracking_lay = (LinearLayout) home_headlan_lay.findViewById(R.string.cancel_success);
		my_collection_lay = (LinearLayout) home_headlan_lay.findViewById(R.string.to_confirm_receipt);
		contact_customer_lay = (LinearLayout) home_headlan_lay.findViewById(R.string.please_fill_phone);
		the_message_box_lay = (LinearLayout) home_headlan_lay.findViewById(R.string.verification_code);

		category_btn_img = (ImageView) home_headlan_lay.findViewById(R.string.the_cancellation_order);
		order_tracking_img = (ImageView) home_headlan_lay.findViewById(R.string.cancel_failure);
		my_collection_img = (ImageView) home_headlan_lay.findViewById(R.string.to_confirm_receipt2);
		contact_customer_img = (ImageView) home_headlan_lay.findViewById(R.string.the_password);
		the_message_box_img = (ImageView) home_headlan_lay.findViewById(R.string.the_input_verification_code);

		category_btn = (TextView) home_headlan_lay.findViewById(R.string.the_delete_order);
		contact_customer = (TextView) home_headlan_lay.findViewById(R.string.please_enter_password);
		order_tracking = (TextView) home_headlan_lay.findViewById(R.string.to_submit_orders);
		my_collection = (TextView) home_headlan_lay.findViewById(R.string.the_account);
		the_message_box = (TextView) home_headlan_lay.findViewById(R.string.automatic_login);

		todays_recommendation_title = (TextView) home_headlan_lay.findViewById(R.string.account_already_exists);
		todays_more = (ImageView) home_headlan_lay.findViewById(R.string.toast_reminder_colourful12);
		hot_this_week_title = (TextView) home_headlan_lay.findViewById(R.string.toast_reminder_colourful16);
		hot_more = (ImageView) home_headlan_lay.findViewById(R.string.verification_code_isno);
		guess_you_like_title = (TextView) home_headlan_lay.findViewById(R.string.re_acquisition);
		guess_more = (ImageView) home_headlan_lay.findViewById(R.string.re_acquisition2);
		the_latest_goods_title = (TextView) home_headlan_lay.findViewById(R.string.toast_reminder_colourful17);
		the_more_goods = (TextView) home_headlan_lay.findViewById(R.string.password_isnot_consistent);

		video_view = (VideoSuperPlayer) home_headlan_lay.findViewById(R.string.cancel_the_order);
		ViewGroup.LayoutParams lp_video = video_view.getLayoutParams();
		lp_video.height = screenWidth * 9 / 16;
		video_view.setLayoutParams(lp_video);
		video_playBtn = (ImageView) home_headlan_lay.findViewById(R.string.to_pay_for);
		video_view.setVisibility(View.GONE);
		home_header_imag.setVisibility(View.VISIBLE);
		
		media_streaming_lay = (RelativeLayout) home_headlan_lay.findViewById(R.string.login);
		media_streaming = (ImageView) home_headlan_lay.findViewById(R.string.registered);
		ViewGroup.LayoutParams param = media_streaming.getLayoutParams();
		// The live-stream banner is 2/5 of the screen width. For example, a width of 1080 gives a
		// height of 432.
		param.height = 2 * screenWidth / 5;
		media_streaming.setLayoutParams(param);
		
		todays_recommendation_lay = (RelativeLayout) home_headlan_lay.findViewById(R.string.account_cannot_empty);
		hot_this_week_lay = (RelativeLayout) home_headlan_lay.findViewById(R.string.toast_reminder_colourful15);
		guess_you_like_lay = (RelativeLayout) home_headlan_lay.findViewById(R.string.verification_code_isno2);
		
		todays_recommendation_gallery = (LinearLayout) home_headlan_lay.findViewById(R.string.toast_reminder_colourful14);
		hot_this_week_gallery = (LinearLayout) home_headlan_lay.findViewById(R.string.verification_code_failed);
		guess_you_like_gallery = (LinearLayout) home_headlan_lay.findViewById(R.string.login_failed);
		
		event_pic_title = (RelativeLayout) home_headlan_lay.findViewById(R.string.please_sure_password);
		event_pic = (ImageView) home_headlan_lay.findViewById(R.string.register_now);
		ViewGroup.LayoutParams eventpic_lp = event_pic.getLayoutParams();
		eventpic_lp.height = 2 * screenWidth / 5;
		event_pic.setLayoutParams(eventpic_lp);

		loading_lay = (LinearLayout) view_loading_more.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading_more.findViewById(R.string.the_zhang);

		resetBtn();
		category_btn_lay.setOnClickListener(new HomepageOnClickListener(0));
		// Each index matches a case in HomepageOnClickListener. Index 2 is shared by the search
		// button and the search box.
		right_qrcode_btn.setOnClickListener(new HomepageOnClickListener(1));
		left_search_btn.setOnClickListener(new HomepageOnClickListener(2));
		home_search_edit.setOnClickListener(new HomepageOnClickListener(2));
		home_header_imag.setOnClickListener(new HomepageOnClickListener(3));
		contact_customer_lay.setOnClickListener(new HomepageOnClickListener(4));
		order_tracking_lay.setOnClickListener(new HomepageOnClickListener(5));
		my_collection_lay.setOnClickListener(new HomepageOnClickListener(6));
		the_message_box_lay.setOnClickListener(new HomepageOnClickListener(7));
		todays_more.setOnClickListener(new HomepageOnClickListener(8));
		hot_more.setOnClickListener(new HomepageOnClickListener(9));
		guess_more.setOnClickListener(new HomepageOnClickListener(10));
		return_to_top.setOnClickListener(new HomepageOnClickListener(11));
		event_pic_title.setOnClickListener(new HomepageOnClickListener(12));
		video_playBtn.setOnClickListener(new HomepageOnClickListener(13));
		the_more_goods.setOnClickListener(new HomepageOnClickListener(14));
		media_streaming_lay.setOnClickListener(new HomepageOnClickListener(15));

		// Header and footer are added before any adapter is set. Older ListView versions reject
		// addHeaderView after setAdapter, and the adapter is only attached in the first
		// getGoodsList success.
		doublelistview.addHeaderView(home_headlan_lay);
		doublelistview.addFooterView(view_loading_more);

		doublelistview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {// 静止状态
					// 自行判断是否为最后一项
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (Database.GOODS_LIST != null) {
							// 是否还有数据
							if (has_goods) {
								// haveGoodsStart blocks a second load-more until both getGoodsList
								// callbacks reset it.
								if (!haveGoodsStart) {
									haveGoodsStart = true;
									loading_lay.setVisibility(View.VISIBLE);

									// More goods are requested only when the last loaded entry has
									// content. Its "id" is the cursor, and "DOWN" asks for the
									// goods after it.
									if (Database.GOODS_LIST.size() != 0 && Database.GOODS_LIST.get(Database.GOODS_LIST.size() - 1) != null
											&& Database.GOODS_LIST.get(Database.GOODS_LIST.size() - 1).size() != 0 && !Database.GOODS_LIST.get(Database.GOODS_LIST.size() - 1).equals("")) {
										getGoodsList(Database.GOODS_LIST.get(Database.GOODS_LIST.size() - 1).get("id"), Constant.UID, "DOWN", null, null, false);
									}
								}
							}
						}
					}
				} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// 触摸滑动状态
					if (Database.GOODS_LIST != null) {
						// Return-to-top appears only when more than 10 goods are loaded and the
						// last visible position is past 5, where position 0 is the header.
						// Scrolling back up fades it out.
						if (Database.GOODS_LIST.size() > 0x0a) {
							if (view.getLastVisiblePosition() > 0x05) {
								if (return_to_top.getVisibility() == View.GONE) {
									return_to_top.setVisibility(View.VISIBLE);
									AnimatorSet animSetButton = new AnimatorSet();
									animSetButton.playTogether(ObjectAnimator.ofFloat(return_to_top, "alpha", 0, 1));
									animSetButton.setDuration(500).start();
								}
							} else {
								if (return_to_top.getVisibility() == View.VISIBLE) {
									setAnimatorSet();
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 只有在ListView第一个item时才颜色渐变
				if (firstVisibleItem == 0) {
					// 判断顶部显示是否存在
					View view_top = doublelistview.getChildAt(firstVisibleItem);
					if (view_top != null) {
						int scrollDistance = -view_top.getTop();
						/** 标题栏渐变的滑动距离 */
						headerHeight = 2 * screenHeight / 5;
						// A negative distance, or one past headerHeight, leaves the last colour in
						// place. The firstVisibleItem >= 1 branch below makes the bar fully
						// opaque.
						if ((scrollDistance <= headerHeight) && (scrollDistance >= 0)) {
							// 滑动距离=0时完全透明;=headerHeight时完全显示
							float mAlpha = ((float) scrollDistance / (float) headerHeight);
							// 状态栏背景
							home_page_title.setBackgroundColor(Color.argb((int) (255 * mAlpha), 0xff, 0xff, 0xff));
							home_page_title.invalidate();
						}
					}
				} else if (firstVisibleItem >= 1) {// 当滑到上拉加载更多等情况时，设置homepage标题栏为不透明；
					home_page_title.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));
					home_search_edit.getBackground().setAlpha(0xff);
					home_search_edit.setTextColor(Color.argb(0xff, 0xa7, 0xa9, 0xac));
					qrcode_btn_text.setTextColor(Color.argb(0xff, 0x45, 0x45, 0x4d));
					search_edit_text.setTextColor(Color.argb(0xff, 0x45, 0x45, 0x4d));

					qrcode_btn.setAlpha(0xff);
					search_edit_btn.setAlpha(0xff);
				} else {
					home_page_title.setBackgroundColor(Color.argb(0x00, 0xff, 0xff, 0xff));
				}
			}
		});
	}

	//跳转主界面一个对应tab
	public static FragmentHome newInstance(int index) {
		// The tab index is passed in the arguments under "index".
		FragmentHome newFragment = new FragmentHome();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	/** 视频播放 */
	private void playVideo(String videoStr, String urlCoverImage){
		video_view.setProBarViewShowHide(urlCoverImage, true);// 提前显示视频封面
		// Releasing before loadAndPlay leaves a single playback on the shared MediaHelp instance.
		// Playback starts muted.
		MediaHelp.release();
		isPlaying = true;
		video_view.loadAndPlay(MediaHelp.getInstance(), videoStr, 0, false);// 网络视频
		MediaHelp.getInstance().setVolume(0.0f,0.0f);// 视频静音

		// 播放回调
		video_view.setVideoPlayCallback(new MyVideoPlayCallback(video_playBtn,video_view,videoStr,urlCoverImage));
	}

	/** MyVideoPlayCallback */
	class MyVideoPlayCallback implements VideoPlayCallbackImpl {
		ImageView mPlayBtnView;
		VideoSuperPlayer mSuperVideoPlayer;
		String videoStr,imgURL;

		public MyVideoPlayCallback(ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer, String videoStr, String imgURL) {
			this.mPlayBtnView = mPlayBtnView;
			this.videoStr = videoStr;
			this.imgURL = imgURL;
			this.mSuperVideoPlayer = mSuperVideoPlayer;
		}

		private void closeVideo(){
			isPlaying = false;
			mSuperVideoPlayer.close();
			MediaHelp.release();
			mPlayBtnView.setVisibility(View.VISIBLE);
			mSuperVideoPlayer.setVisibility(View.GONE);
		}

		@Override
		public void onCloseVideo() {
			closeVideo();
		}

		@Override
		public void onSwitchPageType() {
			// Full-screen playback opens in VideoPlayerActivity only from portrait orientation,
			// and only when a video address is set. The inline player is paused first.
			if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				if (videoStr != null && !videoStr.equals("") && videoStr.length() != 0) {
					MediaHelp.pause();
					Intent intent = new Intent();
					intent.setClass(context, VideoPlayerActivity.class);
					intent.putExtra("video_url", videoStr);
					intent.putExtra("img_url", imgURL);
					((Activity) context).startActivity(intent);
				}
			} 
		}

		@Override
		public void onPlayFinish() {
			closeVideo();
		}
	}

	/**
	 * 重置按钮背景图
	 */
	private void resetBtn() {
		view_home_page.setBackgroundColor(Database.colorvalue_background_main);
		
		category_btn.setTextColor(Database.colorvalue_font_main);
		order_tracking.setTextColor(Database.colorvalue_font_main);
		my_collection.setTextColor(Database.colorvalue_font_main);
		contact_customer.setTextColor(Database.colorvalue_font_main);
		the_message_box.setTextColor(Database.colorvalue_font_main);
		
		todays_recommendation_title.setTextColor(Database.colorvalue_font_main);
		hot_this_week_title.setTextColor(Database.colorvalue_font_main);
		guess_you_like_title.setTextColor(Database.colorvalue_font_main);
		the_latest_goods_title.setTextColor(Database.colorvalue_font_main);
		the_more_goods.setTextColor(Database.colorvalue_font_main);
		
		ServiceDialog.setSDCardBitmap(qrcode_btn, "home_sm.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(search_edit_btn, "home_ss.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(video_playBtn, "home_play.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(category_btn_img, "home_fl_nor.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(order_tracking_img, "home_dd.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(my_collection_img, "home_gwc_nor.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(contact_customer_img, "home_kf_nor.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(the_message_box_img, "home_xx_nor.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(todays_more, "home_gd.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(hot_more, "home_gd.png", ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(guess_more, "home_gd.png", ImageView.ScaleType.FIT_CENTER, context);

		// Each configured name replaces a label only when its key is present and non-empty.
		// Missing keys keep the text already shown.
		if(column != null && !column.equals("")){
			if(column.get("fl") != null && !column.get("fl").equals("")){
				category_btn.setText(column.get("fl").toString());
			}
			if(column.get("ddzz") != null && !column.get("ddzz").equals("")){
				order_tracking.setText(column.get("ddzz").toString());
			}
			if(column.get("gwc") != null && !column.get("gwc").equals("")){
				my_collection.setText(column.get("gwc").toString());
			}
			if(column.get("kf") != null && !column.get("kf").equals("")){
				contact_customer.setText(column.get("kf").toString());
			}
			if(column.get("xx") != null && !column.get("xx").equals("")){
				the_message_box.setText(column.get("xx").toString());
			}
			if(column.get("jrtj") != null && !column.get("jrtj").equals("")){
				todays_recommendation_title.setText(column.get("jrtj").toString());
			}
			if(column.get("bzrm") != null && !column.get("bzrm").equals("")){
				hot_this_week_title.setText(column.get("bzrm").toString());
			}
			if(column.get("cnxh") != null && !column.get("cnxh").equals("")){
				guess_you_like_title.setText(column.get("cnxh").toString());
			}
			if(column.get("zxsp") != null && !column.get("zxsp").equals("")){
				the_latest_goods_title.setText(column.get("zxsp").toString());
			}
		}
	}

	/**
	 * 回到顶部按钮淡出动画
	 */
	private void setAnimatorSet() {
		AnimatorSet animSetButton = new AnimatorSet();
		animSetButton.playTogether(ObjectAnimator.ofFloat(return_to_top, "alpha", 1, 0));
		animSetButton.setDuration(500).start();
		// Once the fade-out ends, the button is set to GONE so it stops taking clicks and the
		// visibility checks in the scroll listener see it as hidden.
		animSetButton.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				return_to_top.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	/**
	 * 设置照片
	 * @param pic_url 图片路径
	 * @param img_pic 显示图片
	 * @param scaleType scaleType设置
	 */
	private void setPicture(String pic_url, ImageView img_pic, ScaleType scaleType) {
		MyApplication.getInstance().imageLoader.displayImage(pic_url, img_pic, MyApplication.getInstance().options, new ImageLoadingListener() {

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
					imageview.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ImageView imageview = (ImageView) view;
				if (imageview != null) {
					imageview.setScaleType(scaleType);
				}
			}
		});
	}

	/**
	 * 获取今日推荐、本周热销、为你推荐列表
	 * @param uid uid
	 * @param mYProgressbar mYProgressbar
	 * @param canCache 是否为下拉刷新
	 */
	public void getAllKindsGoods(final String uid, final ViewGroup mYProgressbar, final boolean canCache) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ATTR");
		map.put("param", params);
		String jsonParams = JsonHelper.toJson(map);

		final GetAllKindsGoodsTask getAllKindsGoodsTask = new GetAllKindsGoodsTask("", context, mYProgressbar, jsonParams, canCache);
		getAllKindsGoodsTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Code 1000 is treated as success. Each gallery row is shown only if its list came
				// back, and hidden otherwise.
				if (getAllKindsGoodsTask.code == 1000) {
					if(getAllKindsGoodsTask.today_list != null && ! getAllKindsGoodsTask.today_list.equals("")){
						todays_recommendation_lay.setVisibility(View.VISIBLE);		
						horizontalScrollViewLayout(context, getAllKindsGoodsTask.today_list, todays_recommendation_gallery);
					}else{
						todays_recommendation_lay.setVisibility(View.GONE);
					}
					if(getAllKindsGoodsTask.week_list != null && ! getAllKindsGoodsTask.week_list.equals("")){
						hot_this_week_lay.setVisibility(View.VISIBLE);		
						horizontalScrollViewLayout(context, getAllKindsGoodsTask.week_list, hot_this_week_gallery);
					}else{
						hot_this_week_lay.setVisibility(View.GONE);
					}
					if(getAllKindsGoodsTask.ulike_list != null && ! getAllKindsGoodsTask.ulike_list.equals("")){
						guess_you_like_lay.setVisibility(View.VISIBLE);		
						horizontalScrollViewLayout(context, getAllKindsGoodsTask.ulike_list, guess_you_like_gallery);
					}else{
						guess_you_like_lay.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(context, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				}

				// Resetting the flag lets the next pull-to-refresh request these lists again. The
				// initial call from onCreateView never sets it.
				haveAllKindsGoodsStart = false;
			}

			@Override
			public void onFailed() {
				haveAllKindsGoodsStart = false;

				Toast.makeText(context, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取直播权限
	 */
	public void getBroadcastRights() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.UID);
		params.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "IMGURL");
		map.put("param", params);
		String jsonParams = JsonHelper.toJson(map);
		final PublicGetTask getBroadcastTask = new PublicGetTask("", context,null, jsonParams,HttpURL.HTTP_LOGIN27);
		getBroadcastTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The live-stream entry is shown only on code 1000. It uses the returned image if
				// present, or the bundled liveimg otherwise.
				if (getBroadcastTask.code == 1000) {
					media_streaming_lay.setVisibility(View.VISIBLE);
					if(getBroadcastTask.PUBLIC_MAP != null
							&& ! getBroadcastTask.PUBLIC_MAP.equals("")
							&& getBroadcastTask.PUBLIC_MAP.get("img_url") != null
							&& ! getBroadcastTask.PUBLIC_MAP.get("img_url").equals("")){
						setPicture(getBroadcastTask.PUBLIC_MAP.get("img_url").toString(), media_streaming , ScaleType.CENTER_CROP);
					}else{
						media_streaming.setBackgroundResource(R.drawable.liveimg);
					}
				} else {
					media_streaming_lay.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed() {
				media_streaming_lay.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 获取商品列表
	 * @param goodsId 截取该goodsId之后的所有goodsList
	 * @param uid uid
	 * @param action DOWN加载更多
	 * @param cacheKey cacheKey
	 * @param mYProgressbar mYProgressbar
	 * @param canCache 是否为下拉刷新
	 */
	public void getGoodsList(final String goodsId, final String uid, final String action, final String cacheKey, final ViewGroup mYProgressbar, final boolean canCache) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", goodsId);
		params.put("action", action);
		params.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "INDEX");
		map.put("param", params);
		String jsonParams = JsonHelper.toJson(map);

		final GetGoodsListTask getGoodsListTask = new GetGoodsListTask(cacheKey, context, mYProgressbar, jsonParams, canCache);
		getGoodsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The refresh header is closed on both success and failure so the spinner never
				// stays open.
				goods_PullToRefreshView.onHeaderRefreshComplete();
				if (getGoodsListTask.code == 1000) {
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					if(doubleGoodsAdapter == null){
						doubleGoodsAdapter = new DoubleGoodsAdapter(context, Database.GOODS_LIST);
						doublelistview.setAdapter(doubleGoodsAdapter);
					}else{
						// canCache true means a pull-to-refresh. Messages are re-checked and
						// return-to-top is hidden, because the list goes back to the first page.
						if (canCache) {
							getMessageList();
							// 当顶部箭头存在时，隐藏
							if(return_to_top.getVisibility() == View.VISIBLE){
								setAnimatorSet();
							}		
							doubleGoodsAdapter.notifyDataSetChanged();
						}else{
							doubleGoodsAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// Any non-1000 code sets has_goods false, which stops further load-more until
					// a later success.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				haveGoodsStart = false;
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				goods_PullToRefreshView.onHeaderRefreshComplete();
				
				has_goods = false;
				haveGoodsStart = false;

				Toast.makeText(context, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 根据所有信息列表获取是否有红点
	 */
	public void getMessageList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.UID);
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			params.put("token", Database.USER_MAP.get("token"));
		}
		params.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "MLIST");
		map.put("param", params);
		String jsonParams = JsonHelper.toJson(map);

		final GetMessageListTask getMessageListTask = new GetMessageListTask("", context, null, jsonParams);
		getMessageListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (getMessageListTask.message_list != null
						&& !getMessageListTask.message_list.equals("")
						&& getMessageListTask.message_list.size() != 0) {

					// Fetched ids are appended without clearing old_mesId, so ids from earlier
					// calls stay in the list. Case 7 saves this whole list as the set of ids
					// already seen.
					for (int i = 0; i < getMessageListTask.message_list.size(); i++) {
						old_mesId.add(getMessageListTask.message_list.get(i).get("id"));
					}

					String saved_ids = PreferenceHelper.getMyPreference().getSetting().getString("OLD_MESID", "");
					String saved_count = PreferenceHelper.getMyPreference().getSetting().getString("OMESID", "");

					if (saved_count != null && !saved_count.equals("")) {
						// OMESID holds how many message ids were saved and OLD_MESID holds
						// old_mesId.toString(). For example, "[5, 7, 9]" becomes "5,7,9," after
						// the brackets are cut, a comma is added and spaces are removed, and split
						// gives {"5","7","9"} because String.split drops the trailing empty piece.
						// If only the count was stored, old_num stays an array of nulls, no id
						// matches, and every fetched id counts as new.
						String[] old_num = new String[Integer.valueOf(saved_count)];
						if (saved_ids != null && !saved_ids.equals("") && saved_ids.length() != 0) {
							saved_ids = saved_ids.substring(1, saved_ids.length() - 1);
							saved_ids = saved_ids.concat(",");
							saved_ids = saved_ids.replaceAll(" ", "");
							old_num = saved_ids.split(",");
						}

						// The red message dot is shown as soon as any fetched id is missing from
						// the saved ids, and the loop stops there. If every id is found, the
						// normal icon is kept. The bundled drawable is applied only when
						// setSDCardBitmap returns true.
						for (int i = old_mesId.size() - 1; i >= 0; i--) {
							bool_mesId = true;
							for (int j = old_num.length - 1; j >= 0; j--) {
								if (old_mesId.get(i).equals(old_num[j])) {
									bool_mesId = false;
									break;
								}
								bool_mesId = true;
							}

							if (bool_mesId) {
								if (ServiceDialog.setSDCardBitmap(the_message_box_img,"home_xx_sel.png",
										ImageView.ScaleType.FIT_CENTER, context)) {
									the_message_box_img.setImageResource(R.drawable.home_xx_sel);
								}
								break;
							}else{
								if (ServiceDialog.setSDCardBitmap(the_message_box_img,"home_xx_nor.png",
										ImageView.ScaleType.FIT_CENTER, context)) {
									the_message_box_img.setImageResource(R.drawable.home_xx_nor);
								}
							}
						}
					}else{
						if (ServiceDialog.setSDCardBitmap(the_message_box_img,"home_xx_sel.png",
								ImageView.ScaleType.FIT_CENTER, context)) {
							the_message_box_img.setImageResource(R.drawable.home_xx_sel);
						}
					}
				}else{
					if (ServiceDialog.setSDCardBitmap(the_message_box_img,"home_xx_nor.png",
							ImageView.ScaleType.FIT_CENTER, context)) {
						the_message_box_img.setImageResource(R.drawable.home_xx_nor);
					}
				}
			}

			@Override
			public void onFailed() {
				if (ServiceDialog.setSDCardBitmap(the_message_box_img,"home_xx_nor.png",
						ImageView.ScaleType.FIT_CENTER, context)) {
					the_message_box_img.setImageResource(R.drawable.home_xx_nor);
				}
			}
		});
	}

	/**
	 * 获取店铺信息
	 * @param uid uid
	 * @param mYProgressbar mYProgressbar
	 * @param canCache 是否为下拉刷新
	 */
	public void getStoreInformation(final String uid, final ViewGroup mYProgressbar, final boolean canCache) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "SHOP");
		map.put("param", params);
		String jsonParams = JsonHelper.toJson(map);

		final GetStoreInformationTask getStoreInformationTask = new GetStoreInformationTask("", context, mYProgressbar, jsonParams, canCache);
		getStoreInformationTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (getStoreInformationTask.code == 1000) {
					store_infor_list = getStoreInformationTask.store_information_list;
					if (store_infor_list != null && store_infor_list.size() != 0) {
						if(store_infor_list.get("wechatshareid") != null
								&& ! store_infor_list.get("wechatshareid").equals("")
								&&  store_infor_list.get("wechatshareid").length() != 0){
							PreferenceHelper.getMyPreference().getEditor().putString("wxappid", store_infor_list.get("wechatshareid")).commit();
						}
						if(store_infor_list.get("wechatsharesecret") != null
								&& ! store_infor_list.get("wechatsharesecret").equals("")
								&&  store_infor_list.get("wechatsharesecret").length() != 0){
							PreferenceHelper.getMyPreference().getEditor().putString("wxappsecret", store_infor_list.get("wechatsharesecret")).commit();
						}
						if(store_infor_list.get("brand") != null && store_infor_list.get("brand").length() != 0 && !store_infor_list.get("brand").equals("")){
							setPicture(store_infor_list.get("brand"), home_header_imag, ScaleType.CENTER_CROP);
						}
						if(store_infor_list.get("pic") != null && store_infor_list.get("pic").length() != 0 && !store_infor_list.get("pic").equals("")){
							Database.MYLOG = store_infor_list.get("pic");
						}
						if(store_infor_list.get("indexpic") != null && store_infor_list.get("indexpic").length() != 0 && !store_infor_list.get("indexpic").equals("")){
							event_pic_title.setVisibility(View.VISIBLE);
							setPicture(store_infor_list.get("indexpic").toString(), event_pic, ScaleType.CENTER_CROP);
						}else{
							event_pic_title.setVisibility(View.GONE);
						}
						if(store_infor_list.get("videopic") != null && store_infor_list.get("videopic").length() != 0 && !store_infor_list.get("videopic").equals("")){
							urlCoverImage = store_infor_list.get("videopic");
						}
						// Pull-to-refresh clears isPlaying, so the video may start again on Wi-Fi
						// after a refresh.
						if(canCache){
							isPlaying = false;
						}
						if (store_infor_list.get("video") != null
							&& ! store_infor_list.get("video").equals("")
							&& store_infor_list.get("video").length() != 0) {
							videoStr = store_infor_list.get("video");
							home_header_imag.setVisibility(View.GONE);
							video_view.setVisibility(View.VISIBLE);							
							// Autoplay happens only on Wi-Fi and only when nothing is playing.
							// Otherwise the play button and cover image are shown and the player
							// is released.
							if (ActivityUtils.isOpenWifi() && !isPlaying) {
								video_playBtn.setVisibility(View.GONE);
								playVideo(videoStr, urlCoverImage);
							}else{
								video_playBtn.setVisibility(View.VISIBLE);
								video_view.setProBarViewShowHide(urlCoverImage, false);
								MediaHelp.release();
							}
						}else{
							video_view.setVisibility(View.GONE);
							video_playBtn.setVisibility(View.GONE);
							home_header_imag.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Toast.makeText(context, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				}

				haveStoreInformationStart = false;
			}

			@Override
			public void onFailed() {
				haveStoreInformationStart = false;

				Toast.makeText(context, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 添加横向商品View，绑定到LinearLayout上
	 */
	public void horizontalScrollViewLayout(final Context context, final ArrayList<LinkedHashTreeMap<String, Object>> list, LinearLayout viewLayout) {
		// Old items are removed first so a refresh doesn't append duplicates.
		viewLayout.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(context);

		for (int i = 0; i < list.size(); i++) {
			// Inflating with the parent and false gives the item its layout params without
			// attaching it twice.
			final View view_item = mInflater.inflate(R.layout.horizontal_scrollview_layout_item,	viewLayout, false);
			RelativeLayout horizontalscrollview_lay = (RelativeLayout) view_item.findViewById(R.string.spending);
			ImageView hrizontalscrollview_image = (ImageView) view_item.findViewById(R.string.please_leave_message_input);
			TextView hrizontalscrollview_title = (TextView) view_item.findViewById(R.string.sure_to_submit);
			TextView hrizontalscrollview_price = (TextView) view_item.findViewById(R.string.rc_notification_ticker_text);
			
			hrizontalscrollview_title.setTextColor(Database.colorvalue_font_main);
			hrizontalscrollview_price.setTextColor(Database.colorvalue_default_maintone);
			
			if(list != null && list.get(i).get("picture") != null
					&& list.get(i).get("picture").toString().length() != 0
					&& ! list.get(i).get("picture").toString().equals("")){
				setPicture(list.get(i).get("picture").toString(), hrizontalscrollview_image, ScaleType.FIT_CENTER);
			}
			if (list != null && list.get(i).get("name") != null
					&& list.get(i).get("name").toString().length() != 0
					&& ! list.get(i).get("name").toString().equals("")) {
				hrizontalscrollview_title.setText(list.get(i).get("name").toString());
			}
			// A jifen of 0 shows a resource prefix followed by dprice when dprice is non-zero, and
			// falls back to price otherwise. A jifen of 1 shows balance, a tab, then a resource
			// suffix. Float.parseFloat throws on non-numeric values.
			if (list != null && list.get(i).get("jifen") != null
					&& list.get(i).get("jifen").toString().length() != 0
					&& Float.parseFloat(list.get(i).get("jifen").toString()) == 0){
				if (list != null && list.get(i).get("dprice") != null
						&& list.get(i).get("dprice").toString().length() != 0
						&& Float.parseFloat(list.get(i).get("dprice").toString()) != 0) {
					hrizontalscrollview_price.setText(context.getResources().getString(R.id.periphery_integral_img)
							+ list.get(i).get("dprice").toString());
				} else if (list != null && list.get(i).get("price") != null
						&& list.get(i).get("price").toString().length() != 0
						&& ! list.get(i).get("price").toString().equals("")) {
					hrizontalscrollview_price.setText(context.getResources().getString(R.id.periphery_integral_img)
							+ list.get(i).get("price").toString());
				}
			}else
				if (list != null && list.get(i).get("jifen") != null
						&& list.get(i).get("jifen").toString().length() != 0
						&& Float.parseFloat(list.get(i).get("jifen").toString()) == 1) {
					if (list != null && list.get(i).get("balance") != null
							&& list.get(i).get("balance").toString().length() != 0
							&& ! list.get(i).get("balance").toString().equals("")) {
						hrizontalscrollview_price.setText(list.get(i).get("balance").toString()
								+ "\t" + context.getResources().getString(R.id.the_fraction));
					}
				} 

			// A final copy of i is taken so each click listener opens its own item.
			final int position = i;
			horizontalscrollview_lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (list != null
							&& !list.equals("")
							&& list.get(position).get("id") != null
							&& !list.get(position).get("id").equals("")) {
						ServiceDialog.ButtonClickZoomInAnimation(view_item, 0.9f);

						Intent intent = new Intent();
						intent.setClass(context, GoodsDetailActivity.class);
						intent.putExtra("id", list.get(position).get("id").toString());
						intent.putExtra("pid", "");
						context.startActivity(intent);
					}
				}
			});

			viewLayout.addView(view_item);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// context is the host activity, which the rest of the fragment casts to Activity.
		this.context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* 重置商品列表 */
		Database.GOODS_LIST = null;
		doubleGoodsAdapter = null;

		// Screen size in pixels, used for the header, banner and title-fade sizes.
		Display disnotey = ((Activity) context).getWindowManager().getDefaultDisplay();
		screenWidth = disnotey.getWidth();
		screenHeight = disnotey.getHeight();

		appModule = PreferenceHelper.getMyPreference().getSetting().getString("appmodule", "");

		view_home_page = inflater.inflate(R.layout.home_page_lay, null);
		home_headlan_lay = inflater.inflate(R.layout.home_headlan_lay, null);
		view_loading_more = inflater.inflate(R.layout.loading_lay, null);
		InitViewPager();

		getAllKindsGoods(Constant.UID, null, false);		
		// Only this first goods request passes a cache key and the page view as its progress
		// container. Refreshes pass canCache true instead.
		getGoodsList("", Constant.UID, "", getResources().getString(R.id.layout), (ViewGroup) view_home_page, false);
		getStoreInformation(Constant.UID, null, false);
		goods_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Each flag blocks a second request of the same kind while one is still running.
				if (!haveAllKindsGoodsStart) {
					haveAllKindsGoodsStart = true;
					getAllKindsGoods(Constant.UID, null, true);
				}

				getGoodsList("", Constant.UID, "", "", null, true);

				if (!haveStoreInformationStart) {
					haveStoreInformationStart = true;
					getStoreInformation(Constant.UID, null, true);
				}
			}
		});

		return view_home_page;

	}

	@Override
	public void onDestroyView() {
		// Releases the player when the view goes away so playback doesn't outlive the fragment's
		// views.
		MediaHelp.release();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		MediaHelp.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		MediaHelp.resume();
		// Playback is muted again on resume so the home video stays silent.
		MediaHelp.getInstance().setVolume(0f,0f);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 读取后台配置的栏目名称
		String colorStr = PreferenceHelper.getMyPreference().getSetting().getString("IconAliasData", "");
		if (colorStr != null && !colorStr.equals("") && colorStr.length() != 0) {
			HashMap<String, Object> ColorDataHashMap = JsonHelper.fromJson(colorStr, new TypeToken<HashMap<String, Object>>() {});
			if (ColorDataHashMap != null) {
				if (ColorDataHashMap.get("code") != null && !ColorDataHashMap.get("code").equals("")) {
					// Gson reads untyped JSON numbers as Double, so a code of 1000 arrives as
					// 1000.0 and is converted before the comparison.
					if (Double.valueOf(ColorDataHashMap.get("code").toString()).intValue() == 1000) {
						if (ColorDataHashMap.get("result") != null
								&& !ColorDataHashMap.get("result").equals("")) {
							LinkedHashTreeMap<String, Object>  column1 = (LinkedHashTreeMap<String, Object>) ColorDataHashMap.get("result");
							if (column1 != null && !column1.equals("")) {
								if (column1.get("column") != null && !column1.get("column").equals("")) {
									column = (LinkedHashTreeMap<String, Object>) column1.get("column");
								}
							}
						}
					}
				}
			}
		}
		// column is only set above, so the call to resetBtn from onCreateView runs with column
		// null and keeps the layout labels. This second call applies the configured names.
		resetBtn();
		String phoneAccount = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		// The stored count is kept under the phone account as its key. The selected cart icon is
		// shown only when that count is non-zero and a login token exists.
		int member_remaing = PreferenceHelper.getMyPreference().getSetting().getInt(phoneAccount, 0);
		if (member_remaing == 0|| Database.USER_MAP == null || Database.USER_MAP.get("token") == null
				|| Database.USER_MAP.get("token").length() == 0) {
			if (ServiceDialog.setSDCardBitmap(my_collection_img,"home_gwc_nor.png",
					ImageView.ScaleType.FIT_CENTER, context)) {
				my_collection_img.setImageResource(R.drawable.home_gwc_nor);
			}
		} else {
			if (ServiceDialog.setSDCardBitmap(my_collection_img,"home_gwc_sel.png",
					ImageView.ScaleType.FIT_CENTER, context)) {
				my_collection_img.setImageResource(R.drawable.home_gwc_sel);
			}			
		}
		getBroadcastRights();
		getMessageList();
	}

	/** 设置首页点击回调 */
	public void setHomeClickListener(HomeClickListener homeClickListener) {
		this.homeClickListener = homeClickListener;
	}

	/** homepage接口定义 */
	public interface HomeClickListener {
		abstract void onHomeClick(int position);
	}

	/** 提供给外部的接口 */
	private HomeClickListener homeClickListener;

	/** homepage点击事件处理类 */
	private class HomepageOnClickListener implements OnClickListener {

		/**
		 * The starting value is always overwritten by the constructor, and an index with no
		 * matching case does nothing.
		 */
		private int index = 100;

		public HomepageOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				// 分类
				if (homeClickListener != null) {
					ServiceDialog.ButtonClickZoomInAnimation(category_btn_lay, 0.75f);
					/* 传入当前点击的位置 */
					homeClickListener.onHomeClick(0);
				}
				break;
			case 1:
				// 二维码
				ServiceDialog.ButtonClickZoomInAnimation(right_qrcode_btn, 0.75f);
				startIntent(BarCodeTestActivity.class);
				break;
			case 2:
				// 搜索
				ServiceDialog.ButtonClickZoomInAnimation(home_search_edit, 0.95f);
				ServiceDialog.ButtonClickZoomInAnimation(left_search_btn, 0.95f);
				startIntent(SearchActivity.class);
				break;
			case 3:
				// 店铺展示
				ServiceDialog.ButtonClickZoomInAnimation(home_header_imag, 0.95f);
				// The brand page opens only once store service data exists. Otherwise a toast is
				// shown.
				if (Database.SERVICE_MAP != null && !Database.SERVICE_MAP.equals("")) {
					startIntent(BrandActivity.class);
				}else{
					Toast.makeText(context, getResources().getString(R.id.bottom), Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				// 客服点击、打电话、联系掌柜
				ServiceDialog.ButtonClickZoomInAnimation(contact_customer_lay, 0.85f);
				String account = PreferenceHelper.getMyPreference().getSetting().getString("phone", "");
				// Before the store's information has come (SERVICE_MAP null) the address is left empty.
				ServiceDialog.CustomerServiceDialog(context, account, Database.SERVICE_MAP == null ? "" : Database.SERVICE_MAP.get("address"));
				break;
			case 5:
				// 我的订单单击
				ServiceDialog.ButtonClickZoomInAnimation(order_tracking_lay, 0.85f);
				// Orders need a login token. Otherwise the login page opens.
				if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null
						|| Database.USER_MAP.get("token").length() == 0) {
					startIntent(LoginActivity.class);
				} else {
					startIntent(MyOrderActivity.class);
				}
				break;
			case 6:
				// 购物车
				ServiceDialog.ButtonClickZoomInAnimation(my_collection_lay, 0.85f);
				// 判断是否登录，若登录过，则直接进入购物车页面，没有登录过，那么弹出登录
				if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null
						|| Database.USER_MAP.get("token").length() == 0) {
					startIntent(LoginActivity.class);
				} else {
					startIntent(ShoppingCartActivity.class);
				}
				break;
			case 7:
				// 信息盒
				ServiceDialog.ButtonClickZoomInAnimation(the_message_box_lay, 0.85f);
				// Saves every id seen so far, plus its count, in the format getMessageList parses
				// back. Opening the message box marks all of them as read and clears the red dot.
				PreferenceHelper.getMyPreference().getEditor().putString("OLD_MESID", old_mesId.toString())
				.commit();
				PreferenceHelper.getMyPreference().getEditor()
				.putString("OMESID", String.valueOf(old_mesId.size())).commit();
				if (ServiceDialog.setSDCardBitmap(the_message_box_img,"home_xx_nor.png",
						ImageView.ScaleType.FIT_CENTER, context)) {
					the_message_box_img.setImageResource(R.drawable.home_xx_nor);
				}
				startIntent(MessageBoxActivity.class);
				break;
			case 8:
				// 今日推荐，更多跳转
				ServiceDialog.ButtonClickZoomInAnimation(todays_more, 0.75f);
				Intent todays_recommendationIntent = new Intent();
				todays_recommendationIntent.putExtra("from", 2);
				todays_recommendationIntent.putExtra("name", getResources().getString(R.id.onclick));
				todays_recommendationIntent.putExtra("attr", "1");
				todays_recommendationIntent.setClass(context, CommonGoodsListActivity.class);
				startActivity(todays_recommendationIntent);
				break;
			case 9:
				// 本周热销，更多跳转
				ServiceDialog.ButtonClickZoomInAnimation(hot_more, 0.75f);
				Intent hot_this_weekIntent = new Intent();
				hot_this_weekIntent.putExtra("from", 2);
				hot_this_weekIntent.putExtra("name", getResources().getString(R.id.image));
				hot_this_weekIntent.putExtra("attr", "2");
				hot_this_weekIntent.setClass(context, CommonGoodsListActivity.class);
				startActivity(hot_this_weekIntent);
				break;
			case 10:
				// 为你推荐，更多跳转
				ServiceDialog.ButtonClickZoomInAnimation(guess_more, 0.75f);
				Intent guess_you_likeIntent = new Intent();
				guess_you_likeIntent.putExtra("from", 2);
				guess_you_likeIntent.putExtra("attr", "3");
				guess_you_likeIntent.putExtra("name", getResources().getString(R.id.get_into));
				guess_you_likeIntent.setClass(context, CommonGoodsListActivity.class);
				startActivity(guess_you_likeIntent);
				break;
			case 11:
				// returntotop置顶
				goods_list.removeAll(goods_list);
				setAnimatorSet();

				for (int i = 0; i < 10; i++) {
					goods_list.add(Database.GOODS_LIST.get(i));
				}

				// Refills the same Database.GOODS_LIST object rather than replacing it, so the
				// list handed to DoubleGoodsAdapter sees the change on notifyDataSetChanged.
				Database.GOODS_LIST.removeAll(Database.GOODS_LIST);
				Database.GOODS_LIST.addAll(goods_list);

				has_goods = true;
				noGoods.setVisibility(View.GONE);
				doubleGoodsAdapter.notifyDataSetChanged();
				// 回到列表顶部
				doublelistview.setSelection(0);
				break;
			case 12:
				// 活动图片
				ServiceDialog.ButtonClickZoomInAnimation(event_pic_title, 0.95f);
				if (store_infor_list != null && store_infor_list.size() != 0 && !store_infor_list.equals("")) {
					// Any two of the modules 1, 2 and 3, in either order, open the event list. Any
					// other setting opens the single event given by "aid", if present.
					if (appModule != null && appModule.length() != 0 && (appModule.equals("1,2")
							|| appModule.equals("2,1") || appModule.equals("2,3") || appModule.equals("3,2")
							|| appModule.equals("1,3") || appModule.equals("3,1"))) {
						startIntent(EventListActivity.class);
					} else {
						if(store_infor_list.get("aid") != null
								&& store_infor_list.get("aid").length() != 0
								&& ! store_infor_list.get("aid").equals("")){
							Intent intent = new Intent();
							intent.setClass(context, EventActivity.class);
							intent.putExtra("id", store_infor_list.get("aid").toString());
							startActivity(intent);
						}
					}
				}
				break;
			case 13:
				ServiceDialog.ButtonClickZoomInAnimation(video_playBtn, 0.90f);
				if (videoStr != null
						&& ! videoStr.equals("")
						&& videoStr.length() != 0) {
					// Off Wi-Fi, a confirmation dialog comes first. Only its negative button
					// starts playback, and the positive button just closes the dialog.
					if(ActivityUtils.isOpenWifi()) {
						video_playBtn.setVisibility(View.GONE);
						playVideo(videoStr, urlCoverImage);
					}else{
						CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(context);
						builder.setMessage(getResources().getString(R.id.Immediately_change));
						builder.setPositiveButton(getResources().getString(R.id.negativeButton),
								new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getResources().getString(R.id.my_progress_lay),
								new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								video_playBtn.setVisibility(View.GONE);
								playVideo(videoStr, urlCoverImage);
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
				break;
			case 14:
				ServiceDialog.ButtonClickZoomInAnimation(the_more_goods, 0.90f);
				startIntent(MoreGoodsActivity.class);
				break;
			case 15://media_streaming_lay

				ServiceDialog.ButtonClickZoomInAnimation(media_streaming_lay, 0.98f);
				// Live streaming needs a login token. Otherwise the login page opens.
				if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {
					startIntent(LoginActivity.class);
				} else {
					startIntent(LiveStreamingActivity.class);
				}
				break;
			}
		}
	}

	/** 跳转到指定的Activity */
	public void startIntent(Class tClass) {
		Intent intent = new Intent(context, tClass);
		startActivity(intent);
	}

}

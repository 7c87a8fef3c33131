/*
 * Shows a list of goods to buy, with pull-to-refresh and a next page loaded when the list is
 * scrolled to its end. Above the list sits a header with a timed advertising pager and its dot
 * indicators, a headline that cycles through recent winners, and buttons that open other screens.
 * onCreate inflates and wires the views and starts the ad request and the pager thread. Each
 * onStart resets the shared Database.PB_GOODS_LIST and the adapter, reloads goods and winners, and
 * may request a popup. The flags start and has_goods gate paging, and isContinue, atomicInteger
 * and imageViews are shared between the UI thread and the pager thread.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.PanicBuyingAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.flake.FlakeView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.network.task.PanicBuyDataRadioTask;
import com.mx.talbetia.lord.network.task.PanicBuyDataTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.AutoTextView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * @说明：充值夺宝页面，主界面
 */
@SuppressLint("InflateParams") public class PanicBuyingActivtiyOne extends BaseActivity implements
		OnClickListener {
	private RelativeLayout left_return_btn;
	private TextView title_name,the_title;
	private View headlan_lay;
	private ListView listview;
	private NewPullToRefreshView list_PullToRefreshView;
	private PanicBuyingAdapter PBAdapter;
	private View view_panicbuying, view_loading_more;
	private LinearLayout loading_lay;
	private TextView noGoods;
	/**
	 * start is true while a goods request is in flight, so scroll and pull events can't send a
	 * second one. It is reset in both task callbacks and in onStart. has_goods turns false after a
	 * failed or non-1000 response, which stops scroll paging until a later load succeeds or
	 * onStart resets it.
	 */
	private boolean start = false, has_goods = true;
	private ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
	/**
	 * Index of the next winner to show in the headline.
	 */
	private int sCount = 0;
	/**
	 * Set in onStop to end the headline chain, and cleared when winners arrive with isrefresh
	 * false.
	 */
	private boolean stopThread = false;
	/**
	 * Volatile because the pager thread polls it off the UI thread. Setting it in onDestroy ends
	 * that thread's loop.
	 */
	private volatile boolean destroyed = false;
	/* 赢家列表数据存起来 */
	private ArrayList<Object> Winning_LIST = null;
	/* 广播的数据集合 */
	private ArrayList<LinkedHashTreeMap<String, String>> radio_data = null;

	/* 图文详情的url */
	private String messageURL = "";
	/** 屏幕宽度 */
	private int screenWidth;
	/** 广告图片滚动的viewpager */
	private ViewPager viewpager_imag;
	/**
	 * Holds one dot per ad page, and imageViews keeps the same dots so the selected one can be
	 * highlighted.
	 */
	private ViewGroup group;
	private ImageView imageView2, imageViews[];
	private List<View> pageViews = null;
	private AdPageAdapter adapter;
	/**
	 * Index of the ad page to show next. The pager thread advances it and onPageSelected
	 * overwrites it after a swipe, so both threads read and write it.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	/**
	 * Stays false until ad data has built the pages, the dots and the adapter. Until then the
	 * pager thread only sleeps, so it never touches imageViews while that is still null.
	 */
	private boolean isContinue = false;
	/* 图文详情，5元充值夺宝，10元充值夺宝，最新揭晓列表，TheSunActivity入口 */
	private TextView play_introduction, five_yuan, ten_yuan, latest_announcement, the_sun;
	/**
	 * Created in InitVipGoodsPager. Message 1 shows one winner and reposts itself every 3000 ms.
	 */
	private Handler handler;
	private AutoTextView the_headlines;
	private FlakeView flakeView;
	/**
	 * The popup from showPopWindows, kept so onPause and onStart can dismiss it.
	 */
	private PopupWindow pop;

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewpager_imag.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@SuppressWarnings("deprecation")
	private void InitVipGoodsPager() {
		loading_lay = (LinearLayout) view_loading_more
				.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading_more.findViewById(R.string.the_zhang);
		view_panicbuying = findViewById(R.string.modify_the_address);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		title_name = (TextView) findViewById(com.mx.store65198.R.id.title_name);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title.setVisibility(View.GONE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.headlan_lay1));
		left_return_btn.setOnClickListener(this);
		viewpager_imag = (ViewPager) headlan_lay.findViewById(com.mx.store65198.R.id.viewpager_imag);
		group = (ViewGroup) headlan_lay.findViewById(com.mx.store65198.R.id.viewGroup_imag);
		play_introduction=(TextView) headlan_lay.findViewById(com.mx.store65198.R.id.play_introduction);
		five_yuan=(TextView) headlan_lay.findViewById(com.mx.store65198.R.id.five_yuan);
		ten_yuan=(TextView) headlan_lay.findViewById(com.mx.store65198.R.id.ten_yuan);
		latest_announcement=(TextView) headlan_lay.findViewById(com.mx.store65198.R.id.latest_announcement);
		the_sun=(TextView) headlan_lay.findViewById(R.string.from_five_yuan);
		the_headlines=(AutoTextView) headlan_lay.findViewById(com.mx.store65198.R.id.the_headlines);
		ViewGroup.LayoutParams para = viewpager_imag.getLayoutParams();
		// The pager height is two fifths of the screen width, for example 1080 px wide gives
		// 1080*2/5 = 432 px.
		para.height =(screenWidth*2/5);
		viewpager_imag.setLayoutParams(para);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.string.phone_number_canot_empty);
		listview = (ListView) findViewById(R.string.address_cannot_empty);
		play_introduction.setOnClickListener(this);
		five_yuan.setOnClickListener(this);
		ten_yuan.setOnClickListener(this);
		latest_announcement.setOnClickListener(this);
		the_sun.setOnClickListener(this);
		listview.addHeaderView(headlan_lay);
		listview.addFooterView(view_loading_more);
		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Loads more only when scrolling has stopped on the last row (the footer) and no
				// request is running. The last loaded item must also have a non-empty bid, which
				// becomes the cursor for the next page.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& Database.PB_GOODS_LIST != null && has_goods && !start
						&& !(Database.PB_GOODS_LIST.size() == 0)
						&& !(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid") == null)
						&& !(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid").equals(""))) {
					// Setting the flag before the request stops repeated idle events from sending
					// duplicates. The footer spinner stays visible until a callback hides it.
					start = true;
					loading_lay.setVisibility(View.VISIBLE);
					getGoodsList(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid").toString(), Constant.UID, "DOWN", null, null, false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if(Winning_LIST!=null&&!Winning_LIST.isEmpty()){
						// Steps through the winners from the first and wraps to 0 after the last
						// one, also when a refresh brought a shorter list. With 4 winners the
						// order is 0, 1, 2, 3, 0...
						if(sCount>=Winning_LIST.size())
							sCount=0;
						the_headlines.next();
						String title=Winning_LIST.get(sCount++).toString();
						SpannableStringBuilder builder = new SpannableStringBuilder(title);
						// The span covers characters 2 to 13, cut to the title length when the
						// winner title is shorter.
						builder.setSpan(blueSpan,Math.min(2,title.length()),Math.min(13,title.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						the_headlines.setText(builder);
						builder.clear();
						// onStop sets stopThread and drops the queued step, which ends the
						// chain. onStart restarts it through getPanicBuyData(false).
						if(!stopThread)
							handler.sendEmptyMessageDelayed(1,3000);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	@SuppressLint("InflateParams") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_panicbuying_lay);
		// Clears the shared list and the adapter so the first successful load creates a new
		// adapter over the new list.
		Database.PB_GOODS_LIST = null;
		PBAdapter = null;
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		LayoutInflater inflater = getLayoutInflater();
		headlan_lay = inflater.inflate(R.layout.panicbuy_headlan_lay, null);
		view_loading_more = inflater.inflate(R.layout.loading_lay, null);
		// Must run before initViewPager, because the ad callback uses viewpager_imag and group,
		// which are looked up here.
		InitVipGoodsPager();
		initViewPager();
		
		list_PullToRefreshView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// Pull-to-refresh reloads from the top with an empty bid and action. It
						// refreshes winners with isrefresh true, which swaps the list under the
						// headline chain that is already running instead of starting a second
						// chain.
						if (!start) {
							start = true;
							getGoodsList("", Constant.UID, "", "", null, true);
							getPanicBuyData(true);
						}
					}
				});
	}
	
	/**
	 * 新建一个线程，定时发送消息
	 */
	private synchronized void initViewPager(){
		// This thread only posts the ad request back to the UI thread, so the task starts from the
		// main thread.
		new Thread(){
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						getPanicBuyRadioData(false);
					}
				});
			};
		}.start();
				
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Once isContinue turns true, each pass shows the current page and then waits
				// about 2 seconds in atomicOption. Before that it polls every 200 ms. The loop
				// ends when the activity is finishing or destroyed.
				while (!isFinishing() && !destroyed) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(atomicInteger.get());
						atomicOption();
					} else {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
				}
			}

		}).start();
	}
	
	/**
	 * 执行原子操作
	 */
	private void atomicOption() {
		// Wraps past the last page: with 3 pages the index goes 1, 2, then 3, which is greater
		// than 2, so 3 - 3 = 0. The 2-second sleep sets the carousel's pace.
		atomicInteger.incrementAndGet();
		if (atomicInteger.get() > imageViews.length - 1) {
			atomicInteger.getAndAdd(-imageViews.length);
		}try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	
	}
	
	/**
	 * 初始化圆点
	 */
	private void initCirclePoint(){
		// Old dots are removed so a second ad load does not stack new dots after the old ones.
		if(group!=null)
			group.removeAllViews();
		if(imageViews!=null)
			imageViews=null;
		
		// Makes one dot per page, so initPageAdapter must have filled pageViews first.
		imageViews=new ImageView[pageViews.size()];
		for(int i=0;i<pageViews.size();i++){
			imageView2=new ImageView(this);
			// Each dot is 10x10 px with 5 px side margins. Only the first starts checked, matching
			// page 0.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(10, 10));
			params.setMargins(5, 0, 5, 0);
			imageView2.setLayoutParams(params);
			imageViews[i]=imageView2;
			if(i==0)
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_checked);
			else
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
			
			group.addView(imageViews[i]);
		}
	}
	
	/**
	 * 初始化Adapter
	 */
	private void initPageAdapter(){
		if(pageViews!=null)
			pageViews=null;
		pageViews = new ArrayList<View>();
		// Makes one image per ad entry, and an entry with no picture gets the placeholder. With no
		// ad data a single placeholder page is used, so the pager, the dots and the wrap in
		// atomicOption always have at least one page.
		if(radio_data!=null&&radio_data.size()!=0){
			for(int i=0;i<radio_data.size();i++){
				ImageView img=new ImageView(this);
				img.setScaleType(ScaleType.FIT_CENTER);
				if(radio_data.get(i).get("picture")==null||radio_data.get(i).get("picture").equals("")){
					img.setBackgroundResource(R.drawable.pb_imag);
				}else{
					setPicture(radio_data.get(i).get("picture"), img, ScaleType.FIT_CENTER);
				}
				pageViews.add(img);
			}
		}else{
			ImageView img=new ImageView(this);
			img.setScaleType(ScaleType.FIT_CENTER);
			img.setBackgroundResource(R.drawable.pb_imag);
			pageViews.add(img);
		}
		
		adapter = new AdPageAdapter(pageViews);
	}
	
	/**
	 * 广告图片适配器
	 */
	private final class AdPageAdapter extends PagerAdapter {
		private List<View> views = null;

		/**
		 * 初始化数据源
		 */
		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			views.get(position).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (position) {
							default:
								break;

							}
						}
					});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * 广告轮询监听器
	 */
	private final class AdPageChangeListener implements OnPageChangeListener {
		int state;

		@Override
		public void onPageScrollStateChanged(int scrollState) {
			state = scrollState;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			/* 当position是最后一个,并且页面状态为拖动状态时! */
			if (position == imageViews.length - 1 && position != 0
					&& state == ViewPager.SCROLL_STATE_DRAGGING) {
			}

		}

		@Override
		public void onPageSelected(int position) {
			// Syncs the shared index to a swiped page so auto-advance continues from there. The
			// loop then marks the selected dot as checked and the others as normal.
			atomicInteger.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.ad_radio_checked);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
				}
			}
		}
	}
	
	private void setPicture(String path, final ImageView img,
			final ScaleType type) {
		// Loads through the application's shared imageLoader and options. Every callback reapplies
		// the requested scale type, and adjustViewBounds is enabled only when loading completes
		// and turned off when it is cancelled.
		MyApplication.getInstance().imageLoader.displayImage(path, img,
				MyApplication.getInstance().options, new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView imageView = ((ImageView) view);
						if (imageView != null) {
							imageView.setAdjustViewBounds(false);
							imageView.setScaleType(type);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						ImageView imageView = ((ImageView) view);
						if (imageView != null) {
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(type);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView imageView = ((ImageView) view);
						if (imageView != null) {
							imageView.setScaleType(type);
						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = ((ImageView) view);
						if (imageView != null) {
							imageView.setScaleType(type);
						}
					}
				});

	}
	
	/**
	 * 获取商品列表
	 * 
	 * @param bid
	 *            商品ID，不传查最新
	 * @param uid
	 *            用户id
	 * @param action
	 *            上拉前或后
	 * @param keyword
	 *            关键字，可空
	 * @param vip_viewpage_lay
	 *            容器布局，可空
	 */
	public void getGoodsList(String bid, String uid, String action,
			String keyword, ViewGroup vip_viewpage_lay, boolean isRefresh) {
		// The params are nested under "param" beside "request":"ONELIST" and turned into JSON by
		// JsonHelper. A status of "1" is always sent.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("bid", bid);
		param.put("uid", uid);
		param.put("action", action);
		param.put("status", "1");
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ONELIST");
		map.put("param", param);
		String jsonString = JsonHelper.toJson(map);
		final GetPBGoodsListTask getListTask = new GetPBGoodsListTask(keyword,
				this, vip_viewpage_lay, jsonString, isRefresh,
				HttpURL.HTTP_LOGIN17);
		getListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Both outcomes end the header refresh and clear start, so the next pull or scroll
				// can load again.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// On code 1000 the empty-goods notice shows only when the shared list is empty.
				// Any other code hides paging through has_goods and shows the notice.
				if (getListTask.code == 1000) {
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					if (Database.PB_GOODS_LIST.size() == 0) {
						noGoods.setVisibility(View.VISIBLE);
					} else {
						noGoods.setVisibility(View.GONE);
					}

				} else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// The adapter is created on the first success after a reset (onCreate, onStart).
				// Later pages only notify it.
				if (PBAdapter == null) {
					PBAdapter = new PanicBuyingAdapter(
							PanicBuyingActivtiyOne.this,
							Database.PB_GOODS_LIST);
					listview.setAdapter(PBAdapter);
				} else {
					PBAdapter.notifyDataSetChanged();
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// On failure the code shows a toast, hides the spinner, shows the empty notice and
				// stops paging until a refresh succeeds.
				Toast.makeText(PanicBuyingActivtiyOne.this, getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}
		});

	}

	/**
	 * 请求服务器，获取最新的赢家
	 */
	public void getPanicBuyData(final boolean isrefresh) {

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "TOPNEW");
		map.put("param", param);
		String jsonString = JsonHelper.toJson(map);
		final PanicBuyDataTask pbDataTask = new PanicBuyDataTask("", this,
				null, jsonString);
		pbDataTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only a code of 1000 with a list present replaces Winning_LIST.
				if (pbDataTask.code == 1000) {
					if (pbDataTask.PBData_LIST != null&&!pbDataTask.PBData_LIST.equals("")) {
						Winning_LIST = pbDataTask.PBData_LIST;
						// Only a non-refresh load clears stopThread and posts message 1 to start
						// the headline chain. A refresh relies on the chain that is already
						// running to pick up the new list.
						if(!isrefresh){
							stopThread=false;
							handler.sendEmptyMessage(1);
						}
					}
				}
			}

			@Override
			public void onFailed() {
			}
		});

	}

	/**
	 * 请求服务器，获取广播数据
	 */
	public void getPanicBuyRadioData(boolean isRefresh) {

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ADURL");
		map.put("param", param);
		String jsonString = JsonHelper.toJson(map);
		final PanicBuyDataRadioTask pbRadioDataTask = new PanicBuyDataRadioTask(
				"", this, null, jsonString);
		pbRadioDataTask.execute(new TaskCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed() {
				if (pbRadioDataTask.code == 1000) {
					if (pbRadioDataTask.RadioData_LIST != null&&!pbRadioDataTask.RadioData_LIST.equals("")) {
						// The url feeds the intro button in onClick, and without it that button
						// shows a toast instead.
						if(pbRadioDataTask.RadioData_LIST.get("url")!=null&&!pbRadioDataTask.RadioData_LIST.get("url").equals(""))
							messageURL=pbRadioDataTask.RadioData_LIST.get("url").toString();
						if(pbRadioDataTask.RadioData_LIST.get("ad")!=null&&!pbRadioDataTask.RadioData_LIST.get("ad").equals(""))
							radio_data = (ArrayList<LinkedHashTreeMap<String, String>>) pbRadioDataTask.RadioData_LIST.get("ad");
						// Order matters here: pages, then dots, then adapter and listener, and
						// isContinue last, so the pager thread only starts once imageViews and the
						// adapter exist.
						initPageAdapter();
						initCirclePoint();
						viewpager_imag.setAdapter(adapter);
						viewpager_imag
								.setOnPageChangeListener(new AdPageChangeListener());
						isContinue = true;
					}
				}
			}

			@Override
			public void onFailed() {
			}
		});

	}
	
	
	/**
	 * 支付方式
	 */
	public void getPayWayData(final View view) {

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		// Needs Database.USER_MAP with a token, which onStart checks before calling.
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "HINT");
		map.put("param", param);
		String jsonString = JsonHelper.toJson(map);
		final PayWayTask payWayTask = new PayWayTask("", this, null, jsonString,
				HttpURL.HTTP_LOGIN17);
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					// A code of 1000 opens the popup anchored to the given view.
					showPopWindows(view,true);
				}
			}

			@Override
			public void onFailed() {
			}
		});

	}
	
	/**
	 * 弹出打开红包的窗体
	 */
	@SuppressLint("NewApi") private PopupWindow showPopWindows(View view, boolean open) {
		// A new FlakeView with 16 flakes goes into the inflated container, and the activity window
		// background is set to black. The popup fills the screen, is focusable, and closes on an
		// outside touch.
		flakeView = new FlakeView(this);
		final View contentView = getLayoutInflater().inflate(R.layout.view_drop_gold_animation, null);
		final LinearLayout container = (LinearLayout) contentView.findViewById(com.mx.store65198.R.id.container);
		container.addView(flakeView);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		
		flakeView.addFlakes(16);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		
		pop = new PopupWindow(contentView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		final ColorDrawable dw2 = new ColorDrawable(getResources().getColor(R.color.half_color));
		pop.setBackgroundDrawable(dw2);
		pop.setOutsideTouchable(true);
    	pop.setFocusable(true);
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);
		
		// Both buttons empty the container and dismiss the popup. This one also opens the records
		// list.
		contentView.findViewById(com.mx.store65198.R.id.btn_ikow).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(container!=null)
					container.removeAllViews();
				pop.dismiss();
				Intent intent = new Intent(PanicBuyingActivtiyOne.this, IndianaRecordsListActivity.class);
				startActivity(intent);
			}
		});	
		contentView.findViewById(R.string.edittext_limit).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(container!=null)
					container.removeAllViews();
				pop.dismiss();
			}
		});
		return pop;
	}
	

	@Override
	public void onClick(View v) {
		// Each case animates the tapped view through ServiceDialog before acting. The return
		// button finishes the activity.
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case com.mx.store65198.R.id.play_introduction:
			ServiceDialog.ButtonClickZoomInAnimation(play_introduction, 0.95f);
			// Without a url from the ad request there is nothing to open, so a toast is shown.
			if (messageURL==null||messageURL.equals("")) {
				Toast.makeText(this, getResources().getString(R.id.submit_address_title), Toast.LENGTH_SHORT).show();
			} else {
				String mvalue = getResources().getString(R.id.the_start_time);
				Intent tologin = new Intent();
				tologin.setClass(this, HtmlGraphicDetailsActivity.class);
				tologin.putExtra("title", mvalue);
				tologin.putExtra("strUrl", messageURL);
				startActivity(tologin);
			}
			break;
		case com.mx.store65198.R.id.five_yuan:
			ServiceDialog.ButtonClickZoomInAnimation(five_yuan, 0.95f);
			// The 5 and 10 buttons open the same screen, told apart only by the "type" extra, "5"
			// or "10".
			Intent fiveyuan = new Intent(PanicBuyingActivtiyOne.this, PanicBuyingActivity.class);
			fiveyuan.putExtra("type", "5");
			startActivity(fiveyuan);
			break;
		case com.mx.store65198.R.id.ten_yuan:
			ServiceDialog.ButtonClickZoomInAnimation(ten_yuan, 0.95f);
			Intent tenyuan = new Intent(PanicBuyingActivtiyOne.this, PanicBuyingActivity.class);
			tenyuan.putExtra("type", "10");
			startActivity(tenyuan);
			break;
		case com.mx.store65198.R.id.latest_announcement:
			ServiceDialog.ButtonClickZoomInAnimation(latest_announcement, 0.95f);
			Intent announce = new Intent(PanicBuyingActivtiyOne.this, IRecordsAnnouncedListActivity.class);
			startActivity(announce);
			break;
		case R.string.from_five_yuan:
			ServiceDialog.ButtonClickZoomInAnimation(the_sun, 0.95f);
			Intent imne = new Intent(PanicBuyingActivtiyOne.this, TheSunActivity.class);
			startActivity(imne);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pauses the animation and closes a popup left open from showPopWindows.
		if(flakeView!=null&&pop!=null){
			flakeView.pause();
			pop.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resets paging state and clears the list and adapter, so this load rebuilds the list from
		// its first page. Passing view_panicbuying and a keyword gives the task its container.
		noGoods.setVisibility(View.GONE);
		start = false;
		has_goods = true;
		Database.PB_GOODS_LIST = null;
		PBAdapter = null;
		getGoodsList("", Constant.UID, "", getResources().getString(R.id.layout), (ViewGroup) view_panicbuying, false);
		// Restarts the headline chain that onStop ended.
		getPanicBuyData(false);
		if(flakeView!=null&&pop!=null){
			flakeView.pause();
			pop.dismiss();
		}
		// On the very first start the flag is false, so it is only set to true. On later starts
		// with a non-empty token, the code requests the HINT data and shows the popup on success.
		if(PreferenceHelper.getMyPreference().getSetting().getBoolean("goto_indiana", false)){
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
			if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0){
				getPayWayData(view_panicbuying);
			}
		}
		else
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
	}

	@Override
	protected void onStop() {
		// Both steps are needed: removing message 1 ends a chain waiting on its 3-second delay,
		// and the flag stops a message already being handled from reposting.
		stopThread=true;
		handler.removeMessages(1);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Ends the pager thread's loop on its next check.
		destroyed = true;
		super.onDestroy();
	}
	
}

/*
 * Shows a paged list of panic-buying goods for an activity type taken from the Intent, with
 * pull-to-refresh and load-more when scrolling reaches the list footer. getGoodsList sends an
 * ONELIST request through GetPBGoodsListTask, and its callback switches between the empty panel,
 * the list and the footer text. The goods live in the shared static Database.PB_GOODS_LIST, which
 * the adapter wraps and which onCreate and onStart reset to null. The start and has_goods flags
 * gate the refresh and load-more triggers. onStart reloads the list and may request HINT data,
 * whose success shows a falling-coin popup that links to the records screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.PanicBuyingAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.flake.FlakeView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城抢购界面
 *
 */
public class PanicBuyingActivity extends BaseActivity implements OnClickListener{

	private RelativeLayout no_data,left_return_btn;

	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private View view_loading_more,view_panicbuying;

	private LinearLayout loading_lay;
	/**
	 * Cleared when a response is not code 1000 or the request fails, which stops load-more until
	 * onStart or a successful reload sets it back to true.
	 */
	private boolean has_goods = true;//是否有商品数据
	private PanicBuyingAdapter PBAdapter;
	private FlakeView flakeView;
	/**
	 * True while a refresh or load-more request is in flight; those triggers set it before calling
	 * getGoodsList, and both callbacks clear it.
	 */
	private boolean start = false;
	private TextView noGoods,the_title,title_name;
	/**
	 * Kept in a field so onStart and onPause can dismiss the popup that showPopWindows opened.
	 */
	private PopupWindow pop;
	// 活动类型，可由Intent传入
	private String type = "5" ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_panicbuying_lay);

		// Dropping the shared list and the adapter means the next successful response builds a new
		// adapter over whatever list Database.PB_GOODS_LIST then holds.
		Database.PB_GOODS_LIST = null;
		PBAdapter = null;
		// 获取type
		if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")) {
			type = getIntent().getStringExtra("type") ;
		}
		InitVipGoodsPager();
		//设置回调函数，下拉刷新
		list_PullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// A pull during a running load is ignored; refresh sends an empty bid and action,
				// unlike load-more, which sends the last item's bid with "DOWN".
				if(!start){
					start = true;
					//防止下拉刷新的时候还可以上拉加载
					getGoodsList("",Constant.UID,"","",null,true);
				}
			}
		});

	}
	//显示掉金币动画弹窗
	@SuppressLint("NewApi")
	private PopupWindow showPopWindows(View v,boolean showClose) {
		// Each call builds a new FlakeView and popup with 16 flakes and overwrites the flakeView
		// and pop fields, so only the latest ones are paused or dismissed later.
		flakeView = new FlakeView(this);

		LayoutInflater inflater = getLayoutInflater();// 调用Activity的getLayoutInflater()
		View view = inflater.inflate(R.layout.view_drop_gold_animation, null);

		final LinearLayout container = (LinearLayout) view.findViewById(com.mx.store65198.R.id.container);

		container.addView(flakeView);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		flakeView.addFlakes(16);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);

		// The popup is full screen and focusable, so it takes input until one of its buttons or an
		// outside touch dismisses it.
		pop = new PopupWindow(view,  LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		//设置popwindow背景
		ColorDrawable dw = new ColorDrawable(this.getResources().getColor(R.color.half_color));
		pop.setBackgroundDrawable(dw);
		//设置点击空白区域关闭
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
		//去夺宝记录
		view.findViewById(com.mx.store65198.R.id.btn_ikow).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Removing the FlakeView from the container before dismissing takes the animation
				// view out of the popup's layout.
				if (container != null) {
					container.removeAllViews();
				}
				pop.dismiss();
				Intent intent2=new Intent(PanicBuyingActivity.this,IndianaRecordsListActivity.class);
				startActivity(intent2);
			}
		});
		//关闭按钮结束动画
		view.findViewById(R.string.edittext_limit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (container != null) {
					container.removeAllViews();
				}
				pop.dismiss();
			}
		});
		return pop;
	}
	/**
	 * 初始化布局
	 */
	private void InitVipGoodsPager() {
		// The footer holds the loading row and the no-more-goods text; once added to the list, it
		// is the last row the scroll check looks for.
		view_loading_more = this.getLayoutInflater().inflate(
				R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading_more
				.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading_more
				.findViewById(R.string.the_zhang);
		view_panicbuying = findViewById(R.string.modify_the_address);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		title_name = (TextView) findViewById(com.mx.store65198.R.id.title_name);
		left_return_btn.setVisibility(View.VISIBLE);
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		//设定不同类型的标题
		if (type.equals("5")) {
			the_title.setText(getResources().getString(R.id.the_participate_in_lay));
		}else if (type.equals("10")) {	
			the_title.setText(getResources().getString(R.id.the_participate_in2));
		}
		left_return_btn.setOnClickListener(this);

		no_data = (RelativeLayout) findViewById(R.string.contact_canot_empty);     //无数据
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.string.phone_number_canot_empty);
		listview = (ListView) findViewById(R.string.address_cannot_empty);
		listview.addFooterView(view_loading_more);

		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 20 goods plus the footer, getCount is 21, so the check passes only when
				// position 20, the footer, is visible and scrolling has stopped. It also needs a
				// non-empty list, more goods expected and no request in flight.
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()==view.getCount()-1 && Database.PB_GOODS_LIST != null && has_goods && !start && Database.PB_GOODS_LIST.size()!=0){
					// The next page is keyed by the last item's bid, so a missing or empty bid
					// means no load-more is started.
					if(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size()-1).get("bid") != null){
						if(!Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size()-1).get("bid").equals("")){
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							getGoodsList(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size()-1).get("bid").toString(),Constant.UID,"DOWN",null,null,false);
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
	}
	/**
	 * 获取商品一元云购商品列表
	 * @param bid
	 * @param uid
	 * @param action
	 */
	public void getGoodsList(String bid , String uid , final String action ,
							 final String tag, final ViewGroup parentView,final boolean refresh){
		// The body is {"request":"ONELIST","param":{bid,uid,action,status "1",type,versioncode}},
		// serialized by JsonHelper and posted with the tag, parent view and refresh flag given to
		// the task.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bid", bid);
		params.put("uid", uid);
		params.put("action", action);
		params.put("status", "1");
		params.put("type", type);
		params.put("versioncode", Constant.VERSIONCODE);

		Map<String, Object> root = new HashMap<String, Object>();
		root.put("request", "ONELIST");
		root.put("param", params);

		String json = JsonHelper.toJson(root);
		final GetPBGoodsListTask getListTask = new GetPBGoodsListTask(tag, this, parentView,json,refresh,HttpURL.HTTP_LOGIN17);
		getListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Header refresh is ended and start is cleared on every success so that either
				// trigger can fire again.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// Code 1000 means goods came back; this branch reads the size of the shared list
				// to choose between the empty panel and the list.
				if(1000 == getListTask.code){//1000时调用
					if(Database.PB_GOODS_LIST.size() == 0){
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The first success binds a new adapter; later ones only notify it, because
					// the adapter holds the same shared list.
					if(null != PBAdapter){
						PBAdapter.notifyDataSetChanged();
					}else{
						PBAdapter = new PanicBuyingAdapter(PanicBuyingActivity.this,Database.PB_GOODS_LIST);
						listview.setAdapter(PBAdapter);
					}
				}else{
					// Any other code during load-more keeps the goods already shown and only
					// reveals the no-more text, while a first load or refresh shows the empty
					// panel.
					if(action.equals("DOWN")){
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else{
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
				// Failure mirrors the no-data path: load-more keeps the current list, any other
				// load shows the empty panel, and paging stops.
				Toast.makeText(PanicBuyingActivity.this,getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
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

	/**
	 * 获取提示数据，成功后显示动画弹窗
	 * @param view 弹窗所依附的视图
	 */
	public void getPayWayData(final View view){
		// Builds a HINT request from the uid and the stored token; only code 1000 opens the coin
		// popup at the given view, and failures are silent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", Constant.UID);
		params.put("token", Database.USER_MAP.get("token"));
		params.put("versioncode", Constant.VERSIONCODE);

		Map<String, Object> root = new HashMap<String, Object>();
		root.put("request", "HINT");
		root.put("param", params);

		String json = JsonHelper.toJson(root);
		final PayWayTask payWayTask = new PayWayTask("", this, null, json,HttpURL.HTTP_LOGIN17);
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if(1000 == payWayTask.code){//1000时调用
					showPopWindows(view, true);
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen becomes visible, paging state is reset and the first page is
		// fetched again, with a string resource as tag and the page root as parent.
		noGoods.setVisibility(View.GONE);
		start = false;
		has_goods = true;
		Database.PB_GOODS_LIST = null;
		PBAdapter = null;
		getGoodsList("",Constant.UID,"",getResources().getString(R.id.layout),(ViewGroup) view_panicbuying,false);

		// A popup left open from an earlier visit is paused and closed before a new one may be
		// shown.
		if(flakeView != null && pop != null){
			flakeView.pause();
			pop.dismiss();
		}
		//根据goto_indiana标记决定是否获取提示数据
		if(PreferenceHelper.getMyPreference().getSetting().getBoolean("goto_indiana", false)){
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
			if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length()!=0){
				getPayWayData(view_panicbuying);
			}
		}else{
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
		}

	}
	@Override
	protected void onPause() {
		//页面切换和回退时停止动画并关闭弹窗
		if(flakeView != null && pop != null){
			flakeView.pause();
			pop.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		// The back button's id is matched here; it plays a 0.75 zoom animation on the button and
		// then finishes the activity.
		switch (view.getId()) {
			case cn.sharesdk.R.string.ssdk_neteasemicroblog:
				/*返回按钮*/
				/*按钮缩放效果*/
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
				finish();
				break;
		}
	}
}

/*
 * Shows a list of points goods under a header that holds the point balance and three category
 * entries, with a footer row that shows either a loading view or a "no goods" text. onCreateView
 * clears the shared Database.GOODS_INTEGRAL_LIST, inflates the three layouts, wires them in
 * InitView and requests page 1. Later pages are requested when the list comes to rest on its last
 * row, and pull-to-refresh requests page 1 again and reloads the balance. The start flag blocks
 * new scroll and refresh requests while one is pending, has_goods stops paging, and page holds the
 * next page number. The adapter reads the shared list, so each successful response either creates
 * the adapter or notifies it.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.IntegralGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIntegralDetailsListTask;
import com.mx.talbetia.lord.network.task.GetIntegralGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * 积分商城页面
 * */
public class FragmentIntegralShopping extends Fragment implements View.OnClickListener {

	private View view_panicbuying, headlan_view, view_loading;
	private Context context;
	private TextView total_integral_num,game_integral,shopping_integral,periphery_integral,noGoods;
	private ImageView game_integral_img,shopping_integral_img,periphery_integral_img;
	private ListView listview;
	private LinearLayout headlan_lay1;
	private LinearLayout game_integral_lay,shopping_integral_lay,periphery_integral_lay,loading_lay;
	private RelativeLayout headlan_title;
	/**
	 * start is set just before a scroll or refresh request and cleared in both callbacks; the
	 * first request in onCreateView does not set it. has_goods becomes false on a failure or on
	 * any code other than 1000, and only a later code-1000 response sets it true again.
	 */
	private boolean start=false,has_goods=true;
    /**
     * Next page to request. Example: the initial page 1 returns code 1000, so page becomes 2 and
     * the next scroll request sends p=2. A refresh sends p=1, and its success resets page to 1 and
     * then increments it to 2.
     */
    private int page=1;
	private View my_title;
	/**
	 * Created on the first successful response; onDestroyView nulls it so a recreated view gets a
	 * new adapter bound to its new ListView.
	 */
	private IntegralGoodsAdapter integralGoodsAdapter;
	private NewPullToRefreshView list_PullToRefreshView;

	/**
	 * 控件初始化
	 * */
	private void InitView(){
		// Every lookup here reads from view_loading, headlan_view or view_panicbuying, so InitView
		// must run only after onCreateView has inflated all three.
		loading_lay=(LinearLayout)view_loading.findViewById(R.string.all_pictures);
		noGoods=(TextView)view_loading.findViewById(R.string.the_zhang);
		headlan_title=(RelativeLayout)headlan_view.findViewById(R.string.nomaintenance_record);
		total_integral_num=(TextView)headlan_view.findViewById(R.string.after_the_contact);
		game_integral=(TextView)headlan_view.findViewById(R.string.after_accessories_price);
		shopping_integral=(TextView)headlan_view.findViewById(R.string.temporarily_no_data);
		periphery_integral=(TextView)headlan_view.findViewById(R.string.currency_symbol2);
		headlan_lay1=(LinearLayout)headlan_view.findViewById(R.string.home_panicbuying_text);
		game_integral_lay=(LinearLayout)headlan_view.findViewById(R.string.after_the_phone);
		shopping_integral_lay=(LinearLayout)headlan_view.findViewById(R.string.the_version_number);
		periphery_integral_lay=(LinearLayout)headlan_view.findViewById(R.string.failed_to_get);
		game_integral_img=(ImageView)headlan_view.findViewById(R.string.after_service_details);
		shopping_integral_img=(ImageView)headlan_view.findViewById(R.string.check_new_version);
		periphery_integral_img=(ImageView)headlan_view.findViewById(R.string.currency_symbol);
		list_PullToRefreshView=(NewPullToRefreshView)view_panicbuying.findViewById(com.mx.store65198.R.id.refresh_view);
		listview=(ListView)view_panicbuying.findViewById(com.mx.store65198.R.id.list_view);
		
		//标题
		my_title=view_panicbuying.findViewById(R.string.search2);
		my_title.setVisibility(View.GONE);
		
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		headlan_lay1.setBackgroundColor(Database.colorvalue_background_main);
		game_integral.setTextColor(Database.colorvalue_font_main);
		shopping_integral.setTextColor(Database.colorvalue_font_main);
		periphery_integral.setTextColor(Database.colorvalue_font_main);
		ServiceDialog.setSDCardBitmap(headlan_title,"jf_top_dw.png",context);
		ServiceDialog.setSDCardBitmap(game_integral_img,"jf_yxjf.png",ImageView.ScaleType.FIT_CENTER,context);
		ServiceDialog.setSDCardBitmap(shopping_integral_img,"jf_gwjf.png",ImageView.ScaleType.FIT_CENTER,context);
		ServiceDialog.setSDCardBitmap(periphery_integral_img,"jf_zbjf.png",ImageView.ScaleType.FIT_CENTER,context);
		
		// The header and footer are added here, and the adapter is only set later in the goods
		// callback, so they are in place before setAdapter. Because the footer counts in getCount,
		// the bottom check below is true once the footer row is visible.
		listview.addHeaderView(headlan_view);
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当屏幕停止滚动时
				if( scrollState ==SCROLL_STATE_IDLE){
					//判断滚动到底部
					if(view.getLastVisiblePosition()==view.getCount()-1){
						// onCreateView nulls the shared list, so scroll paging does not start
						// until the list has been set again, and it stops once has_goods is false.
						if(Database.GOODS_INTEGRAL_LIST!=null&&has_goods){
							if(!start){
								// Setting start before the call keeps a second idle event at the
								// bottom from sending the same page twice while this one is
								// pending.
								start=true;
								loading_lay.setVisibility(View.VISIBLE);
								// Sends the current page with no task tag, no container and
								// isrefresh false, so the page counter is only advanced, not
								// reset.
								getIntegralGoodsList(page, null, null, false);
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

		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {

				// A refresh is ignored while another request is pending. It does not check
				// has_goods, so a refresh is how paging resumes after a failure or after the last
				// page.
				if(!start){

					start=true;
				    //刷新积分商品列表
					getIntegralGoodsList(1, "", null,true);
					
					//积分请求
					if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0){
						// The balance request runs only with a non-empty login token, the same
						// check used in onStart and onClick; without a token the balance shows 0.
						getIntegralDetailsList();
					}else{
						total_integral_num.setText("0");
					}
				}
			}
		});
	
		
		game_integral_lay.setOnClickListener(this);
		shopping_integral_lay.setOnClickListener(this);
		periphery_integral_lay.setOnClickListener(this);
	}

	/**
	 * Puts the given index into the fragment's argument bundle.
	 */
	public static FragmentIntegralShopping newInstance(int index) {
		FragmentIntegralShopping fragment = new FragmentIntegralShopping();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 积分明细
	 * */
	public void getIntegralDetailsList(){
		// getIntegralDetailsList reads Database.USER_MAP without a null check, so callers must
		// first confirm the token, as every caller here does. It sends the CJFD request with the
		// token, uid and versioncode.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("uid", Constant.UID);
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map2=new HashMap<String, Object>();
		map2.put("request", "CJFD");
		map2.put("param", map);	
		String aString= JsonHelper.toJson(map2);
		final GetIntegralDetailsListTask getIntegralDetailsListTask = new GetIntegralDetailsListTask("", context, aString);
		getIntegralDetailsListTask.execute(new TaskCallback[] { new TaskCallback() {
			public void onFailed() {
				total_integral_num.setText("0");
			};
			public void onSucceed() {
				// The balance comes from the "balance" value of the first entry; a null or empty
				// result and a failure both show 0.
				if(getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST!=null&&getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST.size()!=0){
					String total=getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST.get(0).get("balance");
					total_integral_num.setText(total);		
				}else{
					total_integral_num.setText("0");
				}
			};
		} });
	}

	/**
	 * 列表
	 * */
	public void getIntegralGoodsList(int page,String taskTag,ViewGroup viewGroup,boolean isrefresh) {
		// The page parameter shadows the page field; the field is only changed inside the
		// callback, through FragmentIntegralShopping.this.page.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("uid", Constant.UID);
		map.put("type", "1");
		map.put("p", String.valueOf(page));
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map2=new HashMap<String, Object>();
		map2.put("request", "NEWJIFEN");
		map2.put("param", map);	
		String aString= JsonHelper.toJson(map2);
		// taskTag and viewGroup are passed straight to the task. Only the first load passes a
		// resource string and the root view; scroll and refresh requests pass null or "".
		final GetIntegralGoodsListTask getGoodsListTask = new GetIntegralGoodsListTask(taskTag, context, viewGroup, aString,isrefresh);
		getGoodsListTask.execute(new TaskCallback[] { new TaskCallback() {
			public void onFailed() {
				// On failure the refresh header is closed, the loading row is hidden, "no goods"
				// is shown and paging stops until a refresh succeeds.
				Toast.makeText(context, FragmentIntegralShopping.this.getResources().getString(R.id.content), 0).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				//网络错误，不要再加载
				has_goods=false;
				start=false;
			};
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				start=false;
				// The reset must come before the increment below, so a refreshed first page leaves
				// page at 2 and not at its old value plus one.
				if(isrefresh){
					FragmentIntegralShopping.this.page=1;
				}
				// Code 1000 means another page exists, so page moves forward; any other code marks
				// the end and shows the "no goods" footer.
				if(getGoodsListTask.code==1000){
					//表示有下一页
					has_goods=true;
					noGoods.setVisibility(View.GONE);
					FragmentIntegralShopping.this.page++;
				}else{
					//表示没有下一页
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// The adapter wraps Database.GOODS_INTEGRAL_LIST by reference, so later responses
				// only need notifyDataSetChanged. It is created even when the code is not 1000.
				if(integralGoodsAdapter==null){
					integralGoodsAdapter=new IntegralGoodsAdapter(context, Database.GOODS_INTEGRAL_LIST, "5");
					listview.setAdapter(integralGoodsAdapter);
				}else{
					integralGoodsAdapter.notifyDataSetChanged();
				}
				loading_lay.setVisibility(View.GONE);
			};
		} });
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so context is set before InitView, the first request
		// and the adapter use it.
		context = getActivity();
	}

	@Override
	public void onClick(View v) {
		// The cases match the resource ids that InitView used to find the three category layouts.
		switch (v.getId()) {
		case R.string.after_the_phone:
			// 游戏积分
			ServiceDialog.ButtonClickZoomInAnimation(game_integral_lay, 0.9f);
			// The game and periphery entries open their screens only with a non-empty token and
			// open LoginActivity otherwise; the shopping entry needs no token.
			if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0){
				startActivity(new Intent(context, GameIntegralListActivity.class));
			}else{
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.string.the_version_number:
			// 商城积分
			ServiceDialog.ButtonClickZoomInAnimation(shopping_integral_lay, 0.9f);
			startActivity(new Intent(context, IntegralCommodityActivity.class));
			break;
		case R.string.failed_to_get:
			// 周边积分
			ServiceDialog.ButtonClickZoomInAnimation(periphery_integral_lay, 0.9f);
			if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0){
				startActivity(new Intent(context, IntegralDetailsActivity.class));
			}else{
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clearing the shared list on each view creation keeps scroll paging off until new data is
		// set, and resetting page makes the first request ask for page 1.
		Database.GOODS_INTEGRAL_LIST=null;
		page=1;
		view_panicbuying = inflater.inflate(R.layout.public_list_layout, null);
		headlan_view = inflater.inflate(R.layout.integralshopping_headlan_lay, null);
		view_loading = inflater.inflate(R.layout.loading_lay, null);
		InitView();
		// The first request passes the root view and a resource string as the task tag, and
		// isrefresh false.
		getIntegralGoodsList(page, getResources().getString(R.id.layout), (ViewGroup)view_panicbuying,false);
		return view_panicbuying;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this, a recreated view would only notify the old adapter, which is bound to the
		// destroyed ListView.
		integralGoodsAdapter=null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after onCreateView, so total_integral_num exists here. The balance is
		// reloaded each time the fragment starts, which picks up a login made in LoginActivity.
		if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0){
			getIntegralDetailsList();
		}else{
			total_integral_num.setText("0");
		}
	}
}

/*
 * Shows the VIP purchase goods in either a single-column ListView or a GridView, and both views
 * share one adapter over Database.GOODS_VIP_LIST. onCreateView clears the shared list and adapter,
 * inflates the layouts, runs InitVipGoodsPager and sends the first request. It then attaches
 * pull-to-refresh listeners to both containers and the toggle click. Paging uses a cursor: when
 * either view comes to rest on its last row, the id of the last item is sent with action "DOWN". A
 * start flag blocks new scroll and refresh requests while one is pending, and has_goods stops
 * paging after a failure or a code other than 1000.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.SingleDoubleGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetVipGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * 采购页面
 * */
public class FragmentPurchase extends Fragment implements
View.OnClickListener {

	private Context context;
	private SingleDoubleGoodsAdapter SDGoodsAdapter;
	private RelativeLayout left_return_btn,right_single_double_row;
	private TextView the_title,title_name,noGoods;
	private View view_purchase;
	private ListView purchase_listview;
	private ImageView single_double_row;
	private NewPullToRefreshView list_PullToRefreshView,mGrid_PullToRefreshView;
	private LinearLayout loading_lay;
	private GridView mGridView;
	
	/**
	 * single_double false shows the single-column list and true shows the grid. start and
	 * has_goods follow the same rules as the scroll and refresh checks below.
	 */
	private boolean single_double=false,start=false,has_goods=true;
	private View view_loading_more;

	/**
	 * VIP采购界面控件初始化
	 * */
	private void InitVipGoodsPager(){
		// InitVipGoodsPager reads from view_purchase and view_loading_more, so it must run after
		// both are inflated in onCreateView.
		loading_lay=(LinearLayout)view_loading_more.findViewById(R.string.all_pictures);
		noGoods=(TextView)view_loading_more.findViewById(R.string.the_zhang);
		left_return_btn=(RelativeLayout)view_purchase.findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.GONE);
		the_title=(TextView)view_purchase.findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.GONE);
		title_name=(TextView)view_purchase.findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.around_store_title));
		right_single_double_row=(RelativeLayout)view_purchase.findViewById(com.mx.store65198.R.id.right_single_double_row);
		right_single_double_row.setVisibility(View.VISIBLE);
		single_double_row=(ImageView)view_purchase.findViewById(com.mx.store65198.R.id.single_double_row);
		
		view_purchase.setBackgroundColor(Database.colorvalue_background_main);
		
		// The first toggle image matches the initial single-column state (single_double false).
		ServiceDialog.setSDCardBitmap(single_double_row,"qmg_qh_2.png",ImageView.ScaleType.FIT_CENTER,context);
		
		list_PullToRefreshView=(NewPullToRefreshView)view_purchase.findViewById(R.string.sure_delete_address);
		purchase_listview=(ListView)view_purchase.findViewById(R.string.delete_success);
		
		mGrid_PullToRefreshView=(NewPullToRefreshView)view_purchase.findViewById(R.string.my_center);
		mGridView=(GridView)view_purchase.findViewById(R.string.integral_details);
		
		// Only the ListView gets the loading footer, so the loading and "no goods" row is seen
		// only in single-column mode.
		purchase_listview.addFooterView(view_loading_more);
		
		purchase_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当屏幕停止滚动时
				if( scrollState ==SCROLL_STATE_IDLE){
					//判断滚动到底部
					if(view.getLastVisiblePosition()==view.getCount()-1){
						if(Database.GOODS_VIP_LIST!=null&&has_goods){
							// A page is requested only when the list is non-empty and its last
							// item has a non-empty id. Example: if the last item's id is "57", the
							// request sends id "57" with action "DOWN"; a missing or empty id
							// stops paging.
							if(!start&&Database.GOODS_VIP_LIST.size()!=0
									&&Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size()-1).get("id")!=null
									&&!Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size()-1).get("id").equals("")){
								
								start=true;
								loading_lay.setVisibility(View.VISIBLE);
								getVipGoodsList(Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size()-1).get("id"), Constant.UID, "DOWN", null, null,false);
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
		// The grid repeats the list's paging check so that more goods load in either mode.
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当屏幕停止滚动时
				if( scrollState ==SCROLL_STATE_IDLE){
					//判断滚动到底部
					if(view.getLastVisiblePosition()==view.getCount()-1){
						if(Database.GOODS_VIP_LIST!=null&&has_goods){
							if(!start&&Database.GOODS_VIP_LIST.size()!=0
									&&Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size()-1).get("id")!=null
									&&!Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size()-1).get("id").equals("")){
								
								start=true;
								loading_lay.setVisibility(View.VISIBLE);
								getVipGoodsList(Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size()-1).get("id"), Constant.UID, "DOWN", null, null,false);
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
		
	}
	
	public static FragmentPurchase newInstance(int index) {
		FragmentPurchase fragment = new FragmentPurchase();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 获取VIP采购商品列表
	 * */
	public void getVipGoodsList(String id, String uid, String action,String taskTag,ViewGroup viewGroup,boolean isRefresh) {
		
		// Sends the PEOBUY request with id, uid, action and versioncode. The first load and
		// refreshes send an empty id and action, and paging sends the last item's id with "DOWN".
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("id", id);
		map.put("uid", uid);
		map.put("action", action);
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map2=new HashMap<String, Object>();
		map2.put("request", "PEOBUY");
		map2.put("param", map);	
		String aString= JsonHelper.toJson(map2);
		final GetVipGoodsListTask getVipListTask = new GetVipGoodsListTask(taskTag, context, viewGroup, aString,isRefresh);
		getVipListTask.execute(new TaskCallback[] { new TaskCallback() {
			// Both refresh headers are closed because either container may have started the
			// request; paging then stops until a refresh succeeds.
			public void onFailed() {
				Toast.makeText(context, FragmentPurchase.this.getResources().getString(R.id.content), 0).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				mGrid_PullToRefreshView.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				//网络错误，不要再加载
				has_goods=false;
				start=false;
			};
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				mGrid_PullToRefreshView.onHeaderRefreshComplete();
				start=false;
				// The adapter is created or notified only on code 1000. Any other code leaves both
				// views as they were and marks the end of the list.
				if(getVipListTask.code==1000){
					has_goods=true;
					noGoods.setVisibility(View.GONE);
					if(SDGoodsAdapter==null){
						// The same adapter is set on both views; onClick picks its layout through
						// setShowType.
						SDGoodsAdapter=new SingleDoubleGoodsAdapter(context, Database.GOODS_VIP_LIST);
						purchase_listview.setAdapter(SDGoodsAdapter);
						mGridView.setAdapter(SDGoodsAdapter);
					}else{
						SDGoodsAdapter.notifyDataSetChanged();
					}
				}else{
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
				
			};
		} });
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so context is set before the first request and the
		// adapter use it.
		context = getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.mx.store65198.R.id.right_single_double_row:
			//单列双列的切换
			ServiceDialog.ButtonClickZoomInAnimation(right_single_double_row, 0.85f);
			// Flips between single-column and grid mode and swaps the toggle icon.
			if(!single_double){
				//双列
				single_double=true;
				// When setSDCardBitmap returns true, the bundled drawable is also set on the icon.
				if(ServiceDialog.setSDCardBitmap(single_double_row,"qmg_qh_1.png",ImageView.ScaleType.FIT_CENTER,context)){
					single_double_row.setImageResource(R.drawable.qmg_qh_1);
				}
				
				// The visible container switches only once the adapter exists. Before the first
				// successful response, the flag and icon flip but the list stays shown, and
				// setShowType is never called for that state.
				if(SDGoodsAdapter!=null){
					SDGoodsAdapter.setShowType(2);
					list_PullToRefreshView.setVisibility(View.GONE);
					
					mGrid_PullToRefreshView.setVisibility(View.VISIBLE);
				}
			}else{
				//单列
				single_double=false;
				if(ServiceDialog.setSDCardBitmap(single_double_row,"qmg_qh_2.png",ImageView.ScaleType.FIT_CENTER,context)){
					single_double_row.setImageResource(R.drawable.qmg_qh_2);
				}
				if(SDGoodsAdapter!=null){
					SDGoodsAdapter.setShowType(1);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
					
					mGrid_PullToRefreshView.setVisibility(View.GONE);
				}
			}
			if(SDGoodsAdapter!=null){
				SDGoodsAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Clearing both here makes the first successful response create a new adapter for the new
		// views, and keeps paging off until the list is set again.
		Database.GOODS_VIP_LIST=null;
		SDGoodsAdapter=null;
		view_purchase = inflater.inflate(R.layout.home_purchase_lay, null);
		view_loading_more = inflater.inflate(R.layout.loading_lay, null);
		InitVipGoodsPager();
		// The first request sends an empty id and action, the root view and a resource string as
		// the task tag, and does not set start.
		getVipGoodsList("", Constant.UID,"", getResources().getString(R.id.layout), (ViewGroup)view_purchase, false);
		
		// Each container gets its own refresh listener, and both share the start guard, so only
		// one refresh or page request is pending at a time.
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {

				if(!start){
					start=true;
					getVipGoodsList("", Constant.UID,"", "",null,true);
				}
			}
		});
		
		mGrid_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {

				if(!start){
					start=true;
					getVipGoodsList("", Constant.UID,"", "",null,true);
				}
			}
		});
		
		// The toggle listener is set here, after InitVipGoodsPager has found
		// right_single_double_row.
		right_single_double_row.setOnClickListener(this);
		
		
		return view_purchase;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}

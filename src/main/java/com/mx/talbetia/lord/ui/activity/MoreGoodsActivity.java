/*
 * Shows one of three goods lists in a tabbed screen: nearby-store goods (tab status ""),
 * second-hand goods ("1") and points goods ("2"). Each tab sends its own JSON request through a
 * task. The reply fills a shared list in Database, which a DoubleGoodsAdapter or
 * IntegralGoodsAdapter then renders. getData starts a tab from scratch, scrolling to the footer
 * loads more, and pulling the header reloads. The fields start, has_goods, page and loadSeq are
 * shared across these paths, so at most one request is active and a late reply from an older
 * reload is dropped.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.adapter.IntegralGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.AroundStoreListTask;
import com.mx.talbetia.lord.network.task.GetIntegralGoodsListTask;
import com.mx.talbetia.lord.network.task.GetOldGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *封装更多门店商品列表(周边、旧货、积分商品)
 *
 */
public class MoreGoodsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * True while a load-more or refresh request is running; the scroll and pull listeners send
	 * nothing while it is set, and every callback that is not stale clears it.
	 */
	private boolean start=false;
	private ListView listview;
	private DoubleGoodsAdapter adapter;
	private IntegralGoodsAdapter integralGoodsAdapter;
	/**
	 * Becomes false after a non-1000 reply or a network failure, which stops further load-more
	 * until getData or a later successful reply sets it back.
	 */
	private boolean has_goods=true;
	private TextView the_whole,the_hasin,the_has_announced;
	private RelativeLayout left_return_btn,the_whole_lay,the_hasin_lay,the_has_announced_lay;
	private TextView the_whole_line,the_hasin_line,the_has_announced_line;
	private TextView the_title,title_name;
	/**
	 * Selected tab: "" nearby goods, "1" second-hand goods, "2" points goods; the scroll, pull and
	 * getData paths all dispatch on it.
	 */
	private String status="";
	private LinearLayout loading_lay;
	private RelativeLayout no_data;
	private TextView text_no_data,noGoods;
	//加载View
	private View view_loading,view_panicbuying;
	private NewPullToRefreshView list_PullToRefreshView;
	/**
	 * Next page number for the points tab only. The other two tabs page by the last item's id
	 * instead.
	 */
	private int page=1;
	/** Advanced by getData, so a reply to a request from before the latest reload is ignored. */
	private int loadSeq=0;
	/** The discount and points tabs' lists, theirs again when this screen closes. */
	private final ArrayList<LinkedHashTreeMap<String, String>> tabOldList=Database.GOODS_OLD_LIST,tabIntegralList=Database.GOODS_INTEGRAL_LIST;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list_layout);
		// The tab fields above were initialised when the object was constructed, before this runs,
		// so they still hold the lists that existed before these three are cleared.
		Database.AROUND_STORE_GOODS_LIST=null;
		Database.GOODS_OLD_LIST=null;
		Database.GOODS_INTEGRAL_LIST=null;
		InitView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Puts back the two lists captured at construction. AROUND_STORE_GOODS_LIST is not
		// captured, so it stays as this screen left it.
		Database.GOODS_OLD_LIST=tabOldList;
		Database.GOODS_INTEGRAL_LIST=tabIntegralList;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so the current tab always reloads from its first
		// page.
		getData(status);
	}

	private void InitView(){
		view_loading      = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay 	  =(LinearLayout) view_loading.findViewById(R.string.all_pictures);
		noGoods 	      =(TextView)view_loading.findViewById(R.string.the_zhang);
		view_panicbuying  =findViewById(R.string.search);
		left_return_btn	  =(RelativeLayout)findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		
		//是否显示标题或搜索
		the_title=(TextView)findViewById(com.mx.store65198.R.id.the_title);
		title_name=(TextView)findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		
		the_title.setText(getResources().getString(R.id.event_goods_List));//商品列表
		view_panicbuying.setBackgroundResource(R.color.white);
		
		//没有商品或网络是否加载出来
		no_data=(RelativeLayout)findViewById(R.string.contact_canot_empty);
		text_no_data=(TextView)findViewById(com.mx.store65198.R.id.text_no_data);
		
		the_whole=(TextView)findViewById(com.mx.store65198.R.id.the_whole);
		the_hasin=(TextView)findViewById(com.mx.store65198.R.id.the_hasin);
		the_has_announced=(TextView)findViewById(com.mx.store65198.R.id.the_has_announced);
		the_whole_lay=(RelativeLayout)findViewById(com.mx.store65198.R.id.the_whole_lay);
		the_hasin_lay=(RelativeLayout)findViewById(com.mx.store65198.R.id.the_hasin_lay);
		the_has_announced_lay=(RelativeLayout)findViewById(com.mx.store65198.R.id.the_has_announced_lay);
		
		the_whole_line=(TextView)findViewById(com.mx.store65198.R.id.the_whole_line);
		the_hasin_line=(TextView)findViewById(com.mx.store65198.R.id.the_hasin_line);
		the_has_announced_line=(TextView)findViewById(com.mx.store65198.R.id.the_has_announced_line);
		
		the_whole.setText(getResources().getString(R.id.shop_name));
		the_hasin.setText(getResources().getString(R.id.around_store_telephone));
		the_has_announced.setText(getResources().getString(R.id.brand_layout));
		text_no_data.setText(getResources().getString(R.id.sold_labels));
		
		// 设置搜索框背景颜色
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		the_whole.setTextColor(Database.colorvalue_default_maintone);
		the_whole_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_hasin_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_has_announced_line.setBackgroundColor(Database.colorvalue_default_maintone);
		
		list_PullToRefreshView=(NewPullToRefreshView) findViewById(com.mx.store65198.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.store65198.R.id.list_view);
		// The footer is added before any setAdapter call, which ListView requires on older
		// platform versions. It also counts in getCount, so the scroll check below sees the footer
		// as the last row.
		listview.addFooterView(view_loading);
		
		//加载更多
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the footer (position count-1) in view, which is
				// the load-more trigger.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&
						view.getLastVisiblePosition()==view.getCount()-1){
					if(status.equals("1")){
						//旧货
						if(Database.GOODS_OLD_LIST!=null&&has_goods&&!start){
							start=true;
							loading_lay.setVisibility(View.VISIBLE);
							// Uses the last loaded item's id as a cursor with action "DOWN"; the
							// request is sent only when that id is non-empty.
							if(Database.GOODS_OLD_LIST.size()!=0&&Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size()-1).get("id")!=null
									&&!Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size()-1).get("id").equals("")){
								getOldGoodsList(Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size()-1).get("id"), "DOWN",null,null,false);
							}
						}
					}else if(status.equals("2")){
						//积分商品
						if(Database.GOODS_INTEGRAL_LIST!=null&&has_goods&&!start){
							start=true;
							loading_lay.setVisibility(View.VISIBLE);
							// Sends the page field. After the first load, page is already 2, so
							// this asks for p=2.
							getIntegralGoodsList(page,null,null,false);
						}
					}else{
						//周边
						if(Database.AROUND_STORE_GOODS_LIST!=null&&has_goods&&!start){
							start=true;
							loading_lay.setVisibility(View.VISIBLE);
							// Same cursor scheme as the second-hand tab, taking the id from the
							// last nearby-goods entry.
							if(Database.AROUND_STORE_GOODS_LIST.size()!=0&&Database.AROUND_STORE_GOODS_LIST.get(Database.AROUND_STORE_GOODS_LIST.size()-1)!=null
									&&!Database.AROUND_STORE_GOODS_LIST.get(Database.AROUND_STORE_GOODS_LIST.size()-1).equals("")){
								getGoodsList(Database.AROUND_STORE_GOODS_LIST.get(Database.AROUND_STORE_GOODS_LIST.size()-1).get("id"), "DOWN",null,null,false);
							}
						}
					}
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		/** 返回按钮 */
		left_return_btn.setOnClickListener(this);
		the_whole_lay.setOnClickListener(this);
		the_hasin_lay.setOnClickListener(this);
		the_has_announced_lay.setOnClickListener(this);
		
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			// If a request is already running, nothing new is sent. That request's callback still
			// calls onHeaderRefreshComplete, which ends the pull animation.
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if(!start){
					start=true;
					if(status.equals("1")){
						//旧货
						getOldGoodsList("", "","",null,true);
					}else if(status.equals("2")){
						//积分商品: a refresh reloads the first page
						getIntegralGoodsList(1,"",null,true);
					}else{
						//周边
						getGoodsList("", "","",null,true);
					}
				}
			}
		});
	}
	
	/**
	 *更改状态
	 */
	private void TextViewChanged(int position){
		// Greys all three tab labels and hides their underlines, then highlights only the chosen
		// tab.
		the_whole.setTextColor(0xFF777476);
		the_hasin.setTextColor(0xFF777476);
		the_has_announced.setTextColor(0xFF777476);
		the_whole_line.setVisibility(View.INVISIBLE);
		the_hasin_line.setVisibility(View.INVISIBLE);
		the_has_announced_line.setVisibility(View.INVISIBLE);
		switch (position) {
		case 0:
			the_whole.setTextColor(Database.colorvalue_default_maintone);
			the_whole_line.setVisibility(View.VISIBLE);
			status="";
			getData(status);
			break;
		case 1:
			the_hasin.setTextColor(Database.colorvalue_default_maintone);
			the_hasin_line.setVisibility(View.VISIBLE);
			status="1";
			getData(status);
			break;
		case 2:
			the_has_announced.setTextColor(Database.colorvalue_default_maintone);
			the_has_announced_line.setVisibility(View.VISIBLE);
			status="2";
			getData(status);
			break;

		// An unknown position leaves every tab grey and keeps the previous status without
		// reloading.
		default:
			break;
		}
	}
	
	/**
	 * Resets the paging state for a fresh first load of the given tab.
	 */
	private void getData(String status){
		noGoods.setVisibility(View.GONE);
		//定位到第一行
		listview.setSelection(0);
		
		start=false;
		// Bumping loadSeq makes any reply still in flight stale: its callback sees a different
		// sequence number and returns without touching the list or the flags.
		loadSeq++;
		has_goods=true;
		page=1;
		Database.AROUND_STORE_GOODS_LIST=null;
		Database.GOODS_OLD_LIST=null;
		Database.GOODS_INTEGRAL_LIST=null;
		// Dropping the adapters forces the next successful reply to build a new adapter on the
		// list object present at that time, instead of notifying one bound to an earlier list.
		adapter=null;
		integralGoodsAdapter=null;
		// Only this first load passes a loading text and the view_panicbuying container to the
		// task; load-more passes null for both.
		if(status.equals("1")){
			//旧货
			getOldGoodsList("", "",getResources().getString(R.id.layout),(ViewGroup)view_panicbuying,false);
		}else if(status.equals("2")){
			//积分商品
			getIntegralGoodsList(page,getResources().getString(R.id.layout),(ViewGroup)view_panicbuying,false);
		}else{
			//周边
			getGoodsList("","",getResources().getString(R.id.layout),(ViewGroup)view_panicbuying,false);
		}
	}
	
	/**
	 *请求网络
	 */
	public void getGoodsList(String id,String action,String loading,ViewGroup view,boolean isRefresh){
		// Builds {"request":"GOODL","param":{uid,id,action,versioncode}}. An empty id and action
		// ask for the first page; the last id with "DOWN" asks for the items after it.
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("uid", Constant.UID);
		valueMap.put("id", id);
		valueMap.put("action", action);
		valueMap.put("versioncode", Constant.VERSIONCODE);
		
		Map<String, Object> valueMap2 = new HashMap<String, Object>();
		valueMap2.put("request", "GOODL");
		valueMap2.put("param", valueMap);
		
		String json = JsonHelper.toJson(valueMap2);
		// Captures the sequence number at send time so the callbacks can detect a reload that
		// happened in between.
		final int seq=loadSeq;
		final AroundStoreListTask aroundStoreListTask=new AroundStoreListTask(loading,this,view,json,isRefresh);
		aroundStoreListTask.execute(new TaskCallback() {
			public void onSucceed() {
				// Ends the pull animation before the staleness check, so a dropped reply still
				// clears it.
				list_PullToRefreshView.onHeaderRefreshComplete();
				if(seq!=loadSeq)return;
				start=false;
				// Only 1000 counts as data. On that path the shared list must already be non-null,
				// since size() is called on it.
				if (aroundStoreListTask.code == 1000) {
					// An empty first result shows the no-data panel and hides the list.
					if(Database.AROUND_STORE_GOODS_LIST.size()==0){
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods=true;
					noGoods.setVisibility(View.GONE);
					// The first reply after getData creates the adapter; later pages only notify
					// it, because the adapter keeps the same list object.
					if (adapter == null) {
						adapter = new DoubleGoodsAdapter(MoreGoodsActivity.this,Database.AROUND_STORE_GOODS_LIST);
						listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else {
					// A non-1000 reply to a load-more keeps the items already shown. A non-1000
					// reply to a first load or refresh swaps the list for the no-data panel.
					if(action.equals("DOWN")){
						//加载更多时没有数据,保留原列表
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// Hides the footer spinner that the scroll listener showed, whatever the outcome.
				loading_lay.setVisibility(View.GONE);
			}
			// A network failure stops further paging; on a first load it also hides the list, while
			// a failed load-more keeps the items already shown.
			public void onFailed() {
				// The toast appears even for a stale reply, because the sequence check comes after
				// it.
				Toast.makeText(MoreGoodsActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if(seq!=loadSeq)return;
				if (!action.equals("DOWN")) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods=false;
				start=false;
			}
		});
	}
	
	/**
	 * 获取旧货列表数据
	 */
	public void getOldGoodsList(String id,String action,String loading,ViewGroup view,boolean isRefresh){
		// Same flow as getGoodsList with request "DGLIST", filling GOODS_OLD_LIST. It shares the
		// adapter field, so switching tabs through getData is what keeps the two lists from
		// sharing one adapter.
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("uid", Constant.UID);
		valueMap.put("id", id);
		valueMap.put("action", action);
		valueMap.put("versioncode", Constant.VERSIONCODE);
		
		Map<String, Object> valueMap2 = new HashMap<String, Object>();
		valueMap2.put("request", "DGLIST");
		valueMap2.put("param", valueMap);
		
		String json = JsonHelper.toJson(valueMap2);
		final int seq=loadSeq;
		final GetOldGoodsListTask getGoodsListTask=new GetOldGoodsListTask(loading,this, view,json,isRefresh);
		
		getGoodsListTask.execute(new TaskCallback() {
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				if(seq!=loadSeq)return;
				start=false;
				if (getGoodsListTask.code == 1000) {
					if(Database.GOODS_OLD_LIST.size()==0){
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods=true;
					noGoods.setVisibility(View.GONE);
					if (adapter == null) {
						adapter = new DoubleGoodsAdapter(MoreGoodsActivity.this, Database.GOODS_OLD_LIST);
						listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else {
					if(action.equals("DOWN")){
						//加载更多时没有数据,保留原列表
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}
			public void onFailed() {
				Toast.makeText(MoreGoodsActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if(seq!=loadSeq)return;
				// Only a failed first load or refresh hides the list; a failed "DOWN" keeps it.
				if (!action.equals("DOWN")) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods=false;
				start=false;
			}
		});
	}
	
	/**
	 * 获取积分商品列表数据
	 */
	public void getIntegralGoodsList(int page,String loading,ViewGroup view,boolean isrefresh){
		// Pages by number: param "p" is the page and "type" is fixed at "1". No item id is sent.
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("uid", Constant.UID);
		valueMap.put("type", "1");
		valueMap.put("p", String.valueOf(page));
		valueMap.put("versioncode", Constant.VERSIONCODE);
		
		Map<String, Object> valueMap2 = new HashMap<String, Object>();
		valueMap2.put("request", "NEWJIFEN");
		valueMap2.put("param", valueMap);
		
		String json = JsonHelper.toJson(valueMap2);
		final int seq=loadSeq;
		final GetIntegralGoodsListTask getGoodsListTask=new GetIntegralGoodsListTask(loading,this,view,json,isrefresh);
		getGoodsListTask.execute(new TaskCallback() {
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				if(seq!=loadSeq)return;
				start=false;
				// A refresh first resets the field to 1 so the increment below leaves it at 2. For
				// example, first load p=1 gives page 2, load-more p=2 gives page 3, and a refresh
				// with p=1 gives page 2 again.
				if (isrefresh) {
					MoreGoodsActivity.this.page=1;
				}
				if (getGoodsListTask.code == 1000) {
					// The field advances only on code 1000, so a failed page is requested again on
					// the next scroll.
					MoreGoodsActivity.this.page++;
					if(Database.GOODS_INTEGRAL_LIST.size()==0){
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods=true;
					noGoods.setVisibility(View.GONE);
					if (integralGoodsAdapter == null) {
						integralGoodsAdapter = new IntegralGoodsAdapter(MoreGoodsActivity.this, Database.GOODS_INTEGRAL_LIST,"5");
						listview.setAdapter(integralGoodsAdapter);
					}else{
						integralGoodsAdapter.notifyDataSetChanged();
					}
				}else {
					// Here page is the requested page (the parameter), not the field. A non-1000
					// reply for p=1 shows the no-data panel, while for p=3 it keeps the list.
					if(page>1){
						//加载更多时没有数据,保留原列表
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}
			public void onFailed() {
				Toast.makeText(MoreGoodsActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if(seq!=loadSeq)return;
				// Same rule as above: only a failed first page hides the list.
				if (page<=1) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods=false;
				start=false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id. The return button closes the screen; each tab area plays a 0.95
		// zoom and then switches the tab through TextViewChanged.
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case com.mx.store65198.R.id.the_whole_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_whole_lay, 0.95f);
			TextViewChanged(0);
			break;
		case com.mx.store65198.R.id.the_hasin_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_hasin_lay, 0.95f);
			TextViewChanged(1);
			break;
		case com.mx.store65198.R.id.the_has_announced_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_has_announced_lay, 0.95f);
			TextViewChanged(2);
			break;
		}
	}
 
}

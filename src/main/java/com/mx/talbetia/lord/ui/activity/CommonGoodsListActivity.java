/*
 * Shows a two-column goods list that comes from one of three sources, picked by the intent's
 * "from" extra: 0 for category, 1 for search, 2 for attribute. onCreate clears the three shared
 * Database lists and initview reads that source's extras. onCreate then sends the first request,
 * and the scroll listener asks for more pages with action "DOWN", keyed by the last item's id.
 * Each request method wraps its parameters in a JSON map with a request name and runs a task. The
 * task's callback creates or refreshes the DoubleGoodsAdapter. The has_goods and task_start flags
 * are shared by the callbacks and the scroll listener; they stop paging after a 1001 reply and
 * prevent overlapping requests.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAttrListTask;
import com.mx.talbetia.lord.network.task.GetSearchListTask;
import com.mx.talbetia.lord.network.task.GetTypeGoodsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/*
 * 商品列表（两列）公用界面
 * 包括分类、搜索、属性页面
 * */
public class CommonGoodsListActivity extends BaseActivity implements View.OnClickListener {
	private View view_layout; 
	private View top;
	private RelativeLayout left_return_btn;// 返回按钮
	private TextView the_title,title_name;
	private DoubleGoodsAdapter  goodsAdapter = null; //双列商品Adapter

	private View view_loading;
	private LinearLayout loading_lay; //加载lay
	private ListView goods_listView;
	private Button no_goods; //无商品
	private TextView noGoods;//列表底部的无更多商品提示
	private String name,cid,wd,attr; //页面标题，分类id，关键词，属性标识
	/**
	 * Read in onCreate before initview, which uses it to choose the extras to load; any value
	 * other than 0, 1 or 2 loads no extras and sends no request.
	 */
	int from ; //从哪个界面进入的本界面  0.分类，1.搜索 2.属性
	/**
	 * Set true in onCreate and set false only when a task returns code 1001; after that, scrolling
	 * never requests another page.
	 */
	private boolean has_goods;
	/**
	 * True while a request is in flight: it is set before each call and cleared in both onSucceed
	 * and onFailed, so the scroll listener cannot start a second request for the same page.
	 */
	private boolean task_start;
	/**
	 * @see 设置顶部的颜色及标题等
	 * */
	private void initview() {
		view_layout = findViewById(R.string.pull_to_refresh_refreshing_label);
		view_layout.setBackgroundColor(Database.colorvalue_background_main);

		top = findViewById(cn.sharesdk.R.string.ssdk_twitter);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout)this.findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView)this.findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		title_name = (TextView)this.findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.GONE);
		
		// Only the current source's extras are read and the others stay null, so each request path
		// uses its own field: wd, cid or attr.
		if(from == 1){
			//搜索 标题取自资源
			name = getResources().getString(R.id.panicbuying_list);
			wd = getIntent().getStringExtra("wd");
		}else if(from == 0){
			 //正常 标题从上界面传过来
			name = getIntent().getStringExtra("name");
			cid = getIntent().getStringExtra("cid");
		}else if(from ==  2){//属性
			name = getIntent().getStringExtra("name");
			attr = getIntent().getStringExtra("attr");
		}
		the_title.setText(name);
		
		goods_listView = (ListView)findViewById(R.string.pull_to_refresh_footer_release_label);
		
		no_goods = (Button)findViewById(R.string.pull_to_refresh_footer_pull_label);
		
		// The footer holds both the loading row and the bottom hint; as a list item it is counted
		// by getCount, which the scroll listener's bottom test relies on.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading.findViewById(R.string.the_zhang);
		goods_listView.addFooterView(view_loading);
		
		left_return_btn.setOnClickListener(this);
	}
	
	/**
	 * 属性页面
	 * @param id 最后一个商品的id
	 * @param attr 属性标识
	 * @param action 标记上拉或者下拉 UP：比这个更新的数据，DOWN：比这个更旧的数据
	 * @param url 请求地址
	 * */
	public void getAttrGoodsList(String id, final String attr, String action,String url,ViewGroup layout) {
		// The body is {"request":"GATTR","param":{...}}; id is "0" on the first load and the last
		// item's id when paging; unlike the other two methods, uid here is always Constant.UID
		// rather than a parameter.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("attr",attr);
		param.put("id",id);
		param.put("uid", Constant.UID);
		param.put("action", action);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "GATTR");
		map.put("param", param);
		String action2 = JsonHelper.toJson(map);
		
		// url and layout are passed through unchanged: onCreate gives "" and the root view, while
		// the scroll listener gives null for both.
		final GetAttrListTask getGoodsListTask = new GetAttrListTask(url, this, layout, action2);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {// 成功
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				// The adapter is built on the first success only, over Database.ATTR_LIST; later
				// successes just notify it and scroll the list 90 pixels over 500 ms.
				if(getGoodsListTask.code == 1000){
					if(goodsAdapter==null){
						goodsAdapter = new DoubleGoodsAdapter(CommonGoodsListActivity.this, Database.ATTR_LIST);
						goods_listView.setAdapter(goodsAdapter);
					}else{
						goodsAdapter.notifyDataSetChanged();
						goods_listView.smoothScrollBy(90, 500);
					}
				}else if(getGoodsListTask.code == 1001){
					has_goods = false;
					Toast.makeText(CommonGoodsListActivity.this,getResources().getString(R.id.rightoff_involved_in), Toast.LENGTH_SHORT).show();
					// The large no_goods notice appears only if no list was ever loaded, while the
					// footer hint noGoods is shown either way; codes other than 1000 and 1001 only
					// hide the loader.
					if(Database.ATTR_LIST == null){
						no_goods.setVisibility(View.VISIBLE);
					}
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {// 失败
				// has_goods stays true, so clearing task_start lets the same page be retried by
				// scrolling to the bottom again.
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(CommonGoodsListActivity.this,getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 搜索页面  同分类
	 * @param id 最后一个商品的id
	 * @param wd 搜索关键词
	 * @param uid 用户id
	 * @param action 标记上拉或者下拉 UP：比这个更新的数据，DOWN：比这个更旧的数据
	 * @param url 请求地址
	 * */
	public void getSearchGoodsList(String id, String wd, String uid,String action,String url,ViewGroup layout) {
		// Same shape as the attribute request, with request name GSEARCH and wd as the keyword.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id",id);
		param.put("wd", wd);
		param.put("uid",uid);
		param.put("action", action);
		param.put("versioncode", Constant.VERSIONCODE);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "GSEARCH");
		map.put("param", param);
		String action2 = JsonHelper.toJson(map);
		
		final GetSearchListTask getGoodsListTask = new GetSearchListTask(url, this, layout, action2);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {// 成功
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				if(getGoodsListTask.code == 1000){
					if(goodsAdapter==null){
						// Bound to Database.SEARCH_LIST, the same list the scroll listener reads
						// for the last id.
						goodsAdapter = new DoubleGoodsAdapter(CommonGoodsListActivity.this, Database.SEARCH_LIST);
						goods_listView.setAdapter(goodsAdapter);
					}else{
						goodsAdapter.notifyDataSetChanged();
						goods_listView.smoothScrollBy(90, 500);
					}
				}else if(getGoodsListTask.code == 1001){
					has_goods = false;
					Toast.makeText(CommonGoodsListActivity.this,getResources().getString(R.id.rightoff_involved_in), Toast.LENGTH_SHORT).show();
					if(Database.SEARCH_LIST == null){
						no_goods.setVisibility(View.VISIBLE);
					}
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {// 失败
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(CommonGoodsListActivity.this,getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/*
	 * 分类
	 * @param id 商品的id
	 * @param cid 分类的id
	 * @param uid 用户id
	 * @param action 标志是上拉（DOWN）还是下拉（UP）
	 * @param url 请求地址
	 * */
	public void getTypeGoodsList(String id, String cid,String uid,String action,String url ,ViewGroup layout) {
		// Request name GCATE, keyed by cid; the first load sends "" as both id and action.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("cid", cid);
		param.put("uid",uid);
		param.put("action", action);
		param.put("versioncode", Constant.VERSIONCODE);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "GCATE");
		map.put("param", param);
		String action2 = JsonHelper.toJson(map);
		
		final GetTypeGoodsListTask getGoodsListTask = new GetTypeGoodsListTask(url, this, layout, action2);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {// 成功
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				if(getGoodsListTask.code == 1000){
					if(goodsAdapter==null){
						goodsAdapter = new DoubleGoodsAdapter(CommonGoodsListActivity.this, Database.TYPE_GOODS_LIST);
						goods_listView.setAdapter(goodsAdapter);
					}else{
						goodsAdapter.notifyDataSetChanged();
						goods_listView.smoothScrollBy(90, 500);
					}
				}else if(getGoodsListTask.code == 1001){
					// Unlike the search and attribute callbacks, this branch shows no toast and
					// only reveals the two notices.
					has_goods = false;
					if(Database.TYPE_GOODS_LIST == null){
						no_goods.setVisibility(View.VISIBLE);
					}
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {// 失败
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(CommonGoodsListActivity.this,getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; it plays the zoom animation, then
		// closes the activity.
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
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
		setContentView(R.layout.common_goods_lay);
		
		// Defaults to 0 when the extra is missing, so an intent without it is treated as a
		// category list.
		from = getIntent().getIntExtra("from", 0); //默认从分类进入
		
		// These lists are static and shared; clearing them keeps an earlier screen's goods out of
		// this adapter and lets the null checks below mean that nothing has loaded yet.
		Database.TYPE_GOODS_LIST = null;
		Database.SEARCH_LIST= null;
		Database.ATTR_LIST = null;
		
		has_goods = true;
		task_start = false;
		
		initview();
		
		goods_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部并停止时加载更多
				if(scrollState==SCROLL_STATE_IDLE && 
						view.getLastVisiblePosition() == view.getCount()-1
						&& has_goods && !task_start){
					// Paging fires only when scrolling stops with the last position visible,
					// has_goods true and no task running; the footer is counted, so 10 goods give
					// getCount 11 and the check passes at position 10.
					if(from == 0){//分类
						// A page is requested only when at least 10 goods are loaded; with 9 the
						// listener does nothing, so a short first page never pages.
						if(Database.TYPE_GOODS_LIST != null
								 && Database.TYPE_GOODS_LIST.size() >= 10){
							// The loader is shown and the list scrolled before the request, so the
							// footer row stays visible while the request runs.
							loading_lay.setVisibility(View.VISIBLE);
							goods_listView.smoothScrollBy(90, 500);
							task_start = true;
							getTypeGoodsList(Database.TYPE_GOODS_LIST.get(Database.TYPE_GOODS_LIST.size()-1).get("id").toString(), cid, Constant.UID, "DOWN",null,null);
						}
					}else if(from == 1){//搜索
						if(Database.SEARCH_LIST != null
								 && Database.SEARCH_LIST.size() >= 10){
							loading_lay.setVisibility(View.VISIBLE);
							goods_listView.smoothScrollBy(90, 500);
							task_start = true;
							getSearchGoodsList(Database.SEARCH_LIST.get(Database.SEARCH_LIST.size()-1).get("id").toString(), wd , Constant.UID, "DOWN",null,null);
						}
					}else if(from == 2){//属性
						if(Database.ATTR_LIST != null
								 && Database.ATTR_LIST.size() >= 10){
							loading_lay.setVisibility(View.VISIBLE);
							goods_listView.smoothScrollBy(90, 500);
							task_start = true;
							getAttrGoodsList(Database.ATTR_LIST.get(Database.ATTR_LIST.size()-1).get("id").toString(),attr,"DOWN",null,null);
						}
					}
					
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		
		
		// task_start is set before the first request so that scrolling during the initial load
		// cannot start a second one; category sends "" as id, while search and attribute send "0".
		if(from == 0){//分类
			task_start = true;
			getTypeGoodsList("",cid,Constant.UID,"","",(ViewGroup)findViewById(R.string.pull_to_refresh_refreshing_label));
		}else if(from == 1){ //搜索
			task_start = true;
			getSearchGoodsList("0",wd,Constant.UID,"","",(ViewGroup)findViewById(R.string.pull_to_refresh_refreshing_label));
		}else if(from == 2){//属性
			task_start = true;
			getAttrGoodsList("0",attr,"","",(ViewGroup)findViewById(R.string.pull_to_refresh_refreshing_label));
		}
	}
}

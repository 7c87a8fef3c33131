/*
 * Shows a list of goods offered for points, fetched as a NEWJIFEN request with type 2 and paged by
 * page number. onStart asks for the current page, passing a message and the main layout. Scrolling
 * to the footer asks for the next page, and pull-to-refresh asks for page 1. The task's results
 * sit in the shared Database.GOODS_INTEGRAL_GIVE_LIST that DoubleGoodsAdapter reads, and the
 * callbacks keep page, start and has_goods in step.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.mx.talbetia.lord.network.task.GetIntegralGiveListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * @ClassName: IntegralCommodityActivity
 * @Description:积分兑换列表界面
 */
public class IntegralCommodityActivity extends BaseActivity implements
		View.OnClickListener 
{
	/**
	 * Set while a request is in flight so load-more and refresh do not overlap; both callbacks
	 * clear it.
	 */
	private boolean start = false;
	private boolean has_goods = true;
	private DoubleGoodsAdapter adapter;

	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private RelativeLayout left_return_btn;
	private RelativeLayout no_data;
	private TextView the_title;

	private LinearLayout loading_lay;// 加载更多
	private TextView noGoods;// 没有更多商品
	/**
	 * The next page to request: it starts at 1 and each code 1000 reply adds one, so after two
	 * good replies the next load-more asks for page 3.
	 */
	private int page = 1;
	
	
	private View view_loading;// 加载更多布局
	private View view_panicbuying;// 主体布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout);
		Database.GOODS_INTEGRAL_GIVE_LIST = null;
		InitView();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Uses page as it stands and resets neither page nor the list, so on a return to this
		// screen the request is for the page after the last one loaded.
		getIntegralGoodsList(page, getResources().getString(R.id.layout),
				(ViewGroup) view_panicbuying, false);
	}

	// 初始化控件
	@SuppressLint("InflateParams")
	private void InitView() 
	{
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading.findViewById(R.string.the_zhang);
		view_panicbuying = findViewById(com.mx.store65198.R.id.public_list);
		no_data = (RelativeLayout) findViewById(R.string.contact_canot_empty);

		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setText(getResources().getString(R.id.the_integral));

		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.store65198.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.store65198.R.id.list_view);

		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);

		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() 
		{

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
				{
					// 判断是否拉到最底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) 
					{
						// Only a non-null list is needed here, because paging goes by number and
						// not by the id of a row.
						if (Database.GOODS_INTEGRAL_GIVE_LIST != null
								&& has_goods && !start) 
						{
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							getIntegralGoodsList(page, null, null, false);
						}
					}
				}
			}
		});

		// 下拉刷新
		list_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						if (!start) {
							start = true;
							// Refresh asks for page 1; onSucceed sets page to 1 and then adds one
							// on code 1000, so after a good refresh page is 2.
							getIntegralGoodsList(1,"",null, true);
						}
					}
				});

		left_return_btn.setOnClickListener(this);
	}
	
	public void getIntegralGoodsList(int p,String msg,ViewGroup view,final boolean ISRERESH)
	{
		HashMap<String, Object> InfoParams = new HashMap<String, Object>();
		InfoParams.put("uid", Constant.UID);
		InfoParams.put("type", "2");
		InfoParams.put("p", String.valueOf(p));
		InfoParams.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> InputParams = new HashMap<String, Object>();
		InputParams.put("request", "NEWJIFEN");
		InputParams.put("param", InfoParams);

		final String Params = JsonHelper.toJson(InputParams);
		final GetIntegralGiveListTask getGoodsListTask = new GetIntegralGiveListTask(
				msg, this, view, Params, ISRERESH);
		getGoodsListTask.execute(new TaskCallback() 
		{
			
			@Override
			public void onSucceed() 
			{
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// The reset comes before the code check, so a refresh whose reply is not code 1000
				// still leaves page at 1.
				if(ISRERESH)
				{
					page = 1;
				}
				if (getGoodsListTask.code == 1000) 
				{
					page ++;
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					
					if (Database.GOODS_INTEGRAL_GIVE_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
				} else {
					// 无数据
					if (p > 1) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// The adapter is created on the first reply even when the code is not 1000, over
				// whatever list the shared field holds; after that, replies only notify it.
				if(adapter == null)
				{
					adapter = new DoubleGoodsAdapter(
							IntegralCommodityActivity.this, Database.GOODS_INTEGRAL_GIVE_LIST);
					listview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				loading_lay.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed() 
			{
				Toast.makeText(
						IntegralCommodityActivity.this,
						getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
				// A first-page failure hides the list; any failure stops load-more until a later
				// code 1000 reply sets has_goods again.
				list_PullToRefreshView.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				no_data.setVisibility(p > 1 ? View.GONE : View.VISIBLE);
				list_PullToRefreshView.setVisibility(p > 1 ? View.VISIBLE : View.GONE);
				has_goods = false;
				start = false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Only the back button is handled; it plays the press animation and closes the screen.
		switch (view.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			IntegralCommodityActivity.this.finish();
			break;
		}
	}
}

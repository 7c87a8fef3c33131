/*
 * Lists the user's orders with paged loading, swipe menus and deletion. The rows live in the
 * shared static Database.ORDER_LIST, which MyOrderAdapter reads. Every onStart clears that list
 * and the adapter, then requests the first page with an empty id and action. When scrolling stops
 * with the footer in view, the oid of the last loaded order is sent with action "DOWN" to fetch
 * the next page; has_orders and orderStart decide whether that request goes out. Swipe-menu clicks
 * and row clicks either open MyOrderDetailActivity with the order's oid or call delete, which
 * sends the order code and removes the row locally when the response code is 1000.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.MyOrderAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenu;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuCreator;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuItem;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuListView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.CancelOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;
import java.util.Map;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	private SwipeMenuListView my_order_listview;//列表
	private MyOrderAdapter  adapter;//订单适配器
	private RelativeLayout  left_return_btn;//返回按钮
	private TextView  the_title,noGoods;//标题
	private View  top, view_loading,myorder_layout;//布局
	private LinearLayout  loading_lay;//加载view
	/**
	 * Cleared by a 1001 response or by a failure, which stops further paging until onStart sets it
	 * back to true.
	 */
	private boolean  has_orders=true;//是否还有订单
	/**
	 * Set just before a next-page request is sent and cleared in both of getOrderList's callbacks,
	 * so a second scroll-to-end cannot start a request while one is running.
	 */
	private boolean  orderStart=false;//是否正在加载
	private Button no_order;//无订单提示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_layout);
		initview();
	}

	private void initview() {
		top=findViewById(com.mx.store65198.R.id.order_list_top);
		myorder_layout=findViewById(com.mx.store65198.R.id.my_order_layout);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn=(RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title=(TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setText(getResources().getString(R.id.around_store_name));
		no_order=(Button) findViewById(com.mx.store65198.R.id.no_order);
		left_return_btn.setOnClickListener(this);
		// The footer is inflated without a parent and then added to the list. It holds both the
		// loading spinner area and the "no more" text.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading.findViewById(R.string.the_zhang);//没有更多商品
		myorder_layout.setBackgroundColor(Database.colorvalue_background_main);
		
		my_order_listview=(SwipeMenuListView) findViewById(com.mx.store65198.R.id.my_order_listview);
		my_order_listview.addFooterView(view_loading);
		my_order_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/**
				       * SCROLL_STATE_IDLE：不滚动
				       * SCROLL_STATE_TOUCH_SCROLL：正在滚动
				    	SCROLL_STATE_FLING 手指做了抛的动作
				 */
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Because the footer counts in getCount, this test is true only when the
					// footer itself is the last visible row. For example, with 10 orders getCount
					// is 11, so paging starts when the last visible position is 10.
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						if(Database.ORDER_LIST!=null){
							if(has_orders){
								if(!orderStart){
									orderStart=true;
									loading_lay.setVisibility(View.VISIBLE);
									// The paging cursor is the oid of the last loaded order. The
									// request is skipped when the list is empty or the last row is
									// null or has no entries.
									if(Database.ORDER_LIST.size()!=0 && Database.ORDER_LIST.get(Database.ORDER_LIST.size()-1)!=null
											&& Database.ORDER_LIST.get(Database.ORDER_LIST.size()-1).size()!=0
											&& !Database.ORDER_LIST.get(Database.ORDER_LIST.size()-1).equals("")){
										getOrderList(Database.ORDER_LIST.get(Database.ORDER_LIST.size()-1).get("oid").toString(), Constant.UID, "DOWN");	
									}
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// A width of 90 dp goes through dp2px, so the button has the same physical width
				// on every screen density.
				item1.setWidth(dp2px(90));
				item1.setTitle("Open");
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);
			}

			private void createMenu2(SwipeMenu menu) {
				SwipeMenuItem item2 = new SwipeMenuItem(
						getApplicationContext());
				item2.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				item2.setWidth(dp2px(90));
				item2.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(item2);
			}

			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
				case 0:
					createMenu2(menu);
					break;
				case 1:
					createMenu1(menu);
					break;
				case 2:
					break;
				}
			}
		};
		// set creator
		my_order_listview.setMenuCreator(creator);

		// step 2. listener item click event
		my_order_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// mstatus "0" deletes the order, "1", "2" or a missing status opens its detail, as
				// getItemViewType maps them, and any other status deletes. position indexes
				// ORDER_LIST directly.
				if(Database.ORDER_LIST!=null && Database.ORDER_LIST.size()!=0
						&& Database.ORDER_LIST.get(position).get("mstatus")!=null
						&& Database.ORDER_LIST.get(position).get("mstatus").equals("0")){
					delete(position);
				}else if(Database.ORDER_LIST!=null && Database.ORDER_LIST.size()!=0
						&& Database.ORDER_LIST.get(position).get("mstatus")!=null
						&& Database.ORDER_LIST.get(position).get("mstatus").equals("1")){
					open(position);
				}else if(Database.ORDER_LIST!=null && Database.ORDER_LIST.size()!=0
						&& Database.ORDER_LIST.get(position).get("mstatus")!=null
						&& Database.ORDER_LIST.get(position).get("mstatus").equals("2")){
					open(position);
				}else if(Database.ORDER_LIST!=null && Database.ORDER_LIST.size()!=0
						&& Database.ORDER_LIST.get(position).get("mstatus")==null){
					open(position);
				}else{
					delete(position);
				}
			}
		});

		
		
		my_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Runs the press animation on the tapped row before any check, so a tap on the
				// footer animates as well.
				ServiceDialog.ButtonClickZoomInAnimation(view, 0.95f);
				// A row opens its detail only when it has a non-empty oid; the loading footer is no row.
				if(Database.ORDER_LIST!=null && position<Database.ORDER_LIST.size()){
					if(Database.ORDER_LIST.get(position).get("oid")!=null
							&& !Database.ORDER_LIST.get(position).get("oid").equals("")){
						open(position);
					}
				}
			}
		});

	}
	
	/**
	 * position must be a valid index into ORDER_LIST. The order's oid is passed as the string
	 * extra "oid" to the detail screen.
	 */
	private void open(int position) {
		Intent intent=new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
		intent.putExtra("oid", Database.ORDER_LIST.get(position).get("oid").toString());
		startActivity(intent);
	}

	/**
	 * Sends a delete request for the order at position. order_code falls back to "" when the list
	 * is null or empty or the row has no ocode, and the request is sent either way.
	 */
	private void delete(final int position){
		Map<String,String> paramsmap = new HashMap<String,String>();
		paramsmap.put("token", Database.USER_MAP.get("token"));
		paramsmap.put("uid", Constant.UID);
		if(Database.ORDER_LIST!=null){
			if(Database.ORDER_LIST.size()!=0 && Database.ORDER_LIST.get(position).get("ocode")!=null
					&& !Database.ORDER_LIST.get(position).get("ocode").equals("")){
				paramsmap.put("order_code", Database.ORDER_LIST.get(position).get("ocode").toString());
			}else{
				paramsmap.put("order_code", "");
			}
		}else{
			paramsmap.put("order_code", "");
		}
		paramsmap.put("versioncode", Constant.VERSIONCODE);
		Map<String,Object> params_map = new HashMap<String,Object>();
		params_map.put("request", "DELORD");
		params_map.put("param", paramsmap);
		String json = JsonHelper.toJson(params_map);
		// The task gets a string resource as its first argument, no container view, and "3" as its
		// last argument.
		final CancelOrderTask deleteOrderTask = new CancelOrderTask(getResources().getString(R.id.category_btn), MyOrderActivity.this,
				null, json, "3");
		deleteOrderTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if(deleteOrderTask.code==1000){
					// Removes the row at the position captured when the swipe menu was clicked.
					// notifyDataSetChanged then redraws the adapter, which was given
					// Database.ORDER_LIST when it was created.
					Database.ORDER_LIST.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(MyOrderActivity.this, getResources().getString(R.id.purchase_goods_list), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MyOrderActivity.this, getResources().getString(R.id.kefu_img), Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailed() {
				Toast.makeText(MyOrderActivity.this, getResources().getString(R.id.kefu_img), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Converts dp to pixels with the display density, and the cast drops any fraction. For
	 * example, 90 dp at density 2.0 gives 180 px, and at 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * id is the paging cursor: empty for the first page, or the last order's oid when action is
	 * "DOWN". The request always uses Constant.UID for "uid".
	 */
	public void getOrderList(String id, String uid, final String action) {
		Map<String,String> paramsmap = new HashMap<String,String>();
		paramsmap.put("token", Database.USER_MAP.get("token"));
		paramsmap.put("uid", Constant.UID);
		paramsmap.put("id", id);
		paramsmap.put("action", action);
		paramsmap.put("versioncode", Constant.VERSIONCODE);
		Map<String,Object> params_map = new HashMap<String,Object>();
		params_map.put("request", "UOL");
		params_map.put("param", paramsmap);
		String json = JsonHelper.toJson(params_map);
		final GetOrderListTask orderListTask = new GetOrderListTask("", this,
				(ViewGroup) findViewById(com.mx.store65198.R.id.my_order_layout), json, HttpURL.HTTP_LOGIN3);
		orderListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Cleared first, so the next scroll to the end can request another page whatever
				// code came back.
				orderStart=false;
				if(orderListTask.code==1000){
					// onStart sets adapter to null, so the first 1000 response after each start
					// builds a new adapter over ORDER_LIST. Later pages only tell the existing
					// adapter to redraw.
					if(adapter==null){
						adapter=new MyOrderAdapter(MyOrderActivity.this, Database.ORDER_LIST);
						my_order_listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else if(orderListTask.code==1001){
					// A 1001 response ends paging and shows the "no more" text in the footer.
					has_orders=false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// The empty-state button is shown after any successful response that leaves
				// ORDER_LIST null or empty, whatever the code.
				if(Database.ORDER_LIST==null || Database.ORDER_LIST.size()==0){
					no_order.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed() {
				// A failure also ends paging for this start, in the same way as a 1001 response.
				has_orders=false;
				orderStart=false;
				noGoods.setVisibility(View.VISIBLE);
				loading_lay.setVisibility(View.GONE);
				
				UnNetWork unNetWork = new UnNetWork();
				// UnNetWork is given the order layout id, the shared ORDER_LIST and the flag 1.
				unNetWork.setNetWorkParameter(null, com.mx.store65198.R.id.my_order_layout, Database.ORDER_LIST, 1);
				Toast.makeText(MyOrderActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	@Override
	public void onClick(View v) {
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
	protected void onStart() {
		super.onStart();
		// Clearing the shared list and the adapter together makes the next successful response
		// build a fresh adapter instead of redrawing stale rows.
		Database.ORDER_LIST=null;
		adapter=null;
		has_orders=true;
		orderStart=false;
		loading_lay.setVisibility(View.GONE);
		noGoods.setVisibility(View.GONE);
		no_order.setVisibility(View.GONE);
		getOrderList("", Constant.UID, "");
	}
}

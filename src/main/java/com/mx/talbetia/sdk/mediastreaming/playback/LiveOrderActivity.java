/*
 * Shows the live orders kept in the shared static Database.ORDER_LIST as a paged, swipeable list,
 * and opens or deletes a single order. onStart clears the shared list and the adapter, then
 * getOrderList requests the first page. The first successful response wraps Database.ORDER_LIST in
 * a MyAdapter, and later responses only notify that adapter. Scrolling to the footer while idle
 * asks for the next page, keyed by the last order's oid with action "DOWN". The flags orderStart
 * and has_orders gate these page requests, and onStart resets both.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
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
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderListTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store65198.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnClickListener only for the return button; list rows, swipe menus and the footer
 * have their own listeners built in initview.
 */
public class LiveOrderActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private View myorder_layout;
	private MyAdapter adapter;
	private SwipeMenuListView my_order_listview;
	private View view_loading;
	private LinearLayout loading_lay;
	private Button no_order;
	private TextView noGoods;
	/**
	 * Starts true and turns false when a page request returns code 1001 or fails; while false the
	 * scroll listener asks for no more pages, until onStart sets it true again.
	 */
	private boolean has_orders = true;
	/**
	 * Set true when a next-page request is sent and cleared in both task callbacks, so repeated
	 * idle events at the bottom send only one request at a time.
	 */
	private boolean orderStart = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.store4247.R.layout.my_order_layout);
		// Must run before onStart, which hides loading_lay, noGoods and no_order through the
		// references looked up here.
		initview();
	}

	private void initview() {
		myorder_layout = this.findViewById(R.id.my_order_layout);
		left_return_btn = (RelativeLayout) this.findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView) this.findViewById(R.id.the_title);
		the_title.setText(this.getResources().getString(com.mx.store4247.R.id.around_store_name));
		no_order = (Button) this.findViewById(R.id.no_order);
		left_return_btn.setOnClickListener(this);
		
		// Inflated without a parent and used only as the list footer; it holds the loading
		// indicator and the noGoods text shown when paging ends.
		view_loading = this.getLayoutInflater().inflate(com.mx.store4247.R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(com.mx.store4247.R.string.all_pictures);
		noGoods = (TextView) view_loading.findViewById(com.mx.store4247.R.string.the_zhang);
		
		myorder_layout.setBackgroundColor(Database.colorvalue_background_main);
		my_order_listview = (SwipeMenuListView) this.findViewById(R.id.my_order_listview);
		// The footer is added before any adapter is set. Older ListView versions reject
		// addFooterView after setAdapter. It is not selectable, so a tap on it opens no order.
		my_order_listview.addFooterView(view_loading, null, false);
		my_order_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The ListView count includes the footer, so count - 1 is the footer's
					// position. For example, with 10 orders the count is 11 and paging starts only
					// when the last visible position is 10.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && Database.ORDER_LIST != null && has_orders && !orderStart) {
						orderStart = true;
						loading_lay.setVisibility(View.VISIBLE);
						// The last order map must exist and be non-empty before its "oid" is read,
						// because that oid is the cursor the server gets for the next page.
						if (Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(Database.ORDER_LIST.size()-1) != null &&
								Database.ORDER_LIST.get(Database.ORDER_LIST.size()-1).size() != 0 &&
								!Database.ORDER_LIST.get(Database.ORDER_LIST.size()-1).equals("")) {
							getOrderList(Database.ORDER_LIST.get(Database.ORDER_LIST.size() - 1).get("oid").toString(),Constant.UID,"DOWN");
                        }
					}
				}
				
				}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}	
		});
		// 侧滑栏开始
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// The view type comes from MyAdapter.getItemViewType: type 0 rows get the red
				// delete item and type 1 rows get the gray "Open" item. One menu item per row
				// means index is always 0 in onMenuItemClick.
				switch (menu.getViewType()) {
				case 0:
					createMenu2(menu);
					
					break;
				case 1:
					createMenu1(menu);
					break;
				}

			}

			// Builds a 90 dp gray item with the white title "Open" at size 18 and no icon.
			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				// set item width
				item1.setWidth(dp2px(90));
				// set item title
				item1.setTitle("Open");
				// set item title fontsize
				item1.setTitleSize(18);
				// set item title font color
				item1.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(item1);
			}

			private void createMenu2(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(com.mx.store4247.R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		my_order_listview.setMenuCreator(creator);

		// listener item click event
		my_order_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				// This follows the same mapping as getItemViewType: status "1", "2" or a missing
				// status opens the detail, and "0" or any other status deletes.
				if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(position).get("status") != null
		        		&& Database.ORDER_LIST.get(position).get("status").equals("0")) {
					delete(position);
		        } else if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(position).get("status") != null
		        		&& Database.ORDER_LIST.get(position).get("status").equals("1")) {
		        	open(position);
		        } else if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(position).get("status") != null
		        		&& Database.ORDER_LIST.get(position).get("status").equals("2")) {
		    		open(position);
		        } else if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(position).get("status") == null) {
		        	open(position);
		        } else {
		        	delete(position);
		        }
			}
		});

		// A row opens its detail only when its oid is present and not an empty string; rows
		// without an oid ignore the tap apart from the zoom animation.
		my_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServiceDialog.ButtonClickZoomInAnimation(view, 0.95f);
				if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && Database.ORDER_LIST.get(position).get("oid") != null && !Database.ORDER_LIST.get(position).get("oid").equals("")) {
					open(position);
					
				}
			}
		});
	}
	/**
	 * Sends LIVEDELETE for the order; on code 1000 the row at the same position is removed.
	 */
	private void delete(final int position) {
		// Request parameters are the user's uid and token, the order's oid as a string, and the
		// app version code.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("oid", Database.ORDER_LIST.get(position).get("oid").toString());
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "LIVEDELETE");
		map.put("param", param);
		// The body is the JSON envelope {"request":"LIVEDELETE","param":{...}}, sent to the same
		// URL as the order list request.
		final PublicGetTask deleteTask = new PublicGetTask("", this, null, JsonHelper.toJson(map), HttpURL.HTTP_LOGIN27);
		deleteTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 removes the row; any other code and onFailed show the same error
				// toast. The removal relies on the list still holding this order at position when
				// the response arrives.
				if (deleteTask.code == 1000) {
					Database.ORDER_LIST.remove(position);
					// The adapter holds the same list object as Database.ORDER_LIST, so a notify
					// is enough to redraw without the removed row.
					adapter.notifyDataSetChanged();
					Toast.makeText(LiveOrderActivity.this, getResources().getString(R.id.purchase_goods_list), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LiveOrderActivity.this, getResources().getString(R.id.kefu_img), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(LiveOrderActivity.this, getResources().getString(R.id.kefu_img), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Passes the order's oid as a String extra named "oid"; the detail activity gets nothing else
	 * from this screen.
	 */
	private void open(int position) {
		// open
		Intent intent = new Intent(LiveOrderActivity.this,LiveOrderDetailActivity.class);
		intent.putExtra("oid", Database.ORDER_LIST.get(position).get("oid").toString());
		startActivity(intent);
	}
	
	
	
	/**
	 * Empty id and action request the first page, as onStart does. The last loaded oid with action
	 * "DOWN" requests the page after it.
	 */
	public void getOrderList(String id,String uid,String action) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("uid", Constant.UID);
		map.put("id", id);
		map.put("action", action);
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		// The request is wrapped in the same envelope as the delete call: request "ORDERSLIST"
		// with the parameters under "param".
		map1.put("request", "ORDERSLIST");
		map1.put("param", map);

		String json = JsonHelper.toJson(map1);
		/**
		 * 联网获取全部订单
		 */
		final GetOrderListTask addressListTask = new GetOrderListTask("", LiveOrderActivity.this, (ViewGroup) findViewById(R.id.my_order_layout),
				json, HttpURL.HTTP_LOGIN27);
		addressListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Cleared before the code is checked, so a later scroll can request again whatever
				// the server answered.
				orderStart = false;
				if (addressListTask.code == 1000) {
					// The first success binds a new adapter to Database.ORDER_LIST as it stands
					// now. Later successes only notify, which shows new rows only if they were put
					// into that same list object.
					if (adapter == null) {
						adapter = new MyAdapter(LiveOrderActivity.this, Database.ORDER_LIST);
						my_order_listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					
				} else if (addressListTask.code == 1001) {
					has_orders = false;
					noGoods.setVisibility(View.VISIBLE);
				} 
				
				// Checked after every response, so the empty-state button also appears when the
				// first page succeeds with no orders.
				if (Database.ORDER_LIST == null || Database.ORDER_LIST.size() == 0) {
					no_order.setVisibility(View.VISIBLE);
				}

				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// A failed request also stops paging until onStart runs again, and it shows the
				// same footer text as code 1001.
				has_orders = false;
				orderStart = false;
				noGoods.setVisibility(View.VISIBLE);
				if (Database.ORDER_LIST == null || Database.ORDER_LIST.size() == 0) {
					no_order.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
				UnNetWork unnet = new UnNetWork();
				unnet.setNetWorkParameter(null, R.id.my_order_layout, Database.ORDER_LIST, 1);
				Toast.makeText(LiveOrderActivity.this, LiveOrderActivity.this.getResources().getString(com.mx.store4247.R.id.content), Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The return button was looked up with this same id in initview, so this case fires only
		// for it.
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
		// onStart runs each time the activity becomes visible, such as on return from the detail
		// screen. Clearing the shared list and the adapter makes the next success build a fresh
		// adapter on page one.
		Database.ORDER_LIST = null;
		adapter = null;
		has_orders = true;
		orderStart = false;
		loading_lay.setVisibility(View.GONE);
		noGoods.setVisibility(View.GONE);
		no_order.setVisibility(View.GONE);
		getOrderList("",Constant.UID,"");
	}

	/**
	 * Draws one order per row from the list it was built with, and tells the swipe menu which row
	 * type each order has.
	 */
	class MyAdapter extends BaseAdapter {

		class ViewHolder {

			public RelativeLayout layout;
			public TextView order_num;
			public TextView order_status;
			public TextView to_pay;
			public ImageView image;
			public TextView describe;
			public TextView price;
			public TextView order_time;

		}

		private Context context;
		private LayoutInflater mInflater = null;

		private ArrayList<LinkedHashTreeMap<String, Object>> list;

		public MyAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so the list shows only the footer.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType returns, which is only 0 or 1.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Status "0" and any unknown status give type 0, which means delete. Status "1", "2"
			// or a missing status gives type 1, which means open. For example, status "3" returns
			// 0 and gets the delete menu.
			if (list != null && list.size() != 0 && list.get(position).get("status") != null) {
				if (list.get(position).get("status").toString().equals("0")) {
					return 0;
				} else if (list.get(position).get("status").toString().equals("1")) {
					return 1;
				} else if (list.get(position).get("status").toString().equals("2")) {
					return 1;
				} else {
					return 0;
				}
			} 
			
			return 1;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated once and their children are cached in a ViewHolder tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(com.mx.store4247.R.layout.qiniu_my_order_listview_item, null);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.order_listview);
				holder.order_num = (TextView) convertView.findViewById(R.id.order_num);
				holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
				holder.price = (TextView) convertView.findViewById(com.mx.store4247.R.string.rc_notification_ticker_text);
				holder.order_time = (TextView) convertView.findViewById(R.id.time);
				holder.to_pay = (TextView) convertView.findViewById(R.id.to_pay);
				holder.image = (ImageView) convertView.findViewById(com.mx.store4247.R.string.please_leave_message_input);
				holder.describe = (TextView) convertView.findViewById(R.id.describe);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.order_status.setTextColor(Database.colorvalue_default_maintone);
			holder.price.setTextColor(Database.colorvalue_default_maintone);

			// The pay button image is set, then the button is hidden by default. It is shown again
			// only for status "1" or "2" when type is "0" and paytype is present and not "4".
			ServiceDialog.setSDCardBitmap(holder.to_pay, "gg_an_1.png", context);
			holder.to_pay.setVisibility(View.GONE);
			
			if (list != null && list.size() != 0 && list.get(position).get("order_code") != null && !list.get(position).get("order_code").equals("")) {
				holder.order_num.setText(list.get(position).get("order_code").toString());
			}
			if (list != null && list.size() != 0 && list.get(position).get("status") != null) {
				// For status "1", a type "0" order with a paytype other than "4" also swaps in a
				// second status text along with the pay button.
				if (list.get(position).get("status").toString().equals("1")) {
					holder.order_status.setText(context.getResources().getString(com.mx.store4247.R.id.price_2));
					if (list.get(position).get("type") != null && list.get(position).get("type").toString().equals("0")) {
						if (list.get(position).get("paytype") != null) {
							if (!list.get(position).get("paytype").equals("4")) {
								holder.to_pay.setVisibility(View.VISIBLE);
								holder.order_status.setText(context.getResources().getString(com.mx.store4247.R.id.old_price_2));
							} else {
								holder.to_pay.setVisibility(View.GONE);
							}
						} else {
							holder.to_pay.setVisibility(View.GONE);
						}
					}

				} else if (list.get(position).get("status").toString().equals("2")) {
					holder.order_status.setText(context.getResources().getString(com.mx.store4247.R.id.around_store_picture2));
					if (list.get(position).get("type") != null && list.get(position).get("type").toString().equals("0")) {
						if (list.get(position).get("paytype") != null) {
							if (!list.get(position).get("paytype").equals("4")) {
								holder.to_pay.setVisibility(View.VISIBLE);
							} else {
								holder.to_pay.setVisibility(View.GONE);
							}
						} else {
							holder.to_pay.setVisibility(View.GONE);
						}
					}
				} else if (list.get(position).get("status").toString().equals("0")) {
					holder.order_status.setText(context.getResources().getString(com.mx.store4247.R.id.around_store_picture));
					holder.to_pay.setVisibility(View.GONE);
				} else {
					holder.order_status.setText(context.getResources().getString(com.mx.store4247.R.id.around_store_picture3));
					holder.to_pay.setVisibility(View.GONE);
				}
			}

			if (list != null && list.size() != 0 && list.get(position).get("gname") != null && !list.get(position).get("gname").equals("")) {
				holder.describe.setText(list.get(position).get("gname").toString());	
			}
			// url stays empty when the order has no goods_img, and setPicture is still called with
			// it for this row's image.
			String url = "";
			if (list != null && list.size() != 0 && list.get(position).get("goods_img") != null && !list.get(position).get("goods_img").equals("")) {
				url = list.get(position).get("goods_img").toString();
			} 
			ServiceDialog.setPicture(url, holder.image, ImageView.ScaleType.FIT_CENTER);
			
			// sum is parsed exactly with BigDecimal and formatted with two decimals: "12.5"
			// becomes "12.50", and "12.345" becomes "12.34" under DecimalFormat's default
			// half-even rounding. A sum that is not a decimal number makes the BigDecimal
			// constructor throw.
			if (list != null && list.size() != 0 && list.get(position).get("sum") != null && !list.get(position).get("sum").equals("")) {
				String sum = list.get(position).get("sum").toString();
				BigDecimal numsum = new BigDecimal(sum);
			    DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
			    String p=decimalFormat.format(numsum);//format 返回的是字符串
				// The shown price is a resource string prefix followed by the formatted amount.
				holder.price.setText(context.getResources().getString(com.mx.store4247.R.id.periphery_integral_img) + p);
			}
			if (list != null && list.size() != 0 && list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
				String shi = ServiceDialog.timesOne(list.get(position).get("addtime").toString());
				holder.order_time.setText(shi + "");
			}
			final RelativeLayout layout_btn = holder.layout;
			// A new listener is set on each bind, so a recycled row opens the order at its current
			// position, not the one it showed before.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(layout_btn, 0.95f);
					Intent intent = new Intent(context,LiveOrderDetailActivity.class);
					intent.putExtra("oid", list.get(position).get("oid").toString());
					context.startActivity(intent);
				}
			});	
			return convertView;
		}
		

	}
	
	/**
	 * 把dp处理为px
	 * */
	private int dp2px(int dp) {
		// Converts with the screen density and truncates to int; for example, 90 dp at density 2.0
		// gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}

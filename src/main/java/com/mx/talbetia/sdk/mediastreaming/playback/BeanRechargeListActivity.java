/*
 * Shows a screen listing bean recharge packages and takes the user through paying for one. onStart
 * fetches the allowed pay types, which builds a bottom popup of pay buttons, and loads the package
 * list into IRRecordListAdapter. Tapping a row's recharge button copies that row's beans and money
 * into activity fields and opens the popup. A pay button then calls submitOrdersTask, whose reply
 * fills oid and ordercode before handing off to Pay (Alipay), to WXPay, or to changePaymentTask
 * for wallet balance. The two Handler fields receive the Alipay and WeChat results, and an Alipay
 * result or any wallet-payment outcome closes the activity.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetListTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.network.task.orderTask.ChangePaymentTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.store4247.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every request here goes to HttpURL.HTTP_LOGIN27 as a JSON map with a "request" name and a
 * "param" map, and only a reply code of 1000 is treated as success.
 */
public class BeanRechargeListActivity extends BaseActivity implements OnClickListener{
	/**初始变量控件**/
	private View view_panicbuying;
	private RelativeLayout left_return_btn,no_data;
	private TextView the_title,title_name;
	private LinearLayout ll_popup;

	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;

	/**控制变量**/
	private boolean start=false;
	/**
	 * Replaced by a new adapter each time a list request succeeds.
	 */
	private IRRecordListAdapter PBLAdapter;
	/**
	 * Null until a payment-type reply with a non-empty paytype arrives; each such reply replaces
	 * it with a new window.
	 */
	private PopupWindow pop = null;
	/**
	 * Pay-type digits from the server: the popup shows the wallet button when the string contains
	 * "1", Alipay when it contains "2" and WeChat when it contains "3".
	 */
	private String pay_type="";//支付类型
	/**
	 * Taken from the "cid" intent extra when present and non-empty, otherwise left empty, and sent
	 * as cid with every new order.
	 */
	private String cid="";//主播商家id
	/**
	 * Raw strings copied from the tapped row; a field missing from the next tapped row keeps its
	 * previous value, and the popup's buttons pass both to submitOrdersTask.
	 */
	private String beans_num;//全民豆个数
	private String money_num;//全民豆金额
	/**
	 * Start as "0" and are overwritten only by non-empty values in an ADDORDER reply; the order
	 * code goes to every payment path and the id to WXPay and changePaymentTask.
	 */
	private String oid="0",ordercode="0";//订单id,订单编号


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiniu_bean_recharge_lay);

		// Resets the shared static Database.PUBLIC_LIST when the screen opens; onDestroy resets it
		// again.
		Database.PUBLIC_LIST=null;

		// A missing or empty extra leaves cid as the empty string.
		if(getIntent().getStringExtra("cid")!=null&&!getIntent().getStringExtra("cid").equals("")){
			cid=getIntent().getStringExtra("cid");
		}


		InitView();
	}

	@Override
	protected void onDestroy() {
		Database.PUBLIC_LIST=null;
		super.onDestroy();

	}



	/**
	 * 初始化页面
	 */
	private void InitView(){
		view_panicbuying=findViewById(R.string.modify_the_address);
		left_return_btn=(RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title=(TextView) findViewById(com.mx.store65198.R.id.the_title);
		title_name=(TextView)findViewById(com.mx.store65198.R.id.title_name);

		no_data=(RelativeLayout) findViewById(R.string.contact_canot_empty);

		list_PullToRefreshView=(NewPullToRefreshView) findViewById(R.string.phone_number_canot_empty);
		listview=(ListView) findViewById(R.string.address_cannot_empty);


		// Paints the root view with the app-wide background color kept in Database.
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.content_area));


		left_return_btn.setOnClickListener(this);


		// Pulling down reloads the list with an empty method, no group and showPro true; start
		// blocks a second pull until either callback of the running load clears it.
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if(!start){
					start=true;
					getGoodsList("",Constant.UID,"","",null,true);
				}
			}
		});
	}




	@Override
	protected void onStart() {
		// Runs each time the activity becomes visible, including after returning from another app,
		// so pay types and the list are fetched again and the popup and adapter rebuilt. These
		// loads do not set start, so a pull can overlap them.
		getModePayment();
		getGoodsList("",Constant.UID,"",getResources().getString(R.id.layout),(ViewGroup) view_panicbuying,false);
		super.onStart();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the back button is handled: it plays the button click animation and closes the
			// screen.
			case cn.sharesdk.R.string.ssdk_neteasemicroblog://返回按钮
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
				finish();
				break;
		}
	}


	//修改定单支付方式
	public void changePaymentTask(final String oid,final String orderCode) {
		// Pays an existing order from wallet balance by sending CMONBEANS with the order id and
		// code that submitOrdersTask stored; aid is the current user's cid from Database.USER_MAP.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);// 用户ID
		param.put("aid", Database.USER_MAP.get("cid"));// 用户cid
		param.put("oid", oid);//订单id
		param.put("order_code", orderCode);//订单编号
		param.put("versioncode", Constant.VERSIONCODE);// 版本号


		Map<String, Object> m = new HashMap<String, Object>();
		m.put("request", "CMONBEANS");
		m.put("param", param);
		String json = JsonHelper.toJson(m);// 转换为json字符串

		final ChangePaymentTask payWayTask = new ChangePaymentTask("", this,null, json, HttpURL.HTTP_LOGIN27);

		payWayTask.execute(new TaskCallback() {
			@Override
			public void onFailed() {
				// A failed request shows the error message and still closes the screen.
				Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.the_winner_title), Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onSucceed() {
				// A 1000 reply shows the same message used for Alipay status 9000, any other code
				// the failure message; the screen closes either way.
				if (payWayTask.code == 1000) {
					Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.the_winner_title), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
	}

	//获取充值列表
	public void getGoodsList(final String keyword,final String uid,final String sortOrder,String method,final ViewGroup group, boolean showPro) {
		// 请求参数/可选参数
		Map<String, Object> param = new HashMap<String, Object>();
		// Only uid and versioncode are sent; method, group and showPro go to PublicGetListTask
		// itself.
		param.put("uid", uid);// 用户ID
		param.put("versioncode", Constant.VERSIONCODE);// 版本号

		Map<String, Object> m = new HashMap<String, Object>();
		m.put("request", "BEANS");
		m.put("param", param);

		String json = JsonHelper.toJson(m);// 转换为json字符串
		final PublicGetListTask getIRListTask=new PublicGetListTask(method, this, group, json,showPro, HttpURL.HTTP_LOGIN27);

		getIRListTask.execute(new TaskCallback() {

			@Override
			public void onFailed() {
				// On failure the refresh spinner stops, the empty view is shown and start is
				// cleared so another pull can run.
				Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();//下拉完成

				no_data.setVisibility(View.VISIBLE);
				start=false;
			}

			@Override
			public void onSucceed() {

				// The spinner and start are reset before the code check so they clear on every
				// reply.
				list_PullToRefreshView.onHeaderRefreshComplete();//下拉完成
				start=false;
				// The adapter wraps the task's PUBLIC_LIST, and setAdapter replaces any earlier
				// adapter; other codes keep the old adapter but make the empty view visible.
				if (getIRListTask.code == 1000) {
					no_data.setVisibility(View.GONE);

					PBLAdapter=new IRRecordListAdapter(BeanRechargeListActivity.this,getIRListTask.PUBLIC_LIST);
					listview.setAdapter(PBLAdapter);
				} else {
					no_data.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	//获取支付方式
	public void getModePayment() {
		// Asks the server which pay types are allowed, via the LIVEPAYTYPE request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", Constant.UID);// 用户ID
		params.put("versioncode", Constant.VERSIONCODE);//版本号

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("request", "LIVEPAYTYPE");
		param.put("param", params);
		String json = JsonHelper.toJson(param);// 转换为json字符串


		final PublicGetTask getBroadcastTask = new PublicGetTask("", this,
				null, json, HttpURL.HTTP_LOGIN27);

		getBroadcastTask.execute(new TaskCallback() {
			@Override
			public void onFailed() {
				Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.price2), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSucceed() {
				// Only a 1000 reply with a non-empty paytype stores it and builds the popup; every
				// other outcome, failure included, shows the same message and leaves pay_type
				// unchanged.
				if (getBroadcastTask.code == 1000) {
					if(getBroadcastTask.PUBLIC_MAP!=null&&!getBroadcastTask.PUBLIC_MAP.equals("")){
						if(getBroadcastTask.PUBLIC_MAP.get("paytype")!=null&&!getBroadcastTask.PUBLIC_MAP.get("paytype").equals("")){
							pay_type=getBroadcastTask.PUBLIC_MAP.get("paytype").toString();
							setPopupWindow();
						}else {
							Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.price2), Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.price2), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.price2), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * 设置弹框
	 */
	@SuppressWarnings("deprecation")
	public void setPopupWindow(){
		// Builds the pay-method popup without showing it; the row's recharge button shows it. Each
		// call creates a new window and rebinds ll_popup.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.qiniu_item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.string.inventory);
		RelativeLayout service=(RelativeLayout) view.findViewById(R.string.service_information);
		//支付宝支付
		final Button online_payment=(Button) view.findViewById(com.mx.store65198.R.id.online_payment);
		//钱包余额
		final Button small_change=(Button) view.findViewById(com.mx.store65198.R.id.small_change);
		//微信支付
		final Button wechat=(Button) view.findViewById(com.mx.store65198.R.id.wechat);

		TextView small_change_line=(TextView) view.findViewById(com.mx.store65198.R.id.small_change_line);
		TextView wechat_line=(TextView) view.findViewById(com.mx.store65198.R.id.wechat_line);

		//取消
		Button the_total_required=(Button) view.findViewById(R.string.the_total_required);

		small_change.setTextColor(Database.colorvalue_default_maintone);
		wechat.setTextColor(Database.colorvalue_default_maintone);
		online_payment.setTextColor(Database.colorvalue_default_maintone);

		// All three pay buttons and both divider lines start hidden, so with an empty pay_type the
		// popup holds only the cancel controls; online_payment has no divider of its own.
		small_change.setVisibility(View.GONE);
		wechat.setVisibility(View.GONE);
		online_payment.setVisibility(View.GONE);

		small_change_line.setVisibility(View.GONE);
		wechat_line.setVisibility(View.GONE);


		// Each check looks for the digit anywhere in pay_type, so "1,3" shows the wallet and
		// WeChat buttons and hides Alipay.
		if(pay_type!=null&&!pay_type.equals("")&&pay_type.length()!=0){
			if(pay_type.indexOf("2")!=-1){
				online_payment.setVisibility(View.VISIBLE);

			}else {
				online_payment.setVisibility(View.GONE);

			}

			if(pay_type.indexOf("3")!=-1){
				wechat.setVisibility(View.VISIBLE);
				wechat_line.setVisibility(View.VISIBLE);

			}else {
				wechat.setVisibility(View.GONE);
				wechat_line.setVisibility(View.GONE);
			}


			if(pay_type.indexOf("1")!=-1){
				small_change.setVisibility(View.VISIBLE);
				small_change_line.setVisibility(View.VISIBLE);
			}else {
				small_change.setVisibility(View.GONE);
				small_change_line.setVisibility(View.GONE);
			}


		}
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The translucent background together with the focusable and outside-touchable settings
		// lets a tap outside the popup, or the back key, close it.
		pop.setBackgroundDrawable(new ColorDrawable(0x30000000));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		// The service area and the cancel button both dismiss the popup and clear the slide-in
		// animation started on ll_popup when it was shown.
		service.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		the_total_required.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		//零钱
		small_change.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(small_change, 0.75f);

				// Each pay button sends the stored beans_num and money_num with its own pay type
				// ("1" wallet, "3" WeChat, "2" Alipay) and dismisses the popup at once, before the
				// order reply arrives.
				submitOrdersTask(beans_num, money_num,"1");

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		//微信支付
		wechat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(wechat, 0.75f);

				submitOrdersTask(beans_num, money_num,"3");

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		//支付宝支付
		online_payment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(online_payment, 0.75f);

				submitOrdersTask(beans_num, money_num,"2");

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}


	//微信支付回调
	@SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled: it shows a toast and leaves the screen open; other messages
			// are ignored.
			switch (msg.what) {
				case 1:
					Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.attribute), Toast.LENGTH_SHORT).show();
					break;

			}
		}
	};
	// 支付宝接口回调
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For what 1 the raw Alipay result string is kept in data and parsed by PayResult.
			// Status 9000 shows the same message as a successful wallet payment, 8000 says the
			// result is being confirmed, and any other status shows a third message; the screen
			// closes in all three cases.
			switch (msg.what) {
				case 1:
					// 获取接口数据
					data = (String) msg.obj;
					// 解析支付结果
					PayResult payResult = new PayResult(data);
					// 获取支付状态
					String resultStatus = payResult.getResultStatus();

					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(BeanRechargeListActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.the_line_2), Toast.LENGTH_SHORT)
								.show();
					}
					finish();

					break;

			}
		}
	};
	/**
	 * Last raw Alipay result string, written by mHandler.
	 */
	private String data;

	//添加定单
	public void submitOrdersTask(final String beans,final String money,final String paytype) {
		// 请求参数/可选参数
		Map<String, Object> param = new HashMap<String, Object>();
		// Creates an order through ADDORDER for the chosen beans, money and pay type; aid is the
		// user's cid, cid the one from the intent.
		param.put("uid", Constant.UID);// 用户ID
		param.put("aid", Database.USER_MAP.get("cid"));// 用户cid
		param.put("cid", cid);// 主播商家id

		param.put("beans", beans);// 全民豆个数
		param.put("money", money);// 全民豆金额

		param.put("paytype", paytype);// 支付类型

		param.put("versioncode", Constant.VERSIONCODE);// 版本号


		Map<String, Object> m = new HashMap<String, Object>();
		m.put("request", "ADDORDER");
		m.put("param", param);
		String json = JsonHelper.toJson(m);// 转换为json字符串

		// The order task gets the check_order_lay view group looked up in this activity's layout.
		ViewGroup group=(ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay);
		final PublicGetTask addOrderTask = new PublicGetTask("", this,group,
				json, HttpURL.HTTP_LOGIN27);
		addOrderTask.execute(new TaskCallback() {
			@Override
			public void onFailed() {
				Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.goods_content_2), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSucceed() {
				// Failures and non-1000 replies show the same message and start no payment; a 1000
				// reply without a map does nothing.
				if (addOrderTask.code == 1000) {

					if(addOrderTask.PUBLIC_MAP!=null&&!addOrderTask.PUBLIC_MAP.equals("")){
						// A missing oid or order_code keeps the value from an earlier order, or
						// the initial "0".
						if(addOrderTask.PUBLIC_MAP.get("oid")!=null&&!addOrderTask.PUBLIC_MAP.get("oid").equals("")){
							oid=addOrderTask.PUBLIC_MAP.get("oid").toString();
						}

						if(addOrderTask.PUBLIC_MAP.get("order_code")!=null&&!addOrderTask.PUBLIC_MAP.get("order_code").equals("")){
							ordercode=addOrderTask.PUBLIC_MAP.get("order_code").toString();
						}

						// money must parse as a float: "6" goes on to the payment for paytype,
						// while "0" shows a message instead. Only paytypes "1", "2" and "3" start
						// a payment.
						if(Float.parseFloat(money)>0){
							// Alipay receives the order code, fixed subject and body text, the
							// money string and mHandler for its result; WeChat receives oid, the
							// order code and wxHandler.
							if(paytype.equals("2")){
								//支付宝支付
								new Pay(BeanRechargeListActivity.this, mHandler, ordercode,
										"全民豆充值", "全民豆充值", money, "","APAYBEANS", HttpURL.HTTP_LOGIN27,"").toPay();
							}else if(paytype.equals("3")){
								//微信支付
								new WXPay(BeanRechargeListActivity.this,oid,ordercode, wxHandler,"WXBEANS", HttpURL.HTTP_LOGIN27).toPay();
							}else if(paytype.equals("1")){
								//零钱支付
								changePaymentTask(oid, ordercode);
							}

						}else {
							Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.integral_image), Toast.LENGTH_SHORT).show();
						}

					}

				} else {
					Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.id.goods_content_2), Toast.LENGTH_SHORT).show();

				}
			}
		});
	}



	/**
	 * Binds each map of the package list to a row with its bean count, its price and a recharge
	 * button; a null list gives zero rows.
	 */
	class IRRecordListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context context;
		private ArrayList<LinkedHashTreeMap<String,Object>> list;
		DecimalFormat decimalFormat=new DecimalFormat("0.00");
		public IRRecordListAdapter(Context context,ArrayList<LinkedHashTreeMap<String,Object>> arraylist) {
			this.context = context;
			this.list = arraylist;
			// "layout_inflater" is the service name that Context.LAYOUT_INFLATER_SERVICE holds.
			this.mInflater = (LayoutInflater) this.context.getSystemService("layout_inflater"); //服务
		}

		public int getCount() {
			if (list != null) {
				return this.list.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			return this.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}




		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Reuses a recycled row's ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				//inflate填充器，根据不同的布局页进行转化
				convertView = this.mInflater.inflate(R.layout.qiniu_list_rechargerecord_item, null);
				holder.the_beans = (TextView) convertView.findViewById(com.mx.store65198.R.id.the_beans);//全名豆
				holder.the_price = (TextView) convertView.findViewById(R.string.the_zambia);//价格
				holder.goto_recharge = (TextView) convertView.findViewById(com.mx.store65198.R.id.goto_recharge);//充值

				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			int beans=0;
			// beans is parsed as a float then truncated, so "12.0" and "12.7" both show 12; a
			// missing or empty value shows 0.
			if(list!=null&&!list.equals("")&&list.get(position).get("beans")!=null&&!list.get(position).get("beans").equals("")){
				beans=(int)Float.parseFloat(list.get(position).get("beans").toString());
			}
			holder.the_beans.setText(""+beans);



			float money=0f;
			// Only a positive money value is used; a missing, empty, zero or negative value shows
			// 0. The "0.00" pattern gives two decimals, so "6" shows 6.00 and "0.5" shows 0.50,
			// after a prefix string from resources.
			if(list!=null&&!list.equals("")&&list.get(position).get("money")!=null&&!list.get(position).get("money").equals("")&&Float.parseFloat(list.get(position).get("money").toString())>0){
				money=Float.parseFloat(list.get(position).get("money").toString());
			}
			holder.the_price.setText(context.getResources().getString(R.id.periphery_integral_img)+decimalFormat.format(money));


			// A new listener is set on every bind, so a recycled row captures its current
			// position.
			holder.goto_recharge.setOnClickListener(new OnClickListener() {


				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);


					// The raw strings are stored, not the shown values, so a bean value "12.0"
					// goes to the order as "12.0".
					if(list!=null&&!list.equals("")&&list.get(position).get("beans")!=null&&!list.get(position).get("beans").equals("")){
						beans_num=list.get(position).get("beans").toString();
					}

					if(list!=null&&!list.equals("")&&list.get(position).get("money")!=null&&!list.get(position).get("money").equals("")){
						money_num=list.get(position).get("money").toString();
					}



					// When pay types are known and the popup exists, ll_popup slides in and the
					// popup shows at the bottom of the root view. Otherwise pay types are fetched
					// again, which builds the popup without showing it, so the user must tap once
					// more.
					if(pay_type!=null&&!pay_type.equals("")&&pay_type.length()!=0){
						if(pop!=null){
							ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.activity_translate_in));
							pop.showAtLocation(view_panicbuying, Gravity.BOTTOM, 0,0);
						}else {
							getModePayment();
						}
					}else {
						getModePayment();
					}


				}

			});









			return convertView;
		}




		/**
		 * Holds one row's three text views and is stored as the row's tag.
		 */
		public class ViewHolder{

			public TextView the_beans, the_price;
			public TextView goto_recharge;

		}
	}
}

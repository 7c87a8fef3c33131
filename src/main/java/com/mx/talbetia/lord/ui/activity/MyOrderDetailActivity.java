/*
 * Shows one order's details, loaded from the server by the order id in the launching intent, and
 * lets the user pay, cancel, confirm receipt or open order tracking. onCreate binds the views,
 * reads the id and starts the detail request. Its success callback fills the order, address and
 * goods fields and derives paytype, payway and duid, which the click handler and payment handlers
 * read later. Payway "2" pays through Pay, whose result arrives on mHandler and is reported back
 * with payWayTask; "4" pays through WXPay with wxHandler; "5" calls changePaymentTask. Every
 * server request is a JSON object with a "request" code and a "param" map carrying uid, token and
 * versioncode.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.OrderDetailAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.CancelOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.ChangePaymentTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.dialog.PopupWindowOrderTracking;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.store4247.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单的详情
 */
@SuppressLint("RtlHardcoded")
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private ListView order_detail_listview;
	private PopupWindowOrderTracking menuWindow; // 弹出框


	private Button submit_order, cancel_order,confirm_receipt;// 结算，退订，确认收货
	private TextView status, name, phone, address, order_num, order_pay_way,
			wayto_express;// 订单状态，会员名称，电话，地址，订单号，支付方式，快递方式
	private TextView order_price, freight, cost_integral, total_integral_get,
			sum, addtime, Leave_msg_title, Leave_msg_text, no_text;
	private TextView the_title;// 标题
	private View top;
	private RelativeLayout left_return_btn, right_order_tracking;// 返回，订单跟踪
	private ImageView result_payment;// 支付结果

	/**
	 * Set only by the detail request's success callback and null until then, so every click path
	 * checks it before use.
	 */
	private LinkedHashTreeMap<String, String> order_map = null, // 订单集合
			address_map = null; // 地址集合
	/**
	 * Only the first element is read when building the payment subject and body; the whole list
	 * feeds the goods adapter.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> goods_list = null;// 商品集合

	private String oid;// 订单id
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Stays "" until the details arrive; it is passed to the tracking popup together with the
	 * order id.
	 */
	private String paytype = "";// 接收支付类型
	/**
	 * Stays null until the details show an unpaid order (type "0") with mstatus "1" or "2"; the
	 * settle click and payWayTask read it.
	 */
	private String payway;// 结算方式(2:支付宝,4:微信,5:其他,1:无在线结算)
	/**
	 * Raw Alipay result string stored by mHandler just before payWayTask sends it to the server.
	 */
	private String data;
	/**
	 * Order owner's uid taken from the order's "uid" entry and handed to Pay; stays "" when the
	 * order has none.
	 */
	private String duid = "";

	/**
	 * Dispatches on the clicked view's id; each branch first plays the zoom animation on its
	 * button.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75F);

			finish();
			break;

		// 退订
		case com.mx.store65198.R.id.cancel_order: {
			ServiceDialog.ButtonClickZoomInAnimation(cancel_order, 0.9F);

			// Only the negative button runs the cancellation request; the positive button just
			// closes the dialog.
			CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
			builder.setMessage(getResources().getString(R.id.category_btn_lay));
			builder.setPositiveButton(getResources().getString(R.id.negativeButton),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getResources().getString(R.id.my_progress_lay),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							cancleordertask();
						}
					});
			builder.create().show();

			break;
		}

		// 结算
		case com.mx.store65198.R.id.submit_order1:
			ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.9F);

			// Settlement goes ahead only when "sum" is present, non-empty and not "0" and "type"
			// equals "0" (unpaid); otherwise the click does nothing. For example, sum "12.50" with
			// type "1" is ignored.
			if (order_map == null || order_map.size() == 0
					|| order_map.get("sum") == null
					|| order_map.get("sum").equals("0")
					|| order_map.get("sum").length() == 0
					|| order_map.get("type") == null
					|| order_map.get("type").length() == 0
					|| !(order_map.get("type").equals("0"))) {

			} else {
				// Placeholder subject, replaced by the first goods item's name when that name is
				// non-empty.
				String subject = "商品标题";// 商品标题

				if (goods_list != null && goods_list.get(0).get("name") != null
						&& !goods_list.get(0).get("name").equals("")) {

					subject = goods_list.get(0).get("name");
				}

				// The body falls back to the subject when the first item has no description.
				String body;// 商品详情

				if (goods_list != null
						&& goods_list.get(0).get("description") != null
						&& !goods_list.get(0).get("description").equals("")) {

					body = goods_list.get(0).get("description");
				} else {
					body = subject;
				}

				final String out_trade_no = order_map.get("ocode");// 订单号
				final String price = order_map.get("sum");// 价格

				// payway comes from the detail callback: "2" starts Alipay with mHandler receiving
				// the result, "4" starts WeChat Pay with wxHandler, "5" asks the server to change
				// the payment; "1" matches no branch, so nothing happens.
				if (payway.equals("2")) {
					Pay alipay = new Pay(this, mHandler, out_trade_no, subject,
							body, price, HttpURL.HTTP_LOGIN18, "PRIVATE",
							HttpURL.HTTP_LOGIN3, duid);

					 alipay.toPay();

				}

				else if (payway.equals("4")) {
					WXPay wxpay = new WXPay(this, oid, out_trade_no, wxHandler,
							"WXPAY", HttpURL.HTTP_LOGIN15);
					wxpay.toPay();
				}
				else if (payway.equals("5")) {
					changePaymentTask(out_trade_no);
				}
			}
			break;

		// 确认收货
		case com.mx.store65198.R.id.confirm_receipt: {
			ServiceDialog.ButtonClickZoomInAnimation(confirm_receipt, 0.9F);

			// Same dialog pattern as cancellation; only the negative button sends the
			// confirm-receipt request.
			CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
			builder.setMessage(getResources().getString(R.id.my_collection_img));
			builder.setPositiveButton(getResources().getString(R.id.negativeButton),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getResources().getString(R.id.my_progress_lay),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							cancelreceiptask();
						}
					});
			builder.create().show();
			break;
		}

		// 订单跟踪
		case com.mx.store65198.R.id.right_order_tracking:
			ServiceDialog.ButtonClickZoomInAnimation(right_order_tracking, 0.75F);
			// The tracking popup opens only once the order's "id" is known, anchored to the bottom
			// right of the order_detail view.
			if (order_map != null
					&& !order_map.equals("")
					&& order_map.size() != 0
					&& order_map.get("id") != null
					&& !order_map.get("id").equals("")) {
				menuWindow = new PopupWindowOrderTracking(this, paytype,order_map
						.get("id"));
				menuWindow.showAtLocation((View) findViewById(com.mx.store65198.R.id.order_detail),
						Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			}

			break;
		}
	}

	/**
	 * Finishes the screen when WXPay posts what == 1; any other message is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler() {
		public void handleMessage(Message data) {
			switch (data.what) {

			case 1:
				finish();

				break;

			}
		}
	};

	/**
	 * 支付宝支付结果处理
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// For what == 1 it stores the result string, reports it to the server, shows a toast
		// chosen by the result status and closes the screen, whatever the outcome.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				// Has to be set before payWayTask runs, because that request sends this field as
				// "data".
				data = (String) msg.obj;

				PayResult payResult = new PayResult(data);

				// The report is sent before the status is checked, so failed and pending results
				// reach the server too; since payway is "2" here, the report callback neither
				// toasts nor finishes, which is why this handler finishes itself.
				payWayTask();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.lay_2),
							Toast.LENGTH_SHORT).show();

				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyOrderDetailActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就判断为支付失败
						Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.the_line_2),
								Toast.LENGTH_SHORT).show();

					}
				}

				// Closes the screen whatever the status was, while the server report may still be
				// running.
				finish();

				break;

			}
		}
	};

	/**
	 * initview runs first so the views and listeners exist before the callback fills them; oid
	 * must be read before getordermessagetask, which puts it into the request.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_order_details);

		initview();

		Intent intent = getIntent();
		oid = intent.getStringExtra("oid");// 获得订单id

		getordermessagetask();
	}

	/**
	 * 初始化
	 */
	private void initview() {
		top = findViewById(com.mx.store65198.R.id.order_detail_top);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);

		// 实例化
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setText(getResources().getString(R.id.home_headlan_quick_lay));

		right_order_tracking = (RelativeLayout) findViewById(com.mx.store65198.R.id.right_order_tracking);
		right_order_tracking.setVisibility(View.VISIBLE);

		order_num = (TextView) findViewById(com.mx.store65198.R.id.order_num);
		status = (TextView) findViewById(com.mx.store65198.R.id.order_status);// 订单状态
		name = (TextView) findViewById(cn.sharesdk.R.string.ssdk_pocket);// 会员大名
		phone = (TextView) findViewById(cn.sharesdk.R.string.ssdk_share_to_facebook);// 电话
		address = (TextView) findViewById(cn.sharesdk.R.string.ssdk_instapaper_logining);// 地址

		result_payment = (ImageView) findViewById(com.mx.store65198.R.id.result_payment);// 支付结果

		order_detail_listview = (ListView) findViewById(com.mx.store65198.R.id.order_detial_listview);
		order_pay_way = (TextView) findViewById(com.mx.store65198.R.id.order_pay_way);
		wayto_express = (TextView) findViewById(com.mx.store65198.R.id.wayto_express);// 快递方式
		order_price = (TextView) findViewById(com.mx.store65198.R.id.order_price);// 费用

		freight = (TextView) findViewById(com.mx.store65198.R.id.freight);
		cost_integral = (TextView) findViewById(R.string.the_get);
		total_integral_get = (TextView) findViewById(com.mx.store65198.R.id.total_integral_get);

		sum = (TextView) findViewById(com.mx.store65198.R.id.total_sum);

		addtime = (TextView) findViewById(com.mx.store65198.R.id.order_time);

		Leave_msg_title = (TextView) findViewById(com.mx.store65198.R.id.Leave_msg_title);
		Leave_msg_text = (TextView) findViewById(com.mx.store65198.R.id.Leave_msg_text);
		no_text = (TextView) findViewById(com.mx.store65198.R.id.no_text);
		// Until the details arrive, the "no message" text shows in place of the buyer's message.
		Leave_msg_text.setVisibility(View.GONE);
		no_text.setVisibility(View.VISIBLE);

		cancel_order = (Button) findViewById(com.mx.store65198.R.id.cancel_order); 
		confirm_receipt = (Button) findViewById(com.mx.store65198.R.id.confirm_receipt); 
		submit_order = (Button) findViewById(com.mx.store65198.R.id.submit_order1);

		order_pay_way.setTextColor(Database.colorvalue_default_maintone);
		wayto_express.setTextColor(Database.colorvalue_default_maintone);
		order_price.setTextColor(Database.colorvalue_default_maintone);
		freight.setTextColor(Database.colorvalue_default_maintone);
		cost_integral.setTextColor(Database.colorvalue_default_maintone);
		total_integral_get.setTextColor(Database.colorvalue_default_maintone);
		sum.setTextColor(Database.colorvalue_default_maintone);
		Leave_msg_title.setBackgroundColor(Database.colorvalue_default_maintone);

		/** 设置背景图片 **/
		ServiceDialog.setSDCardBitmap(status,"gg_an_1.png",this);
		ServiceDialog.setSDCardBitmap(cancel_order,"gg_an_1.png",this);
		ServiceDialog.setSDCardBitmap(submit_order,"gg_an_2.png",this);
		ServiceDialog.setSDCardBitmap(confirm_receipt,"gg_an_1.png",this);

		left_return_btn.setOnClickListener(this);
		right_order_tracking.setOnClickListener(this);
		cancel_order.setOnClickListener(this);
		confirm_receipt.setOnClickListener(this);
		submit_order.setOnClickListener(this);
	}


	/**
	 * Bounds are set to the drawable's minimum size because setCompoundDrawables uses the bounds
	 * as given; the icon goes to the left of the text.
	 */
	private void setDrawable(TextView app_name, int id) {
		final Drawable d = getResources().getDrawable(id);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		app_name.setCompoundDrawables(d, null, null, null); // 紧挨着实际字段
	}
	
	
	/**
	 * 改变支付方式得到状态
	 */
	public void changePaymentTask(String ordercode) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", Constant.UID);
		params.put("token", Database.USER_MAP.get("token"));
		params.put("ordercode", ordercode);
		params.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", "MPAY");
		json.put("param", params);
		String infoDataString = JsonHelper.toJson(json);
		final ChangePaymentTask payWayTask = new ChangePaymentTask("", this, null, infoDataString, HttpURL.HTTP_LOGIN13);
		payWayTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if(payWayTask.code == 1000){
					Toast.makeText(MyOrderDetailActivity.this,getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.the_winner_title),Toast.LENGTH_SHORT).show();
				}
				finish();
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.the_winner_title),Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
	
	

	/**
	 * 获得订单详情信息回调
	 */
	@SuppressWarnings("unchecked")
	public void getordermessagetask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Database.USER_MAP.get("token"));
		params.put("uid", Constant.UID);
		params.put("oid", oid);
		params.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", "UOI");
		json.put("param", params);

		String infoDataString = JsonHelper.toJson(json);

		final GetOrderMessageTask addressListTask = new GetOrderMessageTask("", this,
				(ViewGroup) findViewById(com.mx.store65198.R.id.order_detail), infoDataString,
				"1");

		addressListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				// Each part ("order", "address", "goods") is copied only when present and
				// non-empty; a missing part leaves its field as it was. The casts are unchecked
				// because the map holds untyped values.
				if (addressListTask.ORDER_DETAIL_MAP != null
						&& addressListTask.ORDER_DETAIL_MAP.size() != 0
						&& addressListTask.ORDER_DETAIL_MAP.get("order") != null
						&& !addressListTask.ORDER_DETAIL_MAP.get("order")
								.equals(""))

				{
					order_map = (LinkedHashTreeMap<String, String>) addressListTask.ORDER_DETAIL_MAP
							.get("order");
				}

				if (addressListTask.ORDER_DETAIL_MAP != null
						&& addressListTask.ORDER_DETAIL_MAP.size() != 0
						&& addressListTask.ORDER_DETAIL_MAP.get("address") != null
						&& !addressListTask.ORDER_DETAIL_MAP.get("address")
								.equals(""))

				{
					address_map = (LinkedHashTreeMap<String, String>) addressListTask.ORDER_DETAIL_MAP
							.get("address");
				}

				if (addressListTask.ORDER_DETAIL_MAP != null
						&& addressListTask.ORDER_DETAIL_MAP.size() != 0
						&& addressListTask.ORDER_DETAIL_MAP.get("goods") != null
						&& !addressListTask.ORDER_DETAIL_MAP.get("goods")
								.equals(""))

				{
					goods_list = (ArrayList<LinkedHashTreeMap<String, String>>) addressListTask.ORDER_DETAIL_MAP
							.get("goods");
				}

				// Receiver and phone are shown with a leading tab; an empty or missing value
				// leaves the view's text as it was.
				if (address_map != null
						&& address_map.size() != 0
						&& address_map.get("receiver") != null
						&& address_map.get("receiver").length() != 0) {
					name.setText("\t" + address_map.get("receiver"));// 收货人
				}

				if (address_map != null
						&& address_map.size() != 0
						&& address_map.get("phone") != null
						&& address_map.get("phone").length() != 0) {
					phone.setText("\t" + address_map.get("phone"));// 电话
				}

				if (address_map != null
						&& address_map.size() != 0
						&& address_map.get("address") != null
						&& address_map.get("address").length() != 0) {
					address.setText("" + address_map.get("address"));// 地址
				}

				if (order_map != null && order_map.size() != 0  && order_map.get("uid") != null
						&& !order_map.get("uid").equals("")
						&& order_map.get("uid").length() != 0) {
					duid = order_map.get("uid");// UID
				}

				if (order_map != null && order_map.size() != 0
						&& order_map.get("ocode") != null
						&& order_map.get("ocode").length() != 0) {
					order_num.setText("" + order_map.get("ocode"));// 订单编号
				}

				// Type "1" or "2" shows the paid icon; "0" and every other value show the unpaid
				// icon.
				if (order_map != null && order_map.size() != 0
						&& order_map.get("type") != null
						&& order_map.get("type").length() != 0) {// 支付状态

					if (order_map.get("type").equals("0")) {
						result_payment.setBackgroundResource(R.drawable.not_paying);
					}

					else if (order_map.get("type").equals("1")|| order_map.get("type").equals("2")) 
					{
						result_payment.setBackgroundResource(R.drawable.has_paying);
					} else {
						result_payment.setBackgroundResource(R.drawable.not_paying);
					}
				}

				// paytype is kept for the tracking popup and picks the icon and label: "1",
				// "2"/"3", "4" and "5" each have their own; any other value leaves the label
				// unchanged.
				if (order_map != null && order_map.size() != 0
						&& order_map.get("paytype") != null
						&& order_map.get("paytype").length() != 0) {// 支付方式

					paytype = order_map.get("paytype");

					if (paytype.equals("1")) {

						setDrawable(order_pay_way,
								R.drawable.daopay);
						order_pay_way.setText(getResources().getString(R.id.home_discount));
					} else if (paytype.equals("2") || paytype.equals("3")) {
						setDrawable(order_pay_way,
								R.drawable.alipay);
						order_pay_way.setText(getResources().getString(R.id.search_edit));
					} else if (paytype.equals("4")) {

						setDrawable(order_pay_way,
								R.drawable.wechat_log);
						order_pay_way.setText(getResources().getString(R.id.search_clean_word));
					} else if (paytype.equals("5")) {

						setDrawable(order_pay_way,
								R.drawable.gold_log);
						order_pay_way.setText(getResources().getString(R.id.search_line_title));
					}
				}

				// mstatus picks the status text and which of the settle, confirm-receipt and
				// cancel buttons show. Example: mstatus "1", type "0", paytype "3" shows settle
				// with payway "2", shows cancel and hides confirm receipt.
				if (order_map != null && order_map.size() != 0
						&& order_map.get("mstatus") != null
						&& order_map.get("mstatus").length() != 0) {// 是否确认过

					if (order_map.get("mstatus").equals("1")) {// 已确认
						status.setText(getResources().getString(R.id.price_2));

						if (order_map.get("type") != null
								&& order_map.get("type").length() != 0
								&& order_map.get("type").equals("0")
								) {// 未付款

							// Paytypes "2" and "3" both map to payway "2", so both settle through
							// Alipay.
							if (order_map.get("paytype") != null
									&& order_map.get("paytype").length() != 0
									&& (order_map.get("paytype").equals("2") || order_map.get("paytype").equals("3"))
									) {

								submit_order.setVisibility(View.VISIBLE);// 显示支付宝结算

								payway = "2";

								status.setText(getResources().getString(R.id.old_price_2));
							} else if (order_map.get("paytype") != null
									&& order_map.get("paytype").length() != 0
									&& order_map.get("paytype").equals("4")) {
								submit_order.setVisibility(View.VISIBLE);// 显示结算
															payway = "4";

								status.setText(getResources().getString(R.id.old_price_2));
							}
							
							else if (order_map.get("paytype") != null
									&& order_map.get("paytype").length() != 0
									&& order_map.get("paytype").equals("5")) {
								submit_order.setVisibility(View.VISIBLE);// 显示结算
															payway = "5";

								status.setText(getResources().getString(R.id.old_price_2));
							}
							else {
								// Any other paytype is not settled online: payway becomes "1" and
								// the settle button is hidden.
								submit_order.setVisibility(View.GONE);// 隐藏结算
								payway = "1";

							}
						}
						

					} else if (order_map.get("mstatus").equals("2")) {// 已发货
						status.setText(getResources().getString(R.id.around_store_picture2));

						if (order_map.get("type") != null
								&& order_map.get("type").length() != 0
								&& order_map.get("type").equals("0")) {// 未付款

							if (order_map.get("paytype") != null
									&& order_map.get("paytype").length() != 0
									&& (order_map.get("paytype").equals("2") || order_map.get("paytype").equals("3"))
									) {

								submit_order.setVisibility(View.VISIBLE);// 显示支付宝结算

								payway = "2";
							} else if (order_map.get("paytype") != null
									&& order_map.get("paytype").length() != 0
									&& order_map.get("paytype").equals("4")) {
								submit_order.setVisibility(View.VISIBLE);// 显示结算
															payway = "4";
							}
							
							else if (order_map.get("paytype") != null
									&& order_map.get("paytype").length() != 0
									&& order_map.get("paytype").equals("5")) {
								submit_order.setVisibility(View.VISIBLE);// 显示结算
															payway = "5";
							}
							else {
								submit_order.setVisibility(View.GONE);// 隐藏结算
								payway = "1";

							}
						}
					} else if (order_map.get("mstatus").equals("0")) {
						status.setText(getResources().getString(R.id.around_store_picture));
						submit_order.setVisibility(View.GONE);// 隐藏结算
}
					else {
						status.setText(getResources().getString(R.id.around_store_picture3));
						submit_order.setVisibility(View.GONE);// 隐藏结算

					}
					
					
					
					// Confirm receipt shows only for shipped orders (mstatus "2"): when paid (type
					// "1" or "2"), or when paytype is "1" or missing, because a null paytype falls
					// to the else branch.
					if (order_map.get("mstatus").equals("2")) {
						if (order_map.get("paytype") != null
								&& (!(order_map.get("paytype").equals("1")))) {// 已发货 不是货到付款

							if (order_map.get("type") != null
									&& (order_map.get("type").equals("1") || order_map
											.get("type").equals("2"))) {// 已付款
								confirm_receipt.setVisibility(View.VISIBLE);// 显示确认收货

							} else {
								confirm_receipt.setVisibility(View.GONE);// 隐藏确认收货

							}
						} else {
							confirm_receipt.setVisibility(View.VISIBLE);// 是货到付款

						}
					}else{
						confirm_receipt.setVisibility(View.GONE);// 隐藏确认收货


					}
				
					// Cancel shows only when mstatus is "1" and type is present but neither "1"
					// nor "2"; a missing type hides it.
					if (order_map.get("mstatus").equals("1")) {
						if (order_map.get("type") != null
								&& (!(order_map.get("type").equals("1")) && !(order_map
										.get("type").equals("2")))) {// 未付款
							cancel_order.setVisibility(View.VISIBLE);// 显示退订

						}

						else {
							cancel_order.setVisibility(View.GONE);// 隐藏退订
						}
					}else{
						cancel_order.setVisibility(View.GONE);// 隐藏退订

					}
				}
				// 商品价格 = 总价 - 快递费

				float price = 0;
				float frieghts = 0;
				float pay = 0;
				// Without an order map, both sum and freight stay 0. A non-numeric "sum" or "kd"
				// makes Float.valueOf throw NumberFormatException inside this callback.
				if (order_map != null && order_map.size() != 0){   
					
					if(order_map.get("sum") != null && order_map.get("sum").length() != 0){

				 price = Float.valueOf(order_map.get("sum"));				/** 买家付款*/
					}
					if(order_map.get("kd") != null && order_map.get("kd").length() != 0){
				frieghts = Float.valueOf(order_map.get("kd"));				 /** 快递费*/
					}

				}

				// Goods price is the total minus freight. Example: sum "25.00", kd "5" gives goods
				// 20.00, freight 5.00 and total 25.00.
				pay = price -frieghts;				 /** 商品价格*/

				freight.setText(getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(frieghts));

				// When freight is at least the total, goods shows "0.00" and the total shows the
				// freight. Example: sum "3", kd "5" gives pay -2, so the total shows 5.00, not
				// 3.00.
				if (pay > 0) {
					order_price.setText(getResources().getString(R.id.periphery_integral_img)
							+ decimalFormat.format(pay));
					sum.setText(getResources().getString(R.id.periphery_integral_img)
							+ decimalFormat.format(price));
				} else {
					order_price.setText(getResources().getString(R.id.periphery_integral_img) + "0.00");
					sum.setText(getResources().getString(R.id.periphery_integral_img)
							+ decimalFormat.format(frieghts));
				}

				// A non-zero numeric "use" is shown as received, so "12.0" stays "12.0"; missing,
				// empty or zero values show "0".
				if (order_map != null
						&& order_map.size() != 0
						&& order_map.get("use") != null
						&& order_map.get("use").length() != 0
						&& Float.valueOf(order_map.get("use")) != 0) {
					cost_integral.setText("" + order_map.get("use"));// 消耗积分
				} else {
					cost_integral.setText("0");// 消耗积分
				}

				// Same rule for "get": raw text when its numeric value is non-zero, "0" otherwise.
				if (order_map != null && order_map.size() != 0
						&& order_map.get("get") != null
						&& order_map.get("get").length() != 0
						&& Float.parseFloat(order_map.get("get")) != 0) {
					total_integral_get.setText("" + order_map.get("get"));// 抵用积分

				} else {
					total_integral_get.setText("0");// 抵用积分

				}

				if (order_map != null && order_map.size() != 0
						&& order_map.get("addtime") != null
						&& order_map.get("addtime").length() != 0) {
					addtime.setText("" + order_map.get("addtime"));// 订单时间

				}

				// A non-empty description replaces the "no message" text with the buyer's message;
				// otherwise the placeholder stays.
				if (order_map != null && order_map.size() != 0
						&& order_map.get("description") != null
						&& order_map.get("description").length() != 0) {
					Leave_msg_text.setVisibility(View.VISIBLE);// 显示留言
					no_text.setVisibility(View.GONE);// 隐藏暂无留言
					Leave_msg_text.setText("" + order_map.get("description"));

				} else {
					Leave_msg_text.setVisibility(View.GONE);// 隐藏留言
					no_text.setVisibility(View.VISIBLE);// 显示暂无留言
				}

				// 订单商品适配器
				OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(
						MyOrderDetailActivity.this, goods_list);
				// The adapter is created even when goods_list was never filled.
				order_detail_listview.setAdapter(orderDetailAdapter);

				// 计算listview的总高度

				int totalHeight = 0;
				// Each row is inflated fresh and measured with unspecified size (0, 0); the
				// heights are summed so the list can be sized to show every row at once.
				for (int i = 0; i < orderDetailAdapter.getCount(); i++) {
					View listItem = orderDetailAdapter.getView(i, null,
							order_detail_listview);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}

				// 设置listview的真正高度
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);

				rl.addRule(RelativeLayout.BELOW,
						com.mx.store65198.R.id.order_detial_listview);

				// Replaces the list's layout params with a full-width params object of the summed
				// height.
				order_detail_listview.setLayoutParams(rl);
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.around_store_distance), Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	/**
	 * 客户端支付回调
	 */
	public void payWayTask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", Constant.UID);
		params.put("token", Database.USER_MAP.get("token"));
		params.put("oid", oid);
		params.put("ordercode", order_map.get("ocode"));
		params.put("data", data);
		params.put("paytype", payway);
		params.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", "ALIPAY");
		json.put("param", params);

		String infoDataString = JsonHelper.toJson(json);

		final PayWayTask refreshTokenTask = new PayWayTask("", this, null,
				infoDataString, HttpURL.HTTP_LOGIN3);
		refreshTokenTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (payway.equals("1")) {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.lay_2),
							Toast.LENGTH_SHORT).show();

					finish();
				}

			}

			@Override
			public void onFailed() {

			}
		});

	}

	/**
	 * 
	 * 退订 回调
	 */
	private void cancleordertask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", Constant.UID);
		params.put("token", Database.USER_MAP.get("token"));
		params.put("oid", oid);
		params.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", "UOD");
		json.put("param", params);

		String infoDataString = JsonHelper.toJson(json);

		final CancelOrderTask canceltask = new CancelOrderTask(getResources().getString(R.id.category_btn_img), this,
				null, infoDataString, "1");
		canceltask.execute(new TaskCallback() {
			/**
			 * 退订 回调
			 */
			@Override
			public void onSucceed() {
				if (canceltask.code == 1000) {
					MyOrderDetailActivity.this.finish();
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.order_tracking_lay),
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.order_tracking_img),
							Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.order_tracking_img),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 
	 * 确认收货 回调
	 */
	private void cancelreceiptask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", Constant.UID);
		params.put("token", Database.USER_MAP.get("token"));
		params.put("oid", oid);
		params.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", "SRECEIPT");
		json.put("param", params);

		String infoDataString = JsonHelper.toJson(json);

		final CancelOrderTask canceltask = new CancelOrderTask(getResources().getString(R.id.category_btn_img), this,
				null, infoDataString, "2");
		canceltask.execute(new TaskCallback() {
			/**
			 * 确认收货 回调
			 */
			@Override
			public void onSucceed() {
				if (canceltask.code == 1000) {
					MyOrderDetailActivity.this.finish();
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.the_participate_in_title),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.content),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

}

/*
 * Runs the checkout screen: it builds a goods list from either the selected cart rows or a single
 * item, sends it as a "UOC" request, and fills the address, prices, points and the visible payment
 * options from the reply map. Each count change the adapter posts to the handler rebuilds that
 * list and repeats the request; onStart repeats it whenever the screen becomes visible again.
 * Confirming the submit dialog sends a "UOA" request with the fields the last reply set (duid,
 * aid, sumPrice, balanceConsumption, payway). On code 1000 the order goes to Alipay, WeChat,
 * cash-on-delivery or an "MPAY" request, depending on payway.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.CheckOrderAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.KeyboardListenRelativeLayout;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.network.task.orderTask.AddOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.ChangePaymentTask;
import com.mx.talbetia.lord.network.task.orderTask.CheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.store4247.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的――结算中心
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class MyCheckOrderActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout left_return_btn, edit_btn, total_sum_check_lay, free_shipping_title;
	private TextView the_title, name, phone, address, order_price, freight, cost_total_integral, total_integral, the_distribution, total_sum, free_shipping, to_recharge;
	private ListView listView;
	private View top;
	private Button submit_order;
	private EditText editText;
	private CheckOrderAdapter adapter;
	private RadioGroup radioGroup;
	private RadioButton radioGroupButton0, radioGroupButton1, radioGroupButton2, radioGroupButton3;
	/**
	 * Current delivery address; filled from the checkout reply or from Database.ADDRESS_MAP2 in
	 * onStart, and its "aid" entry becomes aid.
	 */
	private LinkedHashTreeMap<String, String> hashTreeMap;
	/**
	 * from is the intent's entry source, compared with "1", "2" and "exchange"; duid is the
	 * reply's receiver uid ("" when absent); aid must be non-empty before submit; pay_type is the
	 * reply's paytype string searched for digit characters.
	 */
	private String from, duid, aid, gid, pay_type = "", vipLevel = "";
	/**
	 * Two fixed decimals for every amount shown, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private KeyboardListenRelativeLayout relativeLayout;
	/**
	 * Goods rows of the latest reply; the adapter, the count handler and the payment title all
	 * read this same list.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> CHECK_ORDER_LIST = null;
	/**
	 * sumPrice is the reply's "sum" and yf its "kd"; the goods-only price shown is their
	 * difference.
	 */
	private float sumPrice = 0f, yf = 0f;
	/**
	 * Values from the reply truncated to int; only money equal to 1 lets the point option be
	 * selected.
	 */
	private int giveIntegral = 0, balanceConsumption = 0, money = 0;
	/**
	 * Goods list sent in each checkout request and in the submitted order; entries hold "gid",
	 * "count" and "pid" strings.
	 */
	private List<HashMap<String, String>> list;
	/**
	 * input is read from the note field only when submit is pressed; payway holds the code of the
	 * option currently chosen.
	 */
	private String input, payway;// 订单备注
	private Handler handler;
	/**
	 * oid and ordercode stay "0" until a successful order reply replaces them; data keeps the raw
	 * Alipay result for payWayTask.
	 */
	private String oid = "0", ordercode = "0", data;
	/**
	 * Set to false once the user opens address editing, so later checkout replies stop overwriting
	 * the shown address.
	 */
	private boolean address_bol = true;

	/**
	 * Binds the views, sets colors and background images, and registers listeners; onCreate calls
	 * it before the first request, because the reply callback writes into these views.
	 */
	private void initview() {
		relativeLayout = (KeyboardListenRelativeLayout) findViewById(com.mx.store65198.R.id.check_order_lay);
		top = findViewById(com.mx.store65198.R.id.check_order_top);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		the_title.setText(getResources().getString(R.id.home_goodsitem_lay));
		name = (TextView) findViewById(cn.sharesdk.R.string.ssdk_pocket);
		phone = (TextView) findViewById(cn.sharesdk.R.string.ssdk_share_to_facebook);
		address = (TextView) findViewById(cn.sharesdk.R.string.ssdk_instapaper_logining);
		edit_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_share_to_mingdao);

		listView = (ListView) findViewById(com.mx.store65198.R.id.order_ceck_listview);
		order_price = (TextView) findViewById(com.mx.store65198.R.id.order_price_check);
		freight = (TextView) findViewById(com.mx.store65198.R.id.freight_check);
		cost_total_integral = (TextView) findViewById(com.mx.store65198.R.id.cost_total_integral);
		total_integral = (TextView) findViewById(R.string.after_the_address);
		the_distribution = (TextView) findViewById(com.mx.store65198.R.id.the_distribution);
		editText = (EditText) findViewById(com.mx.store65198.R.id.editText);
		total_sum = (TextView) findViewById(com.mx.store65198.R.id.total_sum_check);
		total_sum_check_lay = (RelativeLayout) findViewById(com.mx.store65198.R.id.total_sum_check_lay);
		submit_order = (Button) findViewById(com.mx.store65198.R.id.submit_order);
		free_shipping_title = (RelativeLayout) findViewById(com.mx.store65198.R.id.free_shipping_title);
		free_shipping = (TextView) findViewById(com.mx.store65198.R.id.free_shipping);

		radioGroup = (RadioGroup) findViewById(R.string.input_consult_content);
		radioGroupButton0 = (RadioButton) findViewById(R.string.cannot_be_empty);// 支付宝
		radioGroupButton1 = (RadioButton) findViewById(R.string.submit);// 微信支付
		radioGroupButton2 = (RadioButton) findViewById(com.mx.store65198.R.id.radioGroupButton2);// 货到付款
		radioGroupButton3 = (RadioButton) findViewById(com.mx.store65198.R.id.radioGroupButton3);// 积分支付
		to_recharge = (TextView) findViewById(com.mx.store65198.R.id.to_recharge);
		to_recharge.setVisibility(View.GONE);

		// Placeholder list height of 180 px; each reply with goods replaces it with the measured
		// height of all rows.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 180);
		layoutParams.addRule(RelativeLayout.BELOW, cn.sharesdk.R.string.ssdk_share_to_qzone);
		listView.setLayoutParams(layoutParams);

		order_price.setTextColor(Database.colorvalue_default_maintone);
		freight.setTextColor(Database.colorvalue_default_maintone);
		cost_total_integral.setTextColor(Database.colorvalue_default_maintone);
		total_integral.setTextColor(Database.colorvalue_default_maintone);
		the_distribution.setTextColor(Database.colorvalue_default_maintone);
		to_recharge.setTextColor(Database.colorvalue_default_maintone);

		ServiceDialog.setSDCardBitmap(submit_order, "gg_an_2.png", MyCheckOrderActivity.this);
		ServiceDialog.setSDCardBitmap(total_sum_check_lay, "gg_an_1.png", MyCheckOrderActivity.this);

		// Translates the checked button into payway. Choosing the point option while money is not
		// 1 moves the check to the first visible of WeChat, Alipay, cash-on-delivery, in that
		// order; if none is visible, payway keeps its previous value.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (i == R.string.cannot_be_empty) {
					payway = "2";
				} else if (i == R.string.submit) {
					payway = "4";
				} else if (i == com.mx.store65198.R.id.radioGroupButton2) {
					payway = "1";
				} else if (i == com.mx.store65198.R.id.radioGroupButton3) {
					if (money == 1) {// 积分足够
						payway = "5";
					} else {
						if (radioGroupButton1.getVisibility() == View.VISIBLE) {
							radioGroupButton1.setChecked(true);
							payway = "4";
						} else if (radioGroupButton0.getVisibility() == View.VISIBLE) {
							radioGroupButton0.setChecked(true);
							payway = "2";
						} else if (radioGroupButton2.getVisibility() == View.VISIBLE) {
							radioGroupButton2.setChecked(true);
							payway = "1";
						}
					}
				}
			}
		});

		// Only states -3 and -2 change the bottom bar; any other state leaves it as it is.
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
					case -3:// 键盘弹出
						findViewById(com.mx.store65198.R.id.bottom_bar).setVisibility(View.GONE);
						break;
					case -2:// 键盘收起
						findViewById(com.mx.store65198.R.id.bottom_bar).setVisibility(View.VISIBLE);
						break;
				}
			}
		});
		edit_btn.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		submit_order.setOnClickListener(this);
		to_recharge.setOnClickListener(this);
	}

	/**
	 * setCompoundDrawables draws with the drawable's own bounds, so bounds are set to the minimum
	 * size first. A resId2 of 0 or less, such as the -1 callers pass, leaves only the left image.
	 */
	private void setDrawable(RadioButton button, int resId1, int resId2) {
		Drawable drawable = getResources().getDrawable(resId1);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		if (resId2 > 0) {
			Drawable drawableRight = getResources().getDrawable(resId2);
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
			button.setCompoundDrawables(drawable, null, drawableRight, null);
		} else {
			button.setCompoundDrawables(drawable, null, null, null);
		}
	}

	// 积分支付
	public void changePaymentTask(String ordercode) {
		HashMap<String, Object> vals = new HashMap<String, Object>();
		vals.put("uid", Constant.UID);
		vals.put("token", Database.USER_MAP.get("token"));
		vals.put("ordercode", ordercode);
		vals.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("request", "MPAY");
		param.put("param", vals);
		String data = JsonHelper.toJson(param);
		final ChangePaymentTask payWayTask = new ChangePaymentTask("", MyCheckOrderActivity.this, null, data, HttpURL.HTTP_LOGIN13);
		TaskCallback taskCallback = new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.the_winner_title), Toast.LENGTH_SHORT).show();
				}
				finish();
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.the_winner_title), Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		payWayTask.execute(taskCallback);
	}

	/**
	 * 结算页面的数据
	 */
	public void checkOrderTask(List<HashMap<String, String>> list) {
		HashMap<String, Object> vals = new HashMap<String, Object>();
		vals.put("uid", Constant.UID);
		vals.put("token", Database.USER_MAP.get("token"));
		vals.put("goods", list);
		vals.put("filter", "1");
		vals.put("versioncode", Constant.VERSIONCODE);
		vals.put("vip_level", vipLevel);

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("request", "UOC");
		param.put("param", vals);
		String data = JsonHelper.toJson(param);
		final CheckOrderTask checkOrderTask = new CheckOrderTask("", MyCheckOrderActivity.this, (ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay), data);
		TaskCallback taskCallback = new TaskCallback() {
			@Override
			public void onSucceed() {
				if (checkOrderTask.CHECK_ORDER_MAP != null && !checkOrderTask.CHECK_ORDER_MAP.equals("")) {
					if (checkOrderTask.CHECK_ORDER_MAP.get("uid") != null && !checkOrderTask.CHECK_ORDER_MAP.get("uid").equals("")) {
						duid = checkOrderTask.CHECK_ORDER_MAP.get("uid").toString();
					} else {
						duid = "";
					}

					if (checkOrderTask.CHECK_ORDER_MAP.get("address") != null && !checkOrderTask.CHECK_ORDER_MAP.get("address").equals("")) {
						hashTreeMap = (LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP.get("address");
					}

					// The reply's address is shown only while address_bol is true; after the user
					// has gone to edit it, the address chosen there stays. A reply without an
					// address keeps the earlier hashTreeMap.
					if (hashTreeMap == null || hashTreeMap.equals("") || address_bol == false) {
					} else {
						name.setText("\t" + hashTreeMap.get("receiver"));// 姓名
						phone.setText("\t" + hashTreeMap.get("phone"));// 电话
						address.setText(hashTreeMap.get("address"));// 地址
						aid = hashTreeMap.get("aid");
					}

					// Each row is measured with unspecified size and the heights are summed, so
					// the list takes exactly its content height inside the page; three rows of 120
					// px give 360 px.
					if (checkOrderTask.CHECK_ORDER_MAP.get("good") != null && !checkOrderTask.CHECK_ORDER_MAP.get("good").equals("")) {
						CHECK_ORDER_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) checkOrderTask.CHECK_ORDER_MAP.get("good");
						adapter = new CheckOrderAdapter(MyCheckOrderActivity.this, CHECK_ORDER_LIST, handler);
						listView.setAdapter(adapter);
						// 动态计算listview高度
						int totalHeight = 0;
						for (int i = 0; i < adapter.getCount(); i++) {
							View listItem = adapter.getView(i, null, listView);
							listItem.measure(0, 0);
							totalHeight += listItem.getMeasuredHeight();
						}
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, totalHeight);
						layoutParams.addRule(RelativeLayout.BELOW, cn.sharesdk.R.string.ssdk_share_to_qzone);
						listView.setLayoutParams(layoutParams);
					}
					if (checkOrderTask.CHECK_ORDER_MAP.get("kd") != null && !checkOrderTask.CHECK_ORDER_MAP.get("kd").equals("")) {
						// Missing "kd" counts as zero freight; a value that is not numeric makes
						// parseFloat throw.
						yf = Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("kd").toString());// 运费
					} else {
						yf = 0f;
					}
					freight.setText(getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(yf));
					// 包邮的标题
					if (checkOrderTask.CHECK_ORDER_MAP.get("full") != null && !checkOrderTask.CHECK_ORDER_MAP.get("full").equals("")) {
						free_shipping_title.setVisibility(View.VISIBLE);
						free_shipping.setText(checkOrderTask.CHECK_ORDER_MAP.get("full").toString());
					} else {
						free_shipping_title.setVisibility(View.GONE);
					}
					if (checkOrderTask.CHECK_ORDER_MAP.get("sum") != null && !checkOrderTask.CHECK_ORDER_MAP.get("sum").equals("")) {
						sumPrice = Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("sum").toString());// 商品金额（含运费）
					} else {
						sumPrice = 0f;
					}
					total_sum.setText(getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(sumPrice));

					// Goods price without freight: a sum of 58 with kd 8 shows "50.00".
					order_price.setText(getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(sumPrice - yf));// 商品金额（不含运费）

					if (checkOrderTask.CHECK_ORDER_MAP.get("getjf") != null && !checkOrderTask.CHECK_ORDER_MAP.get("getjf").equals("")) {
						// Cast truncates, so "12.7" points become 12.
						giveIntegral = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("getjf").toString());// 增送的积分
					} else {
						giveIntegral = 0;
					}
					total_integral.setText("" + giveIntegral);

					if (checkOrderTask.CHECK_ORDER_MAP.get("usejf") != null && !checkOrderTask.CHECK_ORDER_MAP.get("usejf").equals("")) {
						balanceConsumption = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("usejf").toString());// 消耗的积分
					} else {
						balanceConsumption = 0;
					}
					cost_total_integral.setText("" + balanceConsumption);

					// Unlike the other fields, money keeps its previous value when the reply lacks
					// it.
					if (checkOrderTask.CHECK_ORDER_MAP.get("money") != null && !checkOrderTask.CHECK_ORDER_MAP.get("money").equals("")) {
						money = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("money").toString());// 余额
					}

					// Payment options are reconfigured only when the reply carries paytype;
					// otherwise the buttons keep their state from the layout or from the previous
					// reply.
					if (checkOrderTask.CHECK_ORDER_MAP.get("paytype") != null && !checkOrderTask.CHECK_ORDER_MAP.get("paytype").equals("")) {
						pay_type = checkOrderTask.CHECK_ORDER_MAP.get("paytype").toString();
						// Gift to another user (from "1" and a receiver uid other than the own
						// UID): only cash-on-delivery is offered at first, then the receiver's
						// payment list may add Alipay.
						if (from != null && from.equals("1") && duid != null && !duid.equals(Constant.UID)) {// 赠送给他人
							radioGroupButton0.setVisibility(View.GONE);
							radioGroupButton1.setVisibility(View.GONE);
							radioGroupButton3.setVisibility(View.GONE);
							radioGroupButton2.setVisibility(View.VISIBLE);
							radioGroupButton2.setChecked(true);
							payway = "1";
							getPayType(duid);// 接收人支付列表
						} else {
							// Nothing left to pay in money but points are used: cash-on-delivery
							// is the only option.
							if (sumPrice <= 0 && balanceConsumption > 0) {// 商品总计小于零，且抵现积分大于零
								radioGroupButton0.setVisibility(View.GONE);
								radioGroupButton1.setVisibility(View.GONE);
								radioGroupButton3.setVisibility(View.GONE);
								radioGroupButton2.setVisibility(View.VISIBLE);
								radioGroupButton2.setChecked(true);
								payway = "1";
							} else {
								// The digits are checked in the order 1, 2 or 3, 4, 5, and each
								// supported option checks its button and sets payway, so the last
								// supported one wins; "1,2,4" ends with WeChat checked and payway
								// "4". Checks are substring matches, so "12" also counts as
								// containing 1 and 2.
								if (pay_type != null && !pay_type.equals("") && pay_type.length() != 0) {
									if (pay_type.indexOf("1") != -1) {// 支持货到付款
										radioGroupButton2.setVisibility(View.VISIBLE);
										radioGroupButton2.setChecked(true);
										payway = "1";
									} else {
										radioGroupButton2.setVisibility(View.GONE);
									}

									if (pay_type.indexOf("2") != -1 || pay_type.indexOf("3") != -1) {// 支持支付宝支付
										radioGroupButton0.setVisibility(View.VISIBLE);
										radioGroupButton0.setChecked(true);
										payway = "2";
									} else {
										radioGroupButton0.setVisibility(View.GONE);
									}

									if (pay_type.indexOf("4") != -1) {// 支持微信支付
										radioGroupButton1.setVisibility(View.VISIBLE);
										radioGroupButton1.setChecked(true);
										payway = "4";
									} else {
										radioGroupButton1.setVisibility(View.GONE);
									}

									if (pay_type.indexOf("5") != -1) {// 支持积分支付
										radioGroupButton3.setVisibility(View.VISIBLE);
										if (money == 1) {// 积分足够
											to_recharge.setVisibility(View.GONE);
											setDrawable(radioGroupButton3, R.drawable.gold_log, R.drawable.rb_ckeck);
											radioGroupButton3.setChecked(true);
											payway = "5";
										} else {
											// Point option stays visible but unchecked and loses
											// its right-hand check image; the recharge link
											// appears and payway keeps whatever an earlier option
											// set.
											to_recharge.setVisibility(View.VISIBLE);
											setDrawable(radioGroupButton3, R.drawable.gold_log, -1);
											radioGroupButton3.setChecked(false);
										}
									} else {
										radioGroupButton3.setVisibility(View.GONE);
										to_recharge.setVisibility(View.GONE);
									}

								} else {
									// An empty paytype string falls back to cash-on-delivery
									// alone.
									radioGroupButton0.setVisibility(View.GONE);
									radioGroupButton1.setVisibility(View.GONE);
									radioGroupButton3.setVisibility(View.GONE);
									radioGroupButton2.setVisibility(View.VISIBLE);
									radioGroupButton2.setChecked(true);
									payway = "1";
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailed() {
			}
		};
		checkOrderTask.execute(taskCallback);
	}

	// 获取接收人的支付列表
	public void getPayType(String uid) {
		HashMap<String, Object> vals = new HashMap<String, Object>();
		vals.put("uid", uid);
		vals.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("request", "PAYTYPE");
		param.put("param", vals);
		String data = JsonHelper.toJson(param);
		final PublicGetTask payWayTask = new PublicGetTask("", MyCheckOrderActivity.this, null, data, HttpURL.HTTP_LOGIN25);
		TaskCallback taskCallback = new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					if (payWayTask.PUBLIC_MAP != null && payWayTask.PUBLIC_MAP.size() != 0) {
						if (payWayTask.PUBLIC_MAP.get("paymethod") != null && !payWayTask.PUBLIC_MAP.get("paymethod").equals("")) {
							String paymethod = payWayTask.PUBLIC_MAP.get("paymethod").toString();
							if (paymethod != null && !paymethod.equals("") && paymethod.length() != 0) {
								if (paymethod.indexOf("2") != -1 || paymethod.indexOf("3") != -1) {// 支持支付宝支付
									radioGroupButton0.setVisibility(View.VISIBLE);
									radioGroupButton0.setChecked(true);
									payway = "2";
								} else {
									radioGroupButton0.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailed() {
			}
		};
		payWayTask.execute(taskCallback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case cn.sharesdk.R.string.ssdk_neteasemicroblog:
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
				showAlertDialog();
				break;
			case cn.sharesdk.R.string.ssdk_share_to_mingdao:
				ServiceDialog.ButtonClickZoomInAnimation(edit_btn, 0.75f);
				address_bol = false;
				Intent intent = new Intent(MyCheckOrderActivity.this, AddressActivity.class);
				intent.putExtra("from", "0");
				if (hashTreeMap != null) {
					// Passes the current address id, or "hascheckbox" when no address is known
					// yet.
					intent.putExtra("id", hashTreeMap.get("aid"));
				} else {
					intent.putExtra("id", "hascheckbox");
				}
				startActivity(intent);
				break;
			case com.mx.store65198.R.id.to_recharge:
				ServiceDialog.ButtonClickZoomInAnimation(to_recharge, 0.75f);
				if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").length() == 0) {
					Intent loginIntent = new Intent();
					loginIntent.setClass(MyCheckOrderActivity.this, LoginActivity.class);
					startActivity(loginIntent);
				} else {
					Intent intent2 = new Intent(MyCheckOrderActivity.this, GotoRechargeActivity.class);
					intent2.putExtra("pay_type", pay_type);
					startActivity(intent2);
				}
				break;
			case com.mx.store65198.R.id.submit_order:
				ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.95f);
				input = editText.getText().toString();
				// An order cannot be submitted without an address id from the reply or from the
				// address screen.
				if (aid == null || aid.equals("")) {
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.goods_item_layout), Toast.LENGTH_SHORT).show();
				} else {
					CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(MyCheckOrderActivity.this);
					builder.setMessage(getResources().getString(R.id.goods_content));
					builder.setPositiveButton(getResources().getString(R.id.negativeButton), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Only this button submits; it sends the values current when it is pressed,
					// including the note read at click time.
					builder.setNegativeButton(getResources().getString(R.id.my_progress_lay), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 提交订单
							submitOrdersTask(duid, input, list, aid, sumPrice, balanceConsumption, payway);
						}
					});
					builder.create().show();
				}
				break;
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_check);
		// Cleared so that onStart only applies an address picked after this screen opened.
		Database.ADDRESS_MAP2 = null;// 清空，用来确定返回的地址
		if (getIntent().getExtras().get("from") != null && !getIntent().getExtras().get("from").equals("")) {
			from = getIntent().getExtras().get("from").toString();
		}
		if (getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals("")) {
			gid = getIntent().getStringExtra("id");
		}
		if (getIntent().getStringExtra("vip_level") != null && !getIntent().getStringExtra("vip_level").equals("")) {
			vipLevel = getIntent().getStringExtra("vip_level");
		}
		initview();

		CHECK_ORDER_LIST = new ArrayList<LinkedHashTreeMap<String, Object>>();// 数据集合
		list = new ArrayList<HashMap<String, String>>();
		// Cart row i is included when String.valueOf(i) is among the values of
		// Database.isCheckedMapID; values {"0","2"} select rows 0 and 2. Empty or missing fields
		// are sent as "".
		if (from.equals("2")) {// 购物车
			for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
				if (Database.isCheckedMapID.containsValue(String.valueOf(i))) {
					HashMap<String, String> map = new HashMap<String, String>();
					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("gid").equals("")) {
						map.put("gid", Database.SHOPCAR_LIST.get(i).get("gid"));
					} else {
						map.put("gid", "");
					}
					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("count").equals("")) {
						map.put("count", Database.SHOPCAR_LIST.get(i).get("count"));
					} else {
						map.put("count", "");
					}
					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && Database.SHOPCAR_LIST.get(i).get("pid") != null && !Database.SHOPCAR_LIST.get(i).get("pid").equals("")) {
						map.put("pid", Database.SHOPCAR_LIST.get(i).get("pid"));
					} else {
						map.put("pid", "");
					}
					list.add(map);
				}
			}
		} else {
			// Single item bought once; its pid comes from the goods' "proM" entry unless from is
			// "exchange", which always sends an empty pid.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("gid", gid);
			map.put("count", "1");
			if (from.equals("exchange")) {
				map.put("pid", "");
			} else {
				if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("proM") != null && !Database.GOODS_INFO.get("proM").equals("")) {
					LinkedHashTreeMap<String, String> linkedHashTreeMap = (LinkedHashTreeMap<String, String>) Database.GOODS_INFO.get("proM");
					if (linkedHashTreeMap.get("id") != null && !linkedHashTreeMap.get("id").equals("")) {
						map.put("pid", linkedHashTreeMap.get("id"));
					} else {
						map.put("pid", "");
					}
				} else {
					map.put("pid", "");
				}
			}
			list.add(map);
		}
		// Message 1 from the adapter carries "count" and "position" strings. The matching row is
		// updated, the whole request list is rebuilt from every row of the last reply, and the
		// checkout is requested again so prices follow the new count. Any exception, such as a
		// non-numeric count or a bad position, only prints and ends that message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
						case 1:
							// 更改商品数目
							Bundle budle = msg.getData();
							int count = Integer.valueOf(budle.getString("count"));
							int position = Integer.valueOf(budle.getString("position"));
							CHECK_ORDER_LIST.get(position).put("count", count);

							list = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < CHECK_ORDER_LIST.size(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && !CHECK_ORDER_LIST.get(i).get("gid").equals("")) {
									map.put("gid", String.valueOf(CHECK_ORDER_LIST.get(i).get("gid")));
								} else {
									map.put("gid", "");
								}
								if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && !CHECK_ORDER_LIST.get(i).get("count").equals("")) {
									map.put("count", String.valueOf(CHECK_ORDER_LIST.get(i).get("count")));
								} else {
									map.put("count", "");
								}
								if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && CHECK_ORDER_LIST.get(i).get("pid") != null && !CHECK_ORDER_LIST.get(i).get("pid").equals("")) {
									map.put("pid", String.valueOf(CHECK_ORDER_LIST.get(i).get("pid")));
								} else {
									map.put("pid", "");
								}
								list.add(map);
							}
							checkOrderTask(list);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The handler is assigned first because the reply callback passes it to the new adapter.
		checkOrderTask(list);
	}

	@Override
	protected void onStart() {
		// Applies an address chosen on the address screen, then refreshes the checkout. This also
		// runs right after onCreate, so the first display sends the request a second time.
		if (Database.ADDRESS_MAP2 != null && !Database.ADDRESS_MAP2.equals("")) {
			hashTreeMap = Database.ADDRESS_MAP2;
			name.setText("\t" + hashTreeMap.get("receiver"));// 姓名
			phone.setText("\t" + hashTreeMap.get("phone"));// 电话
			address.setText(hashTreeMap.get("address"));// 地址
			aid = hashTreeMap.get("aid");
		}
		if (list != null) {
			checkOrderTask(list);
		}
		super.onStart();
	}

	@SuppressWarnings("unused")
	public void payWayTask() {
		HashMap<String, Object> vals = new HashMap<String, Object>();
		vals.put("uid", Constant.UID);
		vals.put("token", Database.USER_MAP.get("token"));
		vals.put("oid", oid);
		vals.put("ordercode", ordercode);
		vals.put("data", data);
		vals.put("paytype", payway);
		vals.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("request", "ALIPAY");
		param.put("param", vals);
		String data = JsonHelper.toJson(param);
		PayWayTask payWayTask = new PayWayTask("", MyCheckOrderActivity.this, null, data, HttpURL.HTTP_LOGIN3);
		TaskCallback taskCallback = new TaskCallback() {
			@Override
			public void onSucceed() {
			}

			@Override
			public void onFailed() {
			}
		};
		payWayTask.execute(taskCallback);
	}

	// 返回确认对话框
	public void showAlertDialog() {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.id.integral_image2));
		builder.setPositiveButton(getResources().getString(R.id.integral_title), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.id.the_detailed_lay), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 提交订单
	public void submitOrdersTask(final String duid, String description, List<HashMap<String, String>> list, String aid, float sum, int jf, final String paytype) {
		HashMap<String, Object> vals = new HashMap<String, Object>();
		vals.put("uid", Constant.UID);
		vals.put("token", Database.USER_MAP.get("token"));
		vals.put("duid", duid);// 空为自购，有值为赠送
		vals.put("description", description);
		vals.put("goods", list);
		vals.put("aid", aid);
		vals.put("sum", sum);// 订单金额
		vals.put("usejf", jf);// 抵消积分
		vals.put("paytype", paytype);// 1货到付款 2支付宝 4微信支付 5积分支付
		vals.put("versioncode", Constant.VERSIONCODE);
		vals.put("vip_level", vipLevel);
		vals.put("from", from);// "2": a checkout of the cart, whose rows the order takes

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("request", "UOA");
		param.put("param", vals);
		String data = JsonHelper.toJson(param);
		final AddOrderTask addOrderTask = new AddOrderTask(getResources().getString(R.id.old_price), MyCheckOrderActivity.this, null, data);
		TaskCallback taskCallback = new TaskCallback() {
			@Override
			public void onSucceed() {
				if (addOrderTask.code == 1000) {// 加入成功!
					if (from.equals("2")) {// 从购物车过来的，清除掉已结算的商品值
						// For cart orders, stores 0 under the key equal to the saved
						// "phone_account" value.
						String phone = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
						PreferenceHelper.getMyPreference().getEditor().putInt(phone, 0).commit();
					}
					if (addOrderTask.oid != null && !addOrderTask.oid.equals("")) {
						oid = addOrderTask.oid;
					}
					if (addOrderTask.ordercode != null && !addOrderTask.ordercode.equals("")) {
						ordercode = addOrderTask.ordercode;
					}
					// Payment title and description come from the first goods row. The title
					// defaults to a fixed text, and the description falls back to the title; both
					// read row 0, so the list must not be empty.
					String titleValue = "商品标题";
					if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(0).get("name") != null && !CHECK_ORDER_LIST.get(0).get("name").toString().equals("")) {
						titleValue = CHECK_ORDER_LIST.get(0).get("name").toString();
					}
					String title = titleValue;
					titleValue = CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(0).get("description") != null && !CHECK_ORDER_LIST.get(0).get("description").toString().equals("") ? CHECK_ORDER_LIST.get(0).get("description").toString() : titleValue;
					String goodsDescription = titleValue;
					// A positive sum in the reply starts the step for paytype: "2" opens Alipay,
					// whose result comes back through mHandler; "4" opens WeChat, with the result
					// through wxHandler; "1" finishes at once; "5" sends MPAY. For any other
					// paytype nothing further happens.
					if (addOrderTask.sum != null && !addOrderTask.sum.equals("") && Float.parseFloat(addOrderTask.sum) > 0) {// 有支付
						String sumPrice = addOrderTask.sum;
						if ("2".equals(paytype)) {
							new Pay(MyCheckOrderActivity.this, mHandler, ordercode, title, goodsDescription, sumPrice, HttpURL.HTTP_LOGIN18, "PRIVATE", HttpURL.HTTP_LOGIN3, duid).toPay();// 支付宝
						} else if ("4".equals(paytype)) {
							new WXPay(MyCheckOrderActivity.this, oid, ordercode, wxHandler, "WXPAY", HttpURL.HTTP_LOGIN15).toPay();// 微信支付
						} else if ("1".equals(paytype)) {
							Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
							finish();
						} else if ("5".equals(paytype)) {
							changePaymentTask(ordercode);
						}
					} else {// 全部用积分支付
						if (addOrderTask.usejf != null && !addOrderTask.usejf.equals("") && Float.parseFloat(addOrderTask.usejf) > 0) {
							Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.integral_image), Toast.LENGTH_SHORT).show();
						}
					}
				} else if (addOrderTask.code == 1002) {// 您的积分不足，请重新选择商品
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.goods_image_2), Toast.LENGTH_LONG).show();
				} else if (addOrderTask.code == 1001) {// 您已在其他页面登录，请重新登录
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.goods_content_2), Toast.LENGTH_SHORT).show();
				} else if (addOrderTask.code == 1005) {// 您购买的商品中有XXX已下架，请重新选择
					// The unavailable item's name, if sent, is put in front of the message.
					String name = "";
					if (addOrderTask.name != null && !addOrderTask.name.equals("")) {
						name = addOrderTask.name;
					}
					Toast.makeText(MyCheckOrderActivity.this, name + getResources().getString(R.id.ll_popup), Toast.LENGTH_LONG).show();
				} else if (addOrderTask.code == 1007) {// 您要购买的商品有 商品标题 无库存，请重新选择商品
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.goods_item_layout_2), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailed() {
				// A failed request shows the same text as code 1001 and keeps the screen open.
				Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.goods_content_2), Toast.LENGTH_SHORT).show();
			}
		};
		addOrderTask.execute(taskCallback);
	}

	/**
	 * Message 1 closes the screen; other messages are ignored.
	 */
	Handler wxHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					finish();
					break;
			}
		}
	};
	/**
	 * Message 1 carries the Alipay result string. It is reported through payWayTask before the
	 * status is read, and the screen closes whatever the status is.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					data = (String) msg.obj;
					// The status is taken from the parsed result; 8000 shows a fixed pending text,
					// and any status other than 9000 or 8000 shows the failure text.
					PayResult payResult = new PayResult(data);
					payWayTask();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						// 支付结果确认中
						Toast.makeText(MyCheckOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.the_line_2), Toast.LENGTH_SHORT).show();
					}
					// 结束
					finish();
					break;
			}
		}
	};
}

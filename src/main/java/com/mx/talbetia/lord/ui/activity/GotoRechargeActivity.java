/*
 * Runs a recharge screen that sends a top-up order to the server and then hands payment to `Pay`
 * or `WXPay`. `onCreate` reads the allowed payment types from the intent, then `InitView` builds
 * six amount tiles and the payment-method radio buttons, then `rechargeSendMoneyTask` fetches each
 * tile's recharge and bonus amounts from the server. Tapping a tile stores its amount and bonus in
 * `status` and `statusfree`. The submit view asks for confirmation and sends an ADDREC order
 * through `submitOrdersTask`, which starts the payment chosen by `payway`. Payment results come
 * back through two Handlers that close the screen, and `mHandler` first reports the `Pay` result
 * through `payWayTask`.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.network.task.orderTask.RechargeSendMoneyTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.store4247.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 去充值
 */

public class GotoRechargeActivity extends BaseActivity implements View.OnClickListener {
	private View view_panicbuying;
	private RelativeLayout left_return_btn;
	private TextView the_title, title_name, text5, text10, text20, text50, text100, text200, rightoff_involved_in;
	private RadioGroup radioGroup;
	private RadioButton radioGroupButton0, radioGroupButton1;
	private String data;
	/**
	 * `status` is the amount of the selected tile and `statusfree` its bonus. They start at the
	 * first tile's default of 5 with no bonus, and the submit tap does nothing unless `status` is
	 * above zero.
	 */
	private int status = 5, statusfree = 0;
	/**
	 * "0" means no method is available, "1" selects the `Pay` path and "2" selects `WXPay`.
	 * `submitOrdersTask` starts no payment for "0".
	 */
	private String payway = "0";
	/**
	 * Digit flags copied from the launching intent: "2" or "3" enables the first radio button and
	 * "4" the second. It stays empty when the intent gives nothing.
	 */
	private String pay_type = "";
	/**
	 * Order id returned by ADDREC, then passed to the payment call and echoed back in
	 * `payWayTask`. It keeps its previous value, initially "0", when a response carries no oid.
	 */
	private String oid = "0";
	/**
	 * Fallback amounts for the six tiles, in tile order. `rechargeSendMoneyTask` overwrites them
	 * by list index 0 to 5.
	 */
	private int money5 = 5, money10 = 10, money20 = 20, money50 = 50, money100 = 100, money200 = 200;
	/**
	 * Bonus amounts for the same six tiles. They stay 0 unless the server returns a non-empty
	 * "free" value.
	 */
	private int free5 = 0, free10 = 0, free20 = 0, free50 = 0, free100 = 0, free200 = 0;
	
	@SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				data = (String) msg.obj;
				PayResult payResult = new PayResult(data);
				// 更新充值记录
				payWayTask();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.lay_2),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(GotoRechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.the_line_2),
							Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Must run after `pay_type` is set, since the method-button visibility and `payway` are
	 * decided here from its contents. `onCreate` keeps that order.
	 */
	private void InitView() {
		view_panicbuying = this.findViewById(R.string.search);
		left_return_btn = (RelativeLayout) this.findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView) this.findViewById(com.mx.store65198.R.id.the_title);
		title_name = (TextView) this.findViewById(com.mx.store65198.R.id.title_name);

		text5 = (TextView) this.findViewById(R.string.enter_goods);
		text10 = (TextView) this.findViewById(R.string.enter_store);
		text20 = (TextView) this.findViewById(R.string.click_remove);
		text50 = (TextView) this.findViewById(R.string.please_name);
		text100 = (TextView) this.findViewById(R.string.please_enter);
		text200 = (TextView) this.findViewById(R.string.goods_collection);
		radioGroup = (RadioGroup) this.findViewById(R.string.input_consult_content);
		radioGroupButton0 = (RadioButton) this.findViewById(R.string.cannot_be_empty);
		radioGroupButton1 = (RadioButton) this.findViewById(R.string.submit);

		rightoff_involved_in = (TextView) this.findViewById(R.string.nomore_data);

		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		ServiceDialog.setSDCardBitmap(rightoff_involved_in, "gg_an_1.png", this);

		the_title.setVisibility(View.GONE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.lucky_number));
		left_return_btn.setOnClickListener(this);

		text5.setOnClickListener(this);
		text10.setOnClickListener(this);
		text20.setOnClickListener(this);
		text50.setOnClickListener(this);
		text100.setOnClickListener(this);
		text200.setOnClickListener(this);
		rightoff_involved_in.setOnClickListener(this);

		// Highlights the first tile at start. It passes the current `status` and `statusfree`, so
		// the stored selection is unchanged.
		setDrawable(text5, R.drawable.shape_corner_redwhite_background, 0xfff82552, status, statusfree);

		// Example: `pay_type` "24" shows both buttons; the "4" check runs last, so the second
		// button ends up checked and `payway` is "2". With "5", the submit view shows but both
		// buttons hide and `payway` stays "0".
		if (pay_type != null && !pay_type.equals("") && pay_type.length() != 0) {
			rightoff_involved_in.setVisibility(View.VISIBLE);
			if (pay_type.indexOf("2") != -1 || pay_type.indexOf("3") != -1) {
				radioGroupButton0.setVisibility(View.VISIBLE);
				radioGroupButton0.setChecked(true);
				payway = "1";
			} else {
				radioGroupButton0.setVisibility(View.GONE);
			}
			if (pay_type.indexOf("4") != -1) {
				radioGroupButton1.setVisibility(View.VISIBLE);
				radioGroupButton1.setChecked(true);
				payway = "2";
			} else {
				radioGroupButton1.setVisibility(View.GONE);
			}
		} else {
			rightoff_involved_in.setVisibility(View.GONE);
			radioGroupButton1.setVisibility(View.GONE);
			radioGroupButton0.setVisibility(View.GONE);
			payway = "0";
		}

		// Keeps `payway` in step with the user's later choice between the two visible buttons.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.string.cannot_be_empty) {
					payway = "1";
				} else if (checkedId == R.string.submit) {
					payway = "2";
				}
			}
		});
	}

	/**
	 * Restyles all six tiles as unselected, then highlights the one matching `value`. The reset
	 * calls pass the current `status` and `statusfree` back in, so only the final highlight
	 * changes the selection. `value` is the fixed tile key, not the server amount. Example: the
	 * server gave index 2 recharge 30 and bonus 3, so tapping the third tile calls (20, 30, 3) and
	 * leaves `status` 30 and `statusfree` 3. A `value` outside the six keys leaves every tile
	 * unselected and the selection as it was.
	 */
	private void TextViewChanged(int value, int status0, int statusfree0) {
		setDrawable(text5, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
		setDrawable(text10, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
		setDrawable(text20, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
		setDrawable(text50, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
		setDrawable(text100, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
		setDrawable(text200, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
		switch (value) {
		case 5:
			setDrawable(text5, R.drawable.shape_corner_redwhite_background, 0xfff82552, status0, statusfree0);
			break;
		case 10:
			setDrawable(text10, R.drawable.shape_corner_redwhite_background, 0xfff82552, status0, statusfree0);
			break;
		case 20:
			setDrawable(text20, R.drawable.shape_corner_redwhite_background, 0xfff82552, status0, statusfree0);
			break;
		case 50:
			setDrawable(text50, R.drawable.shape_corner_redwhite_background, 0xfff82552, status0, statusfree0);
			break;
		case 100:
			setDrawable(text100, R.drawable.shape_corner_redwhite_background, 0xfff82552, status0, statusfree0);
			break;
		case 200:
			setDrawable(text200, R.drawable.shape_corner_redwhite_background, 0xfff82552, status0, statusfree0);
			break;
		default:
			break;
		}
	}

	/**
	 * Besides styling, every call overwrites `status` and `statusfree`. A caller that only wants
	 * to restyle must pass the current values.
	 */
	private void setDrawable(TextView textview, int resid, int color, int status0, int statusfree0) {
		textview.setBackgroundResource(resid);
		textview.setTextColor(color);
		status = status0;
		statusfree = statusfree0;
	}

	@Override
	public void onClick(View view) {
		// Each tile tap plays a 0.95 zoom, then passes the tile key with that tile's stored amount
		// and bonus. The back button plays 0.75 and asks before leaving.
		switch (view.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			showAlertDialog();
			break;
		case R.string.nomore_data:
			ServiceDialog.ButtonClickZoomInAnimation(rightoff_involved_in, 0.95f);
			// Nothing happens while the selected amount is zero or less. In the dialog the
			// negative button submits the order and the positive one only dismisses.
			if (status > 0) {
				CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
				builder.setMessage(getResources().getString(R.id.goods_content));
				builder.setPositiveButton(getResources().getString(R.id.negativeButton),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getResources().getString(R.id.my_progress_lay),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Reads `status`, `statusfree` and `payway` when the button is
								// pressed. The view is passed as the task's container.
								submitOrdersTask(status, statusfree, payway, getResources().getString(R.id.layout),
										(ViewGroup) view_panicbuying);
							}
						});
				builder.create().show();
			}
			break;
		case R.string.enter_goods:
			ServiceDialog.ButtonClickZoomInAnimation(text5, 0.95f);
			TextViewChanged(5, money5, free5);
			break;
		case R.string.enter_store:
			ServiceDialog.ButtonClickZoomInAnimation(text10, 0.95f);
			TextViewChanged(10, money10, free10);
			break;
		case R.string.click_remove:
			ServiceDialog.ButtonClickZoomInAnimation(text20, 0.95f);
			TextViewChanged(20, money20, free20);
			break;
		case R.string.please_name:
			ServiceDialog.ButtonClickZoomInAnimation(text50, 0.95f);
			TextViewChanged(50, money50, free50);
			break;
		case R.string.please_enter:
			ServiceDialog.ButtonClickZoomInAnimation(text100, 0.95f);
			TextViewChanged(100, money100, free100);
			break;
		case R.string.goods_collection:
			ServiceDialog.ButtonClickZoomInAnimation(text200, 0.95f);
			TextViewChanged(200, money200, free200);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goto_recharge_layout);
		// Keeps the empty default when the extra is missing or empty, which later hides all
		// payment controls.
		if (getIntent().getStringExtra("pay_type") != null && !getIntent().getStringExtra("pay_type").equals("")) {
			pay_type = getIntent().getStringExtra("pay_type");
		}
		InitView();
		// Runs after `InitView` because its callback writes amounts into the tile views created
		// there.
		rechargeSendMoneyTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 充值完成后，更新充值记录_支付宝
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void payWayTask() {
		Map map1 = new HashMap();
		map1.put("uid", Constant.UID);
		map1.put("token", Database.USER_MAP.get("token"));
		map1.put("id", oid);
		map1.put("data", data);
		map1.put("versioncode", Constant.VERSIONCODE);
		Map map2 = new HashMap();
		map2.put("request", "RECALIPAY");
		map2.put("param", map1);
		String json = JsonHelper.toJson(map2);
		PayWayTask task = new PayWayTask("", this, null, json, HttpURL.HTTP_LOGIN17);
		task.execute(new TaskCallback() { // 成功和失败的回调
					@Override
					public void onSucceed() {

					}

					@Override
					public void onFailed() {

					}
				});
	}

	/**
	 * 获取赠送金额
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void rechargeSendMoneyTask() {
		Map map1 = new HashMap();
		map1.put("uid", Constant.UID);
		map1.put("versioncode", Constant.VERSIONCODE);
		Map map2 = new HashMap();
		map2.put("request", "FREE");
		map2.put("param", map1);
		String json = JsonHelper.toJson(map2);
		final RechargeSendMoneyTask task = new RechargeSendMoneyTask("", this, null, json);
		task.execute(new TaskCallback() { // 成功和失败的回调
					@SuppressWarnings("deprecation")
					@Override
					public void onSucceed() {
						// Code 1000 applies the list, 1001 shows a message, and any other code
						// changes nothing.
						if (task.code == 1000) {
							if (task.RSend_MAP != null && !task.RSend_MAP.equals("") && task.RSend_MAP.size() != 0) {
								for (int i = 0; i < task.RSend_MAP.size(); i++) {
									// An entry with no "recharge" is skipped entirely, so its tile
									// keeps its default amount and label.
									if (task.RSend_MAP.get(i).get("recharge") != null
											&& !task.RSend_MAP.get(i).get("recharge").equals("")) {
										// The value is parsed as a float and truncated, so "49.90"
										// becomes 49 and "100" stays 100.
										int money = (int) Float.parseFloat(task.RSend_MAP.get(i).get("recharge").toString());
										int freeMoney = 0;
										if (task.RSend_MAP.get(i).get("free") != null
												&& !task.RSend_MAP.get(i).get("free").equals("")) {
											freeMoney = (int) Float.parseFloat(task.RSend_MAP.get(i).get("free").toString());
										}
										// Only index 0 also resets `status` and `statusfree`,
										// because the first tile is the one highlighted at start.
										// Entries past index 5 have no tile and are ignored.
										if (i == 0) {
											money5 = money;
											free5 = freeMoney;
											status = money;
											statusfree = freeMoney;
											// With a positive bonus, the label is built from a
											// format string taking the amount and the bonus in
											// that order. Otherwise only the amount is shown.
											if (freeMoney > 0) {
												text5.setText(String.format(
														getResources().getString(R.id.mycenter_head_image_lay), money,
														freeMoney));
											} else {
												text5.setText(money + "");
											}
										} else if (i == 1) {
											money10 = money;
											free10 = freeMoney;
											if (freeMoney > 0) {
												text10.setText(String.format(
														getResources().getString(R.id.mycenter_head_image_lay), money,
														freeMoney));
											} else {
												text10.setText(money + "");
											}
										} else if (i == 2) {
											money20 = money;
											free20 = freeMoney;
											if (freeMoney > 0) {
												text20.setText(String.format(
														getResources().getString(R.id.mycenter_head_image_lay), money,
														freeMoney));
											} else {
												text20.setText(money + "");
											}
										} else if (i == 3) {
											money50 = money;
											free50 = freeMoney;
											if (freeMoney > 0) {
												text50.setText(String.format(
														getResources().getString(R.id.mycenter_head_image_lay), money,
														freeMoney));
											} else {
												text50.setText(money + "");
											}
										} else if (i == 4) {
											money100 = money;
											free100 = freeMoney;
											if (freeMoney > 0) {
												text100.setText(String.format(
														getResources().getString(R.id.mycenter_head_image_lay), money,
														freeMoney));
											} else {
												text100.setText(money + "");
											}
										} else if (i == 5) {
											money200 = money;
											free200 = freeMoney;
											if (freeMoney > 0) {
												text200.setText(String.format(
														getResources().getString(R.id.mycenter_head_image_lay), money,
														freeMoney));
											} else {
												text200.setText(money + "");
											}
										}
									}
								}
							}
						} else if (task.code == 1001) {
							Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.content),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailed() {
						Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.content),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Confirms leaving the screen: the positive button closes the activity and the negative one
	 * just dismisses the dialog.
	 */
	public void showAlertDialog() {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.id.integral_image2));
		builder.setPositiveButton(getResources().getString(R.id.integral_title),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.id.the_detailed_lay),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 充值信息加入充值记录
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void submitOrdersTask(int count, int free, final String payway, String tag, ViewGroup container) {
		Map map1 = new HashMap();
		map1.put("uid", Constant.UID);
		map1.put("token", Database.USER_MAP.get("token"));
		map1.put("count", count);
		map1.put("free", free);
		map1.put("paytype", payway);
		map1.put("versioncode", Constant.VERSIONCODE);
		Map map2 = new HashMap();
		map2.put("request", "ADDREC");
		map2.put("param", map1);
		String json = JsonHelper.toJson(map2);
		final PBCheckOrderTask task = new PBCheckOrderTask(tag, this, container, json, HttpURL.HTTP_LOGIN17);
		task.execute(new TaskCallback() { // 成功和失败的回调
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void onSucceed() {
						if (task.code == 1000) {
							if (task.CHECK_ORDER_MAP != null && !task.CHECK_ORDER_MAP.equals("")) {
								// The order proceeds only when the returned "count" parses to a
								// number above zero. For example, "0" or a missing count shows a
								// message and starts no payment.
								if (task.CHECK_ORDER_MAP.get("count") != null
										&& !task.CHECK_ORDER_MAP.get("count").equals("")
										&& Float.parseFloat(task.CHECK_ORDER_MAP.get("count").toString()) > 0) {
									// The server's count string goes unchanged to `Pay` as the
									// amount, for example "50.00".
									String count = task.CHECK_ORDER_MAP.get("count").toString();
									// `oid` is replaced only when the response supplies one.
									if (task.CHECK_ORDER_MAP.get("oid") != null
											&& !task.CHECK_ORDER_MAP.get("oid").equals("")) {
										oid = task.CHECK_ORDER_MAP.get("oid").toString();
									}
									// Payment results arrive later through `mHandler` for `Pay`
									// and `wxHandler` for `WXPay`. With `payway` "0" neither
									// branch runs, and the screen stays open.
									if (payway.equals("1")) {// 调用支付宝接口
										Pay pay = new Pay(GotoRechargeActivity.this, mHandler, oid, "零钱充值", "零钱充值", count,
												HttpURL.HTTP_LOGIN20, "PRIVATE", HttpURL.HTTP_LOGIN3, "");
										pay.toPay();
									} else if (payway.equals("2")) {// 调用微信支付接口
										WXPay wx = new WXPay(GotoRechargeActivity.this, oid, "", wxHandler, "ONEREC",
												HttpURL.HTTP_LOGIN16);
										wx.toPay();
									}
								} else {
									Toast.makeText(GotoRechargeActivity.this,
											getResources().getString(R.id.integral_image), Toast.LENGTH_SHORT).show();
								}
							}
						} else if (task.code == 1001) {
							// Code 1001 on the order request shows a different message from the
							// one used for fetching amounts.
							Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.goods_content_2),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailed() {
						Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.content),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}

/*
 * Shows one order's details, fetched from the server by the order id passed in the launching
 * Intent, and lets the user pay, cancel, confirm receipt or open order tracking. onCreate binds
 * the views through initview, reads "oid" and calls getordermessagetask. That request's success
 * callback fills the views and stores ordercode, type, paytype, payway, sum_price, total_sum,
 * subject and body in fields. onClick later reads those fields: the pay button picks Alipay
 * (results through mHandler), WeChat (results through wxHandler) or a PAYMONEY request. Cancel and
 * confirm go through orderAction. Every request is a JSON map with "request" and "param" keys,
 * sent to HttpURL.HTTP_LOGIN27.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.network.task.orderTask.ChangePaymentTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.dialog.PopupWindowOrderTracking;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.store4247.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class LiveOrderDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Product image, filled from the response's "goods_img" value by ServiceDialog.setPicture.
     */
    private ImageView icon;

    private TextView describe;
    private TextView attribute;

    private TextView price;
    private TextView goods_num;

    private TextView name;
    private TextView phone;
    private TextView address;

    private ImageView result_payment;
    private TextView order_pay_way;
    private TextView wayto_express;
    private TextView order_price;
    private TextView freight;
    private TextView sum;
    private TextView addtime;
    private TextView Leave_msg_title;
    private TextView Leave_msg_text;
    private TextView no_text;
    private TextView status;
    private TextView old_price;
    private TextView order_num;

    private Button cancel_order;
    private Button confirm_receipt;
    private Button submit_order;

    private TextView the_title;
    private RelativeLayout left_return_btn;
    private RelativeLayout right_order_tracking;
    /**
     * Set from "dprice" when that is present and nonzero, otherwise from "price"; it stays 0 when
     * the price is missing or zero.
     */
    private float unit_price = 0;// 商品单价
    /**
     * Parsed from the response's "sum". The pay button only proceeds while this is above 0, so an
     * order without "sum" leaves it at 0 and blocks payment.
     */
    private float total_sum = 0;
    /**
     * The raw "sum" text, handed unchanged to Pay as the amount, so Alipay receives the server's
     * own formatting rather than the float.
     */
    private String sum_price = "";

    /**
     * Rebuilt on every tracking click, so each popup gets the current paytype and oid.
     */
    private PopupWindowOrderTracking menuWindow; // 自定义的弹出框类
    /**
     * Order id from the Intent extra "oid". It is sent with ORDERINFO, LIVECANCEL, LIVECONFIRM and
     * WXPay, and handed to the tracking popup, which opens only when the id is non-empty.
     */
    private String oid;
    /**
     * Stays "" until the response provides "type". Only "0" lets the pay button start a payment.
     */
    private String type = "";
    /**
     * Last raw Alipay result string received by mHandler.
     */
    private String data;

    /**
     * Stays "0" until the response supplies "order_code". It is the order code used by Alipay,
     * WXPay and the PAYMONEY request.
     */
    private String ordercode = "0";
    /**
     * Default subject and body, replaced by the filtered "name" and "description" from the
     * response. Body falls back to subject when there is no description.
     */
    private String subject = "商品标题";
    private String body = "商品描叙";
    /**
     * Set only when status is "1" or "2" and type is "0". It becomes "2", "3" or "1" to match
     * paytype, and "4" for any other paytype. The pay button chooses its payment path from this
     * value.
     */
    private String payway;

    /**
     * Always prints two decimals, e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Raw payment type from the response. It picks the payment icon and label and is passed to the
     * tracking popup.
     */
    private String paytype = "";

    /**
     * Passed to WXPay. A message with what 1 closes the screen; any other message is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler wxHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    finish();
                }
                break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Passed to Pay. It receives the Alipay result string in msg.obj with what 1.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The raw result is kept in data and parsed by PayResult to read its status
                    // code.
                    data = (String) msg.obj;
                    PayResult payResult = new PayResult(data);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(LiveOrderDetailActivity.this,
                                getResources().getString(R.id.lay_2),
                                Toast.LENGTH_SHORT).show();

                    } else {
                        // Status "8000" shows a still-confirming message. Every status other than
                        // "9000" and "8000" gets the failure message.
                        if (TextUtils.equals(resultInfo, "8000")) {
                            Toast.makeText(LiveOrderDetailActivity.this,
                                    "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(LiveOrderDetailActivity.this,
                                    getResources().getString(R.id.the_line_2),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    // Runs after whichever message was shown, so the screen closes whatever the
                    // payment status.
                    finish();
                }
                break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Binds every view field, colours prices and totals with Database.colorvalue_default_maintone,
     * loads button backgrounds through ServiceDialog.setSDCardBitmap and registers this activity
     * as click listener. It must run after setContentView, because the lookups need the layout. It
     * must also run before getordermessagetask, whose callback writes into these fields.
     */
    private void initview() {

        left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
        the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
        the_title.setText(getResources().getString(
                R.id.home_headlan_quick_lay));

        right_order_tracking = (RelativeLayout) findViewById(com.mx.store65198.R.id.right_order_tracking);
        // The tracking button is always shown; onClick still refuses to open tracking when oid is
        // empty.
        right_order_tracking.setVisibility(View.VISIBLE);

        order_num = (TextView) findViewById(com.mx.store65198.R.id.order_num);
        status = (TextView) findViewById(com.mx.store65198.R.id.order_status);
        name = (TextView) findViewById(cn.sharesdk.R.string.ssdk_pocket);
        phone = (TextView) findViewById(cn.sharesdk.R.string.ssdk_share_to_facebook);
        address = (TextView) findViewById(cn.sharesdk.R.string.ssdk_instapaper_logining);
        result_payment = (ImageView) findViewById(com.mx.store65198.R.id.result_payment);
        order_pay_way = (TextView) findViewById(com.mx.store65198.R.id.order_pay_way);
        wayto_express = (TextView) findViewById(com.mx.store65198.R.id.wayto_express);
        order_price = (TextView) findViewById(com.mx.store65198.R.id.order_price);
        freight = (TextView) findViewById(com.mx.store65198.R.id.freight);
        sum = (TextView) findViewById(com.mx.store65198.R.id.total_sum);
        addtime = (TextView) findViewById(com.mx.store65198.R.id.order_time);
        Leave_msg_title = (TextView) findViewById(com.mx.store65198.R.id.Leave_msg_title);
        Leave_msg_text = (TextView) findViewById(com.mx.store65198.R.id.Leave_msg_text);
        no_text = (TextView) findViewById(com.mx.store65198.R.id.no_text);

        // The remark starts hidden with the placeholder visible; the response swaps them when
        // "remake" has text.
        Leave_msg_text.setVisibility(View.GONE);
        no_text.setVisibility(View.VISIBLE);

        cancel_order = (Button) findViewById(com.mx.store65198.R.id.cancel_order);
        confirm_receipt = (Button) findViewById(com.mx.store65198.R.id.confirm_receipt);
        submit_order = (Button) findViewById(com.mx.store65198.R.id.submit_order1);

        icon = (ImageView) findViewById(R.string.please_leave_message_input);
        describe = (TextView) findViewById(com.mx.store65198.R.id.goods_describe);
        attribute = (TextView) findViewById(R.string.qm_bean_recharge2);
        old_price = (TextView) findViewById(com.mx.store65198.R.id.goods_price_old);
        price = (TextView) findViewById(com.mx.store65198.R.id.goods_price);
        goods_num = (TextView) findViewById(com.mx.store65198.R.id.goods_num);

        // Attribute and original price stay hidden unless the response has "value", or a nonzero
        // "dprice" alongside a nonzero "price".
        attribute.setVisibility(View.INVISIBLE);
        old_price.setVisibility(View.INVISIBLE);

        order_pay_way.setTextColor(Database.colorvalue_default_maintone);
        wayto_express.setTextColor(Database.colorvalue_default_maintone);
        order_price.setTextColor(Database.colorvalue_default_maintone);
        freight.setTextColor(Database.colorvalue_default_maintone);
        sum.setTextColor(Database.colorvalue_default_maintone);
        Leave_msg_title.setBackgroundColor(Database.colorvalue_default_maintone);
        price.setTextColor(Database.colorvalue_default_maintone);
        goods_num.setTextColor(Database.colorvalue_default_maintone);
        ServiceDialog.setSDCardBitmap(status, "gg_an_1.png", this);
        ServiceDialog.setSDCardBitmap(cancel_order, "gg_an_1.png",
                LiveOrderDetailActivity.this);
        ServiceDialog.setSDCardBitmap(submit_order, "gg_an_2.png",
                LiveOrderDetailActivity.this);
        ServiceDialog.setSDCardBitmap(confirm_receipt, "gg_an_1.png",
                LiveOrderDetailActivity.this);
        // All five clickable views share onClick, which tells them apart by view id.
        left_return_btn.setOnClickListener(this);
        right_order_tracking.setOnClickListener(this);
        cancel_order.setOnClickListener(this);
        confirm_receipt.setOnClickListener(this);
        submit_order.setOnClickListener(this);
    }

    /**
     * Puts the drawable on the left of the text. setCompoundDrawables uses the drawable's existing
     * bounds, so the bounds are set to its minimum size first; without that it would not be drawn.
     */
    private void setDrawable(TextView affect_share, int dapay) {
        Drawable drawable = getResources().getDrawable(dapay);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        affect_share.setCompoundDrawables(drawable, null, null, null);

    }

    /**
     * Sends a PAYMONEY request for the given order code; it is used when payway is "1". Both
     * callbacks close the screen. A success callback with code 1000 shows the success message, and
     * any other code or a transport failure shows the failure message.
     */
    public void changePaymentTask(String ordercode) {

        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        hashMap.put("uid", Constant.UID);
        hashMap.put("token", Database.USER_MAP.get("token"));
        hashMap.put("order_code", ordercode);
        hashMap.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
        hashMap2.put("request", "PAYMONEY");
        hashMap2.put("param", hashMap);
        String partParam = JsonHelper.toJson(hashMap2);
        // No container view is passed here, unlike the detail request, which passes order_detail.
        final ChangePaymentTask payWayTask = new ChangePaymentTask("", LiveOrderDetailActivity.this,
                null, partParam, HttpURL.HTTP_LOGIN27);
        TaskCallback taskCallback = new TaskCallback() {

            @Override
            public void onFailed() {
                Toast.makeText(LiveOrderDetailActivity.this,
                        getResources().getString(R.id.the_winner_title),
                        Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSucceed() {
                // Code 1000 is what every callback in this class treats as success.
                if (payWayTask.code == 1000) {
                    Toast.makeText(LiveOrderDetailActivity.this,
                            getResources().getString(R.id.lay_2),
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(LiveOrderDetailActivity.this,
                            getResources().getString(R.id.the_winner_title),
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        };
        payWayTask.execute(taskCallback);

    }

    /**
     * Sends an ORDERINFO request for oid and, on code 1000 with a non-empty result map, copies
     * each field into the views and fields. Every key is checked for null and "" before use, so a
     * missing key leaves that view's layout text and that field's earlier value. A transport
     * failure only shows a message, and the screen stays open.
     */
    public void getordermessagetask() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("token", Database.USER_MAP.get("token"));
        hashMap.put("uid", Constant.UID);
        hashMap.put("oid", oid);
        hashMap.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
        hashMap2.put("request", "ORDERINFO");
        hashMap2.put("param", hashMap);
        String partParam = JsonHelper.toJson(hashMap2);
        // The order_detail container is handed to the task; tracking uses the same container as
        // its popup anchor.
        ViewGroup viewGroup = (ViewGroup) findViewById(com.mx.store65198.R.id.order_detail);
        final PublicGetTask addressListTask = new PublicGetTask("", LiveOrderDetailActivity.this,
                viewGroup, partParam, HttpURL.HTTP_LOGIN27);
        TaskCallback addressListCallback = new TaskCallback() {
            @Override
            public void onFailed() {
                Toast.makeText(LiveOrderDetailActivity.this,
                        getResources().getString(R.id.around_store_distance),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed() {
                // Any code other than 1000 leaves the screen unfilled and shows no message.
                if (addressListTask.code == 1000) {
                    if (addressListTask.PUBLIC_MAP != null
                            && !addressListTask.PUBLIC_MAP.equals("")) {
                        // Receiver and phone are shown with a leading tab; the address is shown as
                        // is.
                        if (addressListTask.PUBLIC_MAP.get("receiver") != null
                                && !addressListTask.PUBLIC_MAP.get("receiver")
                                .equals(""))
                            name.setText("\t"
                                    + addressListTask.PUBLIC_MAP
                                    .get("receiver"));
                        if (addressListTask.PUBLIC_MAP.get("phone") != null
                                && !addressListTask.PUBLIC_MAP.get("phone")
                                .equals(""))
                            phone.setText("\t"
                                    + addressListTask.PUBLIC_MAP.get("phone"));
                        if (addressListTask.PUBLIC_MAP.get("address") != null
                                && !addressListTask.PUBLIC_MAP.get("address")
                                .equals(""))
                            address.setText(""
                                    + addressListTask.PUBLIC_MAP
                                    .get("address"));
                        // The stored ordercode is what the later payment calls send.
                        if (addressListTask.PUBLIC_MAP.get("order_code") != null
                                && !addressListTask.PUBLIC_MAP.get("order_code")
                                .equals("")) {
                            ordercode = addressListTask.PUBLIC_MAP.get(
                                    "order_code").toString();
                            order_num.setText("" + ordercode);
                        }

                        // Type "1" shows the paid image. "0" and any other value show the unpaid
                        // image, and the raw value is still kept in type.
                        if (addressListTask.PUBLIC_MAP.get("type") != null
                                && !addressListTask.PUBLIC_MAP.get("type")
                                .equals("")) {
                            type = addressListTask.PUBLIC_MAP.get("type")
                                    .toString();
                            if (addressListTask.PUBLIC_MAP.get("type").equals(
                                    "0")) {
                                result_payment
                                        .setBackgroundResource(R.drawable.not_paying);
                            } else if (addressListTask.PUBLIC_MAP.get("type")
                                    .equals("1")) {
                                result_payment
                                        .setBackgroundResource(R.drawable.has_paying);
                            } else {
                                result_payment
                                        .setBackgroundResource(R.drawable.not_paying);
                            }

                        }
                        // Paytype "4", "2", "3" and "1" each set their own icon and label. Any
                        // other value leaves the payment-way view as the layout had it.
                        if (addressListTask.PUBLIC_MAP.get("paytype") != null
                                && !addressListTask.PUBLIC_MAP.get("paytype")
                                .equals("")) {

                            paytype = addressListTask.PUBLIC_MAP.get("paytype")
                                    .toString();
                            if (paytype.equals("4")) {
                                setDrawable(order_pay_way, R.drawable.daopay);
                                order_pay_way.setText(getResources().getString(
                                        R.id.home_discount));
                            } else if (paytype.equals("2")) {
                                setDrawable(order_pay_way, R.drawable.alipay);
                                order_pay_way.setText(getResources().getString(
                                        R.id.search_edit));
                            } else if (paytype.equals("3")) {
                                setDrawable(order_pay_way, R.drawable.wechat_log);
                                order_pay_way.setText(getResources().getString(
                                        R.id.search_clean_word));
                            } else if (paytype.equals("1")) {
                                setDrawable(order_pay_way, R.drawable.gold_log);
                                order_pay_way.setText(getResources().getString(
                                        R.id.search_line_title));
                            }
                        }
                        // Status "1" and "2" share the same payment logic, and each first sets its
                        // own status text. With type "0" and paytype "2", "3" or "1", the pay
                        // button shows, payway copies paytype and the status text is replaced.
                        // With any other paytype, the button hides and payway becomes "4". When
                        // type is not "0", neither the button nor payway changes. Status "0" and
                        // all other statuses hide the button.
                        if (addressListTask.PUBLIC_MAP.get("status") != null
                                && !addressListTask.PUBLIC_MAP.get("status")
                                .equals("")) {
                            if (addressListTask.PUBLIC_MAP.get("status").equals(
                                    "1")) {
                                status.setText(getResources().getString(
                                        R.id.price_2));
                                if (addressListTask.PUBLIC_MAP.get("type") != null
                                        && addressListTask.PUBLIC_MAP
                                        .get("type").equals("0")) {
                                    if (addressListTask.PUBLIC_MAP
                                            .get("paytype") != null
                                            && addressListTask.PUBLIC_MAP
                                            .get("paytype").equals("2")) {
                                        submit_order.setVisibility(View.VISIBLE);
                                        payway = "2";
                                        status.setText(getResources().getString(
                                                R.id.old_price_2));
                                    } else if (addressListTask.PUBLIC_MAP
                                            .get("paytype") != null
                                            && addressListTask.PUBLIC_MAP
                                            .get("paytype").equals("3")) {
                                        submit_order.setVisibility(View.VISIBLE);
                                        payway = "3";
                                        status.setText(getResources().getString(
                                                R.id.old_price_2));
                                    } else if (addressListTask.PUBLIC_MAP
                                            .get("paytype") != null
                                            && addressListTask.PUBLIC_MAP
                                            .get("paytype").equals("1")) {
                                        submit_order.setVisibility(View.VISIBLE);
                                        payway = "1";
                                        status.setText(getResources().getString(
                                                R.id.old_price_2));
                                    } else {
                                        submit_order.setVisibility(View.GONE);
                                        payway = "4";
                                    }
                                }

                            } else if (addressListTask.PUBLIC_MAP.get("status")
                                    .equals("2")) {
                                status.setText(getResources().getString(
                                        R.id.around_store_picture2));
                                if (addressListTask.PUBLIC_MAP.get("type") != null
                                        && addressListTask.PUBLIC_MAP
                                        .get("type").equals("0")) {
                                    if (addressListTask.PUBLIC_MAP
                                            .get("paytype") != null
                                            && addressListTask.PUBLIC_MAP
                                            .get("paytype").equals("2")) {
                                        submit_order.setVisibility(View.VISIBLE);
                                        payway = "2";
                                        status.setText(getResources().getString(
                                                R.id.old_price_2));
                                    } else if (addressListTask.PUBLIC_MAP
                                            .get("paytype") != null
                                            && addressListTask.PUBLIC_MAP
                                            .get("paytype").equals("3")) {
                                        submit_order.setVisibility(View.VISIBLE);
                                        payway = "3";
                                        status.setText(getResources().getString(
                                                R.id.old_price_2));
                                    } else if (addressListTask.PUBLIC_MAP
                                            .get("paytype") != null
                                            && addressListTask.PUBLIC_MAP
                                            .get("paytype").equals("1")) {
                                        submit_order.setVisibility(View.VISIBLE);
                                        payway = "1";
                                        status.setText(getResources().getString(
                                                R.id.old_price_2));
                                    } else {
                                        submit_order.setVisibility(View.GONE);
                                        payway = "4";
                                    }
                                }
                            } else if (addressListTask.PUBLIC_MAP.get("status")
                                    .equals("0")) {
                                status.setText(getResources().getString(
                                        R.id.around_store_picture));
                                submit_order.setVisibility(View.GONE);
                            } else {
                                status.setText(getResources().getString(
                                        R.id.around_store_picture3));
                                submit_order.setVisibility(View.GONE);
                            }
                            // Confirm receipt shows only for status "2". With a missing paytype or
                            // paytype "4" it shows; otherwise it needs type "1". Example: status
                            // 2, paytype 2, type 0 hides it, while paytype 4, type 0 shows it.
                            if (addressListTask.PUBLIC_MAP.get("status")
                                    .equals("2")) {

                                if (addressListTask.PUBLIC_MAP.get("paytype") != null
                                        && !addressListTask.PUBLIC_MAP.get(
                                        "paytype").equals("4")) {
                                    if (addressListTask.PUBLIC_MAP.get("type") != null
                                            && addressListTask.PUBLIC_MAP
                                            .get("type").equals("1"))
                                        confirm_receipt
                                                .setVisibility(View.VISIBLE);
                                    else
                                        confirm_receipt.setVisibility(View.GONE);
                                } else {
                                    confirm_receipt.setVisibility(View.VISIBLE);

                                }
                            } else {
                                confirm_receipt.setVisibility(View.GONE);
                            }
                            // Cancel shows only for status "1" with a type present that is not
                            // "1". Example: status 1, type 0 shows it, while status 1 with no type
                            // hides it.
                            if (addressListTask.PUBLIC_MAP.get("status")
                                    .equals("1")) {

                                if (addressListTask.PUBLIC_MAP.get("type") != null
                                        && !addressListTask.PUBLIC_MAP.get(
                                        "type").equals("1"))
                                    cancel_order.setVisibility(View.VISIBLE);
                                else
                                    cancel_order.setVisibility(View.GONE);
                            } else {
                                cancel_order.setVisibility(View.GONE);
                            }
                        }
                        // The sum is kept twice: as text for Alipay and as a float for the pay
                        // check and the displayed totals.
                        if (addressListTask.PUBLIC_MAP.get("sum") != null
                                && !addressListTask.PUBLIC_MAP.get("sum")
                                .equals("")) {
                            sum_price = addressListTask.PUBLIC_MAP.get("sum")
                                    .toString();
                            total_sum = Float
                                    .valueOf(addressListTask.PUBLIC_MAP.get(
                                            "sum").toString());

                        }
                        // Freight defaults to 0 when "kd" is missing.
                        float kd = 0;
                        if (addressListTask.PUBLIC_MAP.get("kd") != null
                                && !addressListTask.PUBLIC_MAP.get("kd")
                                .equals("")) {
                            kd = Float.valueOf(addressListTask.PUBLIC_MAP.get(
                                    "kd").toString());

                        }
                        // Goods total is the sum minus freight. Example: sum 25 and kd 5 show
                        // goods 20.00 and total 25.00. If the sum does not exceed the freight,
                        // e.g. sum 5 and kd 5, goods show 0.00 and the total shows the freight,
                        // 5.00.
                        float goodsTotal = total_sum - kd;
                        // Freight is always written, so a missing "kd" displays as 0.00.
                        freight.setText(getResources().getString(
                                R.id.periphery_integral_img)
                                + decimalFormat.format(kd));
                        if (goodsTotal > 0) {
                            order_price.setText(getResources().getString(
                                    R.id.periphery_integral_img)
                                    + decimalFormat.format(goodsTotal));// 订单总价
                            sum.setText(getResources().getString(
                                    R.id.periphery_integral_img)
                                    + decimalFormat.format(total_sum));
                        } else {
                            order_price.setText(getResources().getString(
                                    R.id.periphery_integral_img) + "0.00");// 订单总价
                            sum.setText(getResources().getString(
                                    R.id.periphery_integral_img)
                                    + decimalFormat.format(kd));
                        }
                        // The add time goes through ServiceDialog.timesOne before display.
                        if (addressListTask.PUBLIC_MAP.get("addtime") != null
                                && !addressListTask.PUBLIC_MAP.get("addtime")
                                .equals("")) {
                            String time = ServiceDialog.timesOne(addressListTask
                                    .PUBLIC_MAP.get("addtime").toString());
                            addtime.setText("" + time);
                        }
                        // A non-empty "remake" replaces the placeholder with the remark text;
                        // otherwise the placeholder stays.
                        if (addressListTask.PUBLIC_MAP.get("remake") != null
                                && !addressListTask.PUBLIC_MAP.get("remake")
                                .equals("")) {

                            Leave_msg_text.setVisibility(View.VISIBLE);
                            no_text.setVisibility(View.GONE);

                            Leave_msg_text.setText(""
                                    + addressListTask.PUBLIC_MAP
                                    .get("remake"));
                        } else {
                            Leave_msg_text.setVisibility(View.GONE);
                            no_text.setVisibility(View.VISIBLE);
                        }
                        // The name is passed through TextViewUtil.StringFilter and becomes both
                        // the shown description and the Alipay subject.
                        if (addressListTask.PUBLIC_MAP.get("name") != null
                                && !addressListTask.PUBLIC_MAP.get("name")
                                .equals("")) {
                            subject = TextViewUtil
                                    .StringFilter(addressListTask.PUBLIC_MAP
                                            .get("name").toString());
                            describe.setText("" + subject);
                        }
                        // Without "description", body copies subject, which is still the default
                        // text if "name" was also missing.
                        if (addressListTask.PUBLIC_MAP.get("description") != null
                                && !addressListTask.PUBLIC_MAP
                                .get("description").equals("")) {
                            body = TextViewUtil
                                    .StringFilter(addressListTask.PUBLIC_MAP
                                            .get("description").toString());
                        } else {
                            body = subject;
                        }
                        // The attribute view is only made visible when "value" has text.
                        if (addressListTask.PUBLIC_MAP.get("value") != null
                                && !addressListTask.PUBLIC_MAP.get("value")
                                .equals("")) {
                            attribute.setVisibility(View.VISIBLE);
                            attribute.setText(addressListTask.PUBLIC_MAP.get(
                                    "value").toString());
                        }
                        // Nothing here runs unless "price" is present and nonzero. A nonzero
                        // "dprice" becomes the shown price, and "price" is shown struck through as
                        // the original. Example: price 30, dprice 25 shows "25.00" and an
                        // unformatted "30". Otherwise "price" alone is shown.
                        if (addressListTask.PUBLIC_MAP.get("price") != null
                                && !addressListTask.PUBLIC_MAP.get("price")
                                .equals("")
                                && Float.parseFloat(addressListTask.PUBLIC_MAP
                                .get("price").toString()) != 0) {
                            if (addressListTask.PUBLIC_MAP.get("dprice") != null
                                    && !addressListTask.PUBLIC_MAP
                                    .get("dprice").equals("")
                                    && Float.parseFloat(addressListTask.PUBLIC_MAP
                                    .get("dprice").toString()) != 0) {
                                unit_price = Float
                                        .parseFloat(addressListTask.PUBLIC_MAP
                                                .get("dprice").toString());
                                price.setText(getResources().getString(
                                        R.id.periphery_integral_img)
                                        + decimalFormat.format(unit_price));
                                old_price.setVisibility(View.VISIBLE);
                                old_price
                                        .setText(getResources().getString(
                                                R.id.periphery_integral_img)
                                                + addressListTask.PUBLIC_MAP
                                                .get("price")
                                                .toString());
                                // The strike-through marks the original price.
                                old_price.getPaint().setFlags(
                                        Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
                            } else {
                                unit_price = Float
                                        .parseFloat(addressListTask.PUBLIC_MAP
                                                .get("price").toString());
                                price.setText(getResources().getString(
                                        R.id.periphery_integral_img)
                                        + decimalFormat.format(unit_price));
                            }
                        }
                        if (addressListTask.PUBLIC_MAP.get("count") != null
                                && !addressListTask.PUBLIC_MAP.get("count")
                                .equals("")) {
                            goods_num.setText(addressListTask.PUBLIC_MAP.get(
                                    "count").toString());
                        }
                        // A missing or empty "goods_img" hands setPicture an empty URL.
                        String imgURL;
                        if ((addressListTask.PUBLIC_MAP.get("goods_img") == null || addressListTask.PUBLIC_MAP
                                .get("goods_img").equals("")))
                            imgURL = "";
                        else {
                            imgURL = addressListTask.PUBLIC_MAP.get("goods_img")
                                    .toString();
                        }
                        ServiceDialog.setPicture(imgURL, icon,
                                ImageView.ScaleType.FIT_CENTER);
                    }
                }
            }
        };
        addressListTask.execute(addressListCallback);
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The order is required: the layout must exist before initview looks up views, and oid must be
     * read before the detail request sends it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiniu_my_order_details);
        initview();
        Intent intent = getIntent();
        oid = intent.getStringExtra("oid");
        getordermessagetask();
    }

    /**
     * Dispatches by view id to back, cancel, pay, confirm receipt or tracking, each with a press
     * animation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case cn.sharesdk.R.string.ssdk_neteasemicroblog:
                // The back button closes the screen.
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            case com.mx.store65198.R.id.cancel_order:
                ServiceDialog.ButtonClickZoomInAnimation(cancel_order, 0.9f);
                // Cancelling goes through a confirmation dialog that sends LIVECANCEL; the three
                // resource ids are the question, the success message and the failure message.
                orderAction(R.id.category_btn_lay, "LIVECANCEL", R.id.order_tracking_lay, R.id.order_tracking_img);

                break;
            case com.mx.store65198.R.id.submit_order1:
                ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.9f);
                // Payment needs a positive total, otherwise a message is shown. It also needs type
                // "0"; then payway chooses the path, and "4" does nothing.
                if (total_sum > 0) {

                    if (type != null && type.equals("0")) {
                        if (payway.equals("2")) {
                            // Alipay receives the order code, subject, body and the raw sum text;
                            // its result comes back through mHandler.
                            new Pay(LiveOrderDetailActivity.this, mHandler,
                                    ordercode, subject, body, sum_price, "",
                                    "ALIPAY", HttpURL.HTTP_LOGIN27, "")
                                    .toPay();
                        } else if (payway.equals("3")) {
                            // WeChat payment receives both oid and the order code; its result
                            // comes back through wxHandler.
                            new WXPay(LiveOrderDetailActivity.this, oid,
                                    ordercode, wxHandler, "PAYWX",
                                    HttpURL.HTTP_LOGIN27).toPay();
                        } else if (payway.equals("1")) {

                            // Payway "1" is paid through the server's PAYMONEY request.
                            changePaymentTask(ordercode);
                        }

                    }
                } else {
                    Toast.makeText(LiveOrderDetailActivity.this,
                            getResources().getString(R.id.integral_image),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case com.mx.store65198.R.id.confirm_receipt:
                ServiceDialog.ButtonClickZoomInAnimation(confirm_receipt, 0.9f);
                // Confirming receipt uses the same dialog path, sending LIVECONFIRM with its own
                // messages.
                orderAction(R.id.my_collection_img, "LIVECONFIRM", R.id.the_participate_in_title, R.id.content);
                break;
            case com.mx.store65198.R.id.right_order_tracking:
                ServiceDialog.ButtonClickZoomInAnimation(right_order_tracking,
                        0.75f);
                // The popup is anchored at the bottom right of the order_detail container.
                if (oid != null && !oid.equals("")) {
                    menuWindow = new PopupWindowOrderTracking(
                            LiveOrderDetailActivity.this, paytype, oid);
                    menuWindow
                            .showAtLocation(
                                    (View) LiveOrderDetailActivity.this
                                            .findViewById(com.mx.store65198.R.id.order_detail),
                                    Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                }
                break;

            default:
                break;
        }

    }


    /**
     * Asks first, then sends the request (LIVECANCEL or LIVECONFIRM) for this order; on success
     * the screen closes. As in the shop's order detail, the negative button is the one that sends.
     */
    private void orderAction(int question, final String request, final int done, final int failed) {
        // The question, done and failed arguments are string resource ids. The request is only
        // built after the user picks the sending button.
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(getResources().getString(question));
        // This button only closes the dialog and sends nothing.
        builder.setPositiveButton(getResources().getString(R.id.negativeButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.id.my_progress_lay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The request carries oid rather than the order code.
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("uid", Constant.UID);
                param.put("token", Database.USER_MAP.get("token"));
                param.put("oid", oid);
                param.put("versioncode", Constant.VERSIONCODE);
                HashMap<String, Object> json = new HashMap<String, Object>();
                json.put("request", request);
                json.put("param", param);
                final PublicGetTask task = new PublicGetTask("", LiveOrderDetailActivity.this, null, JsonHelper.toJson(json),
                        HttpURL.HTTP_LOGIN27);
                task.execute(new TaskCallback() {
                    @Override
                    public void onSucceed() {
                        // Code 1000 shows the done message and closes the screen. Any other code
                        // shows the failed message and leaves the screen open, so the user can try
                        // again.
                        Toast.makeText(LiveOrderDetailActivity.this, getResources().getString(task.code == 1000 ? done : failed),
                                Toast.LENGTH_SHORT).show();
                        if (task.code == 1000) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailed() {
                        // A transport failure shows the failed message, and the screen stays open.
                        Toast.makeText(LiveOrderDetailActivity.this, getResources().getString(failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.create().show();
    }
}

/*
 * A personal-center screen that shows the user's header (phone account, avatar, VIP badge), their
 * points and gold balances, and a grid of rows that each open another screen. onCreateView
 * inflates the layout, and InitPersonalCenterPager then binds the rows, applies theme colours and
 * images through resetBtn, builds the account popup and registers this fragment as the click
 * listener. Login state comes from the shared static Database.USER_MAP: the user counts as logged
 * in only when it is non-null and its "token" is non-null and non-empty. onStart, and handler
 * message 0 sent after logout, redraw the header; when logged in they also start two asynchronous
 * requests whose callbacks write the balances. The context must be set in onAttach before
 * onCreateView, because building the popup casts it to Activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetIntegralDetailsListTask;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 个人中心主页面
 */
public class FragmentPersonalCenter extends Fragment implements
        View.OnClickListener {

    /**
     * Root view inflated in onCreateView; every view lookup, the background colour and the popup
     * anchor go through it, so it must exist before InitPersonalCenterPager runs.
     */
    private View view_personal_center;
    /**
     * Assigned in onAttach from getActivity(); the requests, intents, dialogs and popup all use
     * it.
     */
    private Context context;
    private RelativeLayout mycenter_head, mycenter_head_data;
    private RoundImageView mImageView;
    private TextView mycenter_head_account_num, my_order, my_message_box,
            my_shopcar, my_game_center, my_indiana_records, my_shake_records, my_convenience_services, my_collection,
            my_warranty_card, my_after_service, my_about_us, the_gold_title,the_gold;
    private ImageView my_order_img, my_message_box_img, my_shopcar_img,myvip_grade,
            my_game_center_img, my_indiana_records_img, my_shake_records_img, my_convenience_services_img, my_collection_img,
            my_warranty_card_img, my_after_service_img, my_about_us_img,the_gold_img;
    private LinearLayout my_order_lay, my_message_box_lay, my_shopcar_lay, my_game_center_lay,
            my_indiana_records_lay, my_shake_records_lay, my_convenience_services_lay, my_collection_lay,
            my_warranty_card_lay, my_after_service_lay, my_about_us_lay,the_gold_lay;

    //地址管理
    private TextView mall_address;
    private ImageView mall_address_img;
    private LinearLayout mall_address_lay;
    //积分
    private LinearLayout Integral_details_lay;
    private TextView Integral_details,Integral_all;
    private ImageView Integral_details_img;
    /**
     * Holds the last points balance string taken from the first entry of the points list, and
     * starts as "0". The gold callback declares a local of the same name, so only the points
     * request writes this field.
     */
    private String yu_integral = "0";

    /**
     * Formats the gold total to exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Built once in setPopupWindow and shown from the header data area while logged in; every
     * button in it dismisses it.
     */
    private PopupWindow pop = null; //弹出框
    /**
     * Inner content of the popup. It is animated in just before each show, and each dismiss path
     * clears that animation.
     */
    private LinearLayout ll_popup;

    /**
     * Created in InitPersonalCenterPager; the logout confirmation sends message 0 here so the
     * header is redrawn in the guest state.
     */
    private Handler handler_window;

    /**
     * Creates the handler, binds every view, then themes them, builds the popup and wires the
     * listeners. resetBtn and setPopupWindow run only after all the lookups, because both
     * dereference the views found above.
     */
    @SuppressLint("HandlerLeak")
    private void InitPersonalCenterPager() {
        handler_window = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 0 is handled; any other value is ignored.
                switch (msg.what) {
                    case 0:
                        //判断用户是否已经登录(Database.USER_MAP是否为空)
                        if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                            // The account text comes from the stored "phone_account" preference,
                            // not from USER_MAP, and is empty if that preference was never saved.
                            String phoneAccount = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
                            mycenter_head_account_num.setText(phoneAccount);

                            if (Database.USER_MAP.get("logo") != null && !Database.USER_MAP.get("logo").equals("")) {
                                // The avatar is replaced only when "logo" is non-empty; otherwise
                                // whatever image the view already holds stays.
                                ServiceDialog.setPicture(Database.USER_MAP.get("logo"),mImageView,ImageView.ScaleType.CENTER_CROP);
                            }

                            //VIP等级
                            if (Database.USER_MAP.get("vip_level") != null && !Database.USER_MAP.get("vip_level").equals("") && Float.parseFloat(Database.USER_MAP.get("vip_level"))>0) {
                                // The level string is parsed as a float and truncated, e.g. "2.0"
                                // gives 2, so the badge URL becomes HTTP_LOGIN31 + "2.png". A
                                // value that is not numeric makes Float.parseFloat throw
                                // NumberFormatException.
                                myvip_grade.setVisibility(View.VISIBLE);
                                int vip_level = (int) Float.parseFloat(Database.USER_MAP.get("vip_level"));
                                ServiceDialog.setPicture(HttpURL.HTTP_LOGIN31 + vip_level+".png",myvip_grade,ImageView.ScaleType.FIT_CENTER);

                            }else {
                                // A missing, empty, zero or negative level hides the badge.
                                myvip_grade.setVisibility(View.GONE);
                            }

                            //获取积分
                            getIntegralDetailsList();
                            //获取金币
                            getGoldRechargeList();

                        } else {
                            //未登录
                            mImageView.setImageDrawable(getResources().getDrawable(R.drawable.grzx_tx));
                            // Guest state: the bundled default avatar is restored and both
                            // balances drop to zero. The gold text keeps its fixed prefix string
                            // with "0" appended.
                            mycenter_head_account_num.setText(getResources().getString(R.id.viewfinder_view));
                            //将积分和金币置为0
                            Integral_all.setText("0");
                            the_gold.setText(context.getResources().getString(R.id.periphery_integral_img)+"0");
                            myvip_grade.setVisibility(View.GONE);


                        }
                        break;
                }
            }
        };

        // The header container is the view whose background is swapped by theme in resetBtn.
        mycenter_head = (RelativeLayout) view_personal_center.findViewById(R.string.abandon_video);

        mImageView = (RoundImageView) view_personal_center
                .findViewById(R.string.shake_to_shake_record);
        myvip_grade = (ImageView) view_personal_center
                .findViewById(R.string.advertisement);
        mycenter_head_data = (RelativeLayout) view_personal_center
                .findViewById(R.string.get_into);
        mycenter_head_account_num = (TextView) view_personal_center
                .findViewById(R.string.ranking);

        // Each feature row is found as a triple: a layout that takes clicks, an icon themed by
        // file name, and a label coloured in resetBtn.
        my_order_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.togo);
        my_order_img = (ImageView) view_personal_center
                .findViewById(R.string.not_start);
        my_order = (TextView) view_personal_center
                .findViewById(R.string.has_ended);

        my_message_box_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.the_remaining_time);
        my_message_box_img = (ImageView) view_personal_center
                .findViewById(R.string.the_day_time);
        my_message_box = (TextView) view_personal_center
                .findViewById(R.string.the_hour_time);

        my_shopcar_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.the_minute_time);
        my_shopcar_img = (ImageView) view_personal_center
                .findViewById(R.string.the_second_time);
        my_shopcar = (TextView) view_personal_center
                .findViewById(R.string.the_skip_ad);

        my_indiana_records_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.live_room);
        my_indiana_records_img = (ImageView) view_personal_center
                .findViewById(R.string.the_live);
        my_indiana_records = (TextView) view_personal_center
                .findViewById(R.string.the_recording);


        my_shake_records_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.the_watch);
        my_shake_records_img = (ImageView) view_personal_center
                .findViewById(R.string.the_have_rest);
        my_shake_records = (TextView) view_personal_center
                .findViewById(R.string.flash_light_on);

        //地址管理
        mall_address_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.flash_light_off);
        mall_address_img = (ImageView) view_personal_center
                .findViewById(R.string.string_state_ready);
        mall_address = (TextView) view_personal_center
                .findViewById(R.string.string_state_preparing);

        my_collection_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.to_confirm_receipt);
        my_collection_img = (ImageView) view_personal_center
                .findViewById(R.string.to_confirm_receipt2);
        my_collection = (TextView) view_personal_center
                .findViewById(R.string.the_account);

        //积分
        Integral_details_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.string_state_connecting);
        Integral_details_img = (ImageView) view_personal_center
                .findViewById(R.string.string_state_streaming);
        Integral_details = (TextView) view_personal_center
                .findViewById(R.string.the_pause);
        Integral_all = (TextView) view_personal_center
                .findViewById(R.string.the_start);



        my_game_center_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.the_recording_time);
        my_game_center_img = (ImageView) view_personal_center
                .findViewById(R.string.no_live_rights);
        my_game_center = (TextView) view_personal_center
                .findViewById(R.string.being_broadcast_live2);

        my_convenience_services_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.being_broadcast_live);
        my_convenience_services_img = (ImageView) view_personal_center
                .findViewById(R.string.push_flow_failure);
        my_convenience_services = (TextView) view_personal_center
                .findViewById(R.string.the_style);

        my_warranty_card_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.the_number_of2);
        my_warranty_card_img = (ImageView) view_personal_center
                .findViewById(R.string.the_number_zero);
        my_warranty_card = (TextView) view_personal_center
                .findViewById(R.string.the_default);


        my_after_service_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.cannot_buy_ownthings);
        my_after_service_img = (ImageView) view_personal_center
                .findViewById(R.string.live_order);
        my_after_service = (TextView) view_personal_center
                .findViewById(R.string.freight_change);
        my_about_us_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.quantity_change);
        my_about_us_img = (ImageView) view_personal_center
                .findViewById(R.string.qm_bean);
        my_about_us = (TextView) view_personal_center
                .findViewById(R.string.my_bill);


        //我的金币信息
        the_gold_lay = (LinearLayout) view_personal_center
                .findViewById(R.string.ranking_list);
        the_gold_img = (ImageView) view_personal_center
                .findViewById(R.string.the_user);
        the_gold_title = (TextView) view_personal_center
                .findViewById(R.string.the_fraction);
        the_gold = (TextView) view_personal_center
                .findViewById(R.string.get_points);


        // Built here because the popup needs the inflated view and the Activity context; it is
        // shown only later, from onClick.
        setPopupWindow();//修改密码/登出弹出框


        // Must follow the lookups above, since every label and icon it touches has to be bound
        // already.
        resetBtn();
        // The avatar opens the photo source dialog, and the header data area opens the account
        // popup; both send guests to login instead.
        mImageView.setOnClickListener(this);
        mycenter_head_data.setOnClickListener(this);
        the_gold_lay.setOnClickListener(this);
        my_order_lay.setOnClickListener(this);
        my_message_box_lay.setOnClickListener(this);
        my_shopcar_lay.setOnClickListener(this);
        my_indiana_records_lay.setOnClickListener(this);
        my_shake_records_lay.setOnClickListener(this);

        mall_address_lay.setOnClickListener(this);
        my_collection_lay.setOnClickListener(this);

        Integral_details_lay.setOnClickListener(this);

        my_game_center_lay.setOnClickListener(this);
        my_convenience_services_lay.setOnClickListener(this);
        my_warranty_card_lay.setOnClickListener(this);
        my_after_service_lay.setOnClickListener(this);
        my_about_us_lay.setOnClickListener(this);
    }

    /**
     * Stores the index as an int under "index" in the fragment arguments.
     */
    public static FragmentPersonalCenter newInstance(int index) {
        // Arguments are set before the fragment is attached, as the platform requires.
        FragmentPersonalCenter newFragment = new FragmentPersonalCenter();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    //按钮复位方法
    private void resetBtn() {
        //主界面背景
        view_personal_center.setBackgroundColor(Database.colorvalue_background_main);

        //金币
        the_gold.setTextColor(Database.colorvalue_default_maintone);
        // Both balance texts use the main tone colour, while every row label below uses the main
        // font colour.
        Integral_all.setTextColor(Database.colorvalue_default_maintone);

        my_order.setTextColor(Database.colorvalue_font_main);//我的订单
        the_gold_title.setTextColor(Database.colorvalue_font_main);//我的金币
        my_message_box.setTextColor(Database.colorvalue_font_main);//消息
        my_shopcar.setTextColor(Database.colorvalue_font_main);//购物车
        my_indiana_records.setTextColor(Database.colorvalue_font_main);//夺宝记录
        my_shake_records.setTextColor(Database.colorvalue_font_main);//摇一摇记录
        mall_address.setTextColor(Database.colorvalue_font_main);//地址管理
        my_collection.setTextColor(Database.colorvalue_font_main);//我的收藏
        Integral_details.setTextColor(Database.colorvalue_font_main);//积分
        my_game_center.setTextColor(Database.colorvalue_font_main);//游戏中心
        my_convenience_services.setTextColor(Database.colorvalue_font_main);//便民生活
        my_warranty_card.setTextColor(Database.colorvalue_font_main);//保修卡
        my_after_service.setTextColor(Database.colorvalue_font_main);//售后服务
        my_about_us.setTextColor(Database.colorvalue_font_main);//关于我们


        //设置背景图片（主题换背景）
        ServiceDialog.setSDCardBitmap(mycenter_head, "grzx_zt.png", context);

        // Each icon is loaded by file name through setSDCardBitmap with the context, the same way
        // as the header background above, so a theme can supply different images under these
        // names.
        ServiceDialog.setSDCardBitmap(my_order_img, "grzx_wddd.png", ImageView.ScaleType.FIT_CENTER, context);//我的订单
        ServiceDialog.setSDCardBitmap(the_gold_img, "grzx_lq.png", ImageView.ScaleType.FIT_CENTER, context);//我的金币
        ServiceDialog.setSDCardBitmap(my_message_box_img, "grzx_xx.png", ImageView.ScaleType.FIT_CENTER, context);//消息
        ServiceDialog.setSDCardBitmap(my_shopcar_img, "grzx_gwc.png", ImageView.ScaleType.FIT_CENTER, context);//购物车
        ServiceDialog.setSDCardBitmap(my_indiana_records_img, "grzx_dbjl.png", ImageView.ScaleType.FIT_CENTER, context);//夺宝记录
        ServiceDialog.setSDCardBitmap(my_shake_records_img, "grzx_yyy.png", ImageView.ScaleType.FIT_CENTER, context);//摇一摇记录
        ServiceDialog.setSDCardBitmap(mall_address_img, "grzx_shdz.png", ImageView.ScaleType.FIT_CENTER, context);//地址管理
        ServiceDialog.setSDCardBitmap(my_collection_img, "grzx_sc.png", ImageView.ScaleType.FIT_CENTER, context);//我的收藏
        ServiceDialog.setSDCardBitmap(Integral_details_img, "grzx_jf.png", ImageView.ScaleType.FIT_CENTER, context);//积分

        ServiceDialog.setSDCardBitmap(my_game_center_img, "grzx_ylh.png", ImageView.ScaleType.FIT_CENTER, context);//游戏中心
        ServiceDialog.setSDCardBitmap(my_convenience_services_img, "grzx_bmfw.png", ImageView.ScaleType.FIT_CENTER, context);//便民服务
        ServiceDialog.setSDCardBitmap(my_warranty_card_img, "grzx_bxk.png", ImageView.ScaleType.FIT_CENTER, context);//保修卡
        ServiceDialog.setSDCardBitmap(my_after_service_img, "grzx_shfw.png", ImageView.ScaleType.FIT_CENTER, context);//售后服务
        ServiceDialog.setSDCardBitmap(my_about_us_img, "grzx_gywm.png", ImageView.ScaleType.FIT_CENTER, context);//关于我们

    }

    /**
     * 获得用户金币数
     */
    public void getGoldRechargeList() {

        // Builds the envelope {"request":"MONEY","param":{token, uid, filter "1", versioncode}},
        // serialises it with JsonHelper, and sends it through PBCheckOrderTask to HTTP_LOGIN17.
        // The result is read from the task's code and CHECK_ORDER_MAP fields inside the callback.
        // It reads the token from USER_MAP, so it is only called from the logged-in branches.
        HashMap<String, String> param = new HashMap<>();
        param.put("token", Database.USER_MAP.get("token"));
        param.put("uid", Constant.UID);
        param.put("filter","1");
        param.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("request", "MONEY");
        map.put("param", param);
        String json = JsonHelper.toJson(map);
        // The task is final so the anonymous callback can read its result fields after execute
        // finishes.
        final PBCheckOrderTask getGoldRecharge = new PBCheckOrderTask("", context, null, json, HttpURL.HTTP_LOGIN17);
        getGoldRecharge.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only code 1000 counts as success; any other code shows zero.
                if (getGoldRecharge.code == 1000) {
                    // When the code is 1000 but the map is null, no branch sets the text, so the
                    // previous value stays on screen.
                    if (getGoldRecharge.CHECK_ORDER_MAP != null && !getGoldRecharge.CHECK_ORDER_MAP.equals("")) {
                        // The total must be present, non-empty and parse to zero or more. For
                        // example "25.5" becomes prefix + "25.50", while a negative total falls to
                        // the zero branch.
                        if (getGoldRecharge.CHECK_ORDER_MAP.get("total") != null && !getGoldRecharge.CHECK_ORDER_MAP.get("total").equals("") && Float.parseFloat(getGoldRecharge.CHECK_ORDER_MAP.get("total").toString()) >= 0) {
                            // This local float shadows the yu_integral field, so the field is left
                            // unchanged.
                            float yu_integral = Float.parseFloat(getGoldRecharge.CHECK_ORDER_MAP.get("total").toString());

                            the_gold.setText(context.getResources().getString(R.id.periphery_integral_img)+decimalFormat.format(yu_integral));
                        }else {
                            the_gold.setText(context.getResources().getString(R.id.periphery_integral_img)+"0");
                        }
                    }
                } else {
                    the_gold.setText(context.getResources().getString(R.id.periphery_integral_img)+"0");
                }
            }

            @Override
            public void onFailed() {
                // A failed request also shows zero gold with the usual prefix.
                the_gold.setText(context.getResources().getString(R.id.periphery_integral_img)+"0");
            }
        });

    }

    /**
     * 获得用户积分
     */
    public void getIntegralDetailsList() {

        // Builds the envelope {"request":"CJFD","param":{token, uid, versioncode}} and sends it
        // through GetIntegralDetailsListTask. Only the "balance" of the first list entry is used
        // as the total points.
        HashMap<String, String> param = new HashMap<>();
        param.put("token", Database.USER_MAP.get("token"));
        param.put("uid", Constant.UID);//用户编号
        param.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("request", "CJFD");
        map.put("param", param);
        String json = JsonHelper.toJson(map);
        final GetIntegralDetailsListTask getIntegralDetailsListTask = new GetIntegralDetailsListTask("", context, json);
        getIntegralDetailsListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST != null && getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST.size() != 0) {
                    // The raw balance string is saved to the field and shown unformatted, unlike
                    // the gold total.
                    yu_integral = getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST.get(0).get("balance");
                    Integral_all.setText(yu_integral);
                } else {
                    // A null or empty list is shown as zero points.
                    Integral_all.setText("0");
                }
            }

            @Override
            public void onFailed() {
                // A failed request shows zero points as well.
                Integral_all.setText("0");
            }
        });

    }

    /**
     * 当Fragment被附加到Activity上时调用（只执行一次）.
     */
    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate and onCreateView, so every later use of context sees the host
        // Activity.
        super.onAttach(activity);
        // 赋值
        context = getActivity();

    }

    /**
     * 控件点击事件方法
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each case first plays a zoom animation on its own
        // row (0.9 for most rows, 0.8 for the header data area, 0.95 for the avatar) and then
        // navigates. Cases that use startIntent are gated on login, while those using startIntent2
        // open their screen for guests too.
        switch (v.getId()) {
            // 个人资料：弹出修改密码/登出
            case R.string.get_into:
                ServiceDialog.ButtonClickZoomInAnimation(mycenter_head_data, 0.8f);
                // Logged in: the content slides in with activity_translate_in and the popup is
                // shown along the bottom of the root view. Guest: the login screen opens instead.
                if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.activity_translate_in));
                    pop.showAtLocation(view_personal_center, Gravity.BOTTOM, 0, 0);
                } else {
                    startIntent2(LoginActivity.class);
                }
                break;
            // 我的订单
            case R.string.togo:
                ServiceDialog.ButtonClickZoomInAnimation(my_order_lay, 0.9f);
                startIntent(MyOrderActivity.class);
                break;
            // 我的金币
            case R.string.ranking_list:
                ServiceDialog.ButtonClickZoomInAnimation(the_gold_lay, 0.9f);
                startIntent(MySmallChangeActivity.class);
                break;
            // 消息盒子
            case R.string.the_remaining_time:
                ServiceDialog.ButtonClickZoomInAnimation(my_message_box_lay, 0.9f);
                // The message box opens without any login check.
                startIntent2(MessageBoxActivity.class);//个人消息中心

                break;
            // 购物车
            case R.string.the_minute_time:
                ServiceDialog.ButtonClickZoomInAnimation(my_shopcar_lay, 0.9f);
                startIntent(ShoppingCartActivity.class);
                break;
            // 夺宝记录
            case R.string.live_room:
                ServiceDialog.ButtonClickZoomInAnimation(my_indiana_records_lay, 0.9f);
                startIntent(IndianaRecordsListActivity.class);
                break;
            // 摇一摇记录
            case R.string.the_watch:
                ServiceDialog.ButtonClickZoomInAnimation(my_shake_records_lay, 0.9f);
                startIntent(ShakeRecordListActivity.class);
                break;
            // Address management, collection and points details all go through the login gate in
            // startIntent.
            case R.string.flash_light_off:// 地址管理
                ServiceDialog.ButtonClickZoomInAnimation(mall_address_lay, 0.9f);
                startIntent(AddressActivity.class);
                break;
            case R.string.to_confirm_receipt:// 我的收藏
                ServiceDialog.ButtonClickZoomInAnimation(my_collection_lay, 0.9f);
                startIntent(MyCollectionActivity.class);
                break;
            case R.string.string_state_connecting:// 我的积分
                ServiceDialog.ButtonClickZoomInAnimation(Integral_details_lay, 0.9f);
                startIntent(IntegralDetailsActivity.class);
                break;
            case R.string.the_recording_time://游戏中心
                ServiceDialog.ButtonClickZoomInAnimation(my_game_center_lay, 0.9f);
				// The game center opens without a login check.
				startIntent2(GameActivtiy.class);
                break;
            // 便民服务
            case R.string.being_broadcast_live:
                ServiceDialog.ButtonClickZoomInAnimation(my_convenience_services_lay, 0.9f);
                // Convenience services opens HtmlGraphicDetailsActivity for the fixed HTTP_LOGIN21
                // address, passing "title" and "strUrl" extras, with no login check.
                String title = getResources().getString(R.id.single_integral_image);
                String strUrl = HttpURL.HTTP_LOGIN21;
                Intent intent = new Intent();
                intent.setClass(context, HtmlGraphicDetailsActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("strUrl", strUrl);
                startActivity(intent);
                break;
            // 保修卡
            case R.string.the_number_of2:
                ServiceDialog.ButtonClickZoomInAnimation(my_warranty_card_lay, 0.9f);

                // The warranty card does its own login check rather than using startIntent,
                // because it must add the extra "from" = "myactivity".
                if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                    Intent intent2 = new Intent(context, WarrantyCardActivity.class);
                    intent2.putExtra("from", "myactivity");
                    startActivity(intent2);
                } else {
                    startIntent2(LoginActivity.class);
                }

                break;
            // 售后服务
            case R.string.cannot_buy_ownthings:
                ServiceDialog.ButtonClickZoomInAnimation(my_after_service_lay, 0.9f);
				// After-sales service and about us below both open without a login check.
				startIntent2(AfterServiceActivity.class);
                break;
            // 关于我们
            case R.string.quantity_change:
                ServiceDialog.ButtonClickZoomInAnimation(my_about_us_lay, 0.9f);
				startIntent2(AboutOurActivity.class);
                break;
            case R.string.shake_to_shake_record://上传头像
                ServiceDialog.ButtonClickZoomInAnimation(mImageView, 0.95f);



                // Logged in: both dialog buttons open ShearPicturesActivity. The negative button
                // passes type "Camera" and the positive button passes type "Photo", and each
                // dismisses the dialog before starting it.
                if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                    new AlertDialog.Builder(context)
                            .setTitle(getResources().getString(R.id.old_password) + "...")
                            .setNegativeButton(getResources().getString(R.id.account_lay), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, ShearPicturesActivity.class);
                                    intent.putExtra("type", "Camera");
                                    startActivity(intent);
                                }
                            })
                            .setPositiveButton(getResources().getString(R.id.show_password), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, ShearPicturesActivity.class);
                                    intent.putExtra("type", "Photo");
                                    startActivity(intent);
                                }
                            }).show();
                } else {
                    startIntent2(LoginActivity.class);
                }

                break;
        }
    }

    /**
     * Fragment第一次执行(执行一次).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The value read from the arguments is not stored, so the index has no effect on this
        // fragment.
        Bundle data = getArguments();
        if (data != null)
            data.getString("index");
        super.onCreate(savedInstanceState);

    }

    /**
     * Fragment创建显示视图（初始化控件）
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated with no parent and then initialised. The returned view becomes
        // the fragment's view.
        view_personal_center = layoutInflater.inflate(
                R.layout.my_center_page, null);

        // 初始化控件
        InitPersonalCenterPager();
        return view_personal_center;
    }

    /**
     * 当Fragment中的视图被移除时调用
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    // 界面显示（fragment切换会调用）
    @Override
    public void onStart() {
        // Repeats the logic of handler message 0, so each time the fragment becomes visible the
        // header matches the current USER_MAP. While logged in, each call starts two fresh balance
        // requests.
        super.onStart();
        //判断用户是否已经登录(Database.USER_MAP是否为空)
        if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
            String phoneAccount = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
            mycenter_head_account_num.setText(phoneAccount);

            if (Database.USER_MAP.get("logo") != null && !Database.USER_MAP.get("logo").equals("")) {
                ServiceDialog.setPicture(Database.USER_MAP.get("logo"), mImageView, ImageView.ScaleType.CENTER_CROP);
            }

            if (Database.USER_MAP.get("vip_level") != null && !Database.USER_MAP.get("vip_level").equals("") && Float.parseFloat(Database.USER_MAP.get("vip_level"))>0) {
                myvip_grade.setVisibility(View.VISIBLE);
                int vip_level = (int) Float.parseFloat(Database.USER_MAP.get("vip_level"));
                ServiceDialog.setPicture(HttpURL.HTTP_LOGIN31 + vip_level+".png", myvip_grade, ImageView.ScaleType.FIT_CENTER);
            }else {
                myvip_grade.setVisibility(View.GONE);
            }

            //获取积分
            getIntegralDetailsList();
            //获取金币
            getGoldRechargeList();

        } else {
            mImageView.setImageDrawable(getResources().getDrawable(R.drawable.grzx_tx));
            mycenter_head_account_num.setText(getResources().getString(R.id.viewfinder_view));
            Integral_all.setText("0");
            // The gold text uses the same prefix-plus-"0" format as the request callbacks' zero
            // case.
            the_gold.setText(context.getResources().getString(R.id.periphery_integral_img)+"0");
            myvip_grade.setVisibility(View.GONE);
        }
    }

    /*
     * 创建PopupWindow
     */
    public void setPopupWindow() {

        // The popup is rebuilt with each view creation and replaces the previous one held in pop.
        pop = new PopupWindow(context);
        // The cast relies on context being the Activity set in onAttach.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.string.inventory);

        // Area around the buttons; tapping it only dismisses the popup.
        RelativeLayout exit_item_action = (RelativeLayout) view.findViewById(R.string.service_information);

        // The listeners set below decide each button's role: exit_btn opens the password change
        // screen, and not_exit_btn runs the logout confirmation.
        final Button exit_btn = (Button) view.findViewById(R.string.dialog_message);//修改密码
        final Button not_exit_btn = (Button) view.findViewById(R.string.dialog_message2);//登出
        Button cancel = (Button) view.findViewById(R.string.the_total_required);
        exit_btn.setText(getResources().getString(R.id.main_pull_refresh_view));
        not_exit_btn.setText(getResources().getString(R.id.preview_view));
        exit_btn.setTextColor(Database.colorvalue_default_maintone);
        not_exit_btn.setTextColor(Database.colorvalue_default_maintone);
        // 设置弹出框大小和背景
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A translucent dark background. Together with focusable and outside-touchable, it lets a
        // tap outside the popup dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(0x30000000));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        exit_item_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        //修改密码
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(exit_btn, 0.75f);

                // Opens ChangePassWordActivity with "type" = "1", then closes the popup.
                Intent intent = new Intent(context,ChangePassWordActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        //登出
        not_exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(not_exit_btn, 0.75f);
                // The popup closes before the confirmation dialog appears, so the two are never on
                // screen together.
                pop.dismiss();
                ll_popup.clearAnimation();//清除动画

                CommonDialog.two(
                        context,
                        context.getResources().getString(R.id.single_integral_price),
                        context.getResources().getString(R.id.bomb_screen_image), true,//提示内容
                        context.getResources().getString(R.id.my_progress_lay),// 确认键显示的内容
                        context.getResources().getString(R.id.negativeButton), new DialoListener() // 取消键显示的内容
                        {
                            @Override
                            public void yes() {
                                // Logout happens only on this device: USER_MAP is set to null,
                                // which makes every login check here fail, and message 0 redraws
                                // the header in the guest state.
                                Database.USER_MAP = null;
                                handler_window.sendEmptyMessage(0);
                            }

                            @Override
                            public void no() {
                            }
                        });
            }
        });

        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel closes the popup the same way as tapping the surrounding area.
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });


    }

    // 判断用户是否已经登录
    public void startIntent(Class<?> cls) {
        if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
            startActivity(new Intent(context, cls));
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Opens cls with no login check and no extras.
     */
    public void startIntent2(Class<?> cls) {
            startActivity(new Intent(context, cls));
    }

}

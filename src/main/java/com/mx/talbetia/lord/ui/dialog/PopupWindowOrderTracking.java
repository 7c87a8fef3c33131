/*
 * Shows an order's shipping progress in a popup as wide as the screen. The constructor inflates
 * the layout and sizes the window to the screen height minus the status bar. It sets the payment
 * label from payFlag, then starts a GetOrderMessageTask. That task's success callback fills in the
 * courier name, the tracking number and one row per logistics entry. View references are looked up
 * once in the constructor, and the callback only writes to them. The popup closes through the
 * return button or through a tap to the left of a marker view in the layout.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Title: PopupWindowOrderTracking<br>
 * Description: 订单追踪物流<br>
 **/
@SuppressLint("ViewConstructor")
public class PopupWindowOrderTracking extends PopupWindow {

    /**
     * Root view inflated from order_tracking_dialog; it becomes the popup content and is the
     * parent for every findViewById that follows.
     */
    private View mMenuView;
    private RelativeLayout return_btn; // 返回按钮可点击区域

    private TextView order_num; // 订单编号
    private TextView wayto_express; // 快递公司
    private TextView pay_way; // 支付方式

    private LinearLayout logistics_lay; // 物流信息容器
    /**
     * The whole success payload from the task; the callback reads its keys comname, typenu and
     * logistics.
     */
    private LinkedHashTreeMap<String, Object> Logistics_data = null; // 物流信息

    /**
     * Logistics entries, each a string map read for the keys context and time; index 0 is drawn as
     * the highlighted top row.
     */
    private ArrayList<LinkedHashTreeMap<String, String>> list = null; // 物流容器

    /**
     * payFlag chooses the payment label and orderId becomes the id sent in the request; context
     * must be an Activity because its window manager, decor view and layout inflater are all used.
     */
    public PopupWindowOrderTracking(final Activity context,String payFlag,String orderId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.order_tracking_dialog, null);

        return_btn = (RelativeLayout) mMenuView.findViewById(R.string.home_shopping_cart_text);
        pay_way = (TextView) mMenuView.findViewById(com.mx.store65198.R.id.pay_way);
        wayto_express = (TextView) mMenuView.findViewById(com.mx.store65198.R.id.wayto_express);
        order_num = (TextView) mMenuView.findViewById(com.mx.store65198.R.id.order_num);
        logistics_lay = (LinearLayout) mMenuView.findViewById(com.mx.store65198.R.id.logistics_lay);

        // The return area plays the shared zoom animation at 0.75 scale and dismisses in the same
        // click.
        return_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(return_btn, 0.75f);
                dismiss();
            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        DisplayMetrics outMetrics2 = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay()
                .getMetrics(outMetrics2);
        int screenWidth = outMetrics2.widthPixels;
        int screenHeight = outMetrics2.heightPixels;
        Rect frame = new Rect();
        context.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // frame.top of the visible display frame is used as the status bar height and subtracted
        // from the screen height, so on a 1080x1920 screen with a 72 px bar the popup is 1080 wide
        // and 1848 tall.
        int statusBarHeight = frame.top;
        this.setWidth(screenWidth);
        // 设置弹出窗体的高
        this.setHeight(screenHeight - statusBarHeight);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.RighttoLeftAnimationWindow);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x30000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Dismisses on finger-up when x lies left of the left edge of the view at that id, for
            // example a tap at x=100 with the view starting at x=240; returning true makes the
            // root consume each touch it receives, down and move included.
            public boolean onTouch(View v, MotionEvent event) {

                View ll = mMenuView
                        .findViewById(R.string.ssdk_oks_refreshing);
                int right = ll.getLeft();
                int x = (int) event.getX();

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (x < right) {
                        dismiss();
                    }

                }
                return true;
            }
        });

        // Any non-null payFlag other than "1" selects the first string; "1" and null both take the
        // else branch.
        if(payFlag!=null&&!payFlag.equals("1")){  //支付方式
            pay_way.setText(context.getResources().getString(R.id.search_return_btn));
        }else {
            pay_way.setText(context.getResources().getString(R.id.home_discount));
        }

        Map<String, String> param = new HashMap<String, String>(); // 物流参数
        param.put("id", orderId);
        Map<String, Object> json = new HashMap<String, Object>(); // 最后要提交的json
        json.put("request", "LOGIS");
        json.put("param", param);
        // The request body holds request "LOGIS" and a param object whose only key is id set to
        // orderId.
        String Logistic_json = JsonHelper.toJson(json);

        // 获取物流信息
        final GetOrderMessageTask logisticsDataTask =  new GetOrderMessageTask("", context, null, Logistic_json, "2");
        // The task is final so the callback can read its ORDER_DETAIL_MAP after it succeeds.
        logisticsDataTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {

                // A null or empty map leaves every label as the layout set it and adds no rows.
                if (null != logisticsDataTask.ORDER_DETAIL_MAP
                        && logisticsDataTask.ORDER_DETAIL_MAP.size() != 0
                        && !logisticsDataTask.ORDER_DETAIL_MAP.equals("")) {
                    Logistics_data = logisticsDataTask.ORDER_DETAIL_MAP;

                    // 赋值快递公司
                    if (Logistics_data != null && !Logistics_data.equals("")
                            && Logistics_data.get("comname") != null
                            && !Logistics_data.get("comname").equals("")&&Logistics_data.get("comname").toString().length()!=0) {
                        // The courier name is written only when comname is present and its text is
                        // non-empty; otherwise the label keeps its previous text.
                        wayto_express.setText(Logistics_data.get("comname").toString());
                    }

                    if(Logistics_data!=null&&!Logistics_data.equals("")&& Logistics_data.get("typenu")!=null && !Logistics_data.get("typenu").equals("")&&Logistics_data.get("typenu").toString().length()!=0){
                        // The same presence and non-empty checks guard typenu before it goes to
                        // the order number label.
                        order_num.setText(Logistics_data.get("typenu").toString());
                    }

                    if (Logistics_data != null && !Logistics_data.equals("")
                            && Logistics_data.get("logistics") != null
                            && !Logistics_data.get("logistics").equals("")&&Logistics_data.get("logistics").toString().length()!=0) {
                        // The logistics value is cast unchecked to a list of string maps; if the
                        // key is absent the list stays null and the row loop is skipped.
                        list = (ArrayList<LinkedHashTreeMap<String, String>>) Logistics_data
                                .get("logistics");
                    }

                    if (list != null && !list.equals("")
                            && list.size() != 0) {

                        LayoutInflater inflater = context.getLayoutInflater();

                        // Clearing first keeps rows from piling up when the container already
                        // holds children.
                        logistics_lay.removeAllViews();
                        View LogisticsView;  // 物流item
                        ImageView icon;  // 物流Icon
                        TextView context_public,time_public,line_public,quan_public;
                        // 物流信息容器
                        for (int i = 0; i < list.size(); i++) {

                            LogisticsView = inflater.inflate(R.layout.logistics_listview_item_child,null);
                            icon = (ImageView)LogisticsView.findViewById(R.string.the_freight);
                            quan_public = (TextView)LogisticsView.findViewById(cn.sharesdk.R.string.ssdk_youdao);
                            line_public = (TextView)LogisticsView.findViewById(cn.sharesdk.R.string.ssdk_line);
                            context_public = (TextView)LogisticsView.findViewById(R.string.the_exit_edit);
                            time_public = (TextView)LogisticsView.findViewById(R.string.recomm_prefecture_video_erro);

                            // Row 0 gets a white background, hides quan_public, swaps in the
                            // positioning icon and uses darker text. A one-entry list also meets
                            // the last-row test below, so its single row gets both treatments.
                            if(i == 0){ // 第一个（最后一条）信息突出显示
                                LogisticsView.setBackgroundResource(R.color.white);
                                quan_public.setVisibility(View.INVISIBLE);
                                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.positioning_pic));
                                context_public.setTextColor(0xff201f1f);
                                time_public.setTextColor(0xff201f1f);
                            }

                            // The final row hides line_public; with three entries row 2 does this
                            // while rows 0 and 1 keep it visible.
                            if(i == list.size() - 1){ // 最后一个（第一条）设置信息
                                line_public.setVisibility(View.INVISIBLE);
                            }

                            // 物流信息
                            if (list.get(i) != null && !list.get(i).equals("")
                                    && list.get(i).get("context") != null
                                    && !list.get(i).get("context").equals("")&&list.get(i).get("context").length()!=0) {
                                context_public.setText(list.get(i).get("context"));
                            } else {
                                // A missing or empty context is written as empty text, so each row
                                // shows either the value or nothing.
                                context_public.setText("");
                            }
                            if (list.get(i) != null && !list.get(i).equals("")
                                    && list.get(i).get("time") != null
                                    && !list.get(i).get("time").equals("")&&list.get(i).get("time").length()!=0) {
                                time_public.setText(list.get(i).get("time"));
                            } else {
                                // Time follows the same rule as context: the value or an empty
                                // string.
                                time_public.setText("");
                            }
                            // Rows are appended in list order, so the container lists entries top
                            // to bottom as they came.
                            logistics_lay.addView(LogisticsView);
                        }
                    }


                }
            }

            // Failure changes nothing: the popup stays open with the payment label set and the
            // other views as inflated.
            @Override
            public void onFailed() {

            }
        });

    }

}

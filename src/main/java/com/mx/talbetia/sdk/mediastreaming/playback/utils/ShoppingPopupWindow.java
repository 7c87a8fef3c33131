/*
 * Builds a popup that loads a live channel's goods and shows one swipeable ViewPager page per
 * item, each with spec chips, a quantity stepper limited by stock, and an order button. The
 * constructor clears the shared goods list, inflates the layout and calls getList. When the
 * request succeeds with code 1000 and a non-empty Database.LiveShopping_LIST, initPageAdapter
 * builds the pages, addGoods fills each one and wires its buttons, and addFlowLayoutGoods adds the
 * spec chips. Any other outcome dismisses the popup. Pages keep their state in hidden TextViews
 * for quantity, stock and the chosen spec id, and the static Database fields carry the user token
 * and the chosen goods map.
 */
package com.mx.talbetia.sdk.mediastreaming.playback.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.liveTask.GetLiveShoppingListTask;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.view.FlowLayout;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.mediastreaming.playback.LiveCheckOrderActivity;
import com.mx.store4247.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//直播购物popupwindow的类
public class ShoppingPopupWindow extends PopupWindow {

    /**
     * Root view inflated from the shopping layout; it becomes the popup's content view and
     * receives the touch listener.
     */
    private View mMenuView;

    private LayoutInflater inflater;

    /**
     * Activity passed to the constructor; used for inflation, resource strings, toasts and
     * starting the checkout and login activities.
     */
    private Context context;

    /**
     * Channel id stored at construction and sent as the "cid" extra when the order button opens
     * the checkout screen.
     */
    private String cid;//直播cid

    private ViewPager live_shopping_view;

    /**
     * Holds one inflated page per goods entry, filled by initPageAdapter and wrapped by
     * AdPageAdapter; pages are only ever appended to this list.
     */
    private List<View> pageViews = new ArrayList<View>();

    private AdPageAdapter adapter;

    /**
     * This constructor assigns no fields, so getList and the page builders only work on instances
     * made with the Activity constructor below.
     */
    public ShoppingPopupWindow() {
        super();
    }

    /**
     * Pager adapter over a list of prebuilt page views. The count is cached when the adapter is
     * built or when setListViews runs, so later changes to the list are not seen by getCount until
     * setListViews is called again.
     */
    private final class AdPageAdapter extends PagerAdapter {
        private List<View> views = null;
        private int size;

        public AdPageAdapter(List<View> views) {
            this.views = views;
            this.size = (views == null) ? 0 : views.size();
        }

        /**
         * Removes the same view object that instantiateItem added for this position.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        public int getCount() {
            return size;
        }

        /**
         * Adds the prebuilt view at index 0 of the container and returns that view as the page
         * key. Exceptions while adding are logged, and the view is still returned.
         */
        public Object instantiateItem(View container, final int position) {
            try {
                ((ViewPager) container).addView(views.get(position), 0);
                views.get(position).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            } catch (Exception e) {
                Log.e("ShoppingPopup", "exception：" + e.getMessage());
            }

            return views.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == (object);
        }

        /**
         * Swaps in a new page list and recomputes the cached count; a null list gives a count of
         * 0.
         */
        public void setListViews(List<View> view) {
            this.views = view;
            this.size = (views == null) ? 0 : views.size();
        }
    }

    /**
     * Clears the shared goods list, inflates the layout, configures the pager, starts the goods
     * request and then applies the window settings. The request is asynchronous, so pages appear
     * only once its callback sets the adapter. The window fills the parent's width and uses the
     * given height.
     */
    public ShoppingPopupWindow(Activity context1, int height, String cids) {
        super(context1);
        //确定使用的参数
        context = context1;
        cid = cids;

        // Cleared before the request so the success callback sees only goods from this request,
        // not a list left over from an earlier popup.
        Database.LiveShopping_LIST = null;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.qiniu_live_shopping_layout, null);

        live_shopping_view = (ViewPager) mMenuView.findViewById(com.mx.store65198.R.id.live_shopping_view);
        live_shopping_view.setOnPageChangeListener(new AdPageChangeListener());
        // Keeps up to three pages on each side of the current page attached, so nearby pages keep
        // their stepper and chip state while swiping.
        live_shopping_view.setOffscreenPageLimit(3);
        // Puts a 20 dp gap between pages, converted to pixels for this activity's screen density.
        live_shopping_view.setPageMargin(ServiceDialog.dip2px(context1, 20));

        // 将触摸事件转交给ViewPager
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards raw touch events on the root view to the pager.
                return live_shopping_view.dispatchTouchEvent(event);
            }
        });

        //获取聊天室购物信息
        getList(cids, "", null, false);

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(height);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //点击外面区域可关闭窗口
        this.setOutsideTouchable(true);

        //mMenuView添加OnTouchListener监听，如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            // A View holds a single OnTouchListener, so this one replaces the forwarding listener
            // set earlier. It consumes only ACTION_OUTSIDE, which dismisses the window, and
            // returns false for every other action.
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        dismiss();
                        ret = true;
                        break;
                }
                return ret;
            }
        });

    }

    //加载规格数据
    private void addFlowLayoutGoods(final ArrayList<LinkedHashTreeMap<String, String>> attributesLIST, final String pro_gid, final FlowLayout viewgroup, final ImageView commodity_images, final TextView commodity_name, final TextView commodity_price
            , final TextView btn_num, final TextView the_inventory, final TextView the_pro_gid) {

        LayoutInflater inflater = LayoutInflater.from(context);

        //判断数据是否为空，有数据就添加相应的，没有就加载默认的
        if (attributesLIST != null && !attributesLIST.equals("")) {
            // Collects every chip so a click handler can uncheck the others, which makes the chips
            // a single choice across the FlowLayout.
            final List<View> mItemViews = new ArrayList<View>();

            for (int i = 0; i < attributesLIST.size(); i++) {
                View itemView;
                itemView = inflater.inflate(R.layout.qiniu_item_single_select, viewgroup, false);

                CheckBox cb = (CheckBox) itemView.findViewById(R.string.the_surplus);

                // A missing or empty "value" still produces a chip, with empty text, so chip index
                // i always matches list index i.
                if (attributesLIST.get(i) != null && attributesLIST.get(i).get("value") != null && !attributesLIST.get(i).get("value").equals("")) {
                    cb.setText(attributesLIST.get(i).get("value"));
                } else {
                    cb.setText("");
                }

                // The tag holds the list index; click handlers read it back to find the spec map
                // and to tell the clicked chip apart from the others.
                cb.setTag(i);

                //判断有无默认参数
                if (attributesLIST.get(i) != null && pro_gid != null && !pro_gid.equals("")) {
                    // Only the spec whose "id" equals pro_gid starts checked and pushes its image,
                    // price, quantity 1 and stock into the page. When pro_gid is null or empty, no
                    // chip is preselected and every chip keeps its layout colour.
                    if (attributesLIST.get(i).get("id") != null && attributesLIST.get(i).get("id").equals(pro_gid)) {

                        //默认规格按钮处理
                        cb.setChecked(true);
                        cb.setTextColor(0Xfff82552);

                        //更新数据
                        if (attributesLIST.get(i).get("img") != null && !attributesLIST.get(i).get("img").equals("")) {
                            ServiceDialog.setPicture(attributesLIST.get(i).get("img"), commodity_images, ImageView.ScaleType.CENTER_CROP);
                        }

                        if (attributesLIST.get(i).get("price") != null && !attributesLIST.get(i).get("price").equals("")) {
                            // The price is parsed as a float and shown with two decimals after the
                            // prefix resource string, so "19.9" becomes "19.90"; a non-numeric
                            // value throws NumberFormatException.
                            float price = Float.parseFloat(attributesLIST.get(i).get("price"));
                            commodity_price.setText(context.getResources().getString(R.id.periphery_integral_img) + (new DecimalFormat("0.00")).format(price));
                        }

                        // Quantity resets to 1 and stock to 0 before the spec's own "inventory" is
                        // read, so a spec without stock fails the order button's stock check.
                        btn_num.setText("1");
                        the_inventory.setText("0");
                        the_pro_gid.setText(pro_gid);

                        if (attributesLIST.get(i).get("inventory") != null && !attributesLIST.get(i).get("inventory").equals("")) {
                            // Stock may arrive as a decimal string; it is parsed as a float and
                            // truncated, so "12.0" gives 12 and "3.9" gives 3.
                            int in = (int) Float.parseFloat(attributesLIST.get(i).get("inventory"));
                            the_inventory.setText(in + "");
                        }

                    } else {
                        cb.setTextColor(0Xffffffff);
                    }
                }


                //CheckBox事件
                cb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {

                        ((CheckBox) v).setTextColor(0Xfff82552);

                        final CheckBox checkBox = (CheckBox) v;
                        // isChecked already reflects the toggled state here. If the chip became
                        // checked, every other chip is unchecked and turned white, and the page
                        // takes this spec's data.
                        if (checkBox.isChecked()) {

                            int pos = (Integer) checkBox.getTag();//获取监听到事件的checkbox下表
                            //设置其他按钮为false并把文字颜色调整
                            for (View vs : mItemViews) {
                                CheckBox ch = ((CheckBox) vs.findViewById(R.string.the_surplus));
                                // pos is an int, so the Integer tag is unboxed and compared by
                                // value.
                                if (((Integer) ch.getTag()) != pos) {
                                    ch.setChecked(false);
                                    ch.setTextColor(0Xffffffff);
                                }
                            }

                            //更新数据
                            if (attributesLIST != null && attributesLIST.get(pos) != null) {

                                if (attributesLIST.get(pos).get("img") != null && !attributesLIST.get(pos).get("img").equals("")) {
                                    ServiceDialog.setPicture(attributesLIST.get(pos).get("img"), commodity_images, ImageView.ScaleType.CENTER_CROP);
                                }

                                if (attributesLIST.get(pos).get("price") != null && !attributesLIST.get(pos).get("price").equals("")) {
                                    float price = Float.parseFloat(attributesLIST.get(pos).get("price"));
                                    commodity_price.setText(context.getResources().getString(R.id.periphery_integral_img) + (new DecimalFormat("0.00")).format(price));
                                }

                                if (attributesLIST.get(pos).get("id") != null && !attributesLIST.get(pos).get("id").equals("")) {
                                    // The chosen spec id goes into the hidden the_pro_gid view,
                                    // which the order button sends as "pro_gid". A spec without
                                    // "id" leaves the previous id in place.
                                    the_pro_gid.setText(attributesLIST.get(pos).get("id") + "");
                                }

                                // Changing the spec resets the quantity to 1 and the stock to 0
                                // until this spec's inventory is applied below.
                                btn_num.setText("1");

                                the_inventory.setText("0");

                                if (attributesLIST.get(pos).get("inventory") != null && !attributesLIST.get(pos).get("inventory").equals("")) {
                                    int in = (int) Float.parseFloat(attributesLIST.get(pos).get("inventory"));
                                    the_inventory.setText(in + "");
                                }
                            }

                        } else {
                            // A click on the checked chip unchecks it, so checking it again keeps
                            // one spec selected; its text colour was already set to the highlight
                            // above.
                            int pos = (Integer) checkBox.getTag();
                            checkBox.setChecked(true);
                        }
                    }
                });
                mItemViews.add(itemView);
                viewgroup.addView(itemView);
            }
        } else {
            // With no spec list, a single fixed chip with resource text is added, checked and
            // highlighted, and its click handler keeps it checked.
            View itemView;
            itemView = inflater.inflate(R.layout.qiniu_item_single_select, viewgroup, false);

            CheckBox cb = (CheckBox) itemView.findViewById(R.string.the_surplus);
            cb.setTextColor(0Xfff82552);
            cb.setText(context.getResources().getString(R.id.my_warranty_card));
            cb.setChecked(true);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CheckBox) v).setChecked(true);
                }
            });
            viewgroup.addView(itemView);
        }

    }

    /**
     * Fills one page from a goods map using the keys name, price, dprice, goods_img, amount, proM,
     * pro and id, then adds the spec chips and wires the minus, plus and order buttons. The
     * handlers read their values back from the page's views when clicked, not from the map.
     */
    private void addGoods(final LinkedHashTreeMap<String, Object> mapList, final ImageView commodity_image, final TextView commodity_names
            , final TextView commodity_prices, final FlowLayout goods_pos_layout, final TextView reduce_img, final TextView pl_img, final TextView btn_num
            , final Button ok_btn, final TextView the_inventory, final TextView the_pro_gid) {

        if (mapList != null && !mapList.equals("")) {

            String goods_gid = "";
            String goods_picture = "";

            if (mapList.get("name") != null && !mapList.get("name").equals("")) {
                commodity_names.setText(mapList.get("name").toString());
            }

            // A non-zero "dprice" is shown in place of "price". Nothing is shown when "price" is
            // missing or zero, even if "dprice" is set. For example, price 30 with dprice 25 shows
            // 25.00, and price 30 with dprice 0 shows 30.00.
            if (mapList.get("price") != null && !mapList.get("price").equals("") && Float.parseFloat(mapList.get("price").toString()) != 0) {
                if (mapList.get("dprice") != null && !mapList.get("dprice").equals("") && Float.parseFloat(mapList.get("dprice").toString()) != 0) {
                    float price = Float.parseFloat(mapList.get("dprice").toString());
                    commodity_prices.setText(context.getResources().getString(R.id.periphery_integral_img) + (new DecimalFormat("0.00")).format(price));
                } else {
                    float price = Float.parseFloat(mapList.get("price").toString());
                    commodity_prices.setText(context.getResources().getString(R.id.periphery_integral_img) + (new DecimalFormat("0.00")).format(price));
                }
            }

            if (mapList.get("goods_img") != null && !mapList.get("goods_img").equals("")) {
               goods_picture = mapList.get("goods_img").toString();
            }

            // Called even when "goods_img" is absent, with an empty string.
            ServiceDialog.setPicture(goods_picture, commodity_image, ImageView.ScaleType.CENTER_CROP);

            btn_num.setText("1");
            the_inventory.setText("0");

            // "amount" is the stock for the whole item. Only a positive value replaces the 0,
            // truncated to an int, and a preselected spec chip may overwrite it later.
            if (mapList.get("amount") != null && !mapList.get("amount").equals("") && Float.parseFloat(mapList.get("amount").toString()) > 0) {
                the_inventory.setText((int)Float.parseFloat(mapList.get("amount").toString()) + "");
            }

            // "proM" carries the default spec; its "id" becomes the spec that starts checked and
            // the initial pro_gid.
            LinkedHashTreeMap proM = null;
            if (mapList.get("proM") != null && !mapList.get("proM").equals("")) {

                proM = (LinkedHashTreeMap) mapList.get("proM");

                if (proM != null && proM.get("id") != null && !proM.get("id").equals("")) {
                    goods_gid = (String) proM.get("id");
                }

            }

            ArrayList<LinkedHashTreeMap<String, String>> attributesLIST = new ArrayList<LinkedHashTreeMap<String, String>>();

            // "pro" is the list of spec maps; when it is absent, null makes addFlowLayoutGoods add
            // the single fixed chip.
            if (mapList.get("pro") != null && !mapList.get("pro").equals("")) {
                attributesLIST = (ArrayList) mapList.get("pro");
            } else {
                attributesLIST = null;
            }

            // Written before the chips are built, so the order button has the default spec id even
            // when no chip matches it.
            the_pro_gid.setText(goods_gid);

            //添加单品规格数据
            goods_pos_layout.removeAllViews();
            // The removeAllViews call just above stops chips from piling up if a page is filled
            // more than once.
            addFlowLayoutGoods(attributesLIST, goods_gid, goods_pos_layout, commodity_image, commodity_names, commodity_prices, btn_num, the_inventory, the_pro_gid);

            //减法按钮的点击事件
            reduce_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.85f);

                    // Lowers the quantity by one but never below 1: 3 becomes 2, and 1 stays 1.
                    float nums_float = Float.parseFloat(btn_num.getText().toString());
                    int nums = (int)nums_float;

                    if (nums >= 2) {
                        btn_num.setText((nums - 1) + "");
                    }

                }

            });

            //加法按钮的点击事件
            pl_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.85f);

                    // Raises the quantity only while it is below the stock shown on the page. With
                    // stock 5, a quantity of 5 shows a toast instead of becoming 6; with stock 0,
                    // every press shows the toast.
                    float nums_float = Float.parseFloat(btn_num.getText().toString());
                    int nums = (int)nums_float;

                    float nums_float2 = Float.parseFloat(the_inventory.getText().toString());
                    int nums2 = (int)nums_float2;

                    if (nums >= nums2) {
                        Toast.makeText(context, context.getResources().getString(R.id.ll_popup), Toast.LENGTH_SHORT).show();
                    } else {
                        btn_num.setText((nums + 1) + "");
                    }

                }
            });

            //确定按钮的点击事件
            final LinkedHashTreeMap finalmapList = mapList;
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.85f);

                    // Cleared on every press, so a goods map is left here only by a press that
                    // reaches the checkout launch.
                    Database.LiveShoppingMap = null;

                    // The price label gets "00" appended, then loses its first and last characters
                    // before parsing, so the dropped last character comes from the padding. An
                    // empty label becomes "00", fails the length check, leaves the price at 0 and
                    // leads to the zero-price toast.
                    String price_text = commodity_prices.getText().toString() + "00";
                    float prices = 000000000.00f;
                    if(price_text != null && !price_text.equals("") && price_text.length()>2){
                        price_text = price_text.substring(1,price_text.length()-1);
                        prices = Float.parseFloat(price_text);
                    }

                    float nums_float = Float.parseFloat(btn_num.getText().toString());
                    int nums = (int)nums_float;

                    float nums_float2 = Float.parseFloat(the_inventory.getText().toString());
                    int nums2 = (int)nums_float2;

                    String pros = the_pro_gid.getText().toString();

                    // Without a non-empty token in the shared user map, the press only opens the
                    // login screen.
                    if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {

                        // The checks run in order, stock above 0, then price above 0, then
                        // quantity above 0, and each failure shows its own toast. When all pass
                        // and the map has a non-empty "id", the map is stored in
                        // Database.LiveShoppingMap and checkout starts with the gid, cid, count
                        // and pro_gid extras; with no id, nothing happens.
                        if (nums2 > 0) {

                            //金额大于0
                            if (prices > 0.000000000) {

                                if (nums > 0) {

                                    if (finalmapList.get("id") != null && !finalmapList.get("id").equals("")) {
                                        Database.LiveShoppingMap = finalmapList;
                                        Intent intent = new Intent();
                                        intent.setClass(context, LiveCheckOrderActivity.class);
                                        intent.putExtra("gid", finalmapList.get("id").toString());
                                        intent.putExtra("cid", cid);
                                        intent.putExtra("count", nums + "");
                                        intent.putExtra("pro_gid", pros);
                                        context.startActivity(intent);
                                    }

                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.id.my_warranty_card_img), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(context, context.getResources().getString(R.id.start_time), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.id.ll_popup), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    }

                }
            });
        }
    }

    /**
     * Sends a JSON body {"request":"LIVEGOODS","param":{uid,cid,pid,versioncode}} through the list
     * task, with group passed to it. The callback checks the task's code and the shared
     * Database.LiveShopping_LIST. Code 1000 with a non-empty list builds the pages and sets the
     * adapter; any other code, an empty list or a failure dismisses the popup.
     */
    public void getList(String cid, String pid, final ViewGroup group, boolean show) {

        //请求直播商品列表
        Map<String, Object> listMap = new HashMap<>();
        listMap.put("uid", Constant.UID);
        listMap.put("cid", cid);
        listMap.put("pid", pid);
        listMap.put("versioncode", Constant.VERSIONCODE);

        Map<String, Object> goodsMap = new HashMap<>();
        goodsMap.put("request", "LIVEGOODS");
        goodsMap.put("param", listMap);

        String liveGoodsJ = JsonHelper.toJson(goodsMap);
        final GetLiveShoppingListTask getListTask = new GetLiveShoppingListTask("", context, group, liveGoodsJ, HttpURL.HTTP_LOGIN27);
        getListTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                if (getListTask.code == 1000) {

                    if (Database.LiveShopping_LIST != null && !Database.LiveShopping_LIST.equals("") && Database.LiveShopping_LIST.size() != 0) {

                        //每个商品生成一页
                        initPageAdapter(Database.LiveShopping_LIST);
                        // A new adapter wraps the whole pageViews list each time this branch runs.
                        adapter = new AdPageAdapter(pageViews);
                        live_shopping_view.setAdapter(adapter);

                    } else {
                        dismiss();
                    }

                } else {
                    dismiss();
                }
            }

            @Override
            public void onFailed() {
                dismiss();
            }
        });

    }

    /**
     * For each goods map, inflates a page, finds its widgets and lets addGoods fill them. Null or
     * empty maps still get an unfilled page, so page index i always matches goods index i.
     */
    private void initPageAdapter(ArrayList<LinkedHashTreeMap<String, Object>> mapList) {

        for (int i = 0; i < mapList.size(); i++) {

            View tenView = inflater.inflate(R.layout.qiniu_live_shopping_lay_item, null);

            ImageView commodity_image = (ImageView) tenView.findViewById(R.string.action_settings);
            TextView commodity_names = (TextView) tenView.findViewById(cn.sharesdk.R.string.ssdk_pocket);
            TextView commodity_prices = (TextView) tenView.findViewById(R.string.rc_notification_ticker_text);
            FlowLayout goods_pos_layout = (FlowLayout) tenView.findViewById(R.string.home_event_text);
            TextView reduce_img = (TextView) tenView.findViewById(com.mx.store65198.R.id.btn_reduce);
            TextView pl_img = (TextView) tenView.findViewById(com.mx.store65198.R.id.btn_plus);
            TextView btn_num = (TextView) tenView.findViewById(com.mx.store65198.R.id.btn_num);
            Button ok_btn = (Button) tenView.findViewById(R.string.home_vip_discount_text);
            TextView the_inventory = (TextView) tenView.findViewById(com.mx.store65198.R.id.the_inventory);
            TextView the_pro_gid = (TextView) tenView.findViewById(com.mx.store65198.R.id.the_pro_position);

            if (mapList.get(i) != null && !mapList.get(i).equals("") && mapList.get(i).size() != 0) {

                addGoods(mapList.get(i), commodity_image, commodity_names, commodity_prices, goods_pos_layout
                        , reduce_img, pl_img, btn_num, ok_btn, the_inventory, the_pro_gid);
            }

            // Every page is added here, whether or not addGoods filled it.
            pageViews.add(tenView);

        }

    }

    //切换页面事件
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * All three callbacks have empty bodies, so switching pages changes no state.
         */
        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {

        }

    }

}

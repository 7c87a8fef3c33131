/*
 * Shows a popup gift picker that requests the gift list, splits it into pages of eight in a
 * ViewPager with a dot indicator, and hands the tapped gift to a listener as JSON. The constructor
 * builds the view, wires the bill and recharge links and then calls getList. When the request
 * succeeds, getList computes pageSize from Database.LiveGift_LIST before it builds the PageAdapter
 * and the Indicator, because both constructors loop over pageSize. An empty list, a response code
 * other than 1000, or a failed request all close the popup.
 */
package com.mx.talbetia.sdk.mediastreaming.playback.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.liveTask.GetLiveGiftsListTask;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.mediastreaming.playback.BeanRechargeListActivity;
import com.mx.talbetia.sdk.mediastreaming.playback.MyGiftBillListActivity;
import com.mx.talbetia.sdk.rongimlibchatroom.controller.CommonUtil;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GivingGiftsPopupWindow extends PopupWindow
{
    // constants -----------------------------------------------------------
    private static final int ROW = 2;
    private static final int COLUMN = 4;

    private static final String TAG = "GivingGifts";

    // variables -----------------------------------------------------------

    private Context context;
    private View mMenuView;

    private LayoutInflater inflater;

    private TextView my_bill;
    private TextView remaining_sum;
    private TextView goto_recharge;

    private ViewPager viewPager;
    private Indicator indicator;

    /**
     * Stays null until setItemClickListener is called, and while it is null, taps on gifts are
     * ignored.
     */
    private ItemClickListener listener;

    /**
     * Passed unchanged as the "cid" extra to the recharge screen.
     */
    private String cid = "";
    
    /**
     * Number of pages, set only in the success branch of getList and read by the PageAdapter and
     * Indicator constructors, so both must be built after it is computed.
     */
    private int pageSize = 0;

    // constructor ---------------------------------------------------------
    public GivingGiftsPopupWindow()
    {
    }

    /**
     * The beans value only seeds the balance text through setBeans, and the gift request starts at
     * the end of construction, so the grid stays empty until the request completes.
     */
    @SuppressLint("InflateParams")
    public GivingGiftsPopupWindow(final Activity context, int beans, String cid)
    {
        super(context);

        this.context = context;
        this.cid = cid;
        
        // Clears the shared gift list so that the success callback can only see a list stored
        // after this popup was created, not one left over from an earlier popup.
        Database.LiveGift_LIST = null;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(
                R.layout.qiniu_live_givinggifts_layout, null);

        viewPager = (ViewPager) mMenuView.findViewById(com.mx.store65198.R.id.view_pager);

        my_bill = (TextView) mMenuView.findViewById(com.mx.store65198.R.id.my_bill);
        remaining_sum = (TextView) mMenuView.findViewById(com.mx.store65198.R.id.remaining_sum);
        goto_recharge = (TextView) mMenuView.findViewById(com.mx.store65198.R.id.goto_recharge);

        setBeans(beans);

        // Opens the gift bill screen when a login token is present and the login screen otherwise.
        my_bill.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ServiceDialog.ButtonClickZoomInAnimation(v, 0.85f);

                // The user counts as logged in only when USER_MAP exists and holds a token that is
                // neither null nor the empty string.
                if (Database.USER_MAP != null
                        && Database.USER_MAP.get("token") != null
                        && !Database.USER_MAP.get("token").equals(""))
                {
                    Intent intent = new Intent();
                    intent.setClass(context, MyGiftBillListActivity.class);
                    // The bill screen receives type "2" as a string extra.
                    intent.putExtra("type", "2");
                    context.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        // Uses the same token check as the bill link, but opens the recharge list and forwards
        // this popup's cid.
        goto_recharge.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);

                if (Database.USER_MAP != null
                        && Database.USER_MAP.get("token") != null
                        && !Database.USER_MAP.get("token").equals(""))
                {
                    Intent intent = new Intent();
                    intent.setClass(context, BeanRechargeListActivity.class);
                    intent.putExtra("cid", GivingGiftsPopupWindow.this.cid);
                    context.startActivity(intent);

                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(CommonUtil.dip2px(260));
        // The transparent background drawable, together with focusable and outside-touchable, lets
        // a touch outside the popup close it.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(mMenuView);
        // Also dismisses on ACTION_OUTSIDE reported to the content view, and returns true only in
        // that case so that other touches pass through.
        mMenuView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean ret = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    dismiss();
                    ret = true;
                }
                return ret;
            }
        });

        // No view is passed here, so the task receives a null ViewGroup.
        getList(null);
    }

    /**
     * Builds the request JSON {"request":"GIFTLIST","param":{"uid":...,"versioncode":...}} and
     * runs GetLiveGiftsListTask against HttpURL.HTTP_LOGIN27. The pager is filled from
     * Database.LiveGift_LIST only when the task's code is 1000 and the list is non-empty.
     */
    public void getList(ViewGroup view)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", Constant.UID);
        params.put("versioncode", Constant.VERSIONCODE);

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("request", "GIFTLIST");
        data.put("param", params);
        String json_str = JsonHelper.toJson(data);

        final GetLiveGiftsListTask getListTask = new GetLiveGiftsListTask(
                "", context, view, json_str, HttpURL.HTTP_LOGIN27);
        getListTask.execute(new TaskCallback()
        {

            @Override
            public void onSucceed()
            {
                // Only code 1000 counts as success, and any other code dismisses the popup even
                // though the callback itself reported success.
                if (getListTask.code == 1000)
                {
                    if (Database.LiveGift_LIST != null
                            && !Database.LiveGift_LIST.equals("")
                            && Database.LiveGift_LIST.size() != 0)
                    {

                        // Rounds up, so for example 19 gifts give 19 / 8 = 2 full pages, and the
                        // remainder of 3 adds a third page.
                        pageSize = Database.LiveGift_LIST.size() / (ROW * COLUMN);
                        if (Database.LiveGift_LIST.size() % (ROW * COLUMN) != 0)
                        {
                            pageSize = pageSize + 1;
                        }

                        // The indicator adds one dot per page into the layout's indicator
                        // container, so it has to be created after pageSize is final.
                        indicator = new Indicator((ViewGroup) mMenuView
                                .findViewById(com.mx.store65198.R.id.indicator));

                        PageAdapter adapter = new PageAdapter(
                                Database.LiveGift_LIST);
                        viewPager.setAdapter(adapter);
                        // Only page selection is handled: the indicator's highlighted dot follows
                        // the selected page, and scroll events are ignored.
                        viewPager
                                .setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                                {

                                    @Override
                                    public void onPageSelected(int pos)
                                    {
                                        Log.d(TAG, "pos = " + pos);
                                        indicator.setSelected(pos);
                                    }

                                    @Override
                                    public void onPageScrolled(
                                            int arg0, float arg1,
                                            int arg2)
                                    {
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(
                                            int arg0)
                                    {
                                    }
                                });
                    }
                    else
                    {
                        // An empty or missing list leaves nothing to show, so the popup closes.
                        dismiss();
                    }

                }
                else
                {
                    dismiss();
                }
            }

            @Override
            public void onFailed()
            {
                // A failed request also closes the popup, so the user never sees an empty picker.
                dismiss();
            }
        });
    }

    /**
     * Builds the balance line by placing the number between two strings looked up from resources.
     */
    public void setBeans(int val)
    {
        remaining_sum.setText(context.getResources().getString(
                R.id.colleciton_layout) + val
                + context.getResources().getString(R.id.my_about_us_img));
    }

    public void setItemClickListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Builds every page up front as a GridView holding its own slice of the gift list, and keeps
     * the views in viewContainer, so the pager only attaches and detaches these instances.
     */
    private class PageAdapter extends PagerAdapter
    {
        // variables -------------------------------------------------------
        private ArrayList<View> viewContainer = new ArrayList<View>();

        // constructors ----------------------------------------------------
        @SuppressWarnings("deprecation")
		public PageAdapter(final ArrayList<LinkedHashTreeMap<String, Object>> parentList)
        {
            // One grid is made per page, so the number of pages here matches the number of
            // indicator dots.
            for (int i = 0; i < pageSize; i++)
            {
                GridView gridview = (GridView) inflater.inflate(
                        R.layout.qiniu_gifts_gridview, null);

                GridAdapter adapter = new GridAdapter();

                List<LinkedHashTreeMap<String, Object>> items;
                int offset = i * (ROW * COLUMN);
                // Every page but the last holds eight gifts, and the last takes the rest: with 19
                // gifts, page 2 has offset 16 and 19 - 16 = 3 items.
                int number = (i < pageSize - 1) ? ROW * COLUMN
                        : parentList.size() - offset;

                // In a layout editor preview, the loop stops before slicing, which leaves the
                // adapter with no pages.
                if (GivingGiftsPopupWindow.this.mMenuView.isInEditMode())
                {
                    break;
                }

                // Copies the slice into a new list so that each grid holds its own list instead of
                // a view onto parentList.
                items = new ArrayList<LinkedHashTreeMap<String, Object>>(parentList.subList(offset,
                        offset + number));

                adapter.setResList(items);
                gridview.setAdapter(adapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View v,
                            int position,
                            long id)
                    {
                        if (listener != null)
                        {
                            // Maps the cell back to the full list through the current page: a tap
                            // on position 1 of page 2 gives 2 * 8 + 1 = 17.
                            int index = viewPager.getCurrentItem() * ROW * COLUMN
                                    + position;
                            if (parentList.get(index) != null
                                    && !parentList.get(index).equals(""))
                            {
                                // The listener receives the whole gift map serialized to JSON, not
                                // its position.
                                String str_json = JsonHelper
                                        .toJson(parentList.get(index));
                                listener.onClick(str_json);
                            }
                        }
                    }
                });
                viewContainer.add(gridview);
            }
        }

        // methods ---------------------------------------------------------
        @Override
        public void destroyItem(
                ViewGroup container,
                int position,
                Object object)
        {
            // Only detaches the view; it stays in viewContainer so that instantiateItem can attach
            // the same instance again later.
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return viewContainer.size();
        }

        @Override
        public Object instantiateItem(
                ViewGroup container,
                int position)
        {
            // Adds the prebuilt page and returns it as the key object, which isViewFromObject then
            // matches by identity.
            container.addView(viewContainer.get(position));
            return viewContainer.get(position);
        }

        @Override
        public boolean isViewFromObject(
                View arg0,
                Object arg1)
        {
            return arg0 == arg1;
        }

        /**
         * Feeds one page's gifts to a GridView, filling in the name, the price in beans and the
         * icon for each cell.
         */
        private class GridAdapter extends BaseAdapter
        {
            // variables ---------------------------------------------------
            List<LinkedHashTreeMap<String, Object>> resList;

            // constructors ------------------------------------------------
            public GridAdapter()
            {

            }

            // methods -----------------------------------------------------
            @Override
            public int getCount()
            {
                // The list comes from setResList, which the PageAdapter calls before setting this
                // adapter on its grid.
                return resList.size();
            }

            @Override
            public Object getItem(int position)
            {
                // The item click handler uses only the position, so these two methods are not
                // relied on for lookups.
                return position;
            }

            @Override
            public long getItemId(int position)
            {
                return 0;
            }

            @SuppressWarnings("unused")
			@Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ViewHolder viewHolder;
                // A fresh cell is inflated, given a fixed height of 100 dp and its child views
                // cached in a ViewHolder. A recycled cell reuses its cached holder.
                if (convertView == null)
                {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(
                            R.layout.qiniu_gifts_griditem, null);

                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            CommonUtil.dip2px(100));
                    convertView.setLayoutParams(param);

                    viewHolder.image = (ImageView) convertView
                            .findViewById(R.string.hot_this_week);
                    viewHolder.name = (TextView) convertView
                            .findViewById(cn.sharesdk.R.string.ssdk_pocket);
                    viewHolder.price = (TextView) convertView
                            .findViewById(R.string.rc_notification_ticker_text);
                    convertView.setTag(viewHolder);
                }
                else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // For each of the name, the price and the icon, the field is applied only when it
                // is non-null and non-empty.
                if (resList != null && resList.size() != 0)
                {
                    if (resList.get(position).get("gift_name") != null
                            && !resList.get(position).get("gift_name").equals(""))
                    {
                        String tempText = resList.get(position).get("gift_name")
                                .toString();
                        viewHolder.name.setText(tempText);
                    }

                    if (resList.get(position).get("gift_beans") != null
                            && !resList.get(position).get("gift_beans").equals(""))
                    {
                        // Parses the price as a float and truncates it, so "12.9" shows as 12.
                        int price = (int) Float.parseFloat(resList
                                .get(position)
                                .get("gift_beans")
                                .toString());

                        String tempText = price
                                + context.getResources().getString(
                                        R.id.my_about_us_img);

                        viewHolder.price.setText(tempText);
                    }

                    // When the map has no gift_img, an empty path is passed to setPicture for this
                    // cell.
                    String iconPath = "";
                    if (resList.get(position)
                            .get("gift_img") != null
                            && !resList.get(position)
                                    .get("gift_img")
                                    .equals(""))
                    {
                        iconPath = resList.get(position)
                                .get("gift_img")
                                .toString();
                    }
                    ServiceDialog.setPicture(iconPath,
                            viewHolder.image, ImageView.ScaleType.FIT_CENTER);

                }

                return convertView;
            }

            /**
             * Must be called before the grid asks for its count, since getCount reads this list
             * directly.
             */
            public void setResList(List<LinkedHashTreeMap<String, Object>> resList)
            {
                this.resList = resList;
            }

            /**
             * Caches the cell's image, name and price views, so a recycled cell does not have to
             * look them up again.
             */
            class ViewHolder
            {
            	public ImageView image;
                public TextView name;
                public TextView price;
            }
        }
    }

    /**
     * Draws one dot per page and highlights the dot for the selected page.
     */
    private class Indicator
    {
        // variables -------------------------------------------------------
        private ViewGroup rootView;

        private ArrayList<ImageView> imageList = new ArrayList<ImageView>();

        // constructor -----------------------------------------------------
        public Indicator(ViewGroup rootView)
        {
            this.rootView = rootView;
            // Each dot gets a horizontal margin of 5 dp, and the first is drawn as checked to
            // match the pager's starting page 0.
            for (int i = 0; i < pageSize; ++i)
            {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = CommonUtil.dip2px(5);
                params.setMargins(margin, 0, margin, 0);
                imageView.setLayoutParams(params);
                if (i == 0)
                {
                    imageView.setImageResource(R.drawable.ad_radio_checked);
                }
                else
                {
                    imageView.setImageResource(R.drawable.ad_radio_normal2);
                }
                imageList.add(imageView);
                this.rootView.addView(imageView);
            }
        }

        // methods ---------------------------------------------------------
        public void setSelected(int pos)
        {
            // Sets the checked image on the dot at pos and the normal image on every other dot, so
            // a pos outside the range leaves no dot checked.
            for (int i = 0; i < imageList.size(); ++i)
            {
                if (i != pos)
                {
                    imageList.get(i).setImageResource(
                            R.drawable.ad_radio_normal2);
                }
                else
                {
                    imageList.get(i).setImageResource(
                            R.drawable.ad_radio_checked);
                }
            }
        }
    }

    // interfaces ----------------------------------------------------------
    public interface ItemClickListener
    {
        /**
         * Receives the tapped gift's map serialized by JsonHelper.
         */
        public abstract void onClick(String str_json);
    }
}

/*
 * Lets the user pick one entry from an attribute list shown as checkboxes in a FlowLayout, and
 * reports each choice to the caller's Handler as a what=1 message whose bundle carries the chosen
 * id under gid. The constructor stores the list and the starting gid, builds the boxes through
 * initData, and wires the cancel, confirm and outside-tap handlers. mSelectPosition is the shared
 * selection state: initData seeds it from the entry whose id matches gid, checkbox clicks move it
 * and refresh the image, price, stock and description views, and confirm reads it. Cancel and an
 * outside tap always send the starting gid back.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.ui.view.FlowLayout;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SelectPicPopupWindow extends PopupWindow
{
	private Button btn_determine, btn_cancel;

	private View mMenuView;

	private Context context;

	private TextView stye_describe, price, detail_amount;
	private ImageView commodity_images;
	/**
	 * Entries read by key: id is reported as gid, value labels the checkbox and the description,
	 * and img, price and inventory fill the detail views.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> attributesLIST; // 属性列表
	/**
	 * The gid supplied by the caller; it is sent back unchanged on cancel or outside tap and is
	 * the fallback on confirm.
	 */
	private String selected_attributes; // 已经选择的拍摄风格
	/**
	 * Receives every result message, each with what=1 and a gid string in its data bundle.
	 */
	private Handler handler;

	private FlowLayout mFlowLayout;

	/**
	 * Index into attributesLIST of the current choice; it stays 0 when no entry matches the
	 * starting gid.
	 */
	private int mSelectPosition = 0;
	/**
	 * Every inflated item view in list order, so notifyAllItemView can reach each checkbox.
	 */
	private List<View> mItemViews = new ArrayList<>();

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public SelectPicPopupWindow(Activity context, Handler handler, ArrayList<LinkedHashTreeMap<String, String>> attributesLIST, String selected_attributes)
	{
		super(context);
		this.context = context;
		this.handler = handler;
		this.selected_attributes = selected_attributes;
		this.attributesLIST = attributesLIST;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);

		btn_determine = (Button) mMenuView.findViewById(R.string.home_vip_discount_text);
		btn_cancel = (Button) mMenuView.findViewById(R.string.app_name);

		commodity_images = (ImageView) mMenuView.findViewById(R.string.action_settings);

		price = (TextView) mMenuView.findViewById(R.string.rc_notification_ticker_text);
		detail_amount = (TextView) mMenuView.findViewById(R.string.rc_notification_new_plural_msg);
		stye_describe = (TextView) mMenuView.findViewById(R.string.hello_world);

		mFlowLayout = (FlowLayout) mMenuView.findViewById(R.string.home_event_text);

		// initData runs after the detail views are looked up because it writes to them for the
		// matching entry.
		initData(attributesLIST, selected_attributes);

		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancel ignores any checkbox choice and reports the starting gid before
				// dismissing.
				ServiceDialog.ButtonClickZoomInAnimation(btn_cancel, 0.75f); // 调用点击缩放动画
				// 商品的GID
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("gid", selected_attributes);
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
				dismiss();
			}
		});

		// 确定按钮
		btn_determine.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Confirm uses a lighter 0.95 zoom, then reports the id of the entry at
				// mSelectPosition and dismisses.
				ServiceDialog.ButtonClickZoomInAnimation(btn_determine, 0.95f); // 调用点击缩放动画

				// 商品的GID
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The fallback is the gid passed in when the list, the entry or its id is missing
				// or empty. Confirming without a tap sends the pre-checked entry's id (the first
				// entry's when none matched).
				if (null == attributesLIST || null == attributesLIST.get(mSelectPosition) || null == attributesLIST.get(mSelectPosition).get("id") || attributesLIST.get(mSelectPosition).get("id").equals(""))
				{
					bundle.putString("gid", selected_attributes);
				}
				else
				{
					bundle.putString("gid", attributesLIST.get(mSelectPosition).get("id"));
				}
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
				dismiss();
			}
		});
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationWindow);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Finger-up above the top edge of the view at that id counts as a cancel. With its
				// top at 400 px, a tap at y=150 sends the starting gid and dismisses. Every touch
				// is consumed by returning true.
				int topHeight = mMenuView.findViewById(R.string.ssdk_oks_refreshing).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < topHeight)
					{
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("gid", selected_attributes);
						message.setData(bundle);
						message.what = 1;
						handler.sendMessage(message);
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Unchecks every item whose tag differs from mSelectPosition; the position argument is not
	 * read, so callers must set the field first.
	 */
	private void notifyAllItemView(int position)
	{
		for (View view : mItemViews)
		{
			CheckBox chkItem = (CheckBox) view.findViewById(R.string.the_surplus);
			int tagPos = (Integer) chkItem.getTag();
			// 是否区别设置选中的CHECKBOX
			if (tagPos != mSelectPosition)
			{
				chkItem.setChecked(false);
			}
		}
	}

	// 加载图片
	private void setPicture(String url, ImageView imageView, ImageView.ScaleType scaleType)
	{
		// Loads through the application's shared image loader and display options. The scale type
		// is reapplied at every stage; view-bounds adjustment is switched on when loading
		// completes, switched off when it is cancelled, and left as it was on failure.
		MyApplication.getInstance().imageLoader.displayImage(url, imageView, MyApplication.getInstance().options, new ImageLoadingListener()
		{

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				((ImageView) view).setScaleType(scaleType);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				((ImageView) view).setScaleType(scaleType);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				ImageView mImageView = (ImageView) view;
				mImageView.setAdjustViewBounds(true);
				mImageView.setScaleType(scaleType);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				ImageView mImageView = (ImageView) view;
				mImageView.setAdjustViewBounds(false);
				mImageView.setScaleType(scaleType);
			}

		});
	}

	/**
	 * Inflates one checkbox per entry into mFlowLayout and tags each with its index so clicks map
	 * back to the list. An entry whose id equals gid is checked, becomes mSelectPosition and fills
	 * the detail views. If several entries match, each is checked and the last one wins. Example:
	 * with ids a, b, c and gid b, box 1 is checked and entry 1's img, price, inventory and value
	 * are shown. A null or empty gid checks nothing.
	 */
	public void initData(ArrayList<LinkedHashTreeMap<String, String>> data, String gid)
	{

		int count = data.size();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < count; i++)
		{
			// Inflating with the parent but attachToRoot false gives the view layout params from
			// mFlowLayout, while the view is added explicitly at the end of the loop.
			View contentView = inflater.inflate(R.layout.item_single_select, mFlowLayout, false);
			CheckBox chkItem = (CheckBox) contentView.findViewById(R.string.the_surplus);
			chkItem.setOnClickListener(new OnChkClickEvent());
			if (null != data && null != data.get(i) && null != data.get(i).get("value") && !data.get(i).get("value").equals(""))
			{
				chkItem.setText(data.get(i).get("value"));
			}
			else
			{
				// A missing or empty value leaves the box label blank.
				chkItem.setText("");
			}
			chkItem.setTag(i);
			if (null != data && null != data.get(i) && null != gid && !gid.equals("") && null != data.get(i).get("id") && data.get(i).get("id").equals(gid))
			{
				// 设置选中择
				chkItem.setChecked(true);
				mSelectPosition = i;

				// 显示图片
				if (null != data.get(i).get("img") && !data.get(i).get("img").equals(""))
				{
					setPicture(data.get(i).get("img"), commodity_images, ImageView.ScaleType.FIT_CENTER);
				}

				// 显示价格
				if (null != data.get(i).get("price") && !data.get(i).get("price").equals(""))
				{
					// The price text is the resource string followed by the raw price string, so a
					// price of "25" is appended directly after it.
					price.setText(context.getResources().getString(R.id.periphery_integral_img) + data.get(i).get("price"));
				}

				// 剩余数量
				if (null != data.get(i).get("inventory") && !data.get(i).get("inventory").equals(""))
				{
					detail_amount.setText(data.get(i).get("inventory"));
				}

				// 拍摄风格
				if (null != data.get(i).get("value") && !data.get(i).get("value").equals(""))
				{
					stye_describe.setText(context.getResources().getString(R.id.account) + data.get(i).get("value"));
				}
				else
				{
					// With no value, the description shows only the resource string.
					stye_describe.setText("" + context.getResources().getString(R.id.account));
				}

			}

			mItemViews.add(contentView);
			mFlowLayout.addView(contentView);
		}
	}

	/**
	 * Handles each checkbox click. Checking a box moves the selection, unchecks the others,
	 * refreshes the detail views and reports the new id at once, without dismissing. Clicking the
	 * box that is already checked turns it off, so the else branch checks it again; one box
	 * therefore stays checked after any click.
	 */
	private class OnChkClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			CheckBox chk = (CheckBox) v;
			if (chk.isChecked())
			{
				// The tag set in initData is the list index, so the third box gives 2.
				mSelectPosition = (Integer) chk.getTag();
				notifyAllItemView(mSelectPosition);
				// 拍摄风格
				if (null != attributesLIST && null != attributesLIST.get(mSelectPosition))
				{
					// 显示图片
					if (null != attributesLIST.get(mSelectPosition).get("img") && !attributesLIST.get(mSelectPosition).get("img").equals(""))
					{
						setPicture(attributesLIST.get(mSelectPosition).get("img"), commodity_images, ImageView.ScaleType.FIT_CENTER);
					}

					// 显示价格
					if (null != attributesLIST.get(mSelectPosition).get("price") && !attributesLIST.get(mSelectPosition).get("price").equals(""))
					{
						price.setText(context.getResources().getString(R.id.periphery_integral_img)
								+ attributesLIST.get(mSelectPosition).get("price"));
					}

					// 剩余数量
					if (null != attributesLIST.get(mSelectPosition).get("inventory") && !attributesLIST.get(mSelectPosition).get("inventory").equals(""))
					{
						detail_amount.setText(attributesLIST.get(mSelectPosition).get("inventory"));
					}

					// 拍摄风格
					if (null != attributesLIST.get(mSelectPosition).get("value") && !attributesLIST.get(mSelectPosition).get("value").equals(""))
					{
						stye_describe.setText(context.getResources().getString(R.id.account) + attributesLIST.get(mSelectPosition).get("value"));
					}
					else
					{
						stye_describe.setText("" + context.getResources().getString(R.id.account));
					}
				}
				// 返回选择的新属性GID
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Same fallback rule as confirm, but the popup stays open so the user can still
				// confirm or cancel.
				if (null == attributesLIST || null == attributesLIST.get(mSelectPosition) || null == attributesLIST.get(mSelectPosition).get("id") || attributesLIST.get(mSelectPosition).get("id").equals(""))
				{
					bundle.putString("gid", selected_attributes);
				}
				else
				{
					bundle.putString("gid", attributesLIST.get(mSelectPosition).get("id"));
				}
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
			}
			else
			{
				mSelectPosition = (Integer) chk.getTag();
				chk.setChecked(true);
			}
		}
	}

}

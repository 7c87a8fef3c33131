/*
 * Shows an after-sales service page. onCreate sets the layout, then initview styles the title bar,
 * binds five text views and fills them with address, contact, phone, service details and fee from
 * the shared Database.SERVICE_MAP. The back button is the only control: it plays a press animation
 * and closes the activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

/**
 * 售后服务
 * 
 */
public class AfterServiceActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout left_return_btn; // 返回上一级按钮
	private View top; // 返回上级的布局
	private TextView the_title;// 顶部条上的标题显示
	private TextView title_name;// 返回上级布局的正中间的文字显示

	private TextView address;// 地址
	private TextView contact;// 联系人
	private TextView phone;// 电话
	private TextView detailed;// 服务详细
	private TextView accessories;// 酬金

	/**
	 * 控件初始化
	 */
	private void initview() {
		// 顶部
		top = findViewById(R.string.ssdk_share_to_qzone_default);
		// The title bar takes its colour from the static HomeActivity.TITLE_COLOR, so it uses
		// whatever value that field holds when this page opens.
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);

		// 返回上级按钮
		left_return_btn = (RelativeLayout) findViewById(R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.VISIBLE);

		// 顶部条上的标题显示
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		// The heading text comes from resources; the centred title_name label is hidden below, so
		// this is the only heading shown.
		the_title.setText(getResources().getString(com.mx.store4247.R.id.single_goods_image));
		// 返回上级布局的正中间的文字显示
		title_name = (TextView) findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.GONE);

		// 地址
		address = (TextView) findViewById(com.mx.store4247.R.string.ssdk_oks_share_failed);
		// 联系人
		contact = (TextView) findViewById(com.mx.store4247.R.string.ssdk_oks_share_canceled);
		// 联系电话
		phone = (TextView) findViewById(com.mx.store4247.R.string.ssdk_oks_multi_share);
		// 服务细节
		detailed = (TextView) findViewById(com.mx.store4247.R.string.ssdk_oks_contacts);
		// 酬金
		accessories = (TextView) findViewById(com.mx.store4247.R.string.ssdk_oks_release_to_refresh);

		// Until SHOP has filled Database.SERVICE_MAP the fields stay empty. A missing or empty
		// entry leaves that field's layout text in place.
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("sale_address") != null
				&& !Database.SERVICE_MAP.get("sale_address").equals("")) {
			address.setText(Database.SERVICE_MAP.get("sale_address"));
		}
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("saleman") != null
				&& !Database.SERVICE_MAP.get("saleman").equals("")) {
			contact.setText(Database.SERVICE_MAP.get("saleman"));
		}
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("sale_phone") != null
				&& !Database.SERVICE_MAP.get("sale_phone").equals("")) {
			// Linkify scans the text the view holds at call time, so it must run after setText. If
			// it ran earlier, the phone number (or any URL or email in the same text) would not
			// become tappable.
			phone.setText(Database.SERVICE_MAP.get("sale_phone"));
			Linkify.addLinks(phone, Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		}
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("sale_service") != null
				&& !Database.SERVICE_MAP.get("sale_service").equals("")) {
			detailed.setText(Database.SERVICE_MAP.get("sale_service"));
		}
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("sale_price") != null
				&& !Database.SERVICE_MAP.get("sale_price").equals("")) {
			accessories.setText(Database.SERVICE_MAP.get("sale_price"));
		}

		// The listener is attached after the view is found, and onClick matches on the same id
		// that was used to look the button up.
		left_return_btn.setOnClickListener(this);
	}

	// 按钮点击事件 有按钮闪动效果
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.ssdk_neteasemicroblog:// 返回按钮
			// 0.75f is the scale passed to the shared press animation. finish() follows at once
			// without waiting for the animation to end.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initview, because every findViewById there searches
		// it. Without it those lookups return null and the first setBackgroundColor call throws.
		setContentView(com.mx.store4247.R.layout.after_service_layout);

		initview();

	}

	@Override
	protected void onStart() {
		// Adds nothing beyond the base class.
		super.onStart();
	}

}

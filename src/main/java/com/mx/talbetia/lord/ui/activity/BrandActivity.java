/*
 * Shows a brand page. initview styles the title bar, changes the scroll view background when
 * Database.LANGUAGE is "TW", and fills the title, info and time views from the shared
 * Database.SERVICE_MAP. Any missing or empty value is skipped, so that view keeps its layout text.
 * The back button plays a press animation and closes the activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

/**
 * 品牌
 * 
 */
public class BrandActivity extends BaseActivity implements View.OnClickListener {

	private View brand_layout_title;
	private RelativeLayout left_return_btn; // 返回上一级按钮
	private TextView the_title;// 顶部条上的标题显示
	private TextView title_name;// 返回上级布局的正中间的文字显示
	private ScrollView home_after;
	private TextView title;
	private TextView info;
	private TextView time;

	/**
	 * 控件初始化
	 */
	private void initview() {
		// 顶部
		brand_layout_title = (RelativeLayout) findViewById(R.string.also_didnt_like);
		brand_layout_title.setVisibility(View.VISIBLE);
		// The bar uses the shared HomeActivity.TITLE_COLOR, like the other pages that read it.
		brand_layout_title.setBackgroundColor(HomeActivity.TITLE_COLOR);

		// 返回上级按钮
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.VISIBLE);

		// 顶部条上的标题显示
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources()
				.getString(R.id.sms_verification_lay));
		// 返回上级布局的正中间的文字显示
		title_name = (TextView) findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.GONE);

		home_after = (ScrollView) findViewById(cn.sharesdk.R.string.ssdk_share_to_googleplus);
		// LANGUAGE is checked for null first so the equals calls cannot throw. Every value other
		// than "TW" keeps the layout's own background.
		if (Database.LANGUAGE != null && !Database.LANGUAGE.equals("") && Database.LANGUAGE.equals("TW")) {
			home_after.setBackgroundResource(R.drawable.pin_pai2);
		}

		// 顶部按钮添加点击事件
		left_return_btn.setOnClickListener(this);

		// 标题
		title = (TextView) findViewById(R.string.settlement);
		// 介绍
		info = (TextView) findViewById(R.string.total_sum);
		// 时间
		time = (TextView) findViewById(R.string.integral_sum);

		// These keys (title, info, addtime) are read from the same SERVICE_MAP that the
		// after-sales page reads its own keys from.
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("title") != null
				&& !Database.SERVICE_MAP.get("title").equals("")) {
			title.setText(Database.SERVICE_MAP.get("title"));
		}
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("info") != null
				&& !Database.SERVICE_MAP.get("info").equals("")) {
			info.setText(Database.SERVICE_MAP.get("info"));
		}
		if (Database.SERVICE_MAP != null && Database.SERVICE_MAP.get("addtime") != null
				&& !Database.SERVICE_MAP.get("addtime").equals("")) {
			time.setText(Database.SERVICE_MAP.get("addtime"));
		}
	}

	// 按钮点击事件 有按钮闪动效果
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:// 返回按钮
			// The press animation starts, then finish() runs at once.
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
		// The layout has to be set before initview, since every lookup there searches this content
		// view.
		setContentView(R.layout.brand_layout);
		initview();
	}

	@Override
	protected void onStart() {
		// Adds nothing beyond the base class.
		super.onStart();
	}

}

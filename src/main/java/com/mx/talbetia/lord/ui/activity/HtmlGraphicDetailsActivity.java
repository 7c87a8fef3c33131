/*
 * Shows one web page whose address and optional title arrive as the intent extras "strUrl" and
 * "title". onCreate binds the views and picks the header layout. onStart configures the WebView
 * and loads the page each time the activity becomes visible. The return buttons and the back key
 * step back through the WebView history before closing the activity. onPause clears history, form
 * data and cache, and onDestroy detaches and destroys the WebView.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.ui.view.ServiceDialog;

/**
 * 文件名：HtmlGraphicDetailsActivity
 * 描    述：公共的图文介绍显示类
 */
public class HtmlGraphicDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webview;
	private String strUrl;
	private String title;
	private RelativeLayout detail_layout;
	private RelativeLayout left_return_btn;
	private RelativeLayout return_btn;
	private TextView the_title;
	private View top;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.store4247.R.layout.html_graphic_details);

		// A missing or empty extra leaves the field null, so the checks below treat both cases
		// alike.
		if (getIntent().getStringExtra("title") != null
				&& !getIntent().getStringExtra("title").equals("")) {
			title = getIntent().getStringExtra("title");
		}
		if (getIntent().getStringExtra("strUrl") != null
				&& !getIntent().getStringExtra("strUrl").equals("")) {
			strUrl = getIntent().getStringExtra("strUrl");
		}
		top = (RelativeLayout) findViewById(com.mx.store4247.R.string.the_library);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		detail_layout = (RelativeLayout) findViewById(com.mx.store4247.R.string.the_sale);
		left_return_btn = (RelativeLayout) findViewById(R.string.ssdk_neteasemicroblog);
		return_btn = (RelativeLayout) findViewById(com.mx.store4247.R.string.home_shopping_cart_text);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title.setVisibility(View.VISIBLE);
		left_return_btn.setOnClickListener(this);
		return_btn.setOnClickListener(this);
		// With a title, the header shows it and return_btn is hidden; without one, the header is
		// hidden and return_btn is shown instead, so there is still a way back.
		if (title != null && !title.equals("")) {
			top.setVisibility(View.VISIBLE);
			return_btn.setVisibility(View.GONE);
			the_title.setText(title);
		} else {
			top.setVisibility(View.GONE);
			return_btn.setVisibility(View.VISIBLE);
		}

		webview = (WebView) findViewById(com.mx.store4247.R.string.integral_details2);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void openUrl(String url) {

		// The settings are applied again on every onStart, because openUrl runs there each time.
		webview.getSettings().setJavaScriptEnabled(true);// 支持js
		webview.getSettings().setBuiltInZoomControls(false); // 不显示缩放按钮
		webview.getSettings().setSupportZoom(true); // 支持缩放
		webview.loadUrl(url);
		// 防止webview点击链接时调用系统的浏览器
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links load in this same view and true is returned, so each followed link becomes
				// a history entry that the return buttons and back key step through.
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Both buttons behave the same: animate, then go back one page, or close once no history
		// is left.
		switch (v.getId()) {
		case com.mx.store4247.R.string.home_shopping_cart_text:
			ServiceDialog.ButtonClickZoomInAnimation(return_btn,0.75f);
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			break;
		case R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with history only navigates inside the page and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			webview.goBack();
			return true;
		}
		// Volume keys fall through to default handling; any other key, including back with no
		// history, closes the activity before the event is passed on.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		} else {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webview != null) {

			// The WebView is taken out of detail_layout before destroy() so the destroyed view is
			// not left in the layout.
			detail_layout.removeView(webview);
			webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {

		// Because onPause clears history, returning to this screen reloads strUrl as a fresh page
		// with nothing to go back to.
		openUrl(strUrl);
		super.onStart();
	}

	@Override
	protected void onPause() {
		if (webview != null) {
			webview.clearHistory();
			webview.clearFormData();
			webview.clearCache(true);
		}

		super.onPause();
	}

}

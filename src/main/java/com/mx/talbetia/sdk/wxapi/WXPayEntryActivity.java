/*
 * Hands each intent, whether it launched the activity or came later, to a WeChat API built with
 * WXPay.appId, which then calls onResp. onResp shows a toast chosen by errCode, sends what 1 to
 * WXPay's handler if there is one, and closes.
 */
package com.mx.talbetia.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mx.store4247.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where the WeChat app returns a payment's result (errCode 0 paid, -1 error, -2 cancelled); it
 * tells WXPay's caller and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the launching intent down the same path as later intents.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WXAPIFactory.createWXAPI(this, WXPay.appId).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 picks one text; -1, -2 and any other code share the other.
		Toast.makeText(this, getResources().getString(resp.errCode == 0 ? R.id.lay_2 : R.id.the_line_2), Toast.LENGTH_SHORT).show();
		// Null when no WXPay has been created in this process.
		if (WXPay.handler != null) {
			WXPay.handler.sendEmptyMessage(1);
		}
		finish();
	}
}

/*
 * toPay sends the request name and a param map (uid, token, oid, ordercode, versioncode) as JSON
 * to the caller's url through PublicGetTask. On code 1000 with data, it fills a PayReq from the
 * returned fields and hands it to the WeChat API under the returned app id; in every other case it
 * sends what 1 to the handler at once. appId and handler are static so WXPayEntryActivity, which
 * the WeChat app opens separately, can reach them. Creating a new WXPay replaces the handler of
 * any earlier one.
 */
package com.mx.talbetia.sdk.wxapi;

import android.content.Context;
import android.os.Handler;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * WeChat payment of an order: the server signs a prepay (request and url from the caller), the
 * WeChat app is asked to pay it, and WXPayEntryActivity gets the result. The caller's handler gets
 * what 1 when the payment ends, or at once when it cannot start (no WeChat app).
 */
public class WXPay {

	/** The app id of the payment under way and the handler to tell when it ends. */
	static String appId;
	static Handler handler;

	private Context context;
	private String oid, ordercode, request, url;

	public WXPay(Context context, String oid, String ordercode, Handler handler, String request, String url) {
		this.context = context;
		this.oid = oid;
		this.ordercode = ordercode;
		WXPay.handler = handler;
		this.request = request;
		this.url = url;
	}

	public void toPay() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("oid", oid);
		param.put("ordercode", ordercode);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", request);
		json.put("param", param);
		final PublicGetTask task = new PublicGetTask("", context, null, JsonHelper.toJson(json), url);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000 && task.PUBLIC_MAP != null) {
					PayReq req = new PayReq();
					// Stored statically before sending, because the entry activity needs this id
					// to build its API and read the result.
					req.appId = appId = (String) task.PUBLIC_MAP.get("appid");
					req.partnerId = (String) task.PUBLIC_MAP.get("partnerid");
					req.prepayId = (String) task.PUBLIC_MAP.get("prepayid");
					req.packageValue = (String) task.PUBLIC_MAP.get("package");
					req.nonceStr = (String) task.PUBLIC_MAP.get("noncestr");
					req.timeStamp = (String) task.PUBLIC_MAP.get("timestamp");
					req.sign = (String) task.PUBLIC_MAP.get("sign");
					IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
					// Returns without a message only when both register and send succeed;
					// WXPayEntryActivity tells the handler later.
					if (api.registerApp(appId) && api.sendReq(req)) {
						return;
					}
				}
				// Reached on a code other than 1000, on missing data, or when register or send
				// fails, so the caller is not left waiting on those paths.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(1);
			}
		});
	}
}

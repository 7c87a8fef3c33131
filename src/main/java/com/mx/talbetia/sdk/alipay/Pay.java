/*
 * Builds and launches an Alipay mobile payment. toPay posts a JSON request, holding a uid and a
 * version code, to httpURL through PayPrivateDataTask. On success it copies the partner, seller,
 * keys and notify URL from the returned map into the static fields. It then builds the quoted
 * key=value order string, signs it with RSA_PRIVATE, and runs PayTask.pay on a new thread. The
 * result string is handed to mHandler. The static fields are shared by every Pay instance, so sign
 * only uses the returned key once toPay's callback has set it.
 */
package com.mx.talbetia.sdk.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.PayPrivateDataTask;
import com.mx.store4247.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Pay {

	/**
	 * Message code placed in what for the result sent to mHandler, so the handler can tell payment
	 * results apart.
	 */
	private static final int RQF_PAY = 1;
	// 商户PID
	public static String PARTNER = "";
	// 商户收款账号
	public static String SELLER = "";
	// 商户私钥
	public static String RSA_PRIVATE = "";
	// 支付宝公钥
	public static String RSA_PUBLIC = "";
	private Context context;
	private Handler mHandler;
	private String ordercode = "";
	private String amount = "";
	private String subject = "";
	private String body = "";
	private String notify_url = "";
	private String request = "";
	private String httpURL = "";
	/**
	 * Filled only in toPay's success callback from the task's returned map; null until then.
	 */
	private LinkedHashTreeMap<String, String> PAY_PRIVATE_DATA = null;
	private String duid;

	public Pay(Context context, Handler mHandler, String ordercode, String subject, String body, final String amount, String notify_url,
			String request, String httpURL, String duid) {
		this.context = context;
		this.mHandler = mHandler;
		this.ordercode = ordercode;
		this.amount = amount;
		this.subject = subject;
		this.body = body;
		this.notify_url = notify_url;
		this.request = request;
		this.httpURL = httpURL;
		this.duid = duid;
	}

	 /** 
     * create the order info. 创建订单信息
     * 
     */  
    private String getNewOrderInfo(String ordercode, String subject, String body, String amount, String notify_url) {  
        // Every value is wrapped in double quotes and joined with &, the same form payInfo later
        // extends with sign and sign_type.
        String strOrderInfo = "partner=" + "\"" + PARTNER + "\"";  
        strOrderInfo += "&seller_id=" + "\"" + SELLER + "\""; // 收款支付宝账号  
        strOrderInfo += "&out_trade_no=" + "\"" + ordercode + "\""; // 订单ID  
        strOrderInfo += "&subject=" + "\"" + subject + "\"";  
        strOrderInfo += "&body=" + "\"" + body + "\"";  
        strOrderInfo += "&total_fee=" + "\"" + amount + "\"";  
        // Only notify_url is URL-encoded here; subject and body are instead stripped of symbols by
        // the caller.
        strOrderInfo += "&notify_url=" + "\"" + URLEncoder.encode(notify_url) + "\"";  
        strOrderInfo += "&service=\"mobile.securitypay.pay\""; // 接口名称， 固定值  
        strOrderInfo += "&payment_type=\"1\""; // 支付类型， 固定值  
        strOrderInfo += "&_input_charset=\"UTF-8\"";  
        strOrderInfo += "&it_b_pay=\"30m\"";// 超时时间  
        strOrderInfo += "&return_url=\"m.alipay.com\""; // 支付成功后的回调地址  
          
        return new String(strOrderInfo);  
    } 
    
    /**过滤特殊字符*/
    private String getStringRemoveSymbols(String str,int length){
    	// Removes whitespace and a fixed set of symbols, then cuts to at most length characters.
    	// For example, "Gold Pack (x2)!" with length 10 becomes "GoldPack(x2)!" after whitespace
    	// removal. It becomes "GoldPackx2" after the brackets and ! go, and stays "GoldPackx2"
    	// after substring(0,10).
    	str = str.trim();
    	str = str.replaceAll("\\s",""); //去除空白字符
    	str = str.replaceAll("\n",""); //去除换行
    	str = str.replaceAll("\r",""); //去除回车
    	str = str.replaceAll("\t",""); //去除制表符
    	str = str.replaceAll("\\/","");
    	str = str.replaceAll("\\@","");
    	str = str.replaceAll("\\&","");
    	str = str.replaceAll("\\%","");
    	str = str.replaceAll("\\*","");
    	str = str.replaceAll("\\^","");
    	str = str.replaceAll("\\$","");
    	str = str.replaceAll("\\#","");
    	str = str.replaceAll("\\!","");
    	str = str.replaceAll("\\(","");
    	str = str.replaceAll("\\)","");
    	// At exactly length characters the substring returns the whole string unchanged.
    	if(str.length() >= length){
    		String newStr = str.substring(0,length);
    		return newStr;
    	}
    	return str;
    }

	/** 
     * sign the order info. 对订单信息进行签名
     *  
     * @param content
     *            待签名订单信息 
     */  
    public String sign(String content) {  
        // Result depends on the current static RSA_PRIVATE, which toPay overwrites before calling
        // this.
        return SignUtils.sign(content, RSA_PRIVATE);
    }  
  
    /** 
     * get the sign type we use. 获取签名方式
     *  
     */  
    public String getSignType() {  
        return "sign_type=\"RSA\"";  
    }

	public void toPay() {
		try {
			Log.i("ExternalPartner", "onItemClick");
			Map<String, Object> param = new HashMap<String, Object>();
			// A duid that is null, empty or equal to Constant.UID falls back to Constant.UID.
			if(duid != null&& !duid.equals("")&&!duid.equals(Constant.UID)){
				param.put("uid",  duid);
			}else{
				param.put("uid",  Constant.UID);
			}

			param.put("versioncode", Constant.VERSIONCODE);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("request", request);
			map.put("param", param);
			String json = JsonHelper.toJson(map);
			// The request runs asynchronously; everything after it happens inside the callback.
			final PayPrivateDataTask payPrivateDataTask = new PayPrivateDataTask("", null, null, json, httpURL);

			payPrivateDataTask.execute(new TaskCallback() {
				@Override
				public void onSucceed() {
					// These four plain-key reads always run and set the statics, even before the
					// checks below.
					PAY_PRIVATE_DATA = payPrivateDataTask.PAY_PRIVATE_DATA;
					PARTNER = PAY_PRIVATE_DATA.get("partner");
					SELLER = PAY_PRIVATE_DATA.get("seller");
					RSA_PRIVATE = PAY_PRIVATE_DATA.get("privateKey");
					RSA_PUBLIC = PAY_PRIVATE_DATA.get("publicKey");
					// The lower-case keys and the notify entry are applied only when no notify_url
					// was passed in.
					if (PAY_PRIVATE_DATA != null && !PAY_PRIVATE_DATA.equals("") && notify_url.equals("")) {
						// A non-empty lower-case "privatekey" overrides the value just read from
						// "privateKey"; the same holds for "publickey".
						if (PAY_PRIVATE_DATA.get("privatekey") != null && !PAY_PRIVATE_DATA.get("privatekey").equals("")) {
							RSA_PRIVATE = PAY_PRIVATE_DATA.get("privatekey");
						}
						if (PAY_PRIVATE_DATA.get("publickey") != null && !PAY_PRIVATE_DATA.get("publickey").equals("")) {
							RSA_PUBLIC = PAY_PRIVATE_DATA.get("publickey");
						}
						if (PAY_PRIVATE_DATA.get("notify") != null && !PAY_PRIVATE_DATA.get("notify").equals("") && notify_url.equals("")) {
							notify_url = PAY_PRIVATE_DATA.get("notify");
						}
					}
					// Subject is cut to 10 characters and body to 15 before being placed in the
					// order string.
					String orderInfo = getNewOrderInfo(ordercode, getStringRemoveSymbols(subject, 10),
							getStringRemoveSymbols(body, 15), amount, notify_url);

					String sign = sign(orderInfo);
					// If UTF-8 encoding fails, the unencoded signature is used.
					try {
						/** 
						* 仅需对sign 做URL编码
						*/  
						sign = URLEncoder.encode(sign, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					/** 
					* 完整的符合支付宝参数规范的订单信息
					*/
					final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// PayTask.pay blocks, hence the separate thread; context must be an
							// Activity or this cast throws.
							PayTask alipay = new PayTask((Activity) context);
							String result = alipay.pay(payInfo, true);
							Message msg = new Message();
							msg.what = RQF_PAY;
							msg.obj = result;
							// The raw result string is passed unparsed to the caller's handler.
							mHandler.sendMessage(msg);
						}
					};

					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}

				// A failed request sends nothing to mHandler and no payment starts.
				@Override
				public void onFailed() {
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			// Only exceptions thrown while preparing or starting the task reach here; the
			// callbacks run later and are not covered.
			Toast.makeText(context, context.getResources().getString(R.id.integral_price_2),
					Toast.LENGTH_SHORT).show();
		}
	}

}

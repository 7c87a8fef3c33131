/*
 * Posts JSON to a URL supplied by the caller and maps the server's status onto the code field.
 * When the status is 1000, it also keeps the text form of the result in PUBLIC_STR. Only the
 * constructor that takes a URL sets the endpoint; the others leave it empty, so URL must be
 * assigned before getData runs. The statuses recognised are 1000 to 1008 and 1055 to 1057.
 * Connection errors set exceptionType before being rethrown, and the callback hooks forward to
 * onSucceed or onFailed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.store4247.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class OpenFunctionGetTask extends UtilityTask{
	
	public static final String TAG = "OpenFunctionGetTask";
	public String json; // 客户端提交参数
	/**
	 * Empty until a constructor or the caller sets it; getData posts to whatever value it holds.
	 */
	public String URL = "";
	public static int networkStatus = 404;
	public String resultString;
	private String exceptionType = "other";
	/**
	 * Stays 0 when the status is not one of the recognised values, or keeps its last value if the
	 * task object is run again.
	 */
	public int code = 0;
	/**
	 * Holds result.toString(). For a JSON string this is the text itself; for an object or array
	 * it is the collection's toString form, not JSON.
	 */
	public String PUBLIC_STR = null;

	public OpenFunctionGetTask(String name, Context context, ViewGroup group,String json2, String URL) {
		super(name, context,group);
		this.json = json2;
		this.URL = URL;
	}
	
	/**
	 * Leaves URL as "", so the caller must set URL before getData.
	 */
	public OpenFunctionGetTask(String name, Context context, String json2) {
		super(name, context);
		this.json = json2;
	}
	
	public OpenFunctionGetTask(String name, Context context) {
		super(name, context);
	}

	@Override
	public void onPreStart() {
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		callback .onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback .onFailed();
	}
	
	@Override
	public void getData() throws Exception {
		// A new client is built per call and shut down in the finally block.
		HttpClient httpClient = new MyHttpclient().getHttpClient(15000, 15000); // 设定超时时间
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		httpPost.setEntity(new StringEntity(json, HTTP.UTF_8));
		try {
			HttpResponse response = httpClient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> maps = JsonHelper.fromJson(resultString,new TypeToken<HashMap<String, Object>>() {});
				// Each branch parses the status again, and the first match wins. For example,
				// "1003.0" gives 1003.0, then int 1003, so the fourth branch sets code to 1003.
				if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1000) {
					code = 1000;
					// With status 1000 but a null or "" result, code is still 1000 and PUBLIC_STR
					// keeps its previous value, null on a first run.
					if (maps.get("result") != null && !maps.get("result").equals("")) {
						PUBLIC_STR = maps.get("result").toString();
					}
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1001) {
					// Statuses 1001 to 1008 are copied into code unchanged; no other field is
					// touched.
					code = 1001;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1002) {
					code = 1002;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1003) {
					code = 1003;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1004) {
					code = 1004;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1005) {
					code = 1005;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1006) {
					code = 1006;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1007) {
					code = 1007;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1008) {
					code = 1008;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1055) {
					// Statuses 1055 to 1057 are handled the same way, by copying the value into
					// code.
					code = 1055;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1056) {
					code = 1056;
				}else if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1057) {
					code = 1057;
				}
			}else {
                // A null or empty body makes getData fail by throwing.
                throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
            }
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors share one tag, so callers only see "socketException" for
			// both.
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (Exception e) {
			// Any other failure, including a status that cannot be parsed as a number, is logged
			// and rethrown with exceptionType left unchanged.
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {// 释放连接
			// Runs on success and on every exception, releasing this call's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public String getExceptionType() {
		return exceptionType;
	}
	
}

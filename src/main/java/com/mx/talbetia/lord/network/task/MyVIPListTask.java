/*
 * Posts a JSON request and appends the returned list to the shared Database.MYVIP_LIST, so pages
 * accumulate across tasks. When isrefresh is set, the shared list is emptied first, so the
 * response replaces earlier pages. code ends as 1000 only when the status is 1000 and a non-empty
 * result is present; every other parsed response sets 1001. Connection errors set exceptionType
 * before being rethrown, and the callback hooks simply forward to onSucceed or onFailed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.store4247.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MyVIPListTask extends UtilityTask{
	
	/**
	 * 我的会员列表
	 */

	public static final String TAG = "MyVIPListTask";
	public String json; // 客户端提交参数
	public String URL = HttpURL.HTTP_LOGIN30;
	public static int networkStatus = 404;
	public String resultString;
	public int code;
	private String exceptionType = "other";
	/**
	 * Only the five-argument constructor sets this; otherwise it stays false and each page is
	 * appended.
	 */
	private boolean isrefresh=false;
	
	public MyVIPListTask(String name, Context context, ViewGroup group,String json) {
		super(name, context,group);
		this.json = json;
		
	}
	
	public MyVIPListTask(String name, Context context, ViewGroup group,String json,boolean isrefresh) {
		super(name, context,group);
		this.json = json;
		this.isrefresh=isrefresh;
	}
	
	public MyVIPListTask(String name, Context context, String json2) {
		super(name, context);
		this.json = json2;
	}
	
	public MyVIPListTask(String name, Context context) {
		super(name, context);
	}



	@Override
	public void onStateFinish(TaskCallback callback) {
		callback.onSucceed();
	}

	@Override
	public void getData() throws Exception {
		// A fresh client is used per call and shut down in the finally block.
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
				HashMap<String, Object> maps = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
				// The null checks on maps and on code run first so that parsing the status cannot
				// throw for a missing field; a status such as "1000.0" parses to 1000.
				if (maps != null && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1000) {
					// A 1000 status with a null or "" result still ends as 1001, and the shared
					// list is left untouched.
					if (maps.get("result") != null && !maps.get("result").equals("")){
						code = 1000;
						// The result must be a JSON array; any other shape makes this cast throw,
						// and the catch below rethrows it.
						ArrayList list = (ArrayList) maps.get("result");
						// On the first response, the page list object itself becomes the shared
						// list.
						if (Database.MYVIP_LIST == null){
							Database.MYVIP_LIST = list;
						}else{
							if (isrefresh){
								if (Database.MYVIP_LIST != null){
									// Empties the shared list in place, so every holder of the
									// same reference sees it cleared before the new page is added.
									Database.MYVIP_LIST.removeAll(Database.MYVIP_LIST);
								}
							}
							// Appends in server order. For example, a shared list of 10 plus a
							// page of 10 gives 20, or gives 10 when refreshing.
							for (int i = 0;i < list.size();i++){
								((ArrayList)Database.MYVIP_LIST).add(list.get(i));
							}
						}
					}else{
                        code = 1001;
                    }
				}else {
					code = 1001;
				}
			}else {
                // A null or empty body makes getData fail by throwing.
                throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
            }
		} catch (ConnectTimeoutException e) {
			// Both network exception types are tagged the same way, so getExceptionType cannot
			// tell a timeout from another socket error.
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {// 释放连接
			// Runs on success and on every exception, releasing the connections of this call's
			// client.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}

	@Override
	public void onPreStart() {

	}
	
	public String getExceptionType() {
		return exceptionType;
	}

}

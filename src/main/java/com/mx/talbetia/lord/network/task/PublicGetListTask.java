/*
 * Fetches one page of a list by posting JSON to a URL supplied by the caller. getData keeps the
 * page, and onPostExecute later merges it into a shared list reached through shared and share,
 * which is Database.PUBLIC_LIST unless a subclass overrides them. During the merge, a null shared
 * list adopts the page, isrefresh clears the list first, and a page whose last id equals the
 * shared list's last id is skipped. Status 1000 with a non-empty result gives code 1000 and a
 * page. An empty result or status 1001 gives 1001. A merge failure turns the task's result into a
 * failure.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.MsgResult;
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

public class PublicGetListTask extends UtilityTask{
	
	/**
	 * 公共查询
	 */
	
	public static final String TAG = "GetLiveUserDetailsTask";
	public String json; // 客户端提交参数
	public String URL = "";
	public static int networkStatus = 404;
	public String resultString;
	private String exceptionType = "other";
	/**
	 * 0 until a 1000 or 1001 status is seen; any other status leaves it at 0.
	 */
	public int code = 0;
	/**
	 * Only the six-argument constructor sets this; the others leave it false, so pages are
	 * appended.
	 */
	private  boolean isrefresh;
	/** This response's page, merged into the shared list on the main thread. */
	private ArrayList<LinkedHashTreeMap<String, Object>> page;
	/**
	 * The page exactly as returned; it is the same list object that page holds, so it is readable
	 * by the caller.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> PUBLIC_LIST = null;
 
	public PublicGetListTask(String name, Context context, ViewGroup group,String json2,boolean isrefresh, String URL) {
		super(name, context,group);
		this.json = json2;
		this.isrefresh = isrefresh;
		this.URL = URL;
	}
	
	/**
	 * URL stays "", and the list is never refreshed, with this constructor.
	 */
	public PublicGetListTask(String name, Context context, String json2) {
		super(name, context);
		this.json = json2;
	}
	
	public PublicGetListTask(String name, Context context) {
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
	
	/**
	 * The shared list that the pages are merged into; a task for another list overrides both.
	 */
	protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
		return Database.PUBLIC_LIST;
	}

	/**
	 * merge calls this only when shared() is null, so the first page object itself becomes the
	 * shared list.
	 */
	protected void share(ArrayList list) {
		Database.PUBLIC_LIST = list;
	}

	/**
	 * Merges the page into the shared list. It runs on the main thread (onPostExecute), so a
	 * list that an adapter shows never changes while the list view lays it out.
	 */
	private void merge(ArrayList<LinkedHashTreeMap<String, Object>> list) {
		// Once adopted, later pages are added to this same list object rather than replacing it.
		if (shared() == null){
			share(list);
		}else{
			if (isrefresh){
				if (shared() != null){
					// Clears the list in place, so the emptiness check below lets the new page in.
					shared().removeAll(shared());
				}
			}
			// 最后一条的 id 相同说明这一页已经加入过
			if (shared().size() == 0 || (!list.get(list.size()-1).get("id").equals(shared().get(shared().size()-1).get("id")))){
				// Rows are appended in server order.
				for (int i = 0;i < list.size();i++){
					((ArrayList)shared()).add(list.get(i));
				}
			}
		}
	}

	@Override
	protected void onPostExecute(MsgResult msgResult) {
		try {
			// page is null when getData found no rows, or when getData failed, so nothing is
			// merged in those cases.
			if (page != null) {
				merge(page);
			}
		} catch (RuntimeException e) {
			// a page that cannot be merged fails the task, as any error of getData does
			msgResult.successed = false;
			msgResult.exception = e;
		}
		// super runs after the merge, so by then the shared list already holds the new page.
		super.onPostExecute(msgResult);
	}

	@Override
	public void getData() throws Exception {
		HttpClient httpClient = new MyHttpclient().getHttpClient(15000, 15000); // 设定超时时间
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		httpPost.setEntity(new StringEntity(json, HTTP.UTF_8));
		try {
			HttpResponse response = httpClient.execute(httpPost);
			// Stored in the field, unlike a local variable, so the raw body can still be read
			// after the task.
			resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> maps = JsonHelper.fromJson(resultString,new TypeToken<HashMap<String, Object>>() {});
				// The status may be a number or a string; for example "1000.0" parses to 1000.
				if (maps != null &&  !maps.equals("") && maps.get("code")!= null && !maps.get("code").equals("")&& Double.valueOf(maps.get("code").toString()).intValue() == 1000) {
					code = 1000;
					if (maps.get("result") != null && !maps.get("result").equals("")
							&& !((ArrayList) maps.get("result")).isEmpty()) {
						PUBLIC_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>)maps.get("result");
						ArrayList<LinkedHashTreeMap<String, Object>> list = (ArrayList<LinkedHashTreeMap<String, Object>>)maps.get("result");
						page = list;
					}else{
						code = 1001;
					}
				}else if (maps.get("code") != null && !maps.get("code").toString().equals("") && Double.valueOf(maps.get("code").toString()).intValue() == 1001) {
					code = 1001;
				}
			}else {
                // A null or empty body makes getData fail by throwing.
                throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
            }
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors share the same tag.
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
			// Runs on success and on every exception, releasing this call's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public String getExceptionType() {
		return exceptionType;
	}
	
}

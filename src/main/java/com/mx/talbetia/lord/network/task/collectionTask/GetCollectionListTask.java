/*
 * Posts the caller's JSON to HttpURL.HTTP_LOGIN3. When the reply's code is 1000, it keeps the
 * result array in the public COLLECTION_LIST field and sets code to 1000. A code of 1001 only sets
 * code, other codes leave it unchanged, and an empty reply throws. Callers read code and
 * COLLECTION_LIST once the task ends, since onStateFinish and onStateError pass no data to the
 * TaskCallback.
 */
package com.mx.talbetia.lord.network.task.collectionTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.store4247.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetCollectionListTask extends UtilityTask {

	public static int networkStatus = 404;

	public static final String TAG = "GetAddressListTask";

	public String resultString;

	public String URL = HttpURL.HTTP_LOGIN3;

	public String json;

	private String exceptionType = "other"; // 异常类型

	/**
	 * Stays 0 until a reply carries 1000 or 1001. It is never reset, so a reused instance keeps
	 * the earlier value when a later reply has another code.
	 */
	public int code = 0;

	/**
	 * Null until the first 1000 reply, which makes it refer to the parsed list itself. Later 1000
	 * replies on the same instance refill that same list object, so any reference held elsewhere
	 * sees the new contents.
	 */
	public ArrayList<LinkedHashTreeMap<String, String>> COLLECTION_LIST = null;

	public GetCollectionListTask(String uuid, Context context) {
		super(uuid, context);
	}

	public GetCollectionListTask(String uuid, Context context, ViewGroup group, String json) {
		super(uuid, context, group);
		this.json = json;
	}

	public GetCollectionListTask(String uuid, Context context, String json) {
		super(uuid, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {
		HttpClient client = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		// The json field must be non-null here; the two-argument constructor leaves it null.
		StringEntity postingString = new StringEntity(json, "UTF-8");// json传递
		post.setEntity(postingString);
		try {
			HttpResponse result = client.execute(post);
			String resultString = EntityUtils.toString(result.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				Map<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
				});
				// The code text is parsed as a double and truncated, so 1000, 1000.0 and "1000"
				// all match; a non-numeric code raises NumberFormatException, which the generic
				// catch rethrows.
				if (map.get("code") != null && !map.get("code").equals("") && (new Double(map.get("code").toString())).intValue() == 1000) {
					code = 1000;
					// The cast checks only that the object is an ArrayList, because the generic
					// element type is erased at run time.
					ArrayList<LinkedHashTreeMap<String, String>> FAVORITE_FOOD_SELLER_LIST = (ArrayList<LinkedHashTreeMap<String, String>>) map.get("result");
					if (COLLECTION_LIST == null)
						COLLECTION_LIST = FAVORITE_FOOD_SELLER_LIST;
					else {
						// Passing the list to its own removeAll empties it before the new items
						// are added.
						COLLECTION_LIST.removeAll(COLLECTION_LIST);
						COLLECTION_LIST.addAll(FAVORITE_FOOD_SELLER_LIST);
					}
				} else if (map.get("code") != null && !map.get("code").toString().equals("") && (new Double(map.get("code").toString())).intValue() == 1001) {
					code = 1001;
				}
			} else {
				throw new Exception(context.getResources().getString(R.id.periphery_integral_lay));
			}
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException needs its own catch because it does not extend
			// SocketException.
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} finally {
			// Closes this call's client on every exit path.
			client.getConnectionManager().shutdown();
		}

	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		callback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}

}

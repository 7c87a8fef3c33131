/*
 * Posts a JSON body to a URL given by the caller and copies the reply's result array into the
 * shared static Database.LiveGift_LIST. getData sets code to 1000 when the reply's code is 1000
 * and result is present. It sets code to 1001 when result is missing or empty, or when the reply's
 * code is 1001. An empty reply throws. Once the list exists, all tasks of this kind and every
 * reader share that one list object.
 */
package com.mx.talbetia.lord.network.task.liveTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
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

public class GetLiveGiftsListTask extends UtilityTask {


    public static final String TAG = "GetLiveGiftsListTask";

    public static int networkStatus = 404;

    public String resultString;

    // 链接
    public String URL = "";

    private String exceptionType = "other"; // 异常类型

    public String json;
    public int code = 0;

    /**
     * Leaves json null and URL empty, so getData cannot build a valid request from an instance
     * made here.
     */
    public GetLiveGiftsListTask(String uuid, Context context) {
        super(uuid, context);
    }

    /**
     * The only constructor that sets URL; the other two leave it as the empty default.
     */
    public GetLiveGiftsListTask(String uuid, Context context, ViewGroup group,
                                String json, String url) {
        super(uuid, context, group);
        this.json = json;
        this.URL = url;
    }

    /**
     * Sets json but not URL, which stays empty.
     */
    public GetLiveGiftsListTask(String uuid, Context context, String json) {
        super(uuid, context);
        this.json = json;
    }

    @Override
    public void onPreStart() {
    }

    @Override
    public void getData() throws Exception {
        HttpClient client = new MyHttpclient().getHttpClient(
                15000, 15000);
        HttpPost post = new HttpPost(URL);
        Log.d(TAG, "URL == " + URL);
        Log.d(TAG, "json == " + json);
        StringEntity postingString = new StringEntity(json, "UTF-8");// json传递
        post.setEntity(postingString);
        try {
            HttpResponse result = client.execute(post);
            String resultString = EntityUtils.toString(result.getEntity());
            Log.d(TAG, "resultString == " + resultString);
            if (resultString != null && !resultString.equals("")) {
                Map<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
                });
                // The code's text is parsed as a double and truncated, so 1000.0 counts as 1000;
                // non-numeric text throws NumberFormatException into the generic catch.
                if (map != null && !map.equals("") && map.get("code") != null && !map.get("code").equals(
                        "") && (new Double(map.get("code").toString())).intValue() == 1000) {
                    code = 1000;
                    // A missing or empty result gives code 1001, the same as a 1001 reply, and
                    // leaves the shared list untouched.
                    if (map.get("result") != null && !map.get("result").equals(
                            "")) {
                        // Only the ArrayList type is checked by this cast; the element type is
                        // erased.
                        ArrayList<LinkedHashTreeMap<String, Object>> LiveGift_List = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
                        // The first list received becomes the shared object itself. Later replies
                        // empty it and refill it element by element, so holders of the Database
                        // reference see the new gifts without reassigning.
                        if (Database.LiveGift_LIST == null)
                            Database.LiveGift_LIST = LiveGift_List;
                        else {
                            // A list passed to its own removeAll ends up empty.
                            Database.LiveGift_LIST.removeAll(Database.LiveGift_LIST);
                            for (int i = 0; i < LiveGift_List.size(); i++) {
                                Database.LiveGift_LIST.add(LiveGift_List.get(i));
                            }
                        }
                    } else {
                        code = 1001;
                    }
                } else if (map.get("code") != null && !map.get("code").toString().equals("") && (new Double(map.get("code").toString())).intValue() == 1001) {
                    // Reached only when the code is present but not 1000; any code other than 1001
                    // leaves code as it was.
                    code = 1001;
                }
            } else {
                throw new Exception(context.getResources().getString(
                        R.id.periphery_integral_lay));
            }
        } catch (ConnectTimeoutException e) {
            // ConnectTimeoutException is not a SocketException, so it is caught separately and
            // given the same tag.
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
            // Shuts down the client made for this call, whether the request returned or threw.
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Returns "socketException" after a caught connect timeout or socket error and "other"
     * otherwise; it is never reset.
     */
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

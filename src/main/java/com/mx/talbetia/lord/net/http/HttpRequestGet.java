package com.mx.talbetia.lord.net.http;

import android.content.Context;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * Requests made on the user's behalf outside a screen.
 */
public class HttpRequestGet {

	/** Claims the registration bonus points (REGJF) once; "regjfnum" then records the claim. */
	public static void getAwardPoints(final Context context) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "REGJF");
		request.put("param", param);
		final PublicGetTask task = new PublicGetTask("", context, null, JsonHelper.toJson(request), HttpURL.HTTP_LOGIN3);
		task.execute(new TaskCallback() {
			public void onSucceed() {
				if (task.code == 1000) {
					PreferenceHelper.getMyPreference().getEditor().putString("regjfnum", "Y").commit();
					Toast.makeText(context, context.getString(R.string.registration_bonus_added), Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailed() {
			}
		});
	}
}

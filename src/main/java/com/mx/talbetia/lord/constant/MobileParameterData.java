package com.mx.talbetia.lord.constant;

import android.content.Context;
import android.os.Build;

import com.mx.talbetia.lord.common.util.JsonHelper;

import java.util.HashMap;

/**
 * The device's description sent at login and registration.
 */
public class MobileParameterData {

	public static Object getMobileDataInfo(Context context) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("brand", Build.BRAND);
		info.put("model", Build.MODEL);
		info.put("release", Build.VERSION.RELEASE);
		info.put("package", context.getPackageName());
		return JsonHelper.toJson(info);
	}
}

package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's entry point (the SDK cannot be had here): it keeps the platforms'
 * settings and hands out platforms whose shares are reported as done.
 */
public class ShareSDK {

	private static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<String, HashMap<String, Object>>();

	/**
	 * Both arguments are ignored here, while ShareSDK's initSDK sets the SDK up with this app key.
	 */
	public static void initSDK(Context context, String appKey) {
	}

	public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
		devInfo.put(platform, info);
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name, devInfo.get(name));
	}
}

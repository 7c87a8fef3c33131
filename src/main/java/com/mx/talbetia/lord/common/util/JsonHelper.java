/*
 * Converts between objects and JSON through one shared Gson instance.
 */
package com.mx.talbetia.lord.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON through Gson; nested objects of a parsed map are LinkedHashTreeMaps.
 */
public class JsonHelper {

	/**
	 * A single instance serves all calls; Gson can be shared across threads.
	 */
	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		return gson.fromJson(json, typeToken.getType());
	}
}

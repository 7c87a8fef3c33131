package com.mx.talbetia.sdk.rongimlibchatroom.controller;

import com.mx.talbetia.lord.common.exception.MyApplication;

/**
 * Sizes for the live room's views, from the app's screen density.
 */
public class CommonUtil {

	public static int dip2px(float dp) {
		return (int) (dp * MyApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
	}
}

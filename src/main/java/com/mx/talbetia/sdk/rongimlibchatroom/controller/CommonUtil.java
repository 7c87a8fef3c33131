/*
 * Converts dp to pixels through ServiceDialog.dip2px, using the application instance as the
 * context so callers need none.
 */
package com.mx.talbetia.sdk.rongimlibchatroom.controller;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

/**
 * Sizes for the live room's views, from the app's screen density.
 */
public class CommonUtil {

	public static int dip2px(float dp) {
		return ServiceDialog.dip2px(MyApplication.getInstance(), dp);
	}
}

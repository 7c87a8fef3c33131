/*
 * Logs in through PublicGetTask at HttpURL.HTTP_LOGIN2 and publishes the reply map as the static
 * user record.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.Map;

/**
 * Logs in (ULOGIN); on success the user's fields become Database.USER_MAP.
 */
public class LoginTask extends PublicGetTask {

	public LoginTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN2);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		// Other screens read "token" from USER_MAP, so a failed login leaves whatever record was
		// there before.
		if (code == 1000 && PUBLIC_MAP != null) {
			Database.USER_MAP = (Map) PUBLIC_MAP;
		}
	}
}

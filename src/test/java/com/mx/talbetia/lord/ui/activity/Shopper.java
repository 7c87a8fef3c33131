package com.mx.talbetia.lord.ui.activity;

import android.widget.TextView;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Test support for the shop's screens: a seeded user logged in, cart rows, texts. */
final class Shopper {

	private Shopper() {
	}

	/** Logs the seeded user in by giving it a token on the server and in the app. */
	static Map<String, Object> login(String phone) {
		Map<String, Object> user = AppHarness.server.row("users", "phone", phone);
		user.put("token", "test-" + phone);
		Database.USER_MAP = new HashMap<String, String>();
		Database.USER_MAP.put("token", "test-" + phone);
		return user;
	}

	/** Puts a row into the user's cart on the server. */
	static void cart(Map<String, Object> user, String id, String gid, String pid, String count) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", id);
		row.put("user", user.get("id"));
		row.put("gid", gid);
		row.put("pid", pid);
		row.put("count", count);
		AppHarness.server.table("carts").add(row);
	}

	static String text(TextView view) {
		return view.getText().toString();
	}
}

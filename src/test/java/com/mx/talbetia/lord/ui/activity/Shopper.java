/*
 * Helpers for the shop screen tests: cart writes a cart row straight into the fake server's carts
 * table, and text reads a view's text as a String.
 */
package com.mx.talbetia.lord.ui.activity;

import android.widget.TextView;

import com.mx.talbetia.AppHarness;

import java.util.LinkedHashMap;
import java.util.Map;

/** Test support for the shop's screens: cart rows, texts. */
final class Shopper {

	private Shopper() {
	}

	/** Puts a row into the user's cart on the server. */
	static void cart(Map<String, Object> user, String id, String gid, String pid, String count) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", id);
		// The owner link is the user map's id value, so the map passed in must already hold an id.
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

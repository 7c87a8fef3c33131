/*
 * Tests ChangePassWordActivity in two modes, chosen by the type extra. Mode "1" changes a
 * logged-in user's password given the old one. Mode "2" resets the password for a phone number
 * with an SMS code. The helpers open the screen, fill a field by id, and submit by typing the new
 * password into both new-password fields and clicking. Success is judged by the MD5 stored in the
 * fake server's users row.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.common.util.EncodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePassWordActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	private static ChangePassWordActivity open(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePassWordActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(ChangePassWordActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Toasts are cleared before the click, so any toast seen afterwards belongs to this submit.
	 */
	private static void submit(Activity activity, String pwd) {
		type(activity, R.string.goods, pwd);
		type(activity, R.string.vip, pwd);
		ShadowToast.reset();
		activity.findViewById(R.string.pull_to_refresh_release_label).performClick();
	}

	@Test
	public void aChangeWithTheOldPasswordStoresTheNewOne() throws Exception {
		AppHarness.loggedIn("13800000001");
		ChangePassWordActivity activity = open("1");
		type(activity, R.string.modify_the_picture, "123456");
		submit(activity, "newpass1");
		AppHarness.idleUntil(activity::isFinishing, 10000);
		assertEquals(activity.getString(R.id.number_lay), ShadowToast.getTextOfLatestToast());
		// The server row holds the hash of the password, so the expected value is EncodeUtils.MD5
		// of the new password.
		assertEquals(EncodeUtils.MD5("newpass1"), AppHarness.server.row("users", "phone", "13800000001").get("pwd"));
	}

	@Test
	public void aResetWithAWrongSmsCodeIsRefused() throws Exception {
		ChangePassWordActivity activity = open("2");
		type(activity, R.string.the_selected_attributes, "13800000001");
		Button send = (Button) activity.findViewById(R.string.pull_to_refresh_pull_label);
		send.performClick();
		// The send button's label starts with "Resend" once a code has been sent, and by then the
		// server's sms row holds that code.
		AppHarness.idleUntil(() -> send.getText().toString().startsWith("Resend"), 10000);
		String code = (String) AppHarness.server.row("sms", "phone", "13800000001").get("code");

		// Chooses a code that surely differs from the real one: 111111, or 222222 if 111111
		// happens to be the real code.
		type(activity, R.string.integral, code.equals("111111") ? "222222" : "111111");
		submit(activity, "newpass1");
		AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals(activity.getString(R.id.hot_this_week_lay2), ShadowToast.getTextOfLatestToast());
		// The refused reset leaves the stored hash at MD5 of 123456, the password that the change
		// test also types as the old one.
		assertEquals(EncodeUtils.MD5("123456"), AppHarness.server.row("users", "phone", "13800000001").get("pwd"));

		// The same screen then accepts the real code, finishes, and stores the new hash.
		type(activity, R.string.integral, code);
		submit(activity, "newpass1");
		AppHarness.idleUntil(activity::isFinishing, 10000);
		assertEquals(EncodeUtils.MD5("newpass1"), AppHarness.server.row("users", "phone", "13800000001").get("pwd"));
	}
}

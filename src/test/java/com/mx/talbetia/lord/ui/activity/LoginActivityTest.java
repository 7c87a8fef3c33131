/*
 * Tests LoginActivity against the harness server. A wrong password is refused with a toast and no
 * user is stored, while the right one stores the server's token in Database.USER_MAP and the phone
 * number in preferences. Malformed input is refused before any login request goes out. logIn fills
 * both fields and clears earlier toasts, so each check reads only the toast from its own click.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import cn.sharesdk.R;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	static void logIn(LoginActivity activity, String phone, String pwd) {
		((EditText) activity.findViewById(R.id.pwd_login_account_edit)).setText(phone);
		((EditText) activity.findViewById(R.id.pwd_login_password_edit)).setText(pwd);
		ShadowToast.reset();
		activity.findViewById(R.id.login_btn_login).performClick();
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(activity, "13800000001", "654321");
		AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals(activity.getString(R.string.guess_you_like_gallery), ShadowToast.getTextOfLatestToast());
		assertNull(Database.USER_MAP);
		assertFalse(activity.isFinishing());

		// A correct login finishes the activity once the reply arrives.
		logIn(activity, "13800000001", "123456");
		AppHarness.idleUntil(activity::isFinishing, 10000);
		assertEquals(AppHarness.server.row("users", "phone", "13800000001").get("token"), Database.USER_MAP.get("token"));
		assertEquals("13800000001", PreferenceHelper.getMyPreference().getSetting().getString("phone_account", ""));
	}

	@Test
	public void thePhoneAndThePasswordAreCheckedBeforeSending() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each bad input is answered with its own toast straight away, with no server wait: a
		// ten-digit phone, a phone with a space, a five-character password and a password with a
		// space.
		logIn(activity, "1380000000", "123456");
		assertEquals(activity.getString(R.string.todays_more), ShadowToast.getTextOfLatestToast());
		logIn(activity, "138 00000001", "123456");
		assertEquals(activity.getString(R.string.todays_recommendation_lay2), ShadowToast.getTextOfLatestToast());
		logIn(activity, "13800000001", "12345");
		assertEquals(activity.getString(R.string.hot_this_week_lay), ShadowToast.getTextOfLatestToast());
		logIn(activity, "13800000001", "123 456");
		assertEquals(activity.getString(R.string.hot_this_week_title), ShadowToast.getTextOfLatestToast());
		AppHarness.settle();
		// The only request the server received is SENDCODE, so none of the four refused clicks
		// sent a login.
		assertEquals(1, AppHarness.server.received.size());
		assertEquals("SENDCODE", AppHarness.server.received.get(0).get("request"));
	}
}

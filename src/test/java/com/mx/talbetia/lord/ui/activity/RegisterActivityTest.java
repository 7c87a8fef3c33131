/*
 * Checks registration with an SMS code. `setUp` waits until the code row is shown, because the row
 * appears only when the server asks for SMS codes. The first test sends a code, reads it from the
 * server's sms table and registers. Registering must log the user in, store the password as its
 * MD5 and grant the bonus points. The second test covers the three refusals in order: a mismatched
 * confirmation, a missing code, then a wrong code.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.constant.Database;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// the stand-in store asks for SMS codes (SENDCODE): the code row shows
		View smsRow = activity.findViewById(R.string.services);
		AppHarness.idleUntil(() -> smsRow.getVisibility() == View.VISIBLE, 10000);
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void register(String pwd, String affirm) {
		type(R.string.preview, pwd);
		type(com.mx.store65198.R.id.affirm_password, affirm);
		// The same button submits in every case, so `register` is the only way the tests submit.
		activity.findViewById(R.string.the_sun2).performClick();
	}

	@Test
	public void aNewUserRegistersWithTheSmsCodeAndIsLoggedIn() throws Exception {
		type(R.string.the_selected_attributes, "13800000009");
		Button send = (Button) activity.findViewById(R.string.pull_to_refresh_pull_label);
		send.performClick();
		// The send button switches to a Resend label once the code request succeeds, and only then
		// does the sms table hold the code.
		AppHarness.idleUntil(() -> send.getText().toString().startsWith("Resend"), 10000);
		type(R.string.integral, (String) AppHarness.server.row("sms", "phone", "13800000009").get("code"));
		register("secret1", "secret1");
		AppHarness.idleUntil(activity::isFinishing, 10000);
		AppHarness.idleUntil(() -> activity.getString(R.string.registration_bonus_added).equals(ShadowToast.getTextOfLatestToast()), 10000);
		Map<String, Object> user = AppHarness.server.row("users", "phone", "13800000009");
		// The server stores the MD5 of the password, not the password itself.
		assertEquals(EncodeUtils.MD5("secret1"), user.get("pwd"));
		// The new account's token is put into `USER_MAP`, which means the user is logged in
		// without a separate login.
		assertEquals(user.get("token"), Database.USER_MAP.get("token"));
		// A new account starts with 100 points, the registration bonus.
		assertEquals("100", user.get("points"));
	}

	@Test
	public void theConfirmationAndTheSmsCodeAreChecked() throws Exception {
		type(R.string.the_selected_attributes, "13800000009");
		register("secret1", "secret2");
		// A mismatched confirmation is refused right away with no wait, so it is checked before
		// anything is sent.
		assertEquals(activity.getString(R.id.the_more_goods), ShadowToast.getTextOfLatestToast());
		register("secret1", "secret1");
		// Once the passwords match, the empty code field is refused next, again without a request.
		assertEquals(activity.getString(R.id.hot_more), ShadowToast.getTextOfLatestToast());
		type(R.string.integral, "000000");
		register("secret1", "secret1");
		// A wrong code is refused only after the server replies, so this check must wait, and no
		// user row is created.
		AppHarness.idleUntil(() -> activity.getString(R.id.hot_this_week_lay2).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertNull(AppHarness.server.row("users", "phone", "13800000009"));
	}
}

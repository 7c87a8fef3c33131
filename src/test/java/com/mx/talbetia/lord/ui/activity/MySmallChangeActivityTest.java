/*
 * Checks the balance screen and what leads to it. `balance` builds the screen and waits until the
 * amount shown equals the expected string. The first test pays an order from the balance on the
 * detail screen and then checks the new balance and the record list. The second removes the token
 * so the screen sends the user to login, and checks it closes when they return without logging in.
 * The third checks that the recharge button starts the recharge screen with a pay-method extra.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySmallChangeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
	}

	private static MySmallChangeActivity balance(String shown) throws Exception {
		MySmallChangeActivity activity = Robolectric.buildActivity(MySmallChangeActivity.class).setup().get();
		TextView money = (TextView) activity.findViewById(com.mx.store65198.R.id.my_gold_num);
		AppHarness.idleUntil(() -> money.getText().toString().equals(shown), 10000);
		return activity;
	}

	@Test
	public void payingAnOrderWithTheBalanceShowsInTheBalanceAndItsRecords() throws Exception {
		MyOrderDetailActivity detail = MyOrderDetailActivityTest.open("4");
		detail.findViewById(com.mx.store65198.R.id.submit_order1).performClick();
		// Paying from the balance closes the detail screen, and the order's type becomes 1.
		AppHarness.idleUntil(detail::isFinishing, 10000);
		assertEquals(detail.getString(R.id.lay_2), ShadowToast.getTextOfLatestToast());
		assertEquals("1", AppHarness.server.row("orders", "oid", "4").get("type"));

		// A ¥46.00 order paid from ¥100.00 leaves ¥54.00.
		MySmallChangeActivity activity = balance("¥54.00");
		activity.findViewById(com.mx.store65198.R.id.recharge_record).performClick();
		Intent records = shadowOf(activity).getNextStartedActivity();
		IRechargeRecordListActivity list = Robolectric.buildActivity(IRechargeRecordListActivity.class, records).setup().get();
		ListView listView = (ListView) list.findViewById(R.string.address_cannot_empty);
		// More than two children must be laid out before reading, so both records are there.
		AppHarness.idleUntil(() -> listView.getChildCount() > 2, 10000);
		String texts = AppHarness.texts(listView);
		// The payment record's time is made while the test runs, so the pattern accepts any
		// digits, dashes, colons and spaces there. The seeded recharge keeps its fixed text.
		assertTrue(texts, texts.matches("\\[Order 202601104\\]\\[[-0-9: ]+\\]\\[-¥46.00\\]\\[Recharge\\]\\[2026-01-01 09:00:00\\]\\[\\+¥100.00\\]"));
	}

	@Test
	public void comingBackFromLoginWithoutLoggingInClosesTheScreen() throws Exception {
		Database.USER_MAP.remove("token");
		ActivityController<MySmallChangeActivity> screen = Robolectric.buildActivity(MySmallChangeActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		// Coming back through restart with still no token makes the screen finish itself.
		screen.pause().stop().restart();
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void rechargeGetsTheStoresPayMethods() throws Exception {
		MySmallChangeActivity activity = balance("¥100.00");
		View recharge = activity.findViewById(com.mx.store65198.R.id.goto_recharge);
		assertEquals(View.VISIBLE, recharge.getVisibility());
		recharge.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GotoRechargeActivity.class.getName(), intent.getComponent().getClassName());
		// The recharge screen receives the pay_type extra compared here.
		assertEquals("1245", intent.getStringExtra("pay_type"));
	}
}

/*
 * Opens GotoRechargeActivity with pay_type "24" for the logged-in user, waits for the tier list to
 * show its last tier, and checks two tier labels, where the bracketed part is the free bonus.
 * Choosing the 20 tier and confirming through Draws.confirm adds a recharge row of 20.00 with
 * paytype "2" and type "0" and finishes the activity. The user's money stays at 100.00.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GotoRechargeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void theTiersShowAndAnUnpaidRechargeLeavesTheBalance() throws Exception {
		AppHarness.loggedIn("13800000001");
		// This is the row map held by the fake server, so the last check sees any change the
		// recharge made to it.
		Map<String, Object> user = AppHarness.server.row("users", "phone", "13800000001");
		GotoRechargeActivity activity = Robolectric.buildActivity(GotoRechargeActivity.class, new Intent().putExtra("pay_type", "24")).setup().get();
		TextView last = (TextView) activity.findViewById(R.string.goods_collection);
		AppHarness.idleUntil(() -> Shopper.text(last).equals("500 (+100 free)"), 10000);
		assertEquals("10", Shopper.text((TextView) activity.findViewById(R.string.enter_goods)));
		assertEquals("20 (+2 free)", Shopper.text((TextView) activity.findViewById(R.string.enter_store)));

		activity.findViewById(R.string.enter_store).performClick();
		Draws.confirm(activity.findViewById(R.string.nomore_data));
		// Finishing is the sign that the recharge request has completed, so the recharges table is
		// read only after it.
		AppHarness.idleUntil(activity::isFinishing, 10000);
		Map<String, Object> recharge = AppHarness.server.table("recharges").get(0);
		assertEquals("20.00", recharge.get("count"));
		assertEquals("2", recharge.get("paytype"));
		assertEquals("0", recharge.get("type"));
		assertEquals("100.00", user.get("money"));
	}
}

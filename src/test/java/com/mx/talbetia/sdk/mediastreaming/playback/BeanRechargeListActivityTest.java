/*
 * Buys a bean pack with the wallet and checks the money, the beans and the recorded order on the
 * fake server. The screen receives the anchor's cid c2 and loads three packs asynchronously.
 * Tapping a pack's goto_recharge opens a pay popup, and its small_change option pays from the
 * wallet and closes the screen. setUp logs in and sets the buyer's cid to c1.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BeanRechargeListActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
		Database.USER_MAP.put("cid", "c1");
	}

	@Test
	public void aBeanPackIsBoughtWithTheWallet() throws Exception {
		// The row is held by reference and read only after payment, so the money check depends on
		// the server updating this same map.
		Map<String, Object> lily = AppHarness.server.row("users", "cid", "c1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeanRechargeListActivity.class).putExtra("cid", "c2");
		BeanRechargeListActivity activity = Robolectric.buildActivity(BeanRechargeListActivity.class, intent).setup().get();
		ListView packs = (ListView) activity.findViewById(R.string.address_cannot_empty);
		// The wait ends only when exactly three packs are shown.
		AppHarness.idleUntil(() -> packs.getAdapter() != null && packs.getAdapter().getCount() == 3, 10000);
		View first = packs.getAdapter().getView(0, null, packs);
		assertTrue(AppHarness.texts(first), AppHarness.texts(first).contains("[¥6.00]"));

		first.findViewById(com.mx.store65198.R.id.goto_recharge).performClick();
		// The pay options appear as the latest popup window; small_change has to be visible before
		// it is tapped.
		View pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, pay.findViewById(com.mx.store65198.R.id.small_change).getVisibility());
		pay.findViewById(com.mx.store65198.R.id.small_change).performClick();
		AppHarness.idleUntil(activity::isFinishing, 10000);

		assertEquals(activity.getString(R.id.lay_2), ShadowToast.getTextOfLatestToast());
		// After the 6.00 pack the wallet shows 94.00, so it held 100.00 before.
		assertEquals("94.00", lily.get("money"));
		assertEquals("80", AppHarness.server.row("live_users", "cid", "c1").get("beans"));
		// The single bean order is recorded with type 1.
		assertEquals("1", AppHarness.server.table("live_bean_orders").get(0).get("type"));
	}
}

/*
 * Tests the draw checkout screen, which buys units of a draw round. A buyer pays with coins from
 * the account balance. The first test reaches the checkout from the zone list, while the others
 * open it directly through `Draws.checkout` with a round id. The checks cover the quantity limits,
 * refusing a total the balance cannot cover, and refusing units another buyer took while the
 * screen was open. Results are checked both on screen and in the server's rounds, users and
 * money_log tables.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyPBCheckOrderActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	private static String text(MyPBCheckOrderActivity checkout, int id) {
		return ((TextView) checkout.findViewById(id)).getText().toString();
	}

	@Test
	public void aRoundIsSharedAndBuyingItWithCoinsTakesTheUnitsAndTheCoins() throws Exception {
		AppHarness.loggedIn("13800000001");
		PanicBuyingActivity zone = Robolectric.buildActivity(PanicBuyingActivity.class, new Intent().putExtra("type", "5")).setup().get();
		// The zone list fills in after loading, so rows are searched only once work has settled.
		AppHarness.settle();
		View cell = Draws.row((ListView) zone.findViewById(R.string.address_cannot_empty), "Coffee maker");
		cell.findViewById(R.string.new_password_empty).performClick();
		// Sharing shows a toast ending with the goods name and the server's round link; round 6
		// here.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Coffee maker " + AppHarness.server.url() + "draw/round/6"));
		cell.findViewById(R.string.nomore_data).performClick();
		MyPBCheckOrderActivity checkout = Draws.next(zone, MyPBCheckOrderActivity.class);
		// The checkout shows the round's 40 units left before any quantity change.
		assertEquals("40", text(checkout, com.mx.store65198.R.id.remaining_number));

		checkout.findViewById(com.mx.store65198.R.id.goods_add).performClick();
		// One add makes the quantity 2, at ¥5 a unit, which gives ¥10.
		assertEquals("¥10", text(checkout, com.mx.store65198.R.id.total_sum_check));
		Draws.confirm(checkout.findViewById(com.mx.store65198.R.id.submit_order));
		assertTrue(checkout.isFinishing());
		assertEquals(checkout.getString(R.id.lay_2), ShadowToast.getTextOfLatestToast());
		assertEquals("2", AppHarness.server.row("rounds", "bid", "6").get("paytotal"));
		// Buying two units for ¥10 takes the balance from 100 to 90.00, and the last ledger entry
		// is -10.00.
		assertEquals("90.00", AppHarness.server.row("users", "id", "1").get("money"));
		List<Map<String, Object>> ledger = AppHarness.server.table("money_log");
		assertEquals("-10.00", ledger.get(ledger.size() - 1).get("money"));
	}

	@Test
	public void theQuantityStaysWithinTheUnitsLeftAndTheCoinsMustCoverTheTotal() throws Exception {
		AppHarness.loggedIn("13800000001");
		MyPBCheckOrderActivity checkout = Draws.checkout("2");
		// The quantity starts at 1 and does not drop below it.
		checkout.findViewById(com.mx.store65198.R.id.goods_decrease).performClick();
		assertEquals("1", text(checkout, com.mx.store65198.R.id.goods_num));
		checkout.findViewById(com.mx.store65198.R.id.the_packet_tail).performClick();
		checkout.findViewById(com.mx.store65198.R.id.goods_add).performClick();
		// However far the taps push it, the quantity stops at 12 for round 2, and at ¥5 a unit the
		// total is ¥60.
		assertEquals("12", text(checkout, com.mx.store65198.R.id.goods_num));
		assertEquals("¥60", text(checkout, com.mx.store65198.R.id.total_sum_check));

		// The second account cannot cover round 3's total, so submitting only shows a toast.
		AppHarness.loggedIn("13800000002");
		checkout = Draws.checkout("3");
		checkout.findViewById(com.mx.store65198.R.id.submit_order).performClick();
		assertEquals(checkout.getString(R.id.the_winner_title), ShadowToast.getTextOfLatestToast());
		// The refusal happens before any order request reaches the server.
		assertNull(AppHarness.lastParam("ADDORDER"));
	}

	@Test
	public void unitsThatAnotherBuyerTookMeanwhileAreNotSold() throws Exception {
		AppHarness.loggedIn("13800000001");
		MyPBCheckOrderActivity checkout = Draws.checkout("4");
		Map<String, Object> round = AppHarness.server.row("rounds", "bid", "4");
		// Raising paytotal on the server after the checkout opened stands for units another buyer
		// took meanwhile.
		round.put("paytotal", "10");
		Draws.confirm(checkout.findViewById(com.mx.store65198.R.id.submit_order));
		assertEquals(checkout.getString(R.id.ll_popup), ShadowToast.getTextOfLatestToast());
		assertFalse(checkout.isFinishing());
		// The refused purchase leaves the screen open and the balance untouched at 100.00.
		assertEquals("100.00", AppHarness.server.row("users", "id", "1").get("money"));
	}
}

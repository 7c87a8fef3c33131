/*
 * Exercises MyCheckOrderActivity end to end against the harness server. Checkout from the cart
 * pays from the balance, a short balance falls back to a payment that leaves the order unpaid, and
 * a quantity change reprices the total. The cannot_be_empty option also leaves the order unpaid.
 * setUp empties the orders table so orders() sees only what each test makes, and open() waits
 * until the total reads the expected sum before the test goes on. Server rows read as maps show
 * later changes to money, stock and carts.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyCheckOrderActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		// only the orders these checkouts make
		AppHarness.server.table("orders").clear();
	}

	/**
	 * The expected total is the signal that loading is done: until the sum text matches, the goods
	 * and freight have not yet been priced.
	 */
	private static MyCheckOrderActivity open(Intent intent, String total) throws Exception {
		MyCheckOrderActivity activity = Robolectric.buildActivity(MyCheckOrderActivity.class, intent).setup().get();
		TextView sum = (TextView) activity.findViewById(com.mx.store65198.R.id.total_sum_check);
		AppHarness.idleUntil(() -> Shopper.text(sum).equals(total), 10000);
		return activity;
	}

	private static List<Map<String, Object>> orders() {
		return AppHarness.server.table("orders");
	}

	@Test
	public void checkoutFromTheCartWithTheBalanceMakesAPaidOrder() throws Exception {
		AppHarness.loggedIn("13800000001");
		Map<String, Object> user = AppHarness.server.row("users", "phone", "13800000001");
		Shopper.cart(user, "1", "3", "", "1");
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		AppHarness.idleUntil(() -> ((TextView) cart.findViewById(com.mx.store65198.R.id.shopcar_sum_price)).length() > 0, 10000);
		cart.findViewById(com.mx.store65198.R.id.shopcar_buy).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		// from is 2 when checkout starts from the cart; the other tests pass 1 for buying at once.
		assertEquals("2", checkout.getStringExtra("from"));

		// goods 29.00 plus freight 8.00; the balance (100.00) is enough, so it is the default
		MyCheckOrderActivity activity = open(checkout, "¥37.00");
		assertTrue(((RadioButton) activity.findViewById(com.mx.store65198.R.id.radioGroupButton3)).isChecked());
		assertEquals("\tLily", Shopper.text((TextView) activity.findViewById(cn.sharesdk.R.string.ssdk_pocket)));
		Draws.confirm(activity.findViewById(com.mx.store65198.R.id.submit_order));
		AppHarness.idleUntil(activity::isFinishing, 10000);
		// The paid order has type 1, paytype 5 and a sum of 37.00. The balance drops from 100.00
		// to 63.00, the cart is emptied and goods 3 shows a stock of 7.
		assertEquals(1, orders().size());
		assertEquals("1", orders().get(0).get("type"));
		assertEquals("5", orders().get(0).get("paytype"));
		assertEquals("37.00", orders().get(0).get("sum"));
		assertEquals("63.00", user.get("money"));
		assertTrue(AppHarness.server.table("carts").isEmpty());
		assertEquals("7", AppHarness.server.row("goods", "id", "3").get("stock"));
	}

	@Test
	public void aShortBalanceIsRefusedAndWeChatLeavesTheOrderUnpaid() throws Exception {
		AppHarness.loggedIn("13800000002");
		Map<String, Object> user = AppHarness.server.row("users", "phone", "13800000002");
		Shopper.cart(user, "1", "3", "", "1");
		MyCheckOrderActivity activity = open(new Intent().putExtra("from", "1").putExtra("id", "3"), "¥37.00");
		// This user's balance of 5.00 is below the 37.00 total. So the recharge link shows,
		// clicking the balance button leaves it unchecked, and the submit button stays the one
		// selected.
		RadioButton balance = (RadioButton) activity.findViewById(com.mx.store65198.R.id.radioGroupButton3);
		assertEquals(View.VISIBLE, activity.findViewById(com.mx.store65198.R.id.to_recharge).getVisibility());
		balance.performClick();
		assertTrue(!balance.isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.string.submit)).isChecked());
		Draws.confirm(activity.findViewById(com.mx.store65198.R.id.submit_order));
		AppHarness.idleUntil(activity::isFinishing, 10000);
		// The order is saved unpaid as type 0 with paytype 4, and the balance stays 5.00.
		assertEquals("0", orders().get(0).get("type"));
		assertEquals("4", orders().get(0).get("paytype"));
		assertEquals("5.00", user.get("money"));
		// bought now, not from the cart: the cart keeps the goods
		assertEquals(1, AppHarness.server.table("carts").size());
	}

	@Test
	public void aQuantityChangeRepricesTheCheckout() throws Exception {
		AppHarness.loggedIn("13800000001");
		MyCheckOrderActivity activity = open(new Intent().putExtra("from", "1").putExtra("id", "3"), "¥37.00");
		ListView goods = (ListView) activity.findViewById(com.mx.store65198.R.id.order_ceck_listview);
		// The row view here is built fresh from the adapter, not taken from the list. Its add
		// button still raises the quantity to 2, giving 2 × 29.00 + 8.00 = 66.00.
		goods.getAdapter().getView(0, null, goods).findViewById(com.mx.store65198.R.id.goods_add).performClick();
		// two at 29.00, freight 8.00
		AppHarness.idleUntil(() -> Shopper.text((TextView) activity.findViewById(com.mx.store65198.R.id.total_sum_check)).equals("¥66.00"), 10000);
	}

	@Test
	public void alipayLeavesTheOrderUnpaid() throws Exception {
		AppHarness.loggedIn("13800000001");
		MyCheckOrderActivity activity = open(new Intent().putExtra("from", "1").putExtra("id", "3"), "¥37.00");
		// Picks the cannot_be_empty option and waits up to twenty seconds. The order is saved
		// unpaid with paytype 2, and after settling, the last request the server received is
		// ALIPAY.
		activity.findViewById(R.string.cannot_be_empty).performClick();
		Draws.confirm(activity.findViewById(com.mx.store65198.R.id.submit_order));
		AppHarness.idleUntil(activity::isFinishing, 20000);
		assertEquals("0", orders().get(0).get("type"));
		assertEquals("2", orders().get(0).get("paytype"));
		AppHarness.settle();
		assertEquals("ALIPAY", AppHarness.server.received.get(AppHarness.server.received.size() - 1).get("request"));
	}
}

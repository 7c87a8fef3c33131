/*
 * Checks the order detail screen, which shows a seeded order once its number has loaded. It covers
 * the fields shown and which action buttons appear for each state, and cancelling or confirming
 * receipt through a dialog. It also covers the tracking popup. `order` reads and edits the server
 * row by reference, so a change made before `open` decides what the screen loads. `open` is also
 * used by other test classes.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
	}

	/** The detail of a seeded order, once it has loaded. */
	static MyOrderDetailActivity open(String oid) throws Exception {
		MyOrderDetailActivity activity = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent().putExtra("oid", oid)).setup().get();
		TextView number = (TextView) activity.findViewById(com.mx.store65198.R.id.order_num);
		// An empty order number means the detail request has not come back yet; waiting on its
		// length avoids reading half-filled views.
		AppHarness.idleUntil(() -> number.length() > 0, 10000);
		return activity;
	}

	private static boolean shown(MyOrderDetailActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Map<String, Object> order(String oid) {
		return AppHarness.server.row("orders", "oid", oid);
	}

	@Test
	public void detailOfTheShippedOrder() throws Exception {
		MyOrderDetailActivity activity = open("2");
		String texts = AppHarness.texts(activity.findViewById(com.mx.store65198.R.id.order_detail));
		assertTrue(texts, texts.contains("[Shipped][Order No.][202601062][Order time][2026-01-06 11:20:00][Receiver][\tLily][\t13800000001][12 Garden Road]"
				+ "[Denim jacket][¥39.00][¥55.00][1][Sun hat][¥49.00][¥69.00][1][Payment][WeChat Pay]"));
		assertTrue(texts, texts.contains("[Goods][¥88.00][Freight][¥8.00][Points used][0][Points earned][0][Total][¥96.00][Buyer's message][Please leave it at the door]"));
		// A shipped order shows only the confirm-receipt button.
		assertEquals("001", buttons(activity));
	}

	/** Pay, cancel and confirm receipt: 1 shown, 0 not. */
	private static String buttons(MyOrderDetailActivity activity) {
		return (shown(activity, com.mx.store65198.R.id.submit_order1) ? "1" : "0") + (shown(activity, com.mx.store65198.R.id.cancel_order) ? "1" : "0")
				+ (shown(activity, com.mx.store65198.R.id.confirm_receipt) ? "1" : "0");
	}

	@Test
	public void buttonsFollowTheStatusPaymentAndPayMethod() throws Exception {
		// mstatus, type, paytype, buttons
		String[][] cases = { { "1", "0", "5", "110" }, { "1", "0", "1", "010" }, { "1", "1", "2", "000" }, { "2", "0", "4", "100" },
				{ "2", "0", "1", "001" }, { "2", "1", "2", "001" }, { "0", "0", "5", "000" }, { "3", "1", "2", "000" } };
		for (String[] state : cases) {
			order("4").put("mstatus", state[0]);
			order("4").put("type", state[1]);
			order("4").put("paytype", state[2]);
			// The row is joined into the failure message, so a failing case names its own state. A
			// fresh screen is opened per case, so it loads the row as just changed.
			assertEquals(String.join(",", state), state[3], buttons(open("4")));
		}
	}

	/** Taps the button and confirms its dialog (the negative button confirms); the screen closes. */
	private static void confirm(MyOrderDetailActivity activity, int button, int toast) throws Exception {
		Draws.confirm(activity.findViewById(button));
		// The screen closes once the server has accepted, so the toast is read only after
		// finishing.
		AppHarness.idleUntil(activity::isFinishing, 10000);
		assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingAnUnpaidOrderGivesBackItsStock() throws Exception {
		confirm(open("4"), com.mx.store65198.R.id.cancel_order, com.mx.store65198.R.id.order_tracking_lay);
		assertEquals("0", order("4").get("mstatus"));
		// Cancelling an unpaid order returns its units to the stock of attribute 101.
		assertEquals("6", AppHarness.server.row("attributes", "id", "101").get("stock"));
	}

	@Test
	public void confirmingReceiptOfTheShippedOrder() throws Exception {
		confirm(open("2"), com.mx.store65198.R.id.confirm_receipt, com.mx.store65198.R.id.the_participate_in_title);
		// Confirming receipt sets the order to status 3, one of the statuses that shows no
		// buttons.
		assertEquals("3", order("2").get("mstatus"));
	}

	@Test
	public void trackingShowsTheShippingRecord() throws Exception {
		MyOrderDetailActivity activity = open("2");
		activity.findViewById(com.mx.store65198.R.id.right_order_tracking).performClick();
		// The popup is taken from the application's shadow, since the click shows it without
		// starting an activity.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The shipping record arrives after the popup is already showing, so the test waits for
		// the courier name before comparing the whole text.
		AppHarness.idleUntil(() -> AppHarness.texts(popup.getContentView()).contains("Swift Express"), 10000);
		assertEquals("[Back][Order tracking][Payment][Online payment][Courier][Swift Express][Tracking No.][SE20260106001]"
				+ "[Out for delivery in Garden district][2026-01-08 08:30:00][●][Arrived at the city sorting centre][2026-01-07 19:10:00]"
				+ "[●][Picked up from the store][2026-01-06 16:00:00]", AppHarness.texts(popup.getContentView()));
		// The tracking request sends only the order id.
		assertEquals("{id=2}", AppHarness.server.received.get(AppHarness.server.received.size() - 1).get("param").toString());
	}
}

/*
 * Follows a live order through the list and its detail screen. orders() clears the cached
 * ORDER_LIST and builds the list screen afresh, then waits for rows to appear. The tests drive the
 * first row's menu button, whose action depends on the order's status. A status-less order opens
 * from that button with no delete call. A shipped order is confirmed in its detail, and only then
 * does the same button delete it from the server and the cache.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveOrderActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
		Database.USER_MAP.put("cid", "c1");
	}

	/** The live orders screen, once its first row shows. */
	private static ListView orders(LiveOrderActivity[] activity) throws Exception {
		// Clearing the cache makes the new screen load from the server and not reuse a list held
		// from an earlier screen.
		Database.ORDER_LIST = null;
		activity[0] = Robolectric.buildActivity(LiveOrderActivity.class).setup().get();
		ListView list = (ListView) activity[0].findViewById(com.mx.store65198.R.id.my_order_listview);
		// Waits until the list has at least two child views.
		AppHarness.idleUntil(() -> list.getChildCount() > 1, 10000);
		return list;
	}

	@Test
	public void anOrderWithoutAStatusOpensFromItsMenu() throws Exception {
		// Removing the field leaves order 5 with no status at all.
		AppHarness.server.row("live_orders", "oid", "5").remove("status");
		LiveOrderActivity[] screen = new LiveOrderActivity[1];
		ListView list = orders(screen);
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		assertEquals("5", shadowOf(screen[0]).getNextStartedActivity().getStringExtra("oid"));
		assertNull(AppHarness.lastParam("LIVEDELETE"));
	}

	@Test
	public void aShippedOrderIsConfirmedInItsDetailThenDeletedFromTheList() throws Exception {
		LiveOrderActivity[] screen = new LiveOrderActivity[1];
		ListView list = orders(screen);
		assertTrue(AppHarness.texts(list.getChildAt(0)), AppHarness.texts(list.getChildAt(0)).contains("LV17646400001"));
		// Clicking row 0 opens the detail screen for oid 5.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(screen[0]).getNextStartedActivity();
		assertEquals("5", open.getStringExtra("oid"));

		LiveOrderDetailActivity detail = Robolectric.buildActivity(LiveOrderDetailActivity.class, open).setup().get();
		View confirm = detail.findViewById(com.mx.store65198.R.id.confirm_receipt);
		// Confirm receipt is visible and cancel is gone, which is how this order's detail screen
		// shows it.
		AppHarness.idleUntil(() -> confirm.getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.GONE, detail.findViewById(com.mx.store65198.R.id.cancel_order).getVisibility());
		// Its tracking shows its own shipment, not the mall order's of a like number.
		detail.findViewById(com.mx.store65198.R.id.right_order_tracking).performClick();
		PopupWindow tracking = shadowOf(detail.getApplication()).getLatestPopupWindow();
		AppHarness.idleUntil(() -> AppHarness.texts(tracking.getContentView()).contains("SE20251202005"), 10000);
		tracking.dismiss();
		confirm.performClick();
		// The negative button is the one that confirms receipt in this dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHarness.idleUntil(detail::isFinishing, 10000);
		assertEquals(detail.getString(com.mx.store65198.R.id.the_participate_in_title), ShadowToast.getTextOfLatestToast());
		// Confirming sets order 5's status to 3 on the server.
		assertEquals("3", AppHarness.server.row("live_orders", "oid", "5").get("status"));

		list = orders(screen);
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		AppHarness.idleUntil(() -> screen[0].getString(com.mx.store65198.R.id.purchase_goods_list).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertNull(AppHarness.server.row("live_orders", "oid", "5"));
		assertEquals(0, Database.ORDER_LIST.size());
	}
}

/*
 * Drives the order list screen against the harness server's seeded orders. Each test logs in
 * first, and then `open` builds the screen and waits for the first page of rows. The tests cover
 * the newest-first order and the trailing loading footer, and paging by the last order id until
 * nothing more comes back. They also cover swipe-to-delete on a cancelled order, and the empty
 * view for an account with no orders. `Database.ORDER_LIST` is read directly to see what the
 * screen has loaded so far.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		// The reset runs before the login, so every test starts from the seeded data with the
		// first account signed in.
		AppHarness.loggedIn("13800000001");
	}

	/** The order list, once its first page is shown. */
	private static ListView open(MyOrderActivity[] activity) throws Exception {
		// The one-element array lets the helper return the list while also handing back the
		// activity it built, which tests need for `shadowOf`.
		activity[0] = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = (ListView) activity[0].findViewById(com.mx.store65198.R.id.my_order_listview);
		// Waiting for more than one child means at least one order row has been laid out besides
		// any other child, rather than just the adapter being set.
		AppHarness.idleUntil(() -> list.getChildCount() > 1, 10000);
		return list;
	}

	@Test
	public void listShowsTheOrdersNewestFirstAndOpensOne() throws Exception {
		MyOrderActivity[] activity = new MyOrderActivity[1];
		ListView list = open(activity);
		String texts = AppHarness.texts(list);
		assertTrue(texts, texts.startsWith("[Order No.][202601104][Awaiting payment][Linen shirt][2026-01-10 09:05:00][¥46.00][Pay]"));
		assertTrue(texts, texts.contains("[202601093][Confirmed][Leather wallet]"));
		// There are four seeded orders plus the loading footer, which gives five adapter entries;
		// the footer sits at position 4.
		assertEquals(5, list.getAdapter().getCount());

		// the loading footer is no order
		list.performItemClick(list.getChildAt(0), 4, 4);
		assertNull(shadowOf(activity[0]).getNextStartedActivity());
		// Newest first puts the orders at positions 0 to 3 as oids 4, 3, 2 and 1, so position 1
		// must open oid 3.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity[0]).getNextStartedActivity();
		assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("oid"));
	}

	@Test
	public void pagesByTheLastOidAndSaysNoMoreAtTheEnd() throws Exception {
		// Ten copies of order 1, with oids 5 to 14, make 14 orders in all, so the first page of 10
		// (oids 14 down to 5) cannot hold them all.
		for (int oid = 5; oid <= 14; oid++) {
			Map<String, Object> order = new LinkedHashMap<String, Object>(AppHarness.server.row("orders", "oid", "1"));
			order.put("oid", String.valueOf(oid));
			order.put("ocode", "20260111" + oid);
			AppHarness.server.table("orders").add(order);
		}
		MyOrderActivity[] activity = new MyOrderActivity[1];
		ListView list = open(activity);
		assertEquals(10, Database.ORDER_LIST.size());

		AppHarness.scrollToEnd(list);
		// The second page brings back oids 4 to 1, giving 14 orders plus the footer, which is 15
		// entries.
		AppHarness.idleUntil(() -> list.getAdapter().getCount() == 15, 10000);
		Map<String, Object> asked = AppHarness.server.received.get(AppHarness.server.received.size() - 1);
		// The next-page request sends the oid of the last row shown (5) with action DOWN, rather
		// than a page number.
		assertEquals("{uid=4247, action=DOWN, id=5, versioncode=1, token=token-13800000001}", asked.get("param").toString());
		assertEquals("1", Database.ORDER_LIST.get(13).get("oid"));

		// A further scroll finds no older orders, so the no-more view shows and the list stays at
		// 14.
		AppHarness.scrollToEnd(list);
		View noMore = list.findViewById(R.string.the_zhang);
		AppHarness.idleUntil(() -> noMore.getVisibility() == View.VISIBLE, 10000);
		assertEquals(14, Database.ORDER_LIST.size());
	}

	@Test
	public void swipeDeletesACancelledOrder() throws Exception {
		// Setting mstatus 0 on order 4 makes it cancelled, the case in which the swipe offers a
		// delete.
		AppHarness.server.row("orders", "oid", "4").put("mstatus", "0");
		MyOrderActivity[] activity = new MyOrderActivity[1];
		ListView list = open(activity);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		int y = row.getTop() + row.getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		// The swipe goes right to left from x 300 to x 150 in two moves, at the row's vertical
		// middle, so it stays on the same row.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 220, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 150, y, 0));
		View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		// A finished swipe leaves the row scrolled open by exactly the delete button's width, and
		// it must not have opened the detail screen.
		assertEquals(delete.getWidth(), row.getScrollX());
		assertNull(shadowOf(activity[0]).getNextStartedActivity());

		delete.performClick();
		AppHarness.idleUntil(() -> activity[0].getString(R.id.purchase_goods_list).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertNull(AppHarness.server.row("orders", "oid", "4"));
		// Of the four orders three remain, and with oid 4 gone the newest left is oid 3.
		assertEquals(3, Database.ORDER_LIST.size());
		assertEquals("3", Database.ORDER_LIST.get(0).get("oid"));
	}

	@Test
	public void noOrdersShowsTheEmptyView() throws Exception {
		// This login replaces the one from `setUp`; the second account has no orders, so only the
		// empty view can appear.
		AppHarness.loggedIn("13800000002");
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		View empty = activity.findViewById(com.mx.store65198.R.id.no_order);
		AppHarness.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000);
	}
}

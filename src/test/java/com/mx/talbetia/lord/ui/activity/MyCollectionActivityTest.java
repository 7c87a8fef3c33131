/*
 * Checks that removing goods from the logged-in user's collection updates both the list and the
 * server. The test waits for the list adapter before reading rows, since rows only exist once it
 * is set. It removes the first row, then checks that the other entry moves to the top and the
 * server's collections table keeps one row. It then removes that entry too and waits for the empty
 * view to appear.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void removedGoodsLeaveTheCollection() throws Exception {
		AppHarness.loggedIn("13800000001");
		MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.string.qm_bean_nohave);
		AppHarness.idleUntil(() -> list.getAdapter() != null, 10000);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(AppHarness.texts(row).startsWith("[Linen shirt][27.00]"));

		row.findViewById(R.id.collection_remove).performClick();
		AppHarness.idleUntil(() -> list.getAdapter().getCount() == 1, 10000);
		assertTrue(AppHarness.texts(list.getAdapter().getView(0, null, list)).startsWith("[Wool scarf]"));
		// The server table is checked as well, so a removal that only hid the row locally would
		// fail here.
		assertEquals(1, AppHarness.server.table("collections").size());

		list.getAdapter().getView(0, null, list).findViewById(R.id.collection_remove).performClick();
		View empty = activity.findViewById(R.string.no_send_own);
		// Nothing is asserted after this wait, so the test passes only if the empty view becomes
		// visible within the limit.
		AppHarness.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000);
	}
}

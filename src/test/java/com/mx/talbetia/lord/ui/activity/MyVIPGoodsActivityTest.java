/*
 * Checks the VIP goods list, including its sort buttons, search, paging and pull-to-refresh. Each
 * load puts a new adapter on the list, and `tapAndFirstRow` relies on this. It taps a view, waits
 * until the wrapped adapter is a different object, then reads `Database.MYVIP_LIST`.
 * `AppHarness.lastParam("VIPGLIST")` shows which sort type, keyword and page the last request
 * sent.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyVIPGoodsActivityTest {

	private MyVIPGoodsActivity activity;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
		activity = Robolectric.buildActivity(MyVIPGoodsActivity.class).setup().get();
		// The screen loads right after it is built, and tests may not start before the first
		// adapter is set.
		AppHarness.idleUntil(() -> shown() != null, 10000);
	}

	/** The adapter that shows the goods now. */
	private Object shown() {
		ListView list = (ListView) activity.findViewById(com.mx.store65198.R.id.list_view);
		// The list has header or footer views, so its adapter is a `HeaderViewListAdapter` and the
		// goods adapter is the one it wraps.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the view and waits for the list it loads to be shown; the first row's name. */
	private String tapAndFirstRow(int view) throws Exception {
		Object before = shown();
		activity.findViewById(view).performClick();
		// The wait compares object identity, so it ends only when a new adapter replaces the old
		// one.
		AppHarness.idleUntil(() -> shown() != before, 10000);
		return Database.MYVIP_LIST.get(0).get("name");
	}

	private static String names() {
		StringBuilder names = new StringBuilder();
		for (Map<String, String> goods : Database.MYVIP_LIST) {
			names.append('[').append(goods.get("name")).append(']');
		}
		return names.toString();
	}

	@Test
	public void sortsByTheStoreBySalesAndByPriceWhichTogglesAndIsResetBySales() throws Exception {
		// The first load uses type 1.
		assertEquals("1", AppHarness.lastParam("VIPGLIST").get("type"));
		assertEquals("[Dried mango][Almonds (500 g)][Coffee beans]", names());
		// The first price tap sorts dearest first (type 3).
		assertEquals("Coffee beans", tapAndFirstRow(com.mx.store65198.R.id.the_price_lay));
		assertEquals("3", AppHarness.lastParam("VIPGLIST").get("type"));
		tapAndFirstRow(com.mx.store65198.R.id.the_sales_lay2);
		assertEquals("4", AppHarness.lastParam("VIPGLIST").get("type"));
		// Sorting by sales sends type 4.
		assertEquals("[Dried mango][Coffee beans][Almonds (500 g)]", names());
		// dearest first again after another sort, then cheapest first
		assertEquals("Coffee beans", tapAndFirstRow(com.mx.store65198.R.id.the_price_lay));
		assertEquals("3", AppHarness.lastParam("VIPGLIST").get("type"));
		assertEquals("Dried mango", tapAndFirstRow(com.mx.store65198.R.id.the_price_lay));
		assertEquals("2", AppHarness.lastParam("VIPGLIST").get("type"));
		assertEquals("[Dried mango][Almonds (500 g)][Coffee beans]", names());
		assertTrue(AppHarness.texts(activity.getWindow().getDecorView()).contains("[Dried mango][¥251.00]"));
	}

	@Test
	public void searchSendsTheWordAndRefusesAnEmptyOne() throws Exception {
		activity.findViewById(com.mx.store65198.R.id.search_image_layout).performClick();
		// The request count is taken after opening search, so an empty search must add no request.
		int requests = AppHarness.server.received.size();
		activity.findViewById(R.string.method_of_payment).performClick();
		assertEquals(activity.getString(R.id.text100), ShadowToast.getTextOfLatestToast());
		assertEquals(requests, AppHarness.server.received.size());

		((EditText) activity.findViewById(R.string.online_payment)).setText("ALMOND");
		tapAndFirstRow(R.string.method_of_payment);
		assertEquals("[Almonds (500 g)]", names());
		// The word is sent as typed, upper case, and still finds the almonds.
		assertEquals("ALMOND", AppHarness.lastParam("VIPGLIST").get("kw"));

		// This view sends an empty keyword, so all three VIP goods come back.
		tapAndFirstRow(R.string.online_payment2);
		assertEquals(3, Database.MYVIP_LIST.size());
		assertEquals("", AppHarness.lastParam("VIPGLIST").get("kw"));
	}

	@Test
	public void scrollingLoadsTheNextPageAndPullingDownReloadsTheFirst() throws Exception {
		for (int id = 1; id <= 10; id++) {
			// Marking goods 1 to 10 as VIP makes more than a page. The first page holds 10 and the
			// second brings the list to 13.
			AppHarness.server.row("goods", "id", id).put("vip_level", "1");
		}
		tapAndFirstRow(com.mx.store65198.R.id.the_comprehensive_lay);
		ListView list = (ListView) activity.findViewById(com.mx.store65198.R.id.list_view);
		AppHarness.scrollToEnd(list);
		AppHarness.idleUntil(() -> Database.MYVIP_LIST.size() == 13, 10000);
		AppHarness.settle();
		assertEquals("2", AppHarness.lastParam("VIPGLIST").get("p"));

		// The list goes back to its first row and settles before the pull, which is made from the
		// top.
		list.setSelection(0);
		AppHarness.settle();
		AppHarness.pullDown(activity.findViewById(com.mx.store65198.R.id.refresh_view));
		AppHarness.idleUntil(() -> Database.MYVIP_LIST.size() == 10, 10000);
		// The pull loads page 1 again, so the list drops back to 10.
		assertEquals("1", AppHarness.lastParam("VIPGLIST").get("p"));
		assertTrue(activity.findViewById(R.string.contact_canot_empty).getVisibility() != View.VISIBLE);
	}
}

/*
 * Covers the browsing screens against the fake server's seed goods. The tests follow the category
 * tab through TypeActivity into CommonGoodsListActivity, and they check the search screen's
 * empty-word refusal, trimming and no-result state. They also check MoreGoodsActivity's tab
 * switching and points paging by p, and that a stale reply does not overwrite the tab opened after
 * it. The last test opens the brand page from HomeActivity. listIn locates the visible list inside
 * a tab container.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void categoryTabOpensTheGoodsOfACategory() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHarness.settle();
		AppHarness.tab(home, R.string.tab_category).performClick();
		AppHarness.settle();
		// listIn skips hidden tab pages, so the list it returns is the category tab's own list and
		// not one from another tab.
		ListView top = listIn(home.findViewById(R.id.home_content));
		top.performItemClick(null, 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Tapping row 0 passes position 0 to TypeActivity.
		assertEquals(0, intent.getIntExtra("position", -1));

		TypeActivity type = Robolectric.buildActivity(TypeActivity.class, intent).setup().get();
		ListView right = (ListView) type.findViewById(R.id.right_listview);
		// Row 1 of the right list carries cid 12. That category's goods list loads nine items,
		// with the linen shirt first and the Clothing title.
		right.performItemClick(null, 1, 1);
		intent = shadowOf(type).getNextStartedActivity();
		assertEquals("12", intent.getStringExtra("cid"));

		CommonGoodsListActivity goods = Robolectric.buildActivity(CommonGoodsListActivity.class, intent).setup().get();
		AppHarness.settle();
		assertEquals(9, Database.TYPE_GOODS_LIST.size());
		assertEquals("Linen shirt", Database.TYPE_GOODS_LIST.get(0).get("name"));
		assertTrue(AppHarness.texts(goods.getWindow().getDecorView()).contains("[Clothing]"));
	}

	@Test
	public void searchRefusesAnEmptyWordAndListsTheGoodsFound() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// An empty keyword shows the text100 toast and starts no activity.
		search.findViewById(R.id.search_go).performClick();
		assertEquals(search.getString(R.id.text100), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.search_keyword)).setText("tea ");
		search.findViewById(R.id.search_go).performClick();
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals("tea", intent.getStringExtra("wd"));
		assertEquals(1, ((ListView) search.findViewById(R.id.search_words)).getAdapter().getCount());

		Robolectric.buildActivity(CommonGoodsListActivity.class, intent).setup();
		AppHarness.settle();
		assertEquals(2, Database.SEARCH_LIST.size());
		assertEquals("Tea set", Database.SEARCH_LIST.get(0).get("name"));
		// nothing found: the empty button
		CommonGoodsListActivity none = Robolectric.buildActivity(CommonGoodsListActivity.class,
				new Intent().putExtra("from", 1).putExtra("wd", "zzz")).setup().get();
		AppHarness.settle();
		assertEquals(View.VISIBLE, none.findViewById(R.string.pull_to_refresh_footer_pull_label).getVisibility());
	}

	@Test
	public void moreGoodsSwitchesTabsAndPagesPointsGoodsByP() throws Exception {
		MoreGoodsActivity more = Robolectric.buildActivity(MoreGoodsActivity.class).setup().get();
		AppHarness.settle();
		// The first load asks GOODL with Constant.UID and fills AROUND_STORE_GOODS_LIST with 10
		// items. The_hasin_lay then switches to a tab that fills GOODS_OLD_LIST with 10 items.
		assertEquals(Constant.UID, AppHarness.lastParam("GOODL").get("uid"));
		assertEquals(10, Database.AROUND_STORE_GOODS_LIST.size());
		more.findViewById(R.id.the_hasin_lay).performClick();
		AppHarness.settle();
		assertEquals(10, Database.GOODS_OLD_LIST.size());
		// On the points tab, scrolling to the end requests p 2 and brings the list to 12. Leaving
		// the tab and coming back starts again from p 1.
		more.findViewById(R.id.the_has_announced_lay).performClick();
		AppHarness.settle();
		AppHarness.scrollToEnd((ListView) more.findViewById(R.id.list_view));
		AppHarness.settle();
		assertEquals(12, Database.GOODS_INTEGRAL_LIST.size());
		assertEquals("2", AppHarness.lastParam("NEWJIFEN").get("p"));
		more.findViewById(R.id.the_hasin_lay).performClick();
		AppHarness.settle();
		more.findViewById(R.id.the_has_announced_lay).performClick();
		AppHarness.settle();
		assertEquals("1", AppHarness.lastParam("NEWJIFEN").get("p"));
	}

	@Test
	public void aTabsLateReplyDoesNotFillTheTabOpenedAfterIt() throws Exception {
		// AsyncTask work is held instead of run. Both the first tab's load and the the_hasin_lay
		// load then run only after the switch, so the first tab's reply arrives while the other
		// tab is showing.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MoreGoodsActivity more = Robolectric.buildActivity(MoreGoodsActivity.class).setup().get();
		more.findViewById(R.id.the_hasin_lay).performClick();
		held.forEach(Runnable::run);
		AppHarness.settle();
		ListView list = (ListView) more.findViewById(R.id.list_view);
		// getHeaderViewsCount gives the list position of the first data row. assertSame requires
		// that row to be the very map held in GOODS_OLD_LIST.
		assertSame(Database.GOODS_OLD_LIST.get(0), list.getItemAtPosition(list.getHeaderViewsCount()));
	}

	@Test
	public void brandPageShowsTheStoreInformation() throws Exception {
		// the home tab loads the store's information (SHOP); its brand button opens the page
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHarness.settle();
		// The home view under logistics_tracking starts BrandActivity, which must show the store's
		// name and date from the store data that HomeActivity loaded.
		home.findViewById(R.string.logistics_tracking).performClick();
		BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		String texts = AppHarness.texts(brand.getWindow().getDecorView());
		assertTrue(texts, texts.contains("[Talbetia Lifestyle Store]") && texts.contains("[2016-05-18]"));
	}

	/**
	 * A depth-first search that returns the first visible ListView. A hidden view ends the search
	 * down its branch, and a view that is neither a list nor a group yields null.
	 */
	private static ListView listIn(View view) {
		if (view.getVisibility() != View.VISIBLE) {// a hidden tab's page
			return null;
		}
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// The loop condition tests instanceof on every pass, so a plain view skips the loop and
		// returns null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}
}

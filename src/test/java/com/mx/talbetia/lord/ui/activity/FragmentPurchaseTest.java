/*
 * Sets the store modules to "1,2" and blanks one goods item's jifen field, then opens the bulk-buy
 * tab and checks which goods are listed. Dried mango and the blanked Coffee beans must appear, and
 * Linen shirt must not. It then switches to the cart tab and taps go_shopping, which must make the
 * first tab the highlighted one, judged by its text colour equalling HomeActivity.TITLE_COLOR.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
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
public class FragmentPurchaseTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theBulkBuyTabListsTheBulkGoodsAndTheCartGoesBackShopping() throws Exception {
		((Map<String, Object>) AppHarness.server.data.get("store")).put("appmodule", "1,2");
		// a goods item whose points flag is empty is listed too
		AppHarness.server.row("goods", "name", "Coffee beans").put("jifen", "");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Settling first makes sure the tab bar exists before the purchase tab is looked up.
		AppHarness.settle();
		AppHarness.tab(home, R.string.tab_purchase).performClick();
		AppHarness.idleUntil(() -> AppHarness.texts(home.getWindow().getDecorView()).contains("[Dried mango]"), 10000);
		// The texts are read once after the wait, so both checks see the same rendering.
		String texts = AppHarness.texts(home.getWindow().getDecorView());
		assertTrue(texts.contains("[Coffee beans]"));
		assertFalse(texts.contains("[Linen shirt]"));

		AppHarness.tab(home, R.string.tab_cart).performClick();
		// go_shopping comes from another package's R class, and the wait covers the cart page
		// being inflated.
		AppHarness.idleUntil(() -> home.findViewById(com.mx.store65198.R.id.go_shopping) != null, 10000);
		home.findViewById(com.mx.store65198.R.id.go_shopping).performClick();
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.home_tabs);
		assertEquals(HomeActivity.TITLE_COLOR, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
	}
}

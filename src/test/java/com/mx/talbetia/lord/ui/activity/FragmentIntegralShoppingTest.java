/*
 * Drives the home screen's points tab against the fake server held by AppHarness. The store's
 * module list is set so the tab exists and a user is logged in before the activity is built. The
 * test then waits for the tab, the points goods list and the balance, and taps three entries. Each
 * tap is checked by taking the next activity Robolectric recorded, so every tap must be followed
 * by its own check, in the same order.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.mx.talbetia.AppHarness;
import com.mx.store4247.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FragmentIntegralShoppingTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pointsTabShowsTheBalanceThePointsGoodsAndItsEntries() throws Exception {
		((Map<String, Object>) AppHarness.server.data.get("store")).put("appmodule", "1,5");
		AppHarness.loggedIn("13800000001");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The tab bar is filled after loading, so the tab is looked up again inside the wait and
		// once more for the click.
		AppHarness.idleUntil(() -> AppHarness.tab(home, R.string.tab_points) != null, 10000);
		AppHarness.tab(home, R.string.tab_points).performClick();
		View root = home.getWindow().getDecorView();
		// AppHarness.texts joins the texts of the views under root, each in brackets, so a goods
		// name is matched as "[Backpack]".
		AppHarness.idleUntil(() -> AppHarness.texts(root).contains("[Backpack]"), 10000);
		TextView balance = (TextView) home.findViewById(R.string.after_the_contact);
		// The balance view is found once and re-read on each poll until the fake server's figure
		// for this user, 500, is shown.
		AppHarness.idleUntil(() -> balance.getText().toString().equals("500"), 10000);

		home.findViewById(R.string.after_the_phone).performClick();
		assertEquals(GameIntegralListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.string.the_version_number).performClick();
		assertEquals(IntegralCommodityActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.string.failed_to_get).performClick();
		assertEquals(IntegralDetailsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}

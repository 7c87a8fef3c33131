/*
 * Tests HomeActivity's nearby-stores tab and the store page it opens, against the fake server.
 * setUp sets the store's appmodule to "3" and gives the location service a last known network
 * position. It then starts HomeActivity, opens that tab, and keeps home and list for the tests.
 * One test checks the store order after a location refresh and follows one store into
 * AroundStoreListActivity. The other test checks that search rejects an empty keyword and keeps
 * the keyword while paging.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AroundStoreTest {

	/**
	 * These fields are set again by setUp for every test, since JUnit creates a new instance of
	 * the class for each test method.
	 */
	private HomeActivity home;
	private ListView list;

	/** The store with the nearby-stores module only, its tab open. */
	@Before
	@SuppressWarnings("unchecked")
	public void setUp() throws Exception {
		AppHarness.reset();
		((Map<String, Object>) AppHarness.server.data.get("store")).put("appmodule", "3");
		// The last known position must be set before HomeActivity starts so that the location
		// request has coordinates; the longitude 121.472 later comes back in the request as longi.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(121.472);
		here.setLatitude(31.231);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHarness.settle();
		AppHarness.tab(home, R.string.tab_around).performClick();
		AppHarness.settle();
		list = (ListView) home.findViewById(R.string.the_shipping_address);
	}

	@Test
	public void nearestStoresFirstAndAStoreShowsItsGoods() throws Exception {
		// The leading store differs before and after the location button is pressed, so the
		// refresh re-orders the list by the position sent.
		assertEquals("Green Leaf Grocery", Database.AROUND_STORE_LIST.get(0).get("app_name"));
		home.findViewById(R.id.left_single_location).performClick();
		AppHarness.settle();
		assertEquals("Sunrise Florist", Database.AROUND_STORE_LIST.get(0).get("app_name"));
		assertEquals("121.472", AppHarness.lastParam("AROUND").get("longi"));
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("5002", intent.getStringExtra("uid"));

		AroundStoreListActivity store = Robolectric.buildActivity(AroundStoreListActivity.class, intent).setup().get();
		AppHarness.settle();
		assertEquals("Harbour Bakery", ((TextView) store.findViewById(R.string.all_thegoods)).getText().toString());
		assertEquals(2, Database.AROUND_STORE_GOODS_LIST.size());
		// On the store page, the view found under home_discount_text starts a dial intent for the
		// store's phone number.
		store.findViewById(R.string.home_discount_text).performClick();
		assertEquals("tel:021-5550-0101", shadowOf(store).getNextStartedActivity().getDataString());
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndPagesByLengthWithTheKeyword() throws Exception {
		// Opens the search bar, then advances the main looper 500 ms so that its delayed setup
		// runs before the search button is pressed.
		home.findViewById(R.id.search_title).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Recording the request count first lets the test prove that the empty search sent nothing
		// to the server.
		int sent = AppHarness.server.received.size();
		home.findViewById(R.string.method_of_payment).performClick();
		assertEquals(home.getString(R.id.text100), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, AppHarness.server.received.size());

		((EditText) home.findViewById(R.string.online_payment)).setText("o");
		home.findViewById(R.string.method_of_payment).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppHarness.settle();
		assertEquals("o", AppHarness.lastParam("AROUND").get("name"));
		assertEquals(5, Database.AROUND_STORE_LIST.size());
		AppHarness.scrollToEnd(list);
		AppHarness.settle();
		assertEquals(6, Database.AROUND_STORE_LIST.size());
		assertEquals("5", AppHarness.lastParam("AROUND").get("length"));
		assertEquals("o", AppHarness.lastParam("AROUND").get("name"));
		// A store whose name lacks the keyword must appear on no page, so the filter holds while
		// paging as well.
		for (Map<String, Object> row : Database.AROUND_STORE_LIST) {
			assertFalse(row.get("app_name").equals("City Hardware"));
		}
	}
}

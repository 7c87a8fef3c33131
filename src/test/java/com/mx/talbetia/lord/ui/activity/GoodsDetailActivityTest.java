/*
 * Drives the goods detail screen against the fake server's seeded goods. Opening an item shows its
 * name, prices, counters and pictures, and choosing an attribute reloads the price. Sold-out and
 * zero-priced goods are refused with a toast and never sent as a UCA request. Collecting, adding
 * to the cart and sharing are checked through the server's tables, its received requests and the
 * toast text. Most checks wait through AppHarness.idleUntil, because the detail comes from a
 * request and is not ready right after setup.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.view.FlowLayout;
import com.mx.talbetia.sdk.share.ShareUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Opens the item with an empty pid and waits, with a limit of 10000, until GOODS_INFO is set
	 * and the name view has text, which marks the detail as drawn.
	 */
	private GoodsDetailActivity open(String id) throws Exception {
		Intent intent = new Intent().putExtra("id", id).putExtra("pid", "");
		GoodsDetailActivity activity = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		AppHarness.idleUntil(() -> Database.GOODS_INFO != null && ((TextView) activity.findViewById(R.string.award_points)).length() > 0, 10000);
		return activity;
	}

	private static String text(GoodsDetailActivity activity, int id) {
		return Shopper.text((TextView) activity.findViewById(id));
	}

	@Test
	public void detailShowsTheSeedGoods() throws Exception {
		GoodsDetailActivity activity = open("3");
		assertEquals("Wool scarf", text(activity, R.string.award_points));
		assertEquals("¥29.00", text(activity, R.string.the_price2));
		assertEquals(activity.getString(R.id.send_integral_title) + "¥41.00", text(activity, R.string.continue_tobuy));
		assertEquals("9", text(activity, R.string.has_joined_collection));
		assertEquals("8", text(activity, R.string.rc_notification_new_plural_msg));
		// Goods 3 has a single picture in its pager, while goods 1 in the tests below has three.
		assertEquals(1, ((ViewPager) activity.findViewById(cn.sharesdk.R.string.ssdk_sohumicroblog)).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.string.the_editor).getVisibility());
	}

	@Test
	public void choosingAnAttributeReloadsTheDetail() throws Exception {
		GoodsDetailActivity activity = open("1");
		assertEquals("¥19.00", text(activity, R.string.the_price2));
		// This tap opens the attribute popup. Its FlowLayout holds one row per choice, and index 1
		// is the second row, Size L.
		activity.findViewById(R.string.cart_is_empty).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		FlowLayout choices = (FlowLayout) popup.getContentView().findViewById(R.string.home_event_text);
		CheckBox large = (CheckBox) choices.getChildAt(1).findViewById(R.string.the_surplus);
		assertEquals("Size L", large.getText().toString());
		large.performClick();
		// Choosing an attribute reloads the detail: the price moves from ¥19.00 to ¥21.00 only
		// after the new answer arrives, hence the wait.
		AppHarness.idleUntil(() -> text(activity, R.string.the_price2).equals("¥21.00"), 10000);
		assertEquals("2", text(activity, R.string.rc_notification_new_plural_msg));
		assertEquals(activity.getString(R.id.account) + "Size L", text(activity, R.string.cart_is_empty));
		// The newest received request must carry pid 102, which shows that the reload asked for
		// the chosen attribute.
		Map<String, Object> last = AppHarness.server.received.get(AppHarness.server.received.size() - 1);
		assertEquals("102", ((Map<?, ?>) last.get("param")).get("pid"));
	}

	@Test
	public void picturesAndTheDescriptionOpenInTheirScreens() throws Exception {
		GoodsDetailActivity activity = open("1");
		ViewPager pager = (ViewPager) activity.findViewById(cn.sharesdk.R.string.ssdk_sohumicroblog);
		assertEquals(3, pager.getAdapter().getCount());
		// Tapping the first page passes the pictures on, so the pager screen built from that
		// intent must show the same three.
		pager.getChildAt(0).performClick();
		Intent pictures = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pictures.getComponent().getClassName());
		ImagePagerActivity pagerActivity = Robolectric.buildActivity(ImagePagerActivity.class, pictures).setup().get();
		ViewPager shown = (ViewPager) ((android.view.ViewGroup) pagerActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, shown.getAdapter().getCount());
		// The description tap must open a web page whose address ends with the store's goods path
		// for id 1.
		activity.findViewById(R.string.trade_name).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("strUrl").endsWith("goods/4247/id/1"));
	}

	@Test
	public void soldOutAndZeroPricedGoodsAreNotAddedOrBought() throws Exception {
		AppHarness.loggedIn("13800000001");
		// Goods 2 is opened with pid 201, and the wait is on the counter that must read 0 for it.
		Intent intent = new Intent().putExtra("id", "2").putExtra("pid", "201");
		GoodsDetailActivity soldOut = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		AppHarness.idleUntil(() -> text(soldOut, R.string.rc_notification_new_plural_msg).equals("0"), 10000);
		assertEquals(View.VISIBLE, soldOut.findViewById(R.string.no_goods).getVisibility());
		soldOut.findViewById(R.string.edit_state).performClick(); // the first tap asks for the attribute
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		soldOut.findViewById(R.string.edit_state).performClick();
		assertEquals(soldOut.getString(R.id.ll_popup), ShadowToast.getTextOfLatestToast());

		// The row is changed before the screen opens, so the detail is read with price 0.
		AppHarness.server.row("goods", "id", "15").put("price", "0");
		GoodsDetailActivity free = open("15");
		free.findViewById(R.string.edit_state).performClick();
		assertEquals(free.getString(R.id.the_integral_price), ShadowToast.getTextOfLatestToast());
		free.findViewById(R.string.classification).performClick();
		assertEquals(free.getString(R.id.start_time), ShadowToast.getTextOfLatestToast());
		// Both refusals leave the screen open.
		assertFalse(free.isFinishing());
		// No request sent during the test may be UCA, so neither the sold-out goods nor the free
		// goods got through.
		for (Map<String, Object> request : AppHarness.server.received) {
			assertFalse(request.get("request").equals("UCA"));
		}
	}

	@Test
	public void collectingAddsTheGoodsToTheUsersCollection() throws Exception {
		AppHarness.loggedIn("13800000001");
		// Counting first lets the check read the new row at index before, which holds only if the
		// row is appended at the end.
		int before = AppHarness.server.table("collections").size();
		GoodsDetailActivity activity = open("4");
		activity.findViewById(R.string.reduce_failure).performClick();
		AppHarness.settle();
		assertEquals(activity.getString(R.id.detail_saled), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, AppHarness.server.table("collections").size());
		Map<String, Object> collected = AppHarness.server.table("collections").get(before);
		assertEquals("4", collected.get("gid"));
		assertEquals("1", collected.get("user"));
	}

	@Test
	public void shareSendsTheGoodsPageLink() throws Exception {
		GoodsDetailActivity activity = open("3");
		// The share tap's toast shows the link, which must end with the goods page path for this
		// store's UID and id 3.
		activity.findViewById(com.mx.store65198.R.id.right_share_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(),
				ShadowToast.getTextOfLatestToast().endsWith(HttpURL.HTTP_LOGIN8 + Constant.UID + "/id/3"));
		Database.currentActivity = activity; // as HomeActivity sets it at the start
		assertNull(ShareUtil.getRealPathFromURI(activity)); // the bundled logo is no file that a path could name
	}

	@Test
	public void addedGoodsShowInTheCartTab() throws Exception {
		AppHarness.loggedIn("13800000001");
		GoodsDetailActivity activity = open("3");
		// Adding to the cart writes a carts row on the server. A home screen built afterwards must
		// then list the item in its cart tab with the seeded name and price.
		activity.findViewById(R.string.edit_state).performClick();
		AppHarness.settle();
		assertEquals("3", AppHarness.server.table("carts").get(0).get("gid"));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHarness.settle();
		AppHarness.tab(home, R.string.tab_cart).performClick();
		AppHarness.idleUntil(() -> AppHarness.texts(home.getWindow().getDecorView()).contains("[Wool scarf]"), 10000);
		assertTrue(AppHarness.texts(home.getWindow().getDecorView()).contains("[¥29.00]"));
	}
}

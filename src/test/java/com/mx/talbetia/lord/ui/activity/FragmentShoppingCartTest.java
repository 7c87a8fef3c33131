/*
 * Tests ShoppingCartActivity's list, totals and edit mode on carts seeded for the logged-in user
 * through Shopper.cart. setUp logs in and keeps the user's server row, which each test passes to
 * Shopper.cart before open() builds the activity. open() waits until the adapter holds the
 * expected number of rows. row() measures and lays out the ListView at 480x800, because a list
 * that is not laid out has no children for getChildAt. Totals are compared as displayed text, so
 * formats such as ¥62.00 and (3) are part of what is checked.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FragmentShoppingCartTest {

	/**
	 * The user's row in the fake server's users table, needed by every Shopper.cart call.
	 */
	private Map<String, Object> user;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
		user = AppHarness.server.row("users", "phone", "13800000001");
	}

	private ShoppingCartActivity open(int rows) throws Exception {
		ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// The null check keeps the count call from failing while the cart is still loading.
		AppHarness.idleUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == rows, 10000);
		return activity;
	}

	private static ListView list(ShoppingCartActivity activity) {
		return (ListView) activity.findViewById(com.mx.store65198.R.id.shop_car_listview);
	}

	/** The row's view, laid out by the list. */
	private static ViewGroup row(ShoppingCartActivity activity, int position) {
		ListView list = list(activity);
		// Layout is redone on every call, so the children reflect the adapter's current rows after
		// a delete or a quantity change.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return (ViewGroup) list.getChildAt(position);
	}

	private static String total(ShoppingCartActivity activity) {
		return Shopper.text((TextView) activity.findViewById(com.mx.store65198.R.id.shopcar_sum_price));
	}

	@Test
	public void totalsCountTheCheckedRowsCashAndPoints() throws Exception {
		Shopper.cart(user, "1", "3", "", "2");
		Shopper.cart(user, "2", "22", "", "1");
		ShoppingCartActivity activity = open(2);
		// cash goods at dprice 29.00 x 2, points goods 200 points plus price 4.00
		assertEquals("¥62.00", total(activity));
		// Worked totals: cash is 29.00 x 2 + 4.00 = 62.00, points are 200 from the one points row,
		// and the count (3) is the quantities 2 + 1.
		assertEquals("200", Shopper.text((TextView) activity.findViewById(com.mx.store65198.R.id.shopcar_sum_integral)));
		assertEquals("(3)", Shopper.text((TextView) activity.findViewById(com.mx.store65198.R.id.shopcar_buy_num)));
		((CheckBox) row(activity, 1).getChildAt(0)).performClick();
		// Row 1's CheckBox is its child 0. Unchecking it drops 4.00 and 200 points, so the total
		// becomes 62.00 - 4.00 = 58.00, the points title hides and select-all clears.
		AppHarness.idleUntil(() -> total(activity).equals("¥58.00"), 10000);
		assertEquals(View.GONE, activity.findViewById(com.mx.store65198.R.id.shopcar_integral_title).getVisibility());
		assertEquals(false, ((CheckBox) activity.findViewById(com.mx.store65198.R.id.shopcar_select_all)).isChecked());
	}

	@Test
	public void quantityChangeChangesTheTotal() throws Exception {
		Shopper.cart(user, "1", "3", "", "1");
		ShoppingCartActivity activity = open(1);
		assertEquals("¥29.00", total(activity));
		// One unit at 29.00; adding a second gives ¥58.00 and sets the server's cart count to "2".
		row(activity, 0).findViewById(com.mx.store65198.R.id.goods_add).performClick();
		AppHarness.idleUntil(() -> total(activity).equals("¥58.00"), 10000);
		assertEquals("2", AppHarness.server.table("carts").get(0).get("count"));
	}

	@Test
	public void editTappedBeforeTheCartHasLoadedIsIgnored() throws Exception {
		Shopper.cart(user, "1", "3", "", "1");
		List<Runnable> held = new ArrayList<Runnable>();
		// Holding AsyncTask runnables keeps the cart load pending, so the edit tap lands before
		// any data exists.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		activity.findViewById(com.mx.store65198.R.id.editor_btn).performClick();
		// The held work is released only after the tap; once the list loads, the bottom bar must
		// be VISIBLE.
		held.forEach(Runnable::run);
		AppHarness.idleUntil(() -> list(activity).getAdapter() != null, 10000);
		assertEquals(View.VISIBLE, activity.findViewById(com.mx.store65198.R.id.shopcar_bottom_lay).getVisibility());
	}

	@Test
	public void rowsDeletedInEditMode() throws Exception {
		Shopper.cart(user, "1", "1", "101", "1");
		Shopper.cart(user, "2", "22", "", "1");
		Shopper.cart(user, "3", "4", "", "1");
		ShoppingCartActivity activity = open(3);
		// Edit mode shows a delete button as each row's third child.
		activity.findViewById(com.mx.store65198.R.id.editor_btn).performClick();
		// Two deletes on row 0 leave one row. left copies the loop counter into an effectively
		// final local for the lambda.
		for (int rows = 2; rows >= 1; rows--) {
			View delete = row(activity, 0).getChildAt(2);
			assertEquals(View.VISIBLE, delete.getVisibility());
			delete.performClick();
			int left = rows;
			AppHarness.idleUntil(() -> list(activity).getAdapter().getCount() == left, 10000);
		}
		assertEquals(1, AppHarness.server.table("carts").size());
		// The remaining row is the goods with gid "4".
		assertEquals("4", AppHarness.server.table("carts").get(0).get("gid"));
		// the reused row shows neither the deleted rows' attribute nor their points
		assertEquals("[Leather wallet][¥34.00][¥48.00][-][1][+][Delete]", AppHarness.texts(row(activity, 0)));
		// Leaving edit mode recomputes the total from the one remaining row.
		activity.findViewById(com.mx.store65198.R.id.editor_btn).performClick();
		assertEquals("¥34.00", total(activity));
	}
}

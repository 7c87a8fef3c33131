/*
 * Checks the points ledger in IntegralDetailsActivity. Rows come newest first, each giving a time,
 * points gained, points spent and the balance after the change. A user with no points log sees a
 * notice instead of the table, and points spent at checkout add a row at the top. Each test logs
 * in a user, builds the activity and waits up to ten seconds for the table to fill.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.R;

@RunWith(RobolectricTestRunner.class)
public class IntegralDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void ledgerShowsEachChangeNewestFirstWithTheBalanceAfterIt() throws Exception {
		AppHarness.loggedIn("13800000001");
		IntegralDetailsActivity activity = Robolectric.buildActivity(IntegralDetailsActivity.class).setup().get();
		ViewGroup table = (ViewGroup) activity.findViewById(R.id.hide_the_record);
		// Four children means the four seeded points_log rows have rendered. The balance column
		// traces the changes: a 1000 gain leaves 1000, a later 50 gain leaves 750, and the newest
		// 250 spend takes it from 750 to 500.
		AppHarness.idleUntil(() -> table.getChildCount() == 4, 10000);
		assertEquals("[2026-12-05 12:00][—][250][500]", AppHarness.texts(table.getChildAt(0)));
		assertEquals("[2026-12-01 20:45][50][—][750]", AppHarness.texts(table.getChildAt(1)));
		assertEquals("[2026-11-20 09:30][1000][—][1000]", AppHarness.texts(table.getChildAt(3)));
		// The newest row's product_identification text is drawn larger than the same text in older
		// rows.
		TextView newest = (TextView) table.getChildAt(0).findViewById(R.id.product_identification);
		TextView older = (TextView) table.getChildAt(1).findViewById(R.id.product_identification);
		assertTrue(newest.getTextSize() > older.getTextSize());
	}

	@Test
	public void aUserWithNoPointsGetsTheNoRecordsNotice() throws Exception {
		// Clearing points_log before logging in leaves the user no records, which shows
		// no_integral and hides the table.
		AppHarness.server.table("points_log").clear();
		AppHarness.loggedIn("13800000001");
		IntegralDetailsActivity activity = Robolectric.buildActivity(IntegralDetailsActivity.class).setup().get();
		View notice = activity.findViewById(R.id.no_integral);
		AppHarness.idleUntil(() -> notice.getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.GONE, activity.findViewById(R.id.hide_the_record).getVisibility());
	}

	@Test
	public void pointsSpentAtCheckoutShowInTheLedger() throws Exception {
		AppHarness.loggedIn("13800000001");
		// Checking out goods 21 bought at once with points costs no cash, so the total reads
		// ¥0.00. Submitting adds a fifth ledger row that spends 100 and takes the balance from 500
		// to 400.
		MyCheckOrderActivity checkout = Robolectric.buildActivity(MyCheckOrderActivity.class,
				new Intent().putExtra("from", "1").putExtra("id", "21")).setup().get();
		TextView sum = (TextView) checkout.findViewById(com.mx.store65198.R.id.total_sum_check);
		AppHarness.idleUntil(() -> Shopper.text(sum).equals("¥0.00"), 10000);
		Draws.confirm(checkout.findViewById(com.mx.store65198.R.id.submit_order));
		AppHarness.idleUntil(checkout::isFinishing, 10000);

		IntegralDetailsActivity activity = Robolectric.buildActivity(IntegralDetailsActivity.class).setup().get();
		ViewGroup table = (ViewGroup) activity.findViewById(R.id.hide_the_record);
		AppHarness.idleUntil(() -> table.getChildCount() == 5, 10000);
		assertTrue(AppHarness.texts(table.getChildAt(0)), AppHarness.texts(table.getChildAt(0)).endsWith("[—][100][400]"));
	}
}

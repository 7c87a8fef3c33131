/*
 * Checks the warranty card list. A card's repair log opens and closes inside its row, and a card
 * without repairs shows a placeholder line. When there are no cards, the empty screen shows a
 * network notice only while no network is active. Both tests open the screen with from set to
 * myactivity and wait for the adapter or the empty view, because the cards arrive asynchronously.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.mx.store65198.R;
import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WarrantyCardActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void aCardsRepairLogExpandsAndCollapses() throws Exception {
		AppHarness.loggedIn("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantyCardActivity.class).putExtra("from", "myactivity");
		WarrantyCardActivity activity = Robolectric.buildActivity(WarrantyCardActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.result_bxk_listview);
		AppHarness.idleUntil(() -> list.getAdapter() != null, 10000);

		// Builds rows straight from the adapter rather than from the laid-out list, so their click
		// handlers can be driven without a layout pass.
		View row = list.getAdapter().getView(0, null, list);
		View log = row.findViewById(R.id.warranty_record_lay);
		row.findViewById(R.id.warranty_record).performClick();
		assertEquals(View.VISIBLE, log.getVisibility());
		// texts puts brackets around each text in view order, so two repairs read as date, note,
		// date, note.
		assertEquals("[2026-06-10][Zip replaced][2026-09-02][Stitching repaired]", AppHarness.texts(row.findViewById(R.id.have_record)));
		row.findViewById(R.id.but_hidden).performClick();
		assertEquals(View.GONE, log.getVisibility());

		View noLog = list.getAdapter().getView(1, null, list);
		noLog.findViewById(R.id.warranty_record).performClick();
		assertEquals("[No repairs recorded]", AppHarness.texts(noLog.findViewById(R.id.have_record)));
	}

	/** The cards screen once its answer has shown, and whether it shows the network notice. */
	private static boolean networkNotice() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantyCardActivity.class).putExtra("from", "myactivity");
		WarrantyCardActivity activity = Robolectric.buildActivity(WarrantyCardActivity.class, intent).setup().get();
		View none = activity.findViewById(R.id.no_warranty_card);
		AppHarness.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000);
		AppHarness.settle();
		return AppHarness.texts(activity.findViewById(R.id.warranty_card)).contains(activity.getString(com.mx.store4247.R.string.network_unavailable));
	}

	@Test
	public void noCardsIsNoNetworkFault() throws Exception {
		// This user has no cards, so the empty view appears on both calls and only the network
		// state differs.
		AppHarness.loggedIn("13800000002");
		assertFalse(networkNotice());
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the second screen must add the notice to the warranty_card
		// text.
		shadowOf(network).setActiveNetworkInfo(null);
		assertTrue(networkNotice());
	}
}

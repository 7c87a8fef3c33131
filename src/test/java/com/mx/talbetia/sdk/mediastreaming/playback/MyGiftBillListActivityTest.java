/*
 * Reads the first row of the gift bill from both sides of one gift. firstRow logs in and sets the
 * cid before building the screen, then waits for the adapter to hold a row. Type 2 gives the
 * viewer's bill, which names the anchor. Type 1 gives the anchor's bill, which shows the giver's
 * phone with its middle digits hidden.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGiftBillListActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** The first row of the bill of the user with the phone and cid, as viewer ("2") or anchor ("1"). */
	private static String firstRow(String phone, String cid, String type) throws Exception {
		// The login and cid must be set before the activity is built, because the screen reads
		// them when it loads.
		AppHarness.loggedIn(phone);
		Database.USER_MAP.put("cid", cid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGiftBillListActivity.class).putExtra("type", type);
		MyGiftBillListActivity activity = Robolectric.buildActivity(MyGiftBillListActivity.class, intent).setup().get();
		ListView bill = (ListView) activity.findViewById(R.string.address_cannot_empty);
		AppHarness.idleUntil(() -> bill.getAdapter() != null && bill.getAdapter().getCount() > 0, 10000);
		return AppHarness.texts(bill.getAdapter().getView(0, null, bill));
	}

	@Test
	public void theViewersBillListsTheGiftAndItsAnchor() throws Exception {
		String row = firstRow("13800000002", "c2", "2");
		assertTrue(row, row.contains("[Lily]") && row.contains("[Cake]"));
	}

	@Test
	public void theAnchorsBillShowsTheGiverWithTheMiddleOfThePhoneHidden() throws Exception {
		String row = firstRow("13800000001", "c1", "1");
		// The masked phone keeps the first three and last four digits and shows four stars in
		// between.
		assertTrue(row, row.contains("[138****0002]") && row.contains("[Cake]"));
	}
}

/*
 * Checks a logged-in user's list of balance changes: paging it ten records at a time to the end,
 * refreshing it from the top, and keeping what is shown when a next page fails. setUp seeds the
 * harness's money_log table with twelve extra rows copied from row 1, builds
 * IRechargeRecordListActivity and waits until its list shows rows. Tests then read
 * Database.IR_GOODS_LIST, the static list the screen fills, and the requests the server received.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IRechargeRecordListActivityTest {

	private IRechargeRecordListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
		// twelve more balance changes after the seeded recharge: 13 records, ids 3 to 14 newest first
		for (int id = 3; id <= 14; id++) {
			// Copying row 1 into a new LinkedHashMap gives each added row the seeded recharge's
			// other fields while leaving row 1 itself unchanged; only id and info differ.
			Map<String, Object> row = new LinkedHashMap<String, Object>(AppHarness.server.row("money_log", "id", "1"));
			row.put("id", String.valueOf(id));
			row.put("info", "Recharge " + id);
			AppHarness.server.table("money_log").add(row);
		}
		activity = Robolectric.buildActivity(IRechargeRecordListActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.string.address_cannot_empty);
		// More than one child in the list means the first page has rendered; the wait gives up
		// after ten seconds.
		AppHarness.idleUntil(() -> list.getChildCount() > 1, 10000);
	}

	private int records() {
		return Database.IR_GOODS_LIST.size();
	}

	@Test
	public void pagesToTheEndAndRefreshesFromTheStart() throws Exception {
		// The first page holds ten records, newest first, so the record with id 14 leads.
		assertEquals(10, records());
		assertEquals("Recharge 14", Database.IR_GOODS_LIST.get(0).get("info"));
		AppHarness.scrollToEnd(list);
		// The adapter reports one more than the records: 14 once all 13 are shown here, and 11 for
		// the first ten after the refresh below.
		AppHarness.idleUntil(() -> list.getAdapter().getCount() == 14, 10000);
		// The first page showed ids 14 down to 5, so the next-page request carries action DOWN
		// with id=5, the oldest record shown. The whole map string is compared, so key order and
		// every parameter must match.
		assertEquals("{uid=4247, action=DOWN, id=5, versioncode=1, token=token-13800000001}",
				AppHarness.server.received.get(AppHarness.server.received.size() - 1).get("param").toString());

		// A second scroll to the end finds nothing more and shows the footer, while the
		// phone_number_canot_empty view stays visible.
		AppHarness.scrollToEnd(list);
		View noMore = list.findViewById(R.string.the_zhang);
		AppHarness.idleUntil(() -> noMore.getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.VISIBLE, activity.findViewById(R.string.phone_number_canot_empty).getVisibility());

		// pull the list down from its top
		list.setSelection(0);
		AppHarness.idleUntil(() -> list.getFirstVisiblePosition() == 0, 10000);
		// Keeps the list object so that assertSame can prove the refresh refills the same
		// IR_GOODS_LIST instance and does not replace it.
		Object shown = Database.IR_GOODS_LIST;
		AppHarness.pullDown(activity.findViewById(R.string.phone_number_canot_empty));
		AppHarness.idleUntil(() -> list.getAdapter().getCount() == 11 && noMore.getVisibility() == View.GONE, 10000);
		assertSame(shown, Database.IR_GOODS_LIST);
	}

	@Test
	public void aFailedNextPageKeepsTheRecordsShown() throws Exception {
		String api = HttpURL.HTTP_LOGIN17;
		// Points HTTP_LOGIN17 at an unreachable address only while the next page is asked for, and
		// restores it in the finally block. The wait allows twenty seconds because the failure
		// surfaces only as a toast.
		HttpURL.HTTP_LOGIN17 = "http://127.0.0.1:1/api/17";
		try {
			AppHarness.scrollToEnd(list);
			AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
		} finally {
			HttpURL.HTTP_LOGIN17 = api;
		}
		// The failure toasts that string but leaves the phone_number_canot_empty view visible and
		// the contact_canot_empty view gone, so the ten records already shown stay on screen.
		assertEquals(activity.getString(R.id.content), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.string.phone_number_canot_empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.string.contact_canot_empty).getVisibility());
	}
}

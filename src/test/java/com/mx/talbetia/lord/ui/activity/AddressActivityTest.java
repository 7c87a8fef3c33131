/*
 * Exercises AddressActivity for a logged-in user. The list first loads one saved address, then a
 * new address is typed in and added, which grows the list to two rows. Tapping the new row records
 * its fields in Database.ADDRESS_MAP2 and finishes the screen.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void anAddedAddressIsListedAndTheTappedOneIsChosen() throws Exception {
		AppHarness.loggedIn("13800000001");
		// The extras are from "0" and id "1". With these, the one saved address is expected to
		// load as row 0 and start out checked.
		AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, new Intent().putExtra("from", "0").putExtra("id", "1")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.address_list);
		AppHarness.idleUntil(() -> list.getAdapter() != null && list.getCount() == 1, 10000);
		assertTrue(list.isItemChecked(0));
		((EditText) activity.findViewById(R.id.address_receiver)).setText("Ann");
		((EditText) activity.findViewById(R.id.address_phone)).setText("13900000000");
		((EditText) activity.findViewById(R.id.address_text)).setText("3 Hill Lane");
		// Adding the address sends it to the fake server. The list is then awaited until it holds
		// two rows, rather than assumed to have reloaded.
		activity.findViewById(R.id.address_add).performClick();
		AppHarness.idleUntil(() -> list.getCount() == 2, 10000);
		// Clicking position 1, the newly added row, copies its address into ADDRESS_MAP2. The row
		// carries aid 3 from the server, and the click closes the screen.
		list.performItemClick(null, 1, 1);
		assertEquals("3 Hill Lane", Database.ADDRESS_MAP2.get("address"));
		assertEquals("3", Database.ADDRESS_MAP2.get("aid"));
		assertTrue(activity.isFinishing());
	}
}

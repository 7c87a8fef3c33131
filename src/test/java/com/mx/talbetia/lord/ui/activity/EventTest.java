/*
 * Covers the event screens against the fake server. The first test follows the home events tab
 * into EventActivity and checks its title, its goods rows and the customer-service dialog. The
 * second test pages EventListActivity by the last shown id until the server has no more. It then
 * checks that the end footer shows and that further scrolls send nothing.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void eventsTabOpensAnEventWithItsGoods() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHarness.settle();
		AppHarness.tab(home, R.string.tab_event).performClick();
		AppHarness.settle();
		ListView events = (ListView) home.findViewById(R.string.leave_message2);
		// Row 0's view is bound straight from the adapter and clicked, which starts EventActivity
		// with id 1.
		events.getAdapter().getView(0, null, events).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("id"));

		EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
		AppHarness.settle();
		assertEquals("Spring sale", ((TextView) event.findViewById(R.string.contact_customer_service)).getText().toString());
		// the header and the event's three goods
		assertEquals(4, ((ListView) event.findViewById(R.string.more_and_more)).getAdapter().getCount());
		// customer service before the store's information has come
		event.findViewById(R.string.the_latest_goods).performClick();
		// A dialog must appear even though no contact data has loaded yet.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eventListPagesAfterTheLastIdUntilTheEnd() throws Exception {
		EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.string.leave_message2);
		AppHarness.settle();
		// The first page holds 5 events. Scrolling to the end sends the last shown id 5 with
		// action DOWN and adds 2 events, making 7.
		assertEquals(5, Database.EVENT_LIST.size());
		AppHarness.scrollToEnd(list);
		AppHarness.settle();
		assertEquals(7, Database.EVENT_LIST.size());
		assertEquals("5", AppHarness.lastParam("ACTIVITY").get("id"));
		assertEquals("DOWN", AppHarness.lastParam("ACTIVITY").get("action"));
		AppHarness.scrollToEnd(list);
		AppHarness.settle();
		// After the next scroll the server has nothing more, and the_zhang footer shows the
		// yuan_indiana_lay text. A further scroll adds nothing to server.received, so the end is
		// not requested again.
		View noMore = activity.findViewById(R.string.the_zhang);
		assertEquals(View.VISIBLE, noMore.getVisibility());
		int sent = AppHarness.server.received.size();
		AppHarness.scrollToEnd(list);
		assertEquals(sent, AppHarness.server.received.size());
		assertTrue(AppHarness.texts(noMore).contains(activity.getString(R.id.yuan_indiana_lay)));
	}
}

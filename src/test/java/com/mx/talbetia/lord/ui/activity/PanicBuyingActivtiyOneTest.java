/*
 * Checks the draw home screen and the screens it opens. The home list shows only rounds still in
 * progress. A finished round (Desk lamp, round 4) appears only in the winner headline and in the
 * latest-results list. The ¥5 zone lists only its own rounds, and the rules button opens an HTML
 * page from the server. `AppHarness.settle()` runs after building a screen so its lists have
 * loaded before `Draws.texts` reads them.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.ui.view.AutoTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanicBuyingActivtiyOneTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void theDrawHomeListsTheRoundsInProgressAndTheWinnersAndAZoneOnlyItsRounds() throws Exception {
		PanicBuyingActivtiyOne home = Robolectric.buildActivity(PanicBuyingActivtiyOne.class).setup().get();
		AppHarness.settle();
		String rounds = Draws.texts((ListView) home.findViewById(R.string.address_cannot_empty));
		for (String name : new String[] { "Coffee maker", "Smart watch", "Power bank", "Bluetooth earphones", "Phone stand" }) {
			assertTrue(rounds, rounds.contains(name));
		}
		assertFalse(rounds, rounds.contains("Desk lamp"));
		// Power bank needs 10 with 9 joined, so the row shows 1 left.
		assertTrue(rounds, rounds.contains("[Power bank][Needed: 10][Round: 7][9 joined][Left:][1]"));
		AutoTextView headline = (AutoTextView) home.findViewById(com.mx.store65198.R.id.the_headlines);
		// The headline shows the winner's number masked in the middle.
		assertEquals("\u2605 138****0002 won Desk lamp (round 4)", ((TextView) headline.getCurrentView()).getText().toString());

		home.findViewById(com.mx.store65198.R.id.five_yuan).performClick();
		PanicBuyingActivity zone = Draws.next(home, PanicBuyingActivity.class);
		assertEquals("¥5 draws", ((TextView) zone.findViewById(com.mx.store65198.R.id.the_title)).getText().toString());
		String five = Draws.texts((ListView) zone.findViewById(R.string.address_cannot_empty));
		assertTrue(five, five.contains("Coffee maker") && five.contains("Power bank") && five.contains("Phone stand"));
		// The ¥5 zone holds three of the five rounds in progress and leaves out the other two.
		assertFalse(five, five.contains("Smart watch") || five.contains("Bluetooth earphones"));
	}

	@Test
	public void theLatestResultsAndTheRulesOpenFromTheDrawHome() throws Exception {
		PanicBuyingActivtiyOne home = Robolectric.buildActivity(PanicBuyingActivtiyOne.class).setup().get();
		AppHarness.settle();
		home.findViewById(com.mx.store65198.R.id.latest_announcement).performClick();
		IRecordsAnnouncedListActivity latest = Draws.next(home, IRecordsAnnouncedListActivity.class);
		// The finished round shows all 6 joined and 0 left, and it is the only entry.
		assertEquals("[Announced][Desk lamp][Needed: 6][Round: 4][6 joined][Left:][0][Join][Share]\n",
				Draws.texts((ListView) latest.findViewById(R.string.address_cannot_empty)));

		home.findViewById(com.mx.store65198.R.id.play_introduction).performClick();
		Intent rules = shadowOf(home).getNextStartedActivity();
		assertEquals(HtmlGraphicDetailsActivity.class.getName(), rules.getComponent().getClassName());
		// The rules page address is built from the server's base URL.
		assertEquals(AppHarness.server.url() + "draw/rules.html", rules.getStringExtra("strUrl"));
	}
}

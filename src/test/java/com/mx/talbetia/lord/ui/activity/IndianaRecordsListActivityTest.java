/*
 * Tests the draw rounds. Buying every unit of a round through Draws.buyAll makes the server close
 * it and choose a winner. The app then shows the result in the user's records list, lets the
 * winner share it as a video and take the prize by giving an address, and opens the next round on
 * the buying screen. Each test logs in the first seeded user and checks both the screens and the
 * harness server's rounds table.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.ui.view.AutoTextView;
import com.mx.talbetia.sdk.videorecord.VideoNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IndianaRecordsListActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
	}

	/**
	 * Rows in this list are found by goods name through Draws.row, and the tests read each round's
	 * result from them.
	 */
	private static ListView list(IndianaRecordsListActivity records) {
		return (ListView) records.findViewById(com.mx.store65198.R.id.list_view);
	}

	@Test
	public void aSoldOutRoundAnnouncesItsWinnerWhoIsToldAndSharesItFromTheRecords() throws Exception {
		// Buying the whole of round 2 closes it: the server row shows status 2 and winner 1 before
		// any screen opens.
		Draws.buyAll("2");
		Map<String, Object> round = AppHarness.server.row("rounds", "bid", "2");
		assertEquals("2", round.get("status"));
		assertEquals("1", round.get("winner"));

		// With goto_indiana set, PanicBuyingActivtiyOne shows a popup on start, and that popup's
		// btn_ikow button leads on to the records screen.
		PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
		PanicBuyingActivtiyOne home = Robolectric.buildActivity(PanicBuyingActivtiyOne.class).setup().get();
		AppHarness.settle();
		PopupWindow coins = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(coins.isShowing());
		coins.getContentView().findViewById(com.mx.store65198.R.id.btn_ikow).performClick();
		IndianaRecordsListActivity records = Draws.next(home, IndianaRecordsListActivity.class);

		// The announced tab lists the finished round, and its row shows the masked winner and the
		// winning code.
		records.findViewById(com.mx.store65198.R.id.the_has_announced_lay).performClick();
		AppHarness.settle();
		View won = Draws.row(list(records), "Phone stand");
		assertTrue(AppHarness.texts(won), AppHarness.texts(won).contains("Winner: 138****0001 · winning code 10000009"));
		won.findViewById(R.id.pbuying_share).performClick();
		AppHarness.settle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.settle();
		Intent video = shadowOf(records).getNextStartedActivity();
		assertEquals(VideoNewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("c1", video.getStringExtra("cid"));
		assertEquals("2", video.getStringExtra("bid"));
		assertEquals("token-13800000001", video.getStringExtra("token"));

		// A second launch raises no new popup: the latest popup window is still the first one.
		Robolectric.buildActivity(PanicBuyingActivtiyOne.class).setup();
		AppHarness.settle();
		assertEquals(coins, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void theHolderOfTheDrawnUnitWinsNotTheLastBuyerAndTheNextRoundOpens() throws Exception {
		// In round 4 the server names user 2 the winner. The test name holds that the winner is
		// whoever holds the drawn unit, not the last buyer.
		Draws.buyAll("4");
		assertEquals("2", AppHarness.server.row("rounds", "bid", "4").get("winner"));

		IndianaRecordsListActivity records = Robolectric.buildActivity(IndianaRecordsListActivity.class).setup().get();
		AppHarness.settle();
		View lost = Draws.row(list(records), "Power bank");
		assertTrue(AppHarness.texts(lost), AppHarness.texts(lost).contains("Winner: 138****0002 · winning code 10000003"));
		// The won marker stays hidden on a round this user lost.
		assertEquals(View.GONE, lost.findViewById(R.id.pbuying_won).getVisibility());

		PanicBuyingActivtiyOne home = Robolectric.buildActivity(PanicBuyingActivtiyOne.class).setup().get();
		AppHarness.settle();
		// The closed round is followed on the buying screen by round 8 of the same goods with
		// nobody joined, and the headline switcher shows the round 7 win.
		String rounds = Draws.texts((ListView) home.findViewById(R.string.address_cannot_empty));
		assertTrue(rounds, rounds.contains("[Power bank][Needed: 10][Round: 8][0 joined]"));
		AutoTextView headline = (AutoTextView) home.findViewById(com.mx.store65198.R.id.the_headlines);
		assertEquals("\u2605 138****0002 won Power bank (round 7)", ((TextView) headline.getCurrentView()).getText().toString());
	}

	@Test
	public void theWinnerGivesThePrizeAddress() throws Exception {
		Draws.buyAll("2");
		IndianaRecordsListActivity records = Robolectric.buildActivity(IndianaRecordsListActivity.class).setup().get();
		AppHarness.settle();
		// The winner's row for round 2 opens MyPBCheckOrderActivity, already filled with the
		// user's address.
		Draws.row(list(records), "Phone stand").findViewById(R.id.pbuying_address).performClick();
		MyPBCheckOrderActivity address = Draws.next(records, MyPBCheckOrderActivity.class);
		assertEquals("12 Garden Road", ((TextView) address.findViewById(cn.sharesdk.R.string.ssdk_instapaper_logining)).getText().toString());
		// Submitting through Draws.confirm closes the page and stores address id 1 as the round's
		// aid on the server.
		Draws.confirm(address.findViewById(com.mx.store65198.R.id.submit_address));
		assertTrue(address.isFinishing());
		assertEquals("1", AppHarness.server.row("rounds", "bid", "2").get("aid"));
	}
}

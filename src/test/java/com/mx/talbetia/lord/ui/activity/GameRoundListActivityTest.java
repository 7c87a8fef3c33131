/*
 * Tests GameRoundListActivity, which lists a game's rounds with a live countdown. openRounds goes
 * through GameIntegralListActivity: it finds the row whose texts contain the given game, clicks
 * it, and builds the rounds screen from the intent that click recorded, so the extras are exactly
 * what the points list sends. The second test builds that intent itself. It rewrites a round's end
 * in the fake server's data to shortly after now and then waits on real wall-clock time.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class GameRoundListActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
	}

	/** Opens the game's rounds from the game points list, as the points tab does. */
	private GameRoundListActivity openRounds(String game) throws Exception {
		GameIntegralListActivity games = Robolectric.buildActivity(GameIntegralListActivity.class).setup().get();
		ListView list = (ListView) games.findViewById(com.mx.store65198.R.id.list_view);
		AppHarness.idleUntil(() -> AppHarness.texts(list).contains(game), 10000);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built from the adapter, since list children exist only for visible
			// positions.
			View row = list.getAdapter().getView(i, null, list);
			if (AppHarness.texts(row).contains(game)) {
				// Every matching row is clicked, but only the first recorded intent is read below,
				// so the game text must match one row.
				list.performItemClick(row, i, i);
			}
		}
		Intent intent = shadowOf(games).getNextStartedActivity();
		return Robolectric.buildActivity(GameRoundListActivity.class, intent).setup().get();
	}

	private static String seconds(View row) {
		return ((TextView) row.findViewById(R.string.goods_details3)).getText().toString();
	}

	@Test
	public void aGamesRunningRoundsCountDownAndOpenTheGameAndTheRanking() throws Exception {
		GameRoundListActivity activity = openRounds("[Fruit Match][Points won: 50]");
		ListView list = (ListView) activity.findViewById(com.mx.store65198.R.id.list_view);
		AppHarness.idleUntil(() -> list.getChildCount() > 1, 10000);
		// The round request carries the game id "1" chosen in the list.
		assertEquals("1", AppHarness.lastParam("GAMEROUND").get("id"));
		View row = list.getChildAt(0);
		// Time left must read 29 or 30 minutes, which allows a minute boundary to pass while the
		// test runs.
		assertTrue(AppHarness.texts(row), AppHarness.texts(row).matches("\\[Round\\]\\[2\\].*\\[Time left\\]\\[(29|30)\\]\\[m\\].*"));
		String before = seconds(row);
		// The seconds field must change within 3 s, which shows the countdown ticks.
		AppHarness.idleUntil(() -> !seconds(list.getChildAt(0)).equals(before), 3000);

		// guess_you_like on the first round opens the game, with the user's token at the end of
		// the URL.
		list.getChildAt(0).findViewById(R.string.guess_you_like).performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals("Fruit Match", game.getStringExtra("title"));
		assertTrue(game.getStringExtra("strUrl").endsWith("game/2?token=token-13800000001"));
		// periphery_integral opens the ranking for that round, rid "2".
		list.getChildAt(0).findViewById(R.string.periphery_integral).performClick();
		assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("rid"));
	}

	@Test
	public void aRoundThatRunsOutIsShownFinishedAndAwardsItsPrizes() throws Exception {
		// end counts seconds from server.seeded. Example: if seeding was 5000 ms ago, end = 5000 /
		// 1000 + 2 = 7, so the round ends 2 s from now.
		long end = (System.currentTimeMillis() - AppHarness.server.seeded) / 1000 + 2;
		AppHarness.server.row("game_rounds", "rid", "2").put("end", String.valueOf(end));
		Intent intent = new Intent().putExtra("id", "1").putExtra("title", "Fruit Match");
		GameRoundListActivity activity = Robolectric.buildActivity(GameRoundListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(com.mx.store65198.R.id.list_view);
		AppHarness.idleUntil(() -> list.getChildCount() > 1, 10000);
		// The row must show the finished state within 5 s.
		AppHarness.idleUntil(() -> AppHarness.texts(list.getChildAt(0)).contains("[Finished][Enter]"), 5000);

		// Waits until the real clock passes seeded/1000 + end, the same moment computed above, so
		// the server also treats the round as over.
		AppHarness.idleUntil(() -> System.currentTimeMillis() / 1000 >= AppHarness.server.seeded / 1000 + end, 5000);
		activity.findViewById(com.mx.store65198.R.id.the_has_announced_lay).performClick();
		// Tapping the announced section sends GAMEROUND with type "3"; the wait also needs
		// GameRound_LIST to be filled.
		AppHarness.idleUntil(() -> "3".equals(AppHarness.lastParam("GAMEROUND").get("type")) && Database.GameRound_LIST != null, 10000);
		assertEquals("2", Database.GameRound_LIST.get(0).get("rid"));
		// The finished round's prizes have been credited, leaving user 1 with 600 points.
		assertEquals("600", AppHarness.server.row("users", "id", "1").get("points"));
	}
}

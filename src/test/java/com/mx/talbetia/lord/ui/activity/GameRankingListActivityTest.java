/*
 * Opens the ranking of round rid "1" as the logged-in user and checks rows in score order, each
 * with the masked phone, the score and the points that rank won. The second row belongs to the
 * logged-in user and must show hot_this_week.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mx.talbetia.AppHarness;
import com.mx.store4247.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRankingListActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void aRoundsRankingGoesByScoreWithThePointsEachRankWon() throws Exception {
		AppHarness.loggedIn("13800000001");
		GameRankingListActivity activity = Robolectric
				.buildActivity(GameRankingListActivity.class, new Intent().putExtra("rid", "1")).setup().get();
		ListView list = (ListView) activity.findViewById(com.mx.store65198.R.id.list_view);
		// More than two children makes sure both rows checked below exist.
		AppHarness.idleUntil(() -> list.getChildCount() > 2, 10000);
		assertEquals("[138****0002][1250][100]", AppHarness.texts(list.getChildAt(0)));
		assertEquals("[138****0001][980][50]", AppHarness.texts(list.getChildAt(1)));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.string.hot_this_week).getVisibility());
	}
}

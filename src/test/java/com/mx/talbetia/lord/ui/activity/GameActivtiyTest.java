/*
 * Opens GameActivtiy with nobody logged in and waits for the three seeded games to render in
 * list_view, then checks their names in order. Clicking the second row must start LoginActivity
 * rather than the game.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivtiyTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void listsTheStoresGamesAndAsksALoginToPlay() throws Exception {
		GameActivtiy activity = Robolectric.buildActivity(GameActivtiy.class).setup().get();
		ListView list = (ListView) activity.findViewById(com.mx.store65198.R.id.list_view);
		// getChildCount counts rows that have been rendered, so this waits for layout as well as
		// data.
		AppHarness.idleUntil(() -> list.getChildCount() == 3, 10000);
		assertEquals("[Fruit Match][Star Jump][Brick Breaker]", AppHarness.texts(list));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

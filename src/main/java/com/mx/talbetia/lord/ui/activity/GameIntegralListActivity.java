/*
 * Reuses the whole game list screen, changing only the request's type to "1" and the title
 * resource.
 */
package com.mx.talbetia.lord.ui.activity;

import com.mx.store4247.R;

/**
 * The game points list, opened from the points tab (logged in): the games that award points, each
 * with the points the user has won in it; a tap opens the game's rounds.
 */
public class GameIntegralListActivity extends GameActivtiy {

	@Override
	protected String type() {
		return "1";
	}

	@Override
	protected int titleText() {
		return R.string.lbl_game_points;
	}
}

/*
 * Lists games from a GAMELIST request and sends a tap to the game's rounds, or to login when no
 * token is stored. getGames clears the games field and runs a PublicGetListTask whose shared() and
 * share() give the task read and write access to that field. The success callback then binds
 * whatever the field holds to game_item rows. The first load and every pull-down go through
 * getGames. Subclasses change only type() and titleText(), which is how the points list reuses
 * this screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The store's games (GAMELIST), opened from the personal center. A tap on a game opens its rounds
 * (GameRoundListActivity with the game's "id" and "title"), which need a login. Pull down reloads.
 */
public class GameActivtiy extends BaseActivity implements View.OnClickListener {

	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private View no_data;
	/**
	 * Rows for the next adapter. It is set to null at the start of every request and written by
	 * the task through share(), so a null at success time shows no_data.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> games;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout);
		((TextView) findViewById(com.mx.store65198.R.id.the_title)).setText(titleText());
		// Clicks on this view reach onClick, which closes the screen when the id matches.
		findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog).setOnClickListener(this);
		no_data = findViewById(R.string.contact_canot_empty);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.store65198.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.store65198.R.id.list_view);
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(NewPullToRefreshView view) {
				getGames("");
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the shown row: a refresh drops games until its answer comes
				open((LinkedHashTreeMap<String, Object>) parent.getItemAtPosition(position));
			}
		});
		// Only this first load hands the task a message text, taken from resources; pull-down
		// reloads pass "".
		getGames(getResources().getString(R.id.layout));
	}

	/** The games asked for: "" all the store's games, "1" those that award points. */
	protected String type() {
		return "";
	}

	protected int titleText() {
		return R.string.lbl_games;
	}

	private static boolean loggedIn() {
		// Logged in only with a user map whose token is non-empty: no map, no token, or a token of
		// "" all count as logged out.
		return Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0;
	}

	private void open(LinkedHashTreeMap<String, Object> game) {
		// The same id and title extras go to either screen. A missing value is sent as the text
		// "null", since String.valueOf turns null into that string.
		Intent intent = new Intent(this, loggedIn() ? GameRoundListActivity.class : LoginActivity.class);
		intent.putExtra("id", String.valueOf(game.get("id")));
		intent.putExtra("title", String.valueOf(game.get("title")));
		startActivity(intent);
	}

	private void getGames(String message) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		// When logged out the token goes as "", so the key is always in the request.
		param.put("token", loggedIn() ? Database.USER_MAP.get("token") : "");
		param.put("type", type());
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "GAMELIST");
		request.put("param", param);
		games = null;
		// The anonymous subclass ties the task to this activity's games field through the two
		// hooks below.
		final PublicGetListTask task = new PublicGetListTask(message, this, null, JsonHelper.toJson(request), true,
				HttpURL.HTTP_LOGIN3) {
			@Override
			protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
				return games;
			}

			@Override
			protected void share(ArrayList list) {
				games = list;
			}
		};
		task.execute(new TaskCallback() {
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				no_data.setVisibility(games == null ? View.VISIBLE : View.GONE);
				// SimpleAdapter needs a list, so a null field becomes an empty one; picture, title
				// and jifen feed the three row views in that order.
				SimpleAdapter adapter = new SimpleAdapter(GameActivtiy.this,
						games == null ? new ArrayList<LinkedHashTreeMap<String, Object>>() : games, R.layout.game_item,
						new String[] { "picture", "title", "jifen" },
						new int[] { R.id.game_picture, R.id.game_title, R.id.game_points });
				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					public boolean setViewValue(View view, Object data, String text) {
						// The picture value is a URL string handed to ServiceDialog.setPicture;
						// returning true stops SimpleAdapter from binding the view itself.
						if (view instanceof ImageView) {
							ServiceDialog.setPicture(text, (ImageView) view, ImageView.ScaleType.CENTER_CROP);
							return true;
						}
						// An empty jifen shows nothing; otherwise it fills the game_points_won
						// format, so "30" is shown inside that text. Views that match neither
						// branch return false and get SimpleAdapter's plain text, which covers the
						// title.
						if (view.getId() == R.id.game_points) {
							((TextView) view).setText(text.length() == 0 ? "" : getString(R.string.game_points_won, text));
							return true;
						}
						return false;
					}
				});
				listview.setAdapter(adapter);
			}

			public void onFailed() {
				// Failure also ends the refresh and shows no_data; the previous adapter is left in
				// place.
				Toast.makeText(GameActivtiy.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				no_data.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cn.sharesdk.R.string.ssdk_neteasemicroblog) {
			ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
			finish();
		}
	}
}

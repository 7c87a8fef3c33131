/*
 * Tests the personal-centre tab of the home screen, logged in and logged out. login() signs the
 * seeded user in through the real LoginTask against the fake server and then stores the account in
 * prefs. open() builds the home activity and shows the last tab. view(), text() and tap() search
 * only inside the last page of home_content. tap() returns the next intent Robolectric recorded,
 * or null when the click started nothing, so each assertion uses up exactly one started activity.
 * Database.USER_MAP is the shared login state that the tests wait on and check.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.store4247.R;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentPersonalCenterTest {

	/**
	 * Set by open(); view(), text() and tap() read it, so open() must run before them.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** The seeded user 13800000001 logs in (ULOGIN) and is remembered, as LoginActivity does. */
	static void login() throws Exception {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", "13800000001");
		// The server gets the MD5 of the password, while the prefs below keep the plain one.
		param.put("pwd", EncodeUtils.MD5("123456"));
		param.put("uid", Constant.UID);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "ULOGIN");
		request.put("param", param);
		// Both callbacks are empty, so completion is detected by polling Database.USER_MAP
		// instead.
		new LoginTask("", RuntimeEnvironment.getApplication(), null, JsonHelper.toJson(request)).execute(new TaskCallback() {
			public void onSucceed() {
			}

			public void onFailed() {
			}
		});
		AppHarness.idleUntil(() -> Database.USER_MAP != null, 10000);
		// Written only after USER_MAP is set, so the remembered account matches a finished login.
		PreferenceHelper.getMyPreference().getEditor().putString("phone_account", "13800000001")
				.putString("pwd_account", "123456").commit();
	}

	/** The start screen with its last tab, the personal centre, shown and loaded. */
	private void open() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The tabs appear only after loading, so the test waits up to 10 s for the 'me' tab before
		// clicking it.
		AppHarness.idleUntil(() -> AppHarness.tab(home, R.string.tab_me) != null, 10000);
		AppHarness.tab(home, R.string.tab_me).performClick();
		// Lets the page's pending loads finish before any view is read.
		AppHarness.settle();
	}

	/** The view of the personal centre's page (the page added last; the home tab has ids of its own). */
	private View view(int id) {
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.home_content);
		// Ids that also exist on the home page would resolve there if searched from the activity,
		// so the search starts at the last child.
		return pages.getChildAt(pages.getChildCount() - 1).findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The screen that the tap on the view opens. */
	private Intent tap(int id) {
		view(id).performClick();
		// Consumes the intent, so a second tap on the same view needs a second click.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void afterLoginTheHeaderShowsTheAccountPointsGoldAndVipBadge() throws Exception {
		login();
		open();
		// Seeded user values: the account, 500 points and money formatted with two decimals as
		// ¥100.00.
		assertEquals("13800000001", text(R.string.ranking));
		assertEquals("500", text(R.string.the_start));
		assertEquals("¥100.00", text(R.string.get_points));
		assertEquals(View.VISIBLE, home.findViewById(R.string.advertisement).getVisibility());
	}

	@Test
	public void logoutFromTheHeaderPopupResetsTheHeader() throws Exception {
		login();
		open();
		// The header tap opens a popup, and its dialog_message2 entry asks for confirmation in an
		// AlertDialog.
		home.findViewById(R.string.get_into).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.string.dialog_message2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work queued by the confirmation, so the header is redrawn before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Database.USER_MAP);
		// Logged out, the account line shows a resource string and the numbers drop to "0" and
		// "¥0" without decimals; the same header view then leads to login.
		assertEquals(home.getString(R.id.viewfinder_view), text(R.string.ranking));
		assertEquals("0", text(R.string.the_start));
		assertEquals("¥0", text(R.string.get_points));
		assertEquals(View.GONE, home.findViewById(R.string.advertisement).getVisibility());
		assertEquals(LoginActivity.class.getName(), tap(R.string.get_into).getComponent().getClassName());
	}

	@Test
	public void eachTileOpensItsScreenOrLoginWhenLoggedOut() throws Exception {
		// No login here, so every tile in checked must first redirect to login.
		open();
		int[] open = { R.string.the_remaining_time, R.string.the_recording_time, R.string.being_broadcast_live,
				R.string.cannot_buy_ownthings, R.string.quantity_change };
		// openScreens pairs with the tiles in open by index.
		Class<?>[] openScreens = { MessageBoxActivity.class, GameActivtiy.class, HtmlGraphicDetailsActivity.class,
				AfterServiceActivity.class, AboutOurActivity.class };
		int[] checked = { R.string.togo, R.string.ranking_list, R.string.the_minute_time, R.string.live_room,
				R.string.the_watch, R.string.flash_light_off, R.string.to_confirm_receipt, R.string.string_state_connecting,
				R.string.the_number_of2, R.string.shake_to_shake_record };
		// checkedScreens has nine entries for ten tiles, and the loop below runs over
		// checkedScreens. The last tile, shake_to_shake_record, is only checked for the login
		// redirect and is tested on its own further down.
		Class<?>[] checkedScreens = { MyOrderActivity.class, MySmallChangeActivity.class, ShoppingCartActivity.class,
				IndianaRecordsListActivity.class, ShakeRecordListActivity.class, AddressActivity.class,
				MyCollectionActivity.class, IntegralDetailsActivity.class, WarrantyCardActivity.class };
		for (int i = 0; i < open.length; i++) {
			assertEquals(openScreens[i].getName(), tap(open[i]).getComponent().getClassName());
		}
		for (int tile : checked) {
			assertEquals(LoginActivity.class.getName(), tap(tile).getComponent().getClassName());
		}
		// The same tiles now lead to their own screens.
		AppHarness.loggedIn("13800000001");
		for (int i = 0; i < checkedScreens.length; i++) {
			Intent screen = tap(checked[i]);
			assertEquals(checkedScreens[i].getName(), screen.getComponent().getClassName());
		}
		// These screens were already checked above; each tap here starts and consumes a new intent
		// to read one extra.
		assertEquals("myactivity", tap(R.string.the_number_of2).getStringExtra("from"));
		assertEquals(HttpURL.HTTP_LOGIN21, tap(R.string.being_broadcast_live).getStringExtra("strUrl"));
		assertNull(tap(R.string.shake_to_shake_record)); // the avatar offers camera or album
		// The negative button of the picture-source dialog starts the crop screen with type
		// "Camera".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent crop = shadowOf(home).getNextStartedActivity();
		assertEquals(ShearPicturesActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals("Camera", crop.getStringExtra("type"));
	}
}

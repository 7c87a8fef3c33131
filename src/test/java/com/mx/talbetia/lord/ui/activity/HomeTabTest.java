/*
 * Drives HomeActivity under Robolectric against the AppHarness shop server and checks the home
 * tab. It covers the gallery sections and goods list the tab renders, paging that list to its end
 * and refreshing it, and recovering from a failed first load. It also checks where each button
 * sends the user, and the muted home video with its full-screen player. Every test starts from
 * AppHarness.reset() and opens the activity through start(). The tests read Database.GOODS_LIST,
 * the static list the screen fills, alongside the requests AppHarness records.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.view.videoview.MediaHelp;
import com.mx.talbetia.sdk.mediastreaming.LiveStreamingActivity;
import com.mx.talbetia.sdk.qrcode.activity.BarCodeTestActivity;
import com.mx.store4247.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	/**
	 * Resets AppHarness before every test, so each test begins from the harness's starting state
	 * and not from one an earlier test left behind.
	 */
	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * setup() takes the activity through create, start and resume. The AppHarness.settle() call
	 * after it lets the loads the screen starts with be answered and shown before any test reads
	 * the screen.
	 */
	private HomeActivity start() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHarness.settle();
		return home;
	}

	/** Taps the home tab's view; the screen it opened, or null. */
	private static Intent tap(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each tap reads only what its
		// own click started; a click that starts nothing yields null.
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Expects the first load to hold ten goods. Each scroll to the end then asks for a next page,
	 * until the server has no more at 35.
	 */
	@Test
	public void homeTabShowsTheGalleriesAndGoodsPagesToTheEndAndRefreshes() throws Exception {
		HomeActivity home = start();
		String texts = AppHarness.texts(home.findViewById(R.id.home_content));
		// today's picks newest first, hot this week by sales, you may like the discount goods
		assertTrue(texts, texts.contains("[Today's picks][More][Coffee beans][¥265.00][Almonds (500 g)]"));
		assertTrue(texts, texts.contains("[Honey jar][1200\tPoints]"));
		assertTrue(texts, texts.contains("[Hot this week][More][Desk lamp][¥69.00]"));
		assertTrue(texts, texts.contains("[You may like][More][Linen shirt][¥19.00]"));
		assertEquals(10, Database.GOODS_LIST.size());

		ListView list = (ListView) home.findViewById(R.string.set_password);
		View noMore = list.findViewById(R.string.the_zhang);
		// Expected list sizes after each of four scrolls to the end: 10 grows to 20, then 30, then
		// 35 when the last page holds only five, and the fourth scroll adds nothing.
		int[] sizes = { 20, 30, 35, 35 };
		for (int i = 0; i < sizes.length; i++) {
			AppHarness.scrollToEnd(list);
			AppHarness.settle();
			assertEquals(sizes[i], Database.GOODS_LIST.size());
			// The id sent with the last INDEX request is the list size before that scroll: 10, 20
			// and 30, then 35 on the fourth scroll; i == 3 picks that last case because the third
			// scroll added only five.
			assertEquals(String.valueOf(i == 3 ? 35 : 10 * (i + 1)), AppHarness.lastParam("INDEX").get("id"));
		}
		// Once a page comes back empty, the footer found inside the list shows and the list stays
		// at 35.
		assertEquals(View.VISIBLE, noMore.getVisibility());
		assertEquals(35, Database.GOODS_LIST.size());

		// Scrolls back to the first row and settles before pulling down, so the pull starts from
		// the top of the list.
		list.setSelection(0);
		AppHarness.settle();
		AppHarness.pullDown(home.findViewById(R.string.change_password));
		AppHarness.settle();
		// The refresh sends INDEX with an empty action and replaces the 35 paged goods with a
		// fresh first page of ten, hiding the footer again.
		assertEquals("", AppHarness.lastParam("INDEX").get("action"));
		assertEquals(10, Database.GOODS_LIST.size());
		assertEquals(View.GONE, noMore.getVisibility());
	}

	@Test
	public void aPullRefreshLoadsTheGoodsThatTheFirstLoadFailedToGet() throws Exception {
		// Points HTTP_LOGIN3 at an address the first goods request cannot reach, but only while
		// the activity starts; the finally block puts the URL back even if start() throws, so the
		// pull-down and later tests use the working address.
		String api = HttpURL.HTTP_LOGIN3;
		HttpURL.HTTP_LOGIN3 = "http://127.0.0.1:1/api/3";
		HomeActivity home;
		try {
			home = start();
		} finally {
			HttpURL.HTTP_LOGIN3 = api;
		}
		// The failed load leaves GOODS_LIST null, not empty; the pull-down then asks the restored
		// URL and fills the first ten goods.
		assertNull(Database.GOODS_LIST);
		AppHarness.pullDown(home.findViewById(R.string.change_password));
		AppHarness.settle();
		assertEquals(10, Database.GOODS_LIST.size());
	}

	@Test
	public void homeButtonsOpenTheirScreensAndLoginWhenLoggedOut() throws Exception {
		HomeActivity home = start();
		// Each of these taps opens a screen with no extras to check, so only the started class is
		// compared.
		assertEquals(BarCodeTestActivity.class.getName(), tap(home, R.string.download).getComponent().getClassName());
		assertEquals(SearchActivity.class.getName(), tap(home, R.string.homepage).getComponent().getClassName());
		assertEquals(BrandActivity.class.getName(), tap(home, R.string.logistics_tracking).getComponent().getClassName());
		assertEquals(MessageBoxActivity.class.getName(), tap(home, R.string.verification_code).getComponent().getClassName());
		assertEquals(MoreGoodsActivity.class.getName(), tap(home, R.string.password_isnot_consistent).getComponent().getClassName());
		Intent event = tap(home, R.string.please_sure_password);// the store has one event module: its event
		assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("1", event.getStringExtra("id"));
		// The three More links all open CommonGoodsListActivity and differ only in the attr extra,
		// which is 1, 2 and 3 in this order.
		int[] more = { R.string.toast_reminder_colourful12, R.string.verification_code_isno, R.string.re_acquisition2 };
		for (int i = 0; i < more.length; i++) {
			Intent goods = tap(home, more[i]);
			assertEquals(CommonGoodsListActivity.class.getName(), goods.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), goods.getStringExtra("attr"));
		}
		// These three buttons need a user: while logged out each opens LoginActivity, and after
		// loggedIn the same taps open screens[i] at the same index, so the two arrays must stay in
		// step.
		int[] needLogin = { R.string.cancel_success, R.string.to_confirm_receipt, R.string.login };
		Class<?>[] screens = { MyOrderActivity.class, ShoppingCartActivity.class, LiveStreamingActivity.class };
		for (int id : needLogin) {
			assertEquals(LoginActivity.class.getName(), tap(home, id).getComponent().getClassName());
		}
		AppHarness.loggedIn("13800000001");
		for (int i = 0; i < needLogin.length; i++) {
			assertEquals(screens[i].getName(), tap(home, needLogin[i]).getComponent().getClassName());
		}

		// One button shows an alert whose message carries the shop phone number. The other
		// switches to the category tab, which the test detects by that tab's text taking
		// HomeActivity.TITLE_COLOR.
		home.findViewById(R.string.please_fill_phone).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("400-800-1234"));
		home.findViewById(R.string.sure_cancel_order).performClick();
		assertEquals(HomeActivity.TITLE_COLOR, ((TextView) AppHarness.tab(home, R.string.tab_category)).getCurrentTextColor());
	}

	@Test
	public void homeVideoPlaysMutedAndOpensFullScreen() throws Exception {
		// The video URL is served by the harness and registered with ShadowMediaPlayer as lasting
		// 60000 ms with no preparation delay, so the shadow player can prepare and play it at
		// once.
		String video = AppHarness.server.url() + "video/home.mp4";
		((Map<String, Object>) AppHarness.server.data.get("shop")).put("video", video);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The URL goes into the shop data before start(), so the first load of that data carries
		// it.
		HomeActivity home = start();
		// off Wi-Fi the play button asks first
		tap(home, R.string.to_pay_for);
		// Pressing the dialog's negative button leads on to playback here. The test then waits up
		// to ten seconds for the shared MediaHelp player and checks it plays with left volume 0 on
		// the home screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHarness.idleUntil(() -> MediaHelp.getInstance().isPlaying(), 10000);
		assertEquals(0f, shadowOf(MediaHelp.getInstance()).getLeftVolume(), 0);

		ViewGroup player = (ViewGroup) home.findViewById(R.string.cancel_the_order);
		// The controller is the player's last child, and its last child is the full-screen button,
		// so reordering either layout breaks these lookups.
		ViewGroup controller = (ViewGroup) player.getChildAt(player.getChildCount() - 1);
		home.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// as the manifest asks (Robolectric does not apply it)
		controller.getChildAt(controller.getChildCount() - 1).performClick();// full screen
		Intent full = shadowOf(home).getNextStartedActivity();
		assertEquals(video, full.getStringExtra("video_url"));
		// Starts the full-screen page from the intent the button sent. MediaHelp.getInstance() is
		// read again after that page starts, and that player must play at full volume while the
		// page requests landscape.
		VideoPlayerActivity page = Robolectric.buildActivity(VideoPlayerActivity.class, full).setup().get();
		MediaPlayer playing = MediaHelp.getInstance();
		AppHarness.idleUntil(playing::isPlaying, 10000);
		assertEquals(1f, shadowOf(playing).getLeftVolume(), 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
	}
}

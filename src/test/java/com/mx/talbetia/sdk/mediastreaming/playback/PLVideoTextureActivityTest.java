/*
 * Runs the viewer's live room: stream playback, chat and danmaku, gifts paid in beans, and the
 * shopping popup through to a live order checkout. setUp pauses the Choreographer and empties
 * LiveKit's static handler list, so no room screen from an earlier test is still listening.
 * enter() builds the room, keeps its controller in room and waits until the chat shows the join
 * line. tearDown then takes the room through pause, stop and destroy, and drains the main looper.
 * Each test makes its server and balance changes in sequence, because the server's rows are the
 * source of truth for each check.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.sdk.rongimlibchatroom.LiveKit;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PLVideoTextureActivityTest {

	/**
	 * Keeps the controller so tearDown can destroy the room; it stays null in a test that never
	 * calls enter.
	 */
	private ActivityController<PLVideoTextureActivity> room;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		// The hearts float up every second without end: frames run only as the clock is moved.
		ShadowChoreographer.setPaused(true);
		AppHarness.loggedIn("13800000001");
		Database.USER_MAP.put("cid", "c1");
		// No room screen of an earlier test is still listening to the chat.
		Field handlers = LiveKit.class.getDeclaredField("handlers");
		// handlers is a static field, so it is read with a null receiver and cleared in place;
		// logout then leaves any chat session that is still open.
		handlers.setAccessible(true);
		((List<?>) handlers.get(null)).clear();
		LiveKit.logout();
	}

	@After
	public void tearDown() {
		if (room != null) {
			room.pause().stop().destroy();
			// Leaving the chat room finishes on the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Tom's live room (tid 1), as the live list opens it, once the viewer has joined its chat. */
	private PLVideoTextureActivity enter() throws Exception {
		// Uses the same extras as the live list sends for the first room: stream address, anchor
		// cid c2, tid 1, name, empty logo and type 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLVideoTextureActivity.class)
				.putExtra("liveurl", AppHarness.server.url() + "live-stream/1.m3u8").putExtra("cid", "c2")
				.putExtra("tid", "1").putExtra("user", "Tom's shop").putExtra("logo", "").putExtra("type", "1");
		room = Robolectric.buildActivity(PLVideoTextureActivity.class, intent).setup();
		// Setup alone does not join the chat; the wait ends when the join text appears among the
		// chat rows.
		AppHarness.idleUntil(() -> chat(room.get()).contains("闪亮登场"), 10000);
		return room.get();
	}

	/**
	 * Concatenates the bracketed texts of every chat row. Rows are built from the adapter, so rows
	 * that are off screen are included too.
	 */
	private static String chat(PLVideoTextureActivity activity) {
		ListView chat = (ListView) activity.findViewById(R.id.chat_listview);
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			lines.append(AppHarness.texts(chat.getAdapter().getView(i, null, chat)));
		}
		return lines.toString();
	}

	@Test
	public void enteringPlaysTheStreamJoinsTheChatAndASentLineShowsInChatAndDanmaku() throws Exception {
		// The viewer has just registered.
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("phone", "13800000009");
		user.put("pwd", EncodeUtils.MD5("secret1"));
		// Registering through UREG with an MD5 password creates a users row with its own cid,
		// which the test reads next.
		AppHarness.server.answer("UREG", user);
		AppHarness.loggedIn("13800000009");
		String cid = (String) AppHarness.server.row("users", "phone", "13800000009").get("cid");
		Database.USER_MAP.put("cid", cid);
		PLVideoTextureActivity activity = enter();
		PLVideoTextureView video = (PLVideoTextureView) activity.findViewById(R.id.VideoView);
		AppHarness.idleUntil(video::isPlaying, 10000);
		assertEquals(View.GONE, activity.findViewById(R.id.LoadingView).getVisibility());
		// The room records the new viewer as its first audience row, with the viewer's cid as aid.
		assertEquals(cid, AppHarness.server.table("live_audiences").get(0).get("aid"));

		activity.findViewById(R.id.btn_input).performClick();
		View input = activity.findViewById(R.id.input_panel);
		assertEquals(View.VISIBLE, input.getVisibility());
		((EditText) input.findViewById(R.id.live_input_text)).setText("Nice scarf!");
		input.findViewById(R.id.live_input_send).performClick();
		// A sent line appears in the chat as cid: text and in the danmaku view as the bare text.
		AppHarness.idleUntil(() -> chat(activity).contains("[" + cid + ": Nice scarf!]"), 10000);
		View danmaku = activity.findViewById(R.id.danA);
		assertTrue(AppHarness.texts(danmaku), AppHarness.texts(danmaku).contains("[Nice scarf!]"));
	}
	/** The grid of the gift popup's first page, once the popup shows it. */
	private static GridView gifts(PopupWindow popup) throws Exception {
		// The pager's first page is added only after the gift list has loaded, so the test waits
		// for it.
		ViewGroup pager = (ViewGroup) popup.getContentView().findViewById(com.mx.store65198.R.id.view_pager);
		AppHarness.idleUntil(() -> pager.getChildCount() > 0, 10000);
		return (GridView) pager.getChildAt(0);
	}

	/** The gift popup's balance line for this many beans. */
	private static String beans(PLVideoTextureActivity activity, int beans) {
		// The balance line is the prefix string, then the number, then the suffix string, so 20
		// beans gives prefix + 20 + suffix.
		return activity.getString(R.id.colleciton_layout) + beans + activity.getString(R.id.my_about_us_img);
	}

	private static void tap(GridView grid, int position) {
		// Uses the position as both the item position and the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void aGiftMovesBeansToTheAnchorAndTooFewBeansAreRefused() throws Exception {
		PLVideoTextureActivity activity = enter();
		AppHarness.settle();// the gifts are loaded
		activity.findViewById(R.id.btn_gift).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView balance = (TextView) popup.getContentView().findViewById(com.mx.store65198.R.id.remaining_sum);
		// The viewer starts with 20 beans.
		AppHarness.idleUntil(() -> balance.getText().toString().equals(beans(activity, 20)), 10000);
		GridView grid = gifts(popup);

		// The gift at position 2 is refused with a toast and no confirm dialog opens.
		tap(grid, 2);
		assertEquals(activity.getString(R.id.colleciton_listview), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// After the gift at position 1 is confirmed, the giver drops from 20 to 10 beans, so it
		// costs 10; the anchor ends at 10, and the popup's balance line and the gift animation
		// both update.
		tap(grid, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idleUntil(() -> chat(activity).contains("[c1 送了一个Cake]"), 10000);
		assertEquals("10", AppHarness.server.row("live_users", "cid", "c1").get("beans"));
		assertEquals("10", AppHarness.server.row("live_users", "cid", "c2").get("beans"));
		assertEquals(beans(activity, 10), balance.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_layout1).getVisibility());

		// The server has the last word: beans spent elsewhere meanwhile are not there to give.
		AppHarness.server.row("live_users", "cid", "c1").put("beans", "5");
		activity.findViewById(R.id.btn_gift).performClick();
		// Clears earlier toasts so the wait below can match only a toast from this attempt.
		ShadowToast.reset();
		tap(gifts(popup), 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idleUntil(() -> activity.getString(R.id.colleciton_listview).equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Both balances are unchanged, so the server refused the gift when the giver had 5 beans.
		assertEquals("5", AppHarness.server.row("live_users", "cid", "c1").get("beans"));
		assertEquals("10", AppHarness.server.row("live_users", "cid", "c2").get("beans"));
	}
	/** The page of the shopping popup that shows the goods. */
	private static View page(PopupWindow popup, String goods) throws Exception {
		ViewGroup pager = (ViewGroup) popup.getContentView().findViewById(com.mx.store65198.R.id.live_shopping_view);
		// A one-element array lets the polling lambda keep the page it finds.
		View[] found = new View[1];
		AppHarness.idleUntil(() -> {
			// Every page is scanned on each poll, because pages are added as the goods load; if
			// two pages match, the last one wins.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (AppHarness.texts(pager.getChildAt(i)).contains("[" + goods + "]")) {
					found[0] = pager.getChildAt(i);
				}
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theShoppingPopupLeadsToALiveOrderPaidWithCoins() throws Exception {
		Map<String, Object> lily = AppHarness.server.row("users", "cid", "c1");
		PLVideoTextureActivity activity = enter();
		activity.findViewById(R.id.the_shopping).performClick();
		View scarf = page(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "Silk scarf");
		TextView count = (TextView) scarf.findViewById(com.mx.store65198.R.id.btn_num);
		// Reducing at 1 leaves the count at 1, so one is the floor in the popup.
		scarf.findViewById(com.mx.store65198.R.id.btn_reduce).performClick();
		assertEquals("1", count.getText().toString());
		// Three plus clicks from 1 reach only 3 and then show the toast, so this goods item's
		// stock is 3.
		for (int i = 0; i < 3; i++) {
			scarf.findViewById(com.mx.store65198.R.id.btn_plus).performClick();
		}
		assertEquals("3", count.getText().toString());
		assertEquals(activity.getString(R.id.ll_popup), ShadowToast.getTextOfLatestToast());
		// Brings the count back down to 2 before buying.
		scarf.findViewById(com.mx.store65198.R.id.btn_reduce).performClick();
		scarf.findViewById(R.string.home_vip_discount_text).performClick();

		Intent checkout = shadowOf(activity).getNextStartedActivity();
		assertEquals("11", checkout.getStringExtra("pro_gid"));
		LiveCheckOrderActivity order = Robolectric.buildActivity(LiveCheckOrderActivity.class, checkout).setup().get();
		TextView total = (TextView) order.findViewById(com.mx.store65198.R.id.total_sum_check);
		// The total is waited on because the order details load asynchronously.
		AppHarness.idleUntil(() -> total.getText().toString().equals("¥64.00"), 10000);
		// The radioGroupButton3 payment option is already checked, and the order is paid with it.
		assertTrue(((RadioButton) order.findViewById(com.mx.store65198.R.id.radioGroupButton3)).isChecked());
		order.findViewById(com.mx.store65198.R.id.submit_order).performClick();
		// The negative button is the one that confirms payment in this dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHarness.idleUntil(order::isFinishing, 10000);

		assertEquals(order.getString(R.id.lay_2), ShadowToast.getTextOfLatestToast());
		Map<String, Object> paid = AppHarness.server.table("live_orders").get(0);
		assertEquals("1", paid.get("type"));
		assertEquals("64.00", paid.get("sum"));
		// 36.00 left after a 64.00 order shows the total came off a wallet of 100.00.
		assertEquals("36.00", lily.get("money"));
		// The stock of 3 less the 2 bought leaves an inventory of 1 for the first pro entry.
		assertEquals("1", ((List<Map<String, Object>>) AppHarness.server.row("live_goods", "id", "1").get("pro")).get(0).get("inventory"));
	}
	@Test
	public void theCheckoutKeepsTheQuantityBetweenTheMinimumAndTheStock() throws Exception {
		PLVideoTextureActivity activity = enter();
		activity.findViewById(R.id.the_shopping).performClick();
		page(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "Tea set")
				.findViewById(R.string.home_vip_discount_text).performClick();
		Intent checkout = shadowOf(activity).getNextStartedActivity();
		// The popup sends a count of 1, and the checkout screen raises it to 2.
		assertEquals("1", checkout.getStringExtra("count"));
		LiveCheckOrderActivity order = Robolectric.buildActivity(LiveCheckOrderActivity.class, checkout).setup().get();
		TextView count = (TextView) order.findViewById(com.mx.store65198.R.id.goods_num);
		TextView total = (TextView) order.findViewById(com.mx.store65198.R.id.total_sum_check);
		// ¥176.00 for a count of 2 is 88.00 each.
		AppHarness.idleUntil(() -> total.getText().toString().equals("¥176.00"), 10000);
		assertEquals("2", count.getText().toString());

		// Decreasing at 2 leaves the count at 2, so 2 is this checkout's minimum.
		order.findViewById(com.mx.store65198.R.id.goods_decrease).performClick();
		assertEquals("2", count.getText().toString());
		order.findViewById(com.mx.store65198.R.id.goods_add).performClick();
		order.findViewById(com.mx.store65198.R.id.goods_add).performClick();
		// Two adds bring the count to 4, and the total to 4 × 88.00 = ¥352.00.
		AppHarness.idleUntil(() -> total.getText().toString().equals("¥352.00"), 10000);
		// A further add keeps the count at 4 and shows the stock toast, so this goods item's stock
		// is 4.
		order.findViewById(com.mx.store65198.R.id.goods_add).performClick();
		assertEquals("4", count.getText().toString());
		assertEquals(activity.getString(R.id.ll_popup), ShadowToast.getTextOfLatestToast());
	}
}

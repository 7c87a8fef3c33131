/*
 * Covers the live list and going live. setUp adds ten rooms before building the screen, so its
 * first load already holds more than a page. The first test checks row order and which rows can be
 * entered, then switches to recordings. The second test follows the anchor from the list, through
 * the streaming screen's push button, to the server row's status and the gift bill link. row()
 * waits for the adapter before building a row, because the rooms arrive asynchronously.
 */
package com.mx.talbetia.sdk.mediastreaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.sdk.mediastreaming.playback.MyGiftBillListActivity;
import com.mx.talbetia.sdk.mediastreaming.playback.PLVideoTextureActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamingActivityTest {

	private LiveStreamingActivity activity;
	private ListView rooms;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
		Database.USER_MAP.put("cid", "c1");
		// Twelve rooms: more than a page of ten, all on the live tab.
		for (int tid = 3; tid <= 12; tid++) {
			// Each copy keeps every other field of room 2 and changes only tid, cid and user name.
			// With tid 3 to 12 that is ten copies, which together with the two rooms already on
			// the server makes twelve.
			Map<String, Object> room = new HashMap<String, Object>(AppHarness.server.row("live_rooms", "tid", "2"));
			room.put("tid", String.valueOf(tid));
			room.put("cid", "c" + tid);
			room.put("user", "Room " + tid);
			AppHarness.server.table("live_rooms").add(room);
		}
		// The activity is built only after the rooms are added, so its first request already sees
		// all of them.
		activity = Robolectric.buildActivity(LiveStreamingActivity.class).setup().get();
		rooms = (ListView) activity.findViewById(com.mx.store65198.R.id.list_view);
	}

	private String row(int position) throws Exception {
		// Requires more rows than position plus one; row(0), for example, waits for at least two.
		AppHarness.idleUntil(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > position + 1, 10000);
		return AppHarness.texts(rooms.getAdapter().getView(position, null, rooms));
	}

	@Test
	public void theLiveListShowsTheRoomsAndARoomOnAirOpensItsStream() throws Exception {
		assertTrue(row(0), row(0).startsWith("[Tom's shop]"));
		assertTrue(row(1), row(1).startsWith("[Lily's corner]"));
		assertTrue(row(11), row(11).startsWith("[Room 12]"));
		View tom = rooms.getAdapter().getView(0, null, rooms);
		// In the first room the guess_you_like view is visible and in the second it is gone, so
		// only the first room opens its stream from this view.
		assertEquals(View.VISIBLE, tom.findViewById(R.string.guess_you_like).getVisibility());
		assertEquals(View.GONE, rooms.getAdapter().getView(1, null, rooms).findViewById(R.string.guess_you_like).getVisibility());

		tom.findViewById(R.string.guess_you_like).performClick();
		Intent watch = shadowOf(activity).getNextStartedActivity();
		assertEquals(PLVideoTextureActivity.class.getName(), watch.getComponent().getClassName());
		// The player gets the stream address built from the server URL, the row's tid 1 and the
		// anchor's cid c2.
		assertEquals(AppHarness.server.url() + "live-stream/1.m3u8", watch.getStringExtra("liveurl"));
		assertEquals("1", watch.getStringExtra("tid"));
		assertEquals("c2", watch.getStringExtra("cid"));

		// the_recording_lay switches the list to recordings; the wait ends once the list is
		// refilled and its first row has changed.
		activity.findViewById(com.mx.store65198.R.id.the_recording_lay).performClick();
		AppHarness.idleUntil(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 1
				&& AppHarness.texts(rooms.getAdapter().getView(0, null, rooms)).startsWith("[Lily's tea tasting]"), 10000);
	}

	@Test
	public void goingLiveReportsStreamingAndPutsTheAnchorsRoomOnAir() throws Exception {
		View start = activity.findViewById(com.mx.store65198.R.id.streaming_btn);
		// Waits for streaming_btn to become visible before tapping the camera streaming button.
		AppHarness.idleUntil(() -> start.getVisibility() == View.VISIBLE, 10000);
		activity.findViewById(com.mx.store65198.R.id.sw_codec_camera_streaming_btn).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// A one-element array lets the polling lambda keep the intent it finds.
		Intent[] live = new Intent[1];
		AppHarness.idleUntil(() -> (live[0] = shadow.getNextStartedActivity()) != null, 10000);
		// pub_url holds URL: followed by the push address for room 2.
		assertEquals("URL:" + AppHarness.server.url() + "push/2", live[0].getStringExtra("pub_url"));

		SWCodecCameraStreamingActivity anchor = Robolectric.buildActivity(SWCodecCameraStreamingActivity.class, live[0]).setup().get();
		// Setup asks for camera and microphone together, in that order.
		assertArrayEquals(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO },
				shadowOf(anchor).getLastRequestedPermission().requestedPermissions);
		TextView status = (TextView) anchor.findViewById(R.id.live_push_status);
		Button push = (Button) anchor.findViewById(R.id.live_push_button);
		// Each push click toggles streaming. The status text is waited on because the change is
		// asynchronous, and the server row's status follows it: 1 while streaming and 0 after
		// shutdown.
		AppHarness.idleUntil(() -> status.getText().toString().equals(anchor.getString(R.string.live_push_ready)), 10000);
		push.performClick();
		AppHarness.idleUntil(() -> status.getText().toString().equals(anchor.getString(R.string.live_push_streaming)), 10000);
		assertEquals("1", AppHarness.server.row("live_rooms", "tid", "2").get("status"));

		push.performClick();
		AppHarness.idleUntil(() -> status.getText().toString().equals(anchor.getString(R.string.live_push_shutdown)), 10000);
		assertEquals("0", AppHarness.server.row("live_rooms", "tid", "2").get("status"));

		// the anchor's gift bill
		anchor.findViewById(R.id.live_gift_bill).performClick();
		Intent bill = shadowOf(anchor).getNextStartedActivity();
		assertEquals(MyGiftBillListActivity.class.getName(), bill.getComponent().getClassName());
		// type 1 opens the bill in the anchor's view, the same value MyGiftBillListActivityTest
		// uses for an anchor.
		assertEquals("1", bill.getStringExtra("type"));
	}
}

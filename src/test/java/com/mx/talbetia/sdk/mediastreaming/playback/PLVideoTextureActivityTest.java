package com.mx.talbetia.sdk.mediastreaming.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PLVideoTextureActivityTest {

	private ActivityController<PLVideoTextureActivity> room;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		// The hearts float up every second without end: frames run only as the clock is moved.
		ShadowChoreographer.setPaused(true);
		AppHarness.loggedIn("13800000001");
		Database.USER_MAP.put("cid", "c1");
	}

	@After
	public void tearDown() {
		if (room != null) {
			room.pause().stop().destroy();
		}
	}

	/** Tom's live room (tid 1), as the live list opens it. */
	private PLVideoTextureActivity enter() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLVideoTextureActivity.class)
				.putExtra("liveurl", AppHarness.server.url() + "live-stream/1.m3u8").putExtra("cid", "c2")
				.putExtra("tid", "1").putExtra("user", "Tom's shop").putExtra("logo", "").putExtra("type", "1");
		room = Robolectric.buildActivity(PLVideoTextureActivity.class, intent).setup();
		return room.get();
	}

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
		PLVideoTextureActivity activity = enter();
		PLVideoTextureView video = (PLVideoTextureView) activity.findViewById(R.id.VideoView);
		AppHarness.idleUntil(video::isPlaying, 10000);
		assertEquals(View.GONE, activity.findViewById(R.id.LoadingView).getVisibility());
		assertEquals("c1", AppHarness.server.table("live_audiences").get(0).get("aid"));
		AppHarness.idleUntil(() -> chat(activity).contains("闪亮登场"), 10000);

		activity.findViewById(R.id.btn_input).performClick();
		View input = activity.findViewById(R.id.input_panel);
		assertEquals(View.VISIBLE, input.getVisibility());
		((EditText) input.findViewById(R.id.live_input_text)).setText("Nice scarf!");
		input.findViewById(R.id.live_input_send).performClick();
		AppHarness.idleUntil(() -> chat(activity).contains("[c1: Nice scarf!]"), 10000);
		View danmaku = activity.findViewById(R.id.danA);
		assertTrue(AppHarness.texts(danmaku), AppHarness.texts(danmaku).contains("[Nice scarf!]"));
	}
}

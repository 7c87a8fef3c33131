package com.mx.talbetia.sdk.mediastreaming;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SWCodecCameraStreamingActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void goingLiveReportsStreamingAndPutsTheRoomOnAir() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SWCodecCameraStreamingActivity.class)
				.putExtra("pub_url", "URL:" + AppHarness.server.url() + "push/2").putExtra("tid", "2")
				.putExtra("cid", "c1").putExtra("user", "Lily").putExtra("logo", "");
		SWCodecCameraStreamingActivity activity = Robolectric.buildActivity(SWCodecCameraStreamingActivity.class, intent).setup().get();
		TextView status = (TextView) activity.findViewById(R.id.live_push_status);
		Button push = (Button) activity.findViewById(R.id.live_push_button);
		AppHarness.idleUntil(() -> status.getText().toString().equals("Ready to go live"), 10000);

		push.performClick();
		AppHarness.idleUntil(() -> status.getText().toString().equals("Live now"), 10000);
		assertEquals("Stop", push.getText().toString());
		assertEquals("1", AppHarness.server.row("live_rooms", "tid", "2").get("status"));

		push.performClick();
		AppHarness.idleUntil(() -> status.getText().toString().equals("Live stopped"), 10000);
		assertEquals("0", AppHarness.server.row("live_rooms", "tid", "2").get("status"));
	}
}

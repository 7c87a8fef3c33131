/*
 * Runs the share-post flows end to end against the fake server and its OSS store. A recorded video
 * and a picked picture are each posted with the extras for round 2. The share list is then checked
 * to show the new post first, with its text, its media and the screens its taps open. A third test
 * changes the store's secret after the clients are built and expects both post screens to fail
 * with a toast and send no ADDSUN request.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.ui.view.videoview.MediaHelpList;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.talbetia.sdk.photoselector.activity.SelectorActivity;
import com.mx.talbetia.sdk.videorecord.VideoActivity;
import com.mx.talbetia.sdk.videorecord.VideoNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TheSunActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
		Draws.buyAll("2");
	}

	/** The extras that the records' share dialog gives the post screens: Lily won round 2. */
	private static Intent post() {
		return new Intent().putExtra("cid", "c1").putExtra("bid", "2").putExtra("token", "token-13800000001");
	}

	/** The share posts, newest first. */
	private static List<View> posts() throws Exception {
		TheSunActivity sun = Robolectric.buildActivity(TheSunActivity.class).setup().get();
		AppHarness.settle();
		return Draws.rows((ListView) sun.findViewById(com.mx.store65198.R.id.listview));
	}

	/** A picture picked from the gallery and the text written on the picture post screen. */
	private static void pickAPictureAndWrite(SelectorActivity selector, String text) throws Exception {
		selector.findViewById(R.id.selector_add).performClick();
		File picture = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		((EditText) selector.findViewById(R.id.selector_text)).setText(text);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aVideoPostIsUploadedAndShowsFirstInTheSharePosts() throws Exception {
		VideoNewActivity recorder = Robolectric.buildActivity(VideoNewActivity.class, post()).setup().get();
		// Two taps on the record button. The next started activity is the send screen, and its
		// path extra names the video file.
		recorder.findViewById(R.id.video_new_record).performClick();
		recorder.findViewById(R.id.video_new_record).performClick();
		Intent recorded = shadowOf(recorder).getNextStartedActivity();
		shadowOf(recorder).getNextStartedActivity(); // the camera and microphone permission request
		File video = new File(recorded.getStringExtra("path"));
		// A few bytes are written so the upload has content to compare with what the store keeps.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });

		VideoActivity send = Robolectric.buildActivity(VideoActivity.class, recorded).setup().get();
		AppHarness.settle(); // the object store's client comes with the OSS answer
		((EditText) send.findViewById(cn.sharesdk.R.string.ssdk_linkedin)).setText("Unboxing my phone stand");
		send.findViewById(cn.sharesdk.R.string.ssdk_evernote).performClick();
		// The send screen closes once its post is over, so finishing marks the end of both the
		// upload and ADDSUN.
		AppHarness.idleUntil(send::isFinishing, 10000);

		String url = (String) AppHarness.lastParam("ADDSUN").get("video");
		// The object key is the part of the URL after the bucket segment /shop-oss/. It must start
		// with 4247/c1_ and end with .mp4.
		String key = url.substring(url.indexOf("/shop-oss/") + "/shop-oss/".length());
		assertTrue(key, key.startsWith("4247/c1_") && key.endsWith(".mp4"));
		Map<String, Object> objects = (Map<String, Object>) AppHarness.server.data.get("oss_objects");
		// The fake store keeps each object under its key as an array whose second item is the
		// uploaded bytes, and these must equal the file.
		assertArrayEquals(Files.readAllBytes(video.toPath()), (byte[]) ((Object[]) objects.get(key))[1]);
		TheSunActivity sun = Robolectric.buildActivity(TheSunActivity.class).setup().get();
		sun.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // as the manifest asks
		AppHarness.settle();
		// The first list row is the newest post, which must show the winner's name, the text and
		// the video icon.
		View first = Draws.rows((ListView) sun.findViewById(com.mx.store65198.R.id.listview)).get(0);
		assertTrue(AppHarness.texts(first), AppHarness.texts(first).contains("[Lily]"));
		assertTrue(AppHarness.texts(first), AppHarness.texts(first).contains("[Unboxing my phone stand]"));
		assertEquals(View.VISIBLE, first.findViewById(com.mx.store65198.R.id.icon_layout).getVisibility());

		// Registers the URL with a 3000 ms length and no preparation delay, so the shadow player
		// can start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		first.findViewById(com.mx.store65198.R.id.play_btn).performClick();
		VideoSuperPlayer inline = (VideoSuperPlayer) first.findViewById(R.string.cancel_the_order);
		AppHarness.idleUntil(() -> MediaHelpList.getInstance().isPlaying(), 10000);
		assertEquals(View.VISIBLE, inline.getVisibility());
		// The player's last child holds the controls, and the last of those must open the
		// full-screen player with the same URL.
		ViewGroup controls = (ViewGroup) inline.getChildAt(inline.getChildCount() - 1);
		controls.getChildAt(controls.getChildCount() - 1).performClick();
		Intent full = shadowOf(sun).getNextStartedActivity();
		assertEquals(VideoPlayerTwoActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(url, full.getStringExtra("video_url"));
	}

	@Test
	public void aPicturePostShowsItsPicturesInTheSharePosts() throws Exception {
		SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, post()).setup().get();
		// Settling first lets the OSS answer arrive; while oss is still null, the send tap would
		// only ask for the credentials again.
		AppHarness.settle();
		pickAPictureAndWrite(selector, "It lights my desk");
		selector.findViewById(R.id.selector_send).performClick();
		AppHarness.idleUntil(selector::isFinishing, 10000);

		List<?> urls = (List<?>) AppHarness.lastParam("ADDSUN").get("picture");
		// One picked picture must give exactly one URL in ADDSUN's picture list.
		assertEquals(1, urls.size());
		View first = posts().get(0);
		assertTrue(AppHarness.texts(first), AppHarness.texts(first).contains("[It lights my desk]"));
		assertEquals(View.VISIBLE, first.findViewById(com.mx.store65198.R.id.imageview_lay).getVisibility());
		// The store must hold an object under the part of the posted URL that follows /shop-oss/.
		assertNotNull(((Map<?, ?>) AppHarness.server.data.get("oss_objects")).get(((String) urls.get(0)).split("/shop-oss/")[1]));
		ViewGroup grid = (ViewGroup) first.findViewById(com.mx.store65198.R.id.imageview_lay);
		// Tapping the first picture cell must open the pager with the same URL list that was
		// posted.
		grid.getChildAt(0).findViewById(com.mx.store65198.R.id.child_lay).performClick();
		Intent pager = shadowOf(selector).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(urls, pager.getSerializableExtra("pictureList"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aPostWhoseUploadTheStoreRefusesIsNotSentAndSaysSo() throws Exception {
		File video = File.createTempFile("recorded", ".mp4");
		VideoActivity send = Robolectric.buildActivity(VideoActivity.class, post().putExtra("path", video.getPath())).setup().get();
		SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, post()).setup().get();
		// Both screens settle first, so their clients are built with the original secret; the
		// change below then makes the store refuse their uploads.
		AppHarness.settle();
		((Map<String, Object>) AppHarness.server.data.get("oss")).put("accessKeySecret", "changed on the store");
		((EditText) send.findViewById(cn.sharesdk.R.string.ssdk_linkedin)).setText("Unboxing my phone stand");
		send.findViewById(cn.sharesdk.R.string.ssdk_evernote).performClick();
		AppHarness.idleUntil(send::isFinishing, 10000);
		assertEquals("Post failed", ShadowToast.getTextOfLatestToast());

		pickAPictureAndWrite(selector, "It lights my desk");
		// Clears the video screen's toast so the next check can only pass on the picture screen's
		// own message.
		ShadowToast.reset();
		selector.findViewById(R.id.selector_send).performClick();
		AppHarness.idleUntil(selector::isFinishing, 10000);
		assertEquals("Post failed", ShadowToast.getTextOfLatestToast());
		// SelectorActivity posts only when every picture got a URL, so a refused upload must leave
		// no ADDSUN request behind.
		assertNull(AppHarness.lastParam("ADDSUN"));
	}
}

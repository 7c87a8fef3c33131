/*
 * Drives the picture cropper from a camera result through Save and checks where the upload ends
 * up: in the fake server's object store, in the in-memory user map and in the server's users
 * table. Each test resets the harness and logs in through FragmentPersonalCenterTest.login, then
 * calls cropAndSave, which returns only once the screen is finishing. The hook given to
 * cropAndSave runs after the photo has arrived and before Save is tapped, so a test can change
 * server state first; the refused-upload case uses it to change the store's secret.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShearPicturesActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		FragmentPersonalCenterTest.login();
	}

	/** The cropper with a camera photo in it and the store's credentials read; then Save. */
	private static ShearPicturesActivity cropAndSave(Runnable beforeSave) throws Exception {
		ShearPicturesActivity crop = Robolectric.buildActivity(ShearPicturesActivity.class,
				new Intent().putExtra("type", "Camera")).setup().get();
		// Building with type Camera makes the cropper start a capture intent for a result; that
		// same intent is handed back below so receiveResult matches the pending request.
		Intent camera = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 160 by 120 solid blue bitmap goes into the data extra, which is where a capture result
		// carries its thumbnail.
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Lets the photo load and the store credentials arrive before the hook runs, so a hook
		// that edits them acts on what Save will use.
		AppHarness.settle();
		beforeSave.run();
		crop.findViewById(R.id.save_btn).performClick();
		// Waits up to 10000 ms. Save finishes the screen whether the upload succeeds or is
		// refused, and the refused case depends on that.
		AppHarness.idleUntil(crop::isFinishing, 10000);
		return crop;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> stored() {
		// Maps each object key to an array whose second element is the uploaded bytes. It can be
		// null when nothing was uploaded, which is why the refused case checks for null as well as
		// for empty.
		return (Map<String, Object>) AppHarness.server.data.get("oss_objects");
	}

	@Test
	public void theUploadedAvatarIsStoredAndBecomesTheUsersLogo() throws Exception {
		ShearPicturesActivity crop = cropAndSave(() -> {
		});
		assertEquals(crop.getString(R.string.message_box_layout), ShadowToast.getTextOfLatestToast());
		String key = stored().keySet().iterator().next();
		// The key must be the folder 4247, then 4247_, a run of digits and _logo.png, for example
		// 4247/4247_123_logo.png.
		assertTrue(key, key.matches("4247/4247_\\d+_logo.png"));
		assertTrue(((byte[]) ((Object[]) stored().get(key))[1]).length > 0);
		// The public address is the server URL, then shop-oss/, then the key; both the in-memory
		// user map and the server's users row must hold exactly this string.
		String logo = AppHarness.server.url() + "shop-oss/" + key;
		assertEquals(logo, Database.USER_MAP.get("logo"));
		assertEquals(logo, AppHarness.server.row("users", "phone", "13800000001").get("logo"));
	}

	@Test
	public void withoutASavedPasswordTheNewLogoIsShownAndTheScreenCloses() throws Exception {
		// With the saved password removed, Save still has to update the logo in the user map and
		// close the screen.
		PreferenceHelper.getMyPreference().getEditor().remove("pwd_account").commit();
		cropAndSave(() -> {
		});
		assertEquals(AppHarness.server.url() + "shop-oss/" + stored().keySet().iterator().next(), Database.USER_MAP.get("logo"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aRefusedUploadKeepsTheOldLogo() throws Exception {
		String old = Database.USER_MAP.get("logo");
		// Changing the secret after the credentials are read makes the store refuse the upload.
		ShearPicturesActivity crop = cropAndSave(() -> ((Map<String, Object>) AppHarness.server.data.get("oss")).put("accessKeySecret", "changed"));
		assertEquals(crop.getString(R.string.no_message), ShadowToast.getTextOfLatestToast());
		assertTrue(stored() == null || stored().isEmpty());
		// A failed upload must not be followed by an UPHEAD call, so the server's logo is left as
		// it was.
		assertNull(AppHarness.lastParam("UPHEAD"));
		assertEquals(old, Database.USER_MAP.get("logo"));
	}
}

/*
 * Checks the update path from start to install. The fake server is made to offer a newer version,
 * and the home screen's check must show that version's info text in a dialog. Accepting the dialog
 * must start UpdateService, and running the service must end with an install intent for an APK in
 * the app's external files folder whose version.txt holds the offered version.
 */
package com.mx.talbetia.lord.common.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.ui.activity.HomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		// The install file is checked against getExternalFilesDir, so external storage is reported
		// mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theStartOffersANewerVersionAndTheDownloadWritesTheServedApk() throws Exception {
		Map<String, Object> version = (Map<String, Object>) AppHarness.server.data.get("app_version");
		// The served version code is set as the string 2, and the APK check at the end expects the
		// same 2.
		version.put("versioncode", "2");
		version.put("info", "Faster checkout");
		Robolectric.buildActivity(HomeActivity.class).setup();
		AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster checkout", shadowOf(tip).getMessage().toString());

		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper, so the looper is run before the started
		// service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// The captured intent is not run by itself, so the service is built from it and given one
		// start with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		// A one-slot array lets the lambda keep the intent it found, since locals that a lambda
		// captures must be effectively final.
		Intent[] install = new Intent[1];
		AppHarness.idleUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
				new File(install[0].getData().getPath()).getParentFile());// the app's own folder
		try (ZipFile apk = new ZipFile(new File(install[0].getData().getPath()))) {
			assertEquals("2", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}

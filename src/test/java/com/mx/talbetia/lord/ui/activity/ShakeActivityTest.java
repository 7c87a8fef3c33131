/*
 * Checks that shaking draws a prize and that the prize can be given a delivery address. `setUp`
 * adds an accelerometer to the shadow sensor manager so the shake screen has one to listen to.
 * `jolt` sends one reading with the given x force and earth gravity on z, then lets the work
 * settle. The records screen opens the checkout screen for a won prize, and confirming it stores
 * the address on the server's shake record.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

	private SensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.loggedIn("13800000001");
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	private void jolt(float x) throws InterruptedException {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, SensorManager.GRAVITY_EARTH }).build());
		// The shake request and its reply run on their own, so each jolt waits until they are done
		// before anything is checked.
		AppHarness.settle();
	}

	@Test
	public void aShakeDrawsAPrizeThatTheShakeRecordsListForItsAddress() throws Exception {
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		jolt(3);
		// A force of 3 on x is too weak to count as a shake, so no SHAKE request is sent.
		assertNull(AppHarness.lastParam("SHAKE"));
		jolt(20);
		// A force of 20 counts, and the result text names the prize won.
		assertEquals(shake.getString(R.string.shake_won, "Sticker pack"), ((TextView) shake.findViewById(R.id.shake_result)).getText().toString());

		shake.findViewById(R.id.shake_records).performClick();
		ShakeRecordListActivity records = Draws.next(shake, ShakeRecordListActivity.class);
		ListView list = (ListView) records.findViewById(R.id.shake_record_list);
		View prize = Draws.row(list, "Sticker pack");
		// A prize with no address yet shows the give-address label in its row.
		assertTrue(AppHarness.texts(prize), AppHarness.texts(prize).contains("[" + records.getString(R.string.shake_give_address) + "]"));
		list.performItemClick(prize, 0, 0);
		MyPBCheckOrderActivity address = Draws.next(records, MyPBCheckOrderActivity.class);
		// The checkout opened from a prize shows the user's default address.
		assertEquals("12 Garden Road", ((TextView) address.findViewById(cn.sharesdk.R.string.ssdk_instapaper_logining)).getText().toString());
		Draws.confirm(address.findViewById(com.mx.store65198.R.id.submit_address));
		assertTrue(address.isFinishing());
		// Confirming links shake record 1 to address 1.
		assertEquals("1", AppHarness.server.row("shake_records", "sid", "1").get("aid"));
	}
}

/*
 * Turns accelerometer readings into prize draws. The listener is registered only between onResume
 * and onPause. Each reading whose total acceleration strays from gravity by more than SHAKE starts
 * shake, which sends a SHAKE request with the stored token. drawing stays set for the length of
 * that request, so readings in the meantime start nothing. The callback clears it and shows the
 * prize name and picture, a miss, or an error text.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * Shake the device to draw a prize: a strong enough jolt of the accelerometer sends SHAKE, and the
 * prize won (or none) is shown; the prizes won are in ShakeRecordListActivity.
 */
public class ShakeActivity extends BaseActivity implements SensorEventListener {

	/** How far beyond gravity (m/s²) a jolt must go to count as a shake. */
	private static final float SHAKE = 8f;

	private SensorManager sensors;
	private TextView result;
	private ImageView picture;
	/**
	 * True only while a draw request is out.
	 */
	private boolean drawing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_layout);
		sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		result = (TextView) findViewById(R.id.shake_result);
		picture = (ImageView) findViewById(R.id.shake_picture);
		findViewById(R.id.shake_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shake_records).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShakeActivity.this, ShakeRecordListActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer gets no listener, so the screen never draws.
		if (accelerometer != null) {
			sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		// Unregistered on pause so readings stop while the screen is hidden.
		sensors.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// At rest the magnitude is about 9.81, a difference near 0. A jolt measuring 19 differs by
		// about 9.2, above 8, and draws. A reading near 0, as in free fall, differs by 9.81 and
		// also counts.
		if (!drawing && Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > SHAKE) {
			shake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void shake() {
		// Set before the request so the many readings of one shake send only one draw.
		drawing = true;
		result.setText(R.string.shake_drawing);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		// Database.USER_MAP must already be set here; its token is sent as is.
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", "SHAKE");
		json.put("param", param);
		final PublicGetTask task = new PublicGetTask("", this, null, JsonHelper.toJson(json), HttpURL.HTTP_LOGIN23);
		task.execute(new TaskCallback() {
			public void onSucceed() {
				drawing = false;
				// Only code 1000 with a prize map counts as a win; any other answer is shown as a
				// miss and hides the picture.
				if (task.code == 1000 && task.PUBLIC_MAP != null) {
					result.setText(getString(R.string.shake_won, task.PUBLIC_MAP.get("name")));
					picture.setVisibility(View.VISIBLE);
					ServiceDialog.setPicture(String.valueOf(task.PUBLIC_MAP.get("picture")), picture, ImageView.ScaleType.FIT_CENTER);
				} else {
					result.setText(R.string.shake_missed);
					picture.setVisibility(View.GONE);
				}
			}

			public void onFailed() {
				drawing = false;
				result.setText(getResources().getString(R.id.content));
			}
		});
	}
}

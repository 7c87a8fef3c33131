package com.mx.talbetia.lord.common.util.flake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Gold coins falling down the view, each at its own place, size and speed; a coin that leaves the
 * bottom starts again above the top. pause() stops the fall.
 */
public class FlakeView extends View {

	private final ArrayList<float[]> flakes = new ArrayList<float[]>(); // x, y, radius, speed (px/s)
	private final Random random = new Random();
	private final Paint coin = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long last = 0;
	private boolean paused = false;

	public FlakeView(Context context) {
		super(context);
		coin.setColor(0xFFFFC107);
		rim.setColor(0xFFB8860B);
		rim.setStyle(Paint.Style.STROKE);
		rim.setStrokeWidth(3);
	}

	/** Adds this many coins above the top edge. */
	public void addFlakes(int quantity) {
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < quantity; i++) {
			float radius = (8 + random.nextInt(12)) * density;
			flakes.add(new float[] { random.nextFloat(), -radius - random.nextInt(400) * density, radius,
					(120 + random.nextInt(240)) * density });
		}
		paused = false;
		invalidate();
	}

	public void pause() {
		paused = true;
		last = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		float seconds = last == 0 ? 0 : (now - last) / 1000f;
		last = now;
		for (float[] flake : flakes) {
			if (!paused) {
				flake[1] += flake[3] * seconds;
				if (flake[1] - flake[2] > getHeight()) {
					flake[0] = random.nextFloat();
					flake[1] = -flake[2];
				}
			}
			canvas.drawCircle(flake[0] * getWidth(), flake[1], flake[2], coin);
			canvas.drawCircle(flake[0] * getWidth(), flake[1], flake[2] * 0.7f, rim);
		}
		if (!paused) {
			postInvalidateOnAnimation();
		}
	}
}

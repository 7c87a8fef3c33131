package com.mx.talbetia.lord.constant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The picture captcha of the login screen: four random characters drawn on a bitmap.
 */
public class Code {

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final Code code = new Code();
	private final Random random = new Random();
	private String text = "";

	public static Code getInstance() {
		return code;
	}

	/** Draws a new captcha; getCode then returns its text. */
	public Bitmap getBitmap() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		text = builder.toString();
		Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(32);
		for (int i = 0; i < text.length(); i++) {
			paint.setColor(Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
			canvas.drawText(String.valueOf(text.charAt(i)), 10 + i * 26, 36 + random.nextInt(8) - 4, paint);
		}
		return bitmap;
	}

	public String getCode() {
		return text;
	}
}

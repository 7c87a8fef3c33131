/*
 * Shrinks a bitmap by re-encoding it as JPEG and decoding it again with a power-of-two sample
 * size, so the result is smaller in both pixels and memory.
 */
package com.mx.talbetia.lord.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Pictures made small before upload.
 */
public class ImageUtil {

	/** The longest side a picture keeps for upload. */
	private static final int MAX_SIDE = 800;

	/**
	 * The bitmap scaled down (by halves) until its longest side fits MAX_SIDE, through a JPEG copy;
	 * null for null.
	 */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 out of 100; the bytes are the source for the scaled decode.
		image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		byte[] bytes = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Example: a 3000 by 2000 picture tries 1 and 2 (1500 is too large) and stops at 4, so it
		// decodes to 750 by 500.
		while (Math.max(image.getWidth(), image.getHeight()) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap small = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// If decoding fails the original bitmap is returned unchanged.
		return small == null ? image : small;
	}
}

/*
 * Blurs a bitmap with box blurs. The pixels are copied into an int array, and each blurRows call
 * averages along rows while writing them out transposed. Two calls therefore blur horizontally,
 * then vertically, and return to the original orientation. The process is repeated twice before
 * the pixels are written back.
 */
package com.mx.talbetia.lord.ui.view.popupwindow;

import android.graphics.Bitmap;

/**
 * A quick blur: box blurs along the rows and then the columns, twice over, which comes close to a
 * Gaussian blur of the radius.
 */
public class FastBlur {

	/** Blurs the picture, in place when canReuseInBitmap and it is mutable, else a copy. */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// A copy is made when reuse is not allowed or the bitmap is immutable. Because of this,
		// the caller's bitmap is changed only when it allows it.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			// A radius below 1 skips the blur. The result may still be a copy.
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Scratch buffer of the same size. The two arrays swap roles between the row pass and the
		// column pass.
		int[] turned = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			blurRows(pixels, turned, w, h, radius);
			// The sizes are swapped here because turned holds the picture transposed, h pixels
			// wide and w pixels tall.
			blurRows(turned, pixels, h, w, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel of the w x h rows of in with the radius pixels on either side (edges
	 * repeated) and writes the rows as the columns of out, so a second call blurs the other way.
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
		// The window always holds 2 * radius + 1 samples, with the edge pixels repeated past the
		// border. A radius of 2 divides by 5.
		int div = 2 * radius + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int[] sum = new int[4];
			for (int i = -radius; i <= radius; i++) {
				// Fills the window for x = 0, from -radius to radius, clamped to the row.
				add(sum, in[row + Math.max(0, Math.min(w - 1, i))], 1);
			}
			for (int x = 0; x < w; x++) {
				// Integer division truncates each channel. Alpha is averaged too, so soft edges
				// blur along with the colors.
				out[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
				// Slides the window one step: the pixel entering on the right is added and the one
				// leaving on the left is removed. Each pixel therefore costs a constant number of
				// steps, whatever the radius.
				add(sum, in[row + Math.min(w - 1, x + radius + 1)], 1);
				add(sum, in[row + Math.max(0, x - radius)], -1);
			}
		}
	}

	private static void add(int[] sum, int color, int sign) {
		// Unsigned shift, so alpha stays 0 to 255 even when the top bit of the color is set.
		sum[0] += sign * (color >>> 24);
		sum[1] += sign * (color >> 16 & 0xff);
		sum[2] += sign * (color >> 8 & 0xff);
		sum[3] += sign * (color & 0xff);
	}
}

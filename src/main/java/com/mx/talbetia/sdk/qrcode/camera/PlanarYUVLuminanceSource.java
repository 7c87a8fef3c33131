/*
 * Gives ZXing the luminance of a camera frame by reading the first width*height bytes of the YUV
 * buffer, one byte per pixel in row order; the chroma bytes after them are never read. getRow and
 * getMatrix copy out of that buffer, and the grey bitmap is built from getMatrix.
 */
package com.mx.talbetia.sdk.qrcode.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The brightness of a camera frame: the Y plane of a YUV frame (NV21 and the other planar
 * formats start with it).
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

	private final byte[] yuvData;

	public PlanarYUVLuminanceSource(byte[] yuvData, int width, int height) {
		super(width, height);
		this.yuvData = yuvData;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		// Reuses the caller's array when it is long enough; otherwise a new one is made.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Row y starts at byte y*width: for width 640, row 2 is bytes 1280 to 1919.
		System.arraycopy(yuvData, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		byte[] matrix = new byte[getWidth() * getHeight()];
		System.arraycopy(yuvData, 0, matrix, 0, matrix.length);
		return matrix;
	}

	/** The frame as a grey picture. */
	public Bitmap renderCroppedGreyscaleBitmap() {
		int width = getWidth();
		int height = getHeight();
		byte[] matrix = getMatrix();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int grey = matrix[i] & 0xff;
			// Multiplying by 0x00010101 copies the grey byte into red, green and blue, with full
			// alpha; grey 0x80 gives 0xff808080.
			pixels[i] = 0xff000000 | grey * 0x00010101;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

/*
 * Wraps an Android bitmap as a ZXing luminance source by copying its pixels once into a byte
 * array, one byte per pixel in row order; getRow and getMatrix read from that array.
 */
package cn.belnovia.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class BitmapLuminanceSource extends LuminanceSource {
	private byte bitmapPixels[];

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int tempBitmapPixels[] = new int[bitmap.getWidth() * bitmap.getHeight()];
		this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(tempBitmapPixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
		for (int i = 0; i < tempBitmapPixels.length; ++i) {
			// The cast keeps only the low 8 bits of each ARGB pixel, which is the blue channel.
			this.bitmapPixels[i] = (byte) tempBitmapPixels[i];
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return bitmapPixels;
	}
}

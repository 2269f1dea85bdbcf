/*
 * Turns a string into a square black-and-white QR code image. ZXing's QRCodeWriter produces a
 * BitMatrix of set and unset modules, and encodeAsBitmap copies it pixel by pixel into an
 * ARGB_8888 Bitmap.
 */
package com.alritor.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes text as a QR code Bitmap of dimension x dimension pixels.
 */
public class QRCodeEncoder {

	private final String contents;
	private final int dimension;

	public QRCodeEncoder(String contents, int dimension) {
		this.contents = contents;
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension);
		// The size is read back from the matrix rather than assumed to be dimension, so the pixel
		// array matches what the writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row: in a 200-wide matrix, (3, 2) goes to index 2 * 200
				// + 3 = 403.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

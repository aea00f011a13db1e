/*
 * Turns a bitmap into JPEG bytes in memory at quality 80, so callers can encode them as text; the
 * stream grows as needed and nothing is written to disk.
 */
package com.ixmerex.carbutler.utlis;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageTool {

	/**
	 * The bitmap as JPEG bytes (for Base64 upload). A null bitmap, e.g. from decoding a missing
	 * file, gives an empty array.
	 */
	public static byte[] getByteFromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}

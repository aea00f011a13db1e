/*
 * Tells image files from other files by name alone. The name is lower-cased with a fixed locale
 * and matched against a short suffix table, and no file is opened.
 */
package com.ixmerex.carbutler.customviews.tuku;

import java.util.Locale;

/**
 * Helpers of the image picker (图库).
 */
public class Utility {

	private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };

	/**
	 * @return whether fileName ends in an image extension (jpg, jpeg, png, gif, bmp), in any case
	 */
	public static boolean isImage(String fileName) {
		if (fileName == null) {
			return false;
		}
		String lower = fileName.toLowerCase(Locale.US);
		for (String extension : IMAGE_EXTENSIONS) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}

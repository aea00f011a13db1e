/*
 * Keeps picture files in the app's files folder. getExtPath finds the folder, getImgPath gives the
 * fixed camera target, save writes a reduced JPEG copy into the drawable subfolder, and
 * deleteDirectory removes a folder recursively. All paths come from the application instance, so
 * it must exist before any call. I/O errors are printed rather than thrown.
 */
package com.ixmerex.carbutler.utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixmerex.carbutler.app.CarButlerApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the picture pickers. Picked and taken pictures are copied to getExtPath() + "/drawable/"
 * before they are shown and uploaded; the screens delete that folder when they close.
 */
public class FileUtils {

	/** Copies are scaled down (by powers of two) until no side is longer than this. */
	private static final int MAX_SIDE = 1280;

	/**
	 * The app's folder on external storage (internal storage when none is mounted), without a
	 * trailing "/".
	 */
	public static String getExtPath() {
		Context context = CarButlerApplication.getInstance();
		// getExternalFilesDir gives null when external storage is unavailable, and the internal
		// files folder then takes its place.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Where the camera writes a new photo. It is the same path on every call: the picture is
	 * read back from here in onActivityResult.
	 */
	public static String getImgPath() {
		File dir = new File(getExtPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Every call returns camera.jpg in the same folder, so a new photo overwrites the previous
		// one.
		return new File(dir, "camera.jpg").getAbsolutePath();
	}

	/**
	 * Copies the image at srcPath to getExtPath() + "/drawable/" + fileName, as a JPEG scaled down
	 * to at most MAX_SIDE. A file that does not decode as an image is copied as it is.
	 */
	public static void save(String srcPath, String fileName) {
		File dir = new File(getExtPath() + "/drawable");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dest = new File(dir, fileName);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		// Example: a 4000 by 3000 image gives 4000, 2000 and 1000 for sizes 1, 2 and 4, so
		// sampleSize is 4 and the copy is about 1000 by 750. An unreadable file reports sides of
		// -1 and keeps size 1.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		// Fresh options, so inJustDecodeBounds no longer stops the pixels from being decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);

		OutputStream out = null;
		InputStream in = null;
		try {
			// The destination is opened before the source is read, so a source that cannot be
			// opened leaves an empty file at dest.
			out = new FileOutputStream(dest);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				bitmap.recycle();
			} else {
				in = new FileInputStream(srcPath);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Deletes the folder and everything in it.
	 *
	 * @return whether the folder is gone
	 */
	public static boolean deleteDirectory(String dirPath) {
		return delete(new File(dirPath));
	}

	private static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		// Children go first because a folder must be empty before it can be deleted. Success means
		// the path is gone, so a path that never existed also returns true.
		return file.delete() || !file.exists();
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Keeps picture rows in one static list that both the static helpers and the provider instance
 * registered by Robolectric read and write. A row added by a test and a row inserted through a
 * ContentResolver therefore share one numbering. A row's id is its 1-based position in that list,
 * so rows are only ever appended, and delete and update change nothing. install must run at the
 * start of each test that uses it: it empties rows left by earlier tests and registers the
 * provider. query serves two cases: a single row looked up by id, and a listing filtered by MIME
 * type and ordered by date.
 */
package com.ixmerex.carbutler;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the device's media store (authority "media") as the pickers and the camera use it.
 * Each picture row has a content Uri (content://media/external/images/media/N) whose DATA column
 * gives the file back. Rows inserted through the ContentResolver (DATA, MIME_TYPE, DATE_MODIFIED)
 * are what the photo wall and the album list query, filtered by MIME type and ordered by date. A
 * file a camera is to write is scanned in first ("scan_file", as Android does for an app's file
 * Uri), and the camera gets the row's Uri.
 */
public class FakeMediaStore extends ContentProvider {
	/**
	 * Static so the provider instance and the static helpers see the same rows. Id N maps to index
	 * N-1, which holds only because rows are never removed. The list outlives a single test, hence
	 * the clear in install.
	 */
	private static final List<ContentValues> ROWS = new ArrayList<ContentValues>();

	/** An empty media store on mounted external storage, for the gallery, the album pickers and the camera. */
	public static void install() {
		// Clears rows from any earlier test so ids start again at 1.
		ROWS.clear();
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		// Code reading Environment.getExternalStorageState() now sees MEDIA_MOUNTED.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Puts the picture file at path into the store: its content Uri, as the gallery hands it back. */
	public static Uri add(String path) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, path);
		ROWS.add(v);
		// The id is the list size after the add, e.g. the third row gives .../images/media/3;
		// file() reverses this by subtracting 1.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ROWS.size());
	}

	/** The file behind a picture's Uri (a content Uri of the store, or a file Uri). */
	public static String file(Uri uri) {
		// A file Uri already carries the path, so no row is looked up.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// parseId takes the trailing number; an id with no row, such as 0 or one past the list,
		// makes ROWS.get throw IndexOutOfBoundsException.
		return ROWS.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.Images.Media.DATA);
	}

	/** Writes a small JPEG of one colour, as a camera or the gallery would hold it. */
	public static void writeImage(String path, int color) throws Exception {
		// A 40x40 ARGB bitmap filled with one colour, then compressed as JPEG at quality 90; the
		// parent directory of path must already exist.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up, since all state is the static list.
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ROWS.add(values);
		// Same numbering as add(): the new size is appended to the Uri the caller inserted into.
		return ContentUris.withAppendedId(uri, ROWS.size());
	}

	/** One picture's row by its Uri; or the pictures whose MIME type is one of args, by date. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<ContentValues> found = new ArrayList<ContentValues>();
		String last = uri.getLastPathSegment();
		// A last segment made only of digits means a single-row lookup; any other Uri, such as the
		// images collection, lists rows.
		if (last != null && last.matches("\\d+")) {
			int id = Integer.parseInt(last);
			// An id out of range gives an empty cursor, not an exception as in file().
			if (id >= 1 && id <= ROWS.size()) {
				found.add(ROWS.get(id - 1));
			}
		} else {
			for (ContentValues v : ROWS) {
				// Only args is read, never the selection text. Rows put in by add() carry no
				// MIME_TYPE, so they appear only when args is null.
				if (args == null || Arrays.asList(args).contains(v.getAsString(MediaStore.Images.Media.MIME_TYPE))) {
					found.add(v);
				}
			}
			// Ascending by DATE_MODIFIED, with rows lacking it first. Only a trailing "DESC" in
			// sort is honoured, by reversing. E.g. dates 5, none, 3 give none, 3, 5, or 5, 3, none
			// with DESC.
			found.sort(Comparator.comparing(v -> v.getAsLong(MediaStore.Images.Media.DATE_MODIFIED),
					Comparator.nullsFirst(Comparator.<Long>naturalOrder())));
			if (sort != null && sort.endsWith("DESC")) {
				Collections.reverse(found);
			}
		}
		// With no projection only DATA comes back; a requested column a row lacks is filled with
		// null.
		String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media.DATA };
		MatrixCursor c = new MatrixCursor(columns);
		for (ContentValues v : found) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = v.get(columns[i]);
			}
			c.addRow(row);
		}
		return c;
	}

	/** The framework's media scan ("scan_file") of a file a camera is to write: the file's new content Uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// method and extras are ignored: any call adds arg as a file path and returns its new
		// content Uri under Intent.EXTRA_STREAM.
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(arg));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri reports JPEG, whatever row it names.
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Nothing is removed, since ids are list positions.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

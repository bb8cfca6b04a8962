package com.welnenia.zqzj;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.welnenia.zqzj.component.bitmap.ImageManagerTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a path that FileInputStream can open (the forms upload the file
 * by path and show its name).
 */
public class UriManager {
	/**
	 * Sub-folder of the app's folder that holds copies of picked files that have no path.
	 */
	private static final String PICKED_DIR = "picked";

	/**
	 * A "file:" Uri gives its path. A "content:" Uri gives the file in its "_data" column when
	 * that file can be read, otherwise a copy of its content in the app's folder, named as the
	 * provider names it. Returns null when the Uri cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			return null;
		}
		String dataPath = queryString(context, uri, "_data");
		if (!TextUtils.isEmpty(dataPath) && new File(dataPath).canRead()) {
			return dataPath;
		}
		return copyToAppFolder(context, uri);
	}

	private static String queryString(Context context, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// Providers without the column may throw instead of returning no column.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToAppFolder(Context context, Uri uri) {
		ContentResolver resolver = context.getContentResolver();
		String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
		if (TextUtils.isEmpty(name)) {
			name = uri.getLastPathSegment();
		}
		if (TextUtils.isEmpty(name)) {
			name = "file" + System.currentTimeMillis();
		}
		// Only the name part is kept, so a provider's name cannot leave the folder.
		name = new File(name).getName();
		if (ImageManagerTool.getFilePostfix(name).equals("")) {
			String type = resolver.getType(uri);
			String extension = type != null
					? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
			if (!TextUtils.isEmpty(extension)) {
				name = name + "." + extension;
			}
		}
		File target = new File(ImageManagerTool.getFilePath(PICKED_DIR) + name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return target.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			target.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

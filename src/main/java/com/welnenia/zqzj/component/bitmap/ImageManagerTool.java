package com.welnenia.zqzj.component.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.welnenia.zqzj.ZQZJApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the app under one base folder: the external files folder of the app, or its internal
 * files folder when there is no external storage. Each caller uses a sub-folder of it ("temp",
 * "UserTemp", "apk" ...).
 */
public class ImageManagerTool {

	private static String getRootPath() {
		Context context = ZQZJApplication.getContext();
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		return root.getAbsolutePath() + File.separator;
	}

	/**
	 * The sub-folder dir of the base folder, created if missing, ending with the separator. For
	 * example "temp" gives ".../files/temp/".
	 */
	public static String getFilePath(String dir) {
		File folder = new File(getRootPath() + dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath() + File.separator;
	}

	/**
	 * Writes bmp as a PNG to getFilePath(dir) + name; name carries its own extension ("0.png"). A
	 * null bitmap writes nothing.
	 */
	public static void writeImgToSDcard(String dir, String name, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(getFilePath(dir) + name));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * getFilePath(dir) + name, with no extension added: UploadUtil.upload appends ".png".
	 */
	public static String getImgPath(String dir, String name) {
		return getFilePath(dir) + name;
	}

	/**
	 * The extension of the file name in path, without the dot: "/a/b.pdf" gives "pdf". A name
	 * without a dot gives "".
	 */
	public static String getFilePostfix(String path) {
		String name = resolveFileNameUrl(path);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/**
	 * The last path segment of a file path or URL: "http://host/d/app.apk?v=2" gives "app.apk",
	 * "/sdcard/doc/a.pdf" gives "a.pdf". A URL's query and fragment are dropped.
	 */
	public static String resolveFileNameUrl(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		if (path.contains("://")) {
			int cut = path.indexOf('?');
			if (cut >= 0) {
				path = path.substring(0, cut);
			}
			cut = path.indexOf('#');
			if (cut >= 0) {
				path = path.substring(0, cut);
			}
		}
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}

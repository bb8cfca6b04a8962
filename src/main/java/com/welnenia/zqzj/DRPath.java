package com.welnenia.zqzj;

import com.welnenia.zqzj.component.bitmap.ImageManagerTool;

/**
 * Folders of the app, all under ImageManagerTool's base folder.
 */
public class DRPath {

	/**
	 * The folder the update APK is downloaded into; it exists and ends with the separator, so a
	 * file name can be appended.
	 */
	public static String getApkPath() {
		return ImageManagerTool.getFilePath("apk");
	}
}

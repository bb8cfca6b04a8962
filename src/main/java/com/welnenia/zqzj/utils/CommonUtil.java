package com.welnenia.zqzj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * 公共工具类
 */
public class CommonUtil {

	/**
	 * True when the device has a connected network.
	 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Deletes dir with everything under it (or the single file). Returns true when nothing is
	 * left.
	 */
	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return true;
		}
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteDir(child);
				}
			}
		}
		return dir.delete();
	}

	/**
	 * The rest of a bid's time as days, hours, minutes and seconds, e.g. 93784000 ms gives
	 * "1天2时3分4秒". A negative rest shows as zero.
	 */
	public static String getRemainTime(long millis) {
		long seconds = millis > 0 ? millis / 1000 : 0;
		long day = seconds / (24 * 3600);
		long hour = seconds % (24 * 3600) / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		return day + "天" + hour + "时" + minute + "分" + second + "秒";
	}
}

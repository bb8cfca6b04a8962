package com.welnenia.zqzj.component.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app (login token, phone, verify state, version ...), kept in the app's
 * SharedPreferences so the values survive a restart. ZQZJApplication binds it to the application
 * Context when the app is created.
 */
public class SharedDataManager {
	private static final String PREFS_NAME = "zqzj_shared_data";

	private static SharedDataManager instance;

	private SharedPreferences mPreferences;

	private SharedDataManager(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Binds the store to the application Context. Called from ZQZJApplication.onCreate; a new
	 * Application (as each Robolectric test creates) binds it anew.
	 */
	public static synchronized void init(Context context) {
		instance = new SharedDataManager(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
	}

	public static synchronized SharedDataManager getIntence() {
		if (instance == null) {
			throw new IllegalStateException("SharedDataManager is not bound: the manifest must name ZQZJApplication");
		}
		return instance;
	}

	/**
	 * Returns defValue when nothing is stored under key.
	 */
	public String getValue(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void saveValue(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}
}

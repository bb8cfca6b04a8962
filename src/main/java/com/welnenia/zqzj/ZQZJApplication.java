package com.welnenia.zqzj;

import android.app.Application;
import android.content.Context;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;

/**
 * The app's Application (android:name in the manifest). It binds the parts that the code reaches
 * statically, without a Context, to the application Context.
 */
public class ZQZJApplication extends Application {

	private static ZQZJApplication sApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		// Bound on every creation: under Robolectric each test gets a new Application.
		sApplication = this;
		SharedDataManager.init(this);
	}

	/**
	 * The application Context, for the static helpers that need one (the app's file folder).
	 */
	public static Context getContext() {
		if (sApplication == null) {
			throw new IllegalStateException("ZQZJApplication has not been created: the manifest must name it");
		}
		return sApplication;
	}
}

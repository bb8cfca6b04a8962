/*
 * Checks app start-up: the launcher intent resolves to IndexActivity, the splash screen fetches
 * the version and stores it together with the APK download URL, and after three seconds of
 * main-looper time it starts MainGroupActivity.
 */
package com.welnenia.zqzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.ui.activity.IndexActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

public class StartTest extends JobTestBase {

	@Test
	public void launcherAsksForTheVersionThenOpensTheMainTabs() {
		// A value that differs from any default, so a stored "7" can only have come from the
		// reply.
		server.apkVersion = 7;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(IndexActivity.class.getName(), found.get(0).activityInfo.name);

		IndexActivity splash = open(IndexActivity.class, launcher);
		waitFor("the stored version", () -> "7".equals(SharedDataManager.getIntence().getValue("version", "")));
		// The download URL is the server's address, then "/files/", then the APK's name.
		assertEquals(server.url() + "/files/" + stub.StubServer.APK_NAME,
				SharedDataManager.getIntence().getValue(com.welnenia.zqzj.utils.Consts.downLoadUrl, ""));

		// Advancing the main looper by three seconds runs the splash screen's delayed start of the
		// next screen.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = started(splash);
		assertNotNull(next);
		assertEquals(MainGroupActivity.class.getName(), next.getComponent().getClassName());
		MainGroupActivity main = open(MainGroupActivity.class, next);
		// Finding zichanLayout shows that the main screen's layout was inflated.
		assertNotNull(main.findViewById(R.id.zichanLayout));
	}
}

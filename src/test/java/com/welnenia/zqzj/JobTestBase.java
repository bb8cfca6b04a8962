package com.welnenia.zqzj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Each test gets a fresh server stand-in on a free loopback port, and the app is pointed at it
 * through the zqzj.server setting, as a run against it would be.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("zqzj.server", server.url());
	}

	@After
	public void stopServer() {
		System.clearProperty("zqzj.server");
		server.stop();
	}

	/** Runs the main looper (where server replies are handled) until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Stores what a login by this seed user stores. */
	protected void logIn(String userId) throws Exception {
		JSONObject user = server.users.get(userId);
		SharedDataManager data = SharedDataManager.getIntence();
		data.saveValue("userToken", server.tokenFor(userId));
		data.saveValue("userId", userId);
		data.saveValue("phone", user.getString("phone"));
		data.saveValue("verify", user.getString("verify"));
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected void waitForText(Activity screen, int id, String expected) {
		waitFor(expected, () -> expected.equals(text(screen, id)));
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The screen that this one started last, and that nothing has taken yet. */
	protected Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}
}

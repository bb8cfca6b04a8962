package com.welnenia.zqzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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

	protected static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	protected static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Opens a form's picker (a CheckDialog) and taps the row that reads name. */
	protected void choose(Activity form, int layout, String name) {
		form.findViewById(layout).performClick();
		Dialog picker = dialog();
		ViewGroup rows = picker.findViewById(R.id.contentLayoutContainer);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text(rows.getChildAt(i), R.id.text).equals(name)) {
				rows.getChildAt(i).performClick();
				assertFalse(picker.isShowing());
				return;
			}
		}
		fail("no choice " + name);
	}

	/** A claim form's add-photo tile, then 拍照; the camera hands back the Uri of a small PNG. */
	protected void takePhoto(Activity form) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File png = write("photo.png", server.files.get("id-front.png"));
		ViewGroup imgs = form.findViewById(R.id.imgsLayoutContainer);
		int before = imgs.getChildCount();
		imgs.getChildAt(before - 1).performClick();
		dialog().findViewById(R.id.cameraLayout).performClick();
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertEquals(before + 1, imgs.getChildCount());
	}

	/** A claim form's add-file tile, and a picker that hands back the Uri of a file. */
	protected void attachFile(Activity form, String name, byte[] content) throws Exception {
		File file = write(name, content);
		ViewGroup files = form.findViewById(R.id.filesLayoutContainer);
		files.getChildAt(files.getChildCount() - 1).performClick();
		Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(name, text(files.getChildAt(files.getChildCount() - 2), R.id.fileNameTxt));
	}

	protected static File write(String name, byte[] content) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}
}

/*
 * Drives the login, register, my-profile and edit-profile screens under Robolectric and checks
 * what each screen shows as well as what the server object ends up holding. Each test opens an
 * activity, types and clicks, then waits for a toast, a finished screen or a view state before it
 * inspects the server's users, tokens and files maps. Reads and writes of the server's user
 * objects happen inside synchronized (server) blocks. Pictures are told apart only by width and
 * height, so every PNG the tests write gets its own size.
 */
package com.welnenia.zqzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.ui.activity.EditMyZiLiaoActivity;
import com.welnenia.zqzj.ui.activity.LoginActivity;
import com.welnenia.zqzj.ui.activity.MyZiLiaoActivity;
import com.welnenia.zqzj.ui.activity.RegisterActivity;
import com.welnenia.zqzj.widget.checkbox.DRCheckBox;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stub.StubServer;

/** Log in, register, my profile and edit profile, and their rules. */
public class AccountTest extends JobTestBase {

	/**
	 * Holds the PNGs that pngFile writes; JUnit gives each test a fresh folder, so a file name
	 * only has to be unique within one test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// ---- log in ----

	@Test
	public void loginWithTheRightPasswordStoresTheServersAnswerAndCloses() throws Exception {
		// The login screen starts from a plain Intent; nothing is stored before the test types.
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		typeLogin(login, StubServer.USER_PHONE, StubServer.USER_PASSWORD);
		// Checked straight after the click and before any waiting: the button must already show
		// its busy label and be disabled while the request runs.
		assertEquals("登录中...", text(login, R.id.loginBtn));
		assertFalse(login.findViewById(R.id.loginBtn).isEnabled());

		// The screen finishing marks that the reply arrived, so the toast and the stored values
		// are only checked after it.
		waitFor("the login screen to close", login::isFinishing);
		assertEquals("登录成功", toast());
		assertStoredLogin(StubServer.USER_ID);
	}

	// ---- register ----

	@Test
	public void registerSendsTheSmsCodeCountsDownCreatesTheAccountThatThenLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		// The login screen's register button only starts RegisterActivity; started returns that
		// Intent and open builds the screen from it, so the login screen stays open for the final
		// login.
		login.findViewById(R.id.registerBtn).performClick();
		Intent next = started(login);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		RegisterActivity register = open(RegisterActivity.class, next);

		String phone = "13600136000", password = "pw6789";
		String code = sendSmsCode(register, phone);
		View getCode = register.findViewById(R.id.getVerifyCodeTxt);
		// Each second of main-looper time moves the countdown by one: 59s after the click, 58s
		// after 1 s, and after 58 more seconds (59 in all) it is back to its first label with the
		// button enabled again.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("58s", text(register, R.id.getVerifyCodeTxt));
		ShadowLooper.idleMainLooper(58, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("获取验证码", text(register, R.id.getVerifyCodeTxt));
		assertTrue(getCode.isEnabled());

		typeRegister(register, phone, code, password);
		register.findViewById(R.id.registerBtn).performClick();
		waitFor("the register screen to close", register::isFinishing);
		assertEquals("注册成功", toast());
		JSONObject user;
		// The new account is looked up by phone under the server's lock, and its password is
		// compared as typed.
		synchronized (server) {
			user = server.userByPhone(phone);
		}
		assertNotNull(user);
		assertEquals(password, user.getString("password"));

		// The login screen opened at the start logs in with the new account; the expected user id
		// is read from the server's record.
		typeLogin(login, phone, password);
		waitFor("the login screen to close", login::isFinishing);
		assertStoredLogin(user.getString("id"));
	}

	// ---- my profile ----

	@Test
	public void myProfileShowsNameSexMobileAndTheThreeIdImagesFromTheServer() throws Exception {
		String[] files = {"id-front.png", "contract-1.png", "asset-1.png"};
		JSONObject user = server.users.get(StubServer.USER_ID);
		synchronized (server) {
			// String.join with a delimiter that carries the URL prefix gives
			// BASE/files/id-front.png,BASE/files/contract-1.png,BASE/files/asset-1.png once the
			// first prefix is added in front.
			user.put("paths", StubServer.BASE + "/files/" + String.join("," + StubServer.BASE + "/files/", files));
		}
		logIn(StubServer.USER_ID);

		MyZiLiaoActivity profile = open(MyZiLiaoActivity.class, new Intent(app(), MyZiLiaoActivity.class));
		waitForText(profile, R.id.nameTxt, user.getString("cusName"));
		// A sex of "1" must show 男 and any other value 女.
		assertEquals("1".equals(user.getString("sex")) ? "男" : "女", text(profile, R.id.sexTxt));
		assertEquals(user.getString("phone"), text(profile, R.id.mobileTxt));
		assertEquals(View.GONE, profile.findViewById(R.id.loadingLayout).getVisibility());

		int[] views = {R.id.shenfenImgOne, R.id.shenfenImgTwo, R.id.shenfenImgThree};
		// Slot i must show the image the server holds as files[i]; view and served are declared
		// inside the loop so the lambda can capture them.
		for (int i = 0; i < views.length; i++) {
			ImageView view = profile.findViewById(views[i]);
			Bitmap served = decode(server.files.get(files[i]));
			waitFor("image " + files[i], () -> shows(view, served));
		}
	}

	// ---- edit profile ----

	@Test
	public void editProfileUploadsThePickedPhotosAndUpdatesNameSexAndVerify() throws Exception {
		String cardId = "310101199202023456";
		JSONObject user = server.users.get(StubServer.UNVERIFIED_ID);
		synchronized (server) {
			// The card id is set before the profile opens so openEditFromProfile can check that it
			// is passed on as the cardId extra.
			user.put("cardId", cardId);
		}
		logIn(StubServer.UNVERIFIED_ID);
		EditMyZiLiaoActivity edit = openEditFromProfile(cardId);

		type(edit, R.id.nameTxt, "王小五");
		type(edit, R.id.mobileTxt, StubServer.UNVERIFIED_PHONE);
		DRCheckBox boy = edit.findViewById(R.id.boyCheck), girl = edit.findViewById(R.id.girlCheck);
		// Tapping boy then girl checks that the boxes exclude each other: the one tapped last
		// stays checked.
		tap(boy);
		tap(girl);
		assertTrue(girl.isCheck());
		assertFalse(boy.isCheck());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] slots = {R.id.shenfenImgOne, R.id.shenfenImgTwo, R.id.shenfenImgThree};
		List<Bitmap> picked = new ArrayList<>();
		// a first pick for the third slot, which a later one replaces: each slot's last pick goes up, in slot order
		pickPhoto(edit, slots[2], true, pngFile("replaced", 70, 20, 0x999999));
		for (int i = 0; i < slots.length; i++) {
			// Sizes grow with i, 40x30, 50x35 and 60x40, and none equals the 70x20 replaced
			// picture, so every upload can be matched by size.
			File png = pngFile("photo" + i, 40 + 10 * i, 30 + 5 * i, 0x3366cc + 0x202020 * i);
			picked.add(BitmapFactory.decodeFile(png.getPath()));
			pickPhoto(edit, slots[i], i != 1, png); // camera (a Uri), album (a bitmap), camera
			// Checked without waiting: the slot must show the photo as soon as the result is
			// delivered.
			assertTrue("slot " + i + " shows the picked photo", shows(edit.findViewById(slots[i]), picked.get(i)));
		}

		edit.findViewById(R.id.submitBtn).performClick();
		waitFor("the edit screen to close", edit::isFinishing);
		assertEquals("修改成功", toast());
		synchronized (server) {
			assertEquals("王小五", user.getString("cusName"));
			// Girl was the last box checked, so the server must now hold sex "2".
			assertEquals("2", user.getString("sex"));
			assertEquals(StubServer.UNVERIFIED_PHONE, user.getString("phone"));
			// The edit keeps the card id that was set before the screen opened.
			assertEquals(cardId, user.getString("cardId"));
			assertEquals("3", user.getString("verify"));
			// Exactly three URLs, one per slot in slot order; slot 2 must hold the 60x40 photo,
			// not the 70x20 one picked first for it.
			String[] paths = user.getString("paths").split(",");
			assertEquals(3, paths.length);
			for (int i = 0; i < paths.length; i++) {
				String prefix = server.url() + "/files/";
				assertTrue(paths[i], paths[i].startsWith(prefix));
				byte[] uploaded = server.files.get(paths[i].substring(prefix.length()));
				assertTrue("upload " + i + " is the picked photo", sameSize(picked.get(i), decode(uploaded)));
			}
		}
	}

	@Test
	public void editProfileWhoseUploadFailsEndsTheProgressAndChangesNothing() throws Exception {
		JSONObject user = server.users.get(StubServer.UNVERIFIED_ID);
		// The paths before the edit, compared at the end to show the failed submit changed
		// nothing.
		String paths = user.getString("paths");
		logIn(StubServer.UNVERIFIED_ID);
		EditMyZiLiaoActivity edit = openEditFromProfile(user.getString("cardId"));
		type(edit, R.id.nameTxt, "王小五");
		type(edit, R.id.mobileTxt, StubServer.UNVERIFIED_PHONE);
		tap(edit.findViewById(R.id.boyCheck));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pickPhoto(edit, R.id.shenfenImgOne, true, pngFile("photo", 40, 30, 0x3366cc));

		server.stop(); // the network fails on the (last) upload
		edit.findViewById(R.id.submitBtn).performClick();
		// The progress dialog must be showing right after the click and close again once the
		// upload fails.
		Dialog progress = dialog();
		assertTrue(progress.isShowing());
		waitFor("the progress dialog to close", () -> !progress.isShowing());
		assertEquals("图片上传失败", toast());
		assertFalse(edit.isFinishing());
		// The name is still the one the server held before the edit.
		assertEquals("王五", user.getString("cusName"));
		assertEquals(paths, user.getString("paths"));
	}

	// ---- rules ----

	@Test
	public void loginPromptsForThePhoneThenThePasswordAndSendsNothing() {
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		// The phone is checked first: an empty phone gives the same prompt whether or not a
		// password is typed.
		typeLogin(login, "", "");
		assertEquals("请输入手机号", toast());
		typeLogin(login, "", StubServer.USER_PASSWORD);
		assertEquals("请输入手机号", toast());
		typeLogin(login, StubServer.USER_PHONE, "");
		assertEquals("请输入密码", toast());
		// The button keeps its idle label and stays enabled, so no request was started.
		assertEquals("登录", text(login, R.id.loginBtn));
		assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWithAWrongPasswordShowsTheServersMsgStoresNothingAndReenablesTheButton() {
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		typeLogin(login, StubServer.USER_PHONE, StubServer.USER_PASSWORD + "x");
		// The button coming back enabled marks that the refusal arrived.
		waitFor("the refusal", () -> login.findViewById(R.id.loginBtn).isEnabled());
		assertEquals("密码错误", toast());
		assertEquals("登录", text(login, R.id.loginBtn));
		assertFalse(login.isFinishing());
		SharedDataManager data = SharedDataManager.getIntence();
		// Each of the four login keys must still read as the default, so nothing from the refused
		// login was stored.
		for (String key : new String[] {"userToken", "userId", "phone", "verify"}) {
			assertEquals(key, "", data.getValue(key, ""));
		}
	}

	@Test
	public void loginWithTheServerDownReenablesTheButtonAndStoresNothing() {
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		// Stopped after the screen opens, so only the login request meets the stopped server.
		server.stop();
		typeLogin(login, StubServer.USER_PHONE, StubServer.USER_PASSWORD);
		// Disabled at once, then enabled again once the failed request ends.
		assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
		waitFor("the failure", () -> login.findViewById(R.id.loginBtn).isEnabled());
		assertFalse(login.isFinishing());
		assertEquals("", SharedDataManager.getIntence().getValue("userToken", ""));
	}

	@Test
	public void registerPromptsForEmptyFieldsInOrder() {
		RegisterActivity register = open(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
		// Getting a code with no phone typed prompts and leaves the countdown unstarted.
		register.findViewById(R.id.getVerifyCodeTxt).performClick();
		assertEquals("请输入手机号", toast());
		assertTrue("no countdown without a phone", register.findViewById(R.id.getVerifyCodeTxt).isEnabled());
		assertEquals("获取验证码", text(register, R.id.getVerifyCodeTxt));

		// Each case leaves one field empty, in the order the screen checks them: phone, code,
		// password.
		String[][] cases = {{"", "123456", "pw", "手机号不能为空"}, {"13600136000", "", "pw", "验证码不能为空"},
				{"13600136000", "123456", "", "密码不能为空"}};
		for (String[] c : cases) {
			typeRegister(register, c[0], c[1], c[2]);
			register.findViewById(R.id.registerBtn).performClick();
			assertEquals(c[3], toast());
		}
		assertFalse(register.isFinishing());
	}

	@Test
	public void registerWithAWrongSmsCodeIsRefusedAndCreatesNoUser() {
		RegisterActivity register = open(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
		String phone = "13600136001";
		String code = sendSmsCode(register, phone);
		// Types a code sure to differ from the one the server holds for this phone: 111111 if that
		// code is 000000, else 000000.
		typeRegister(register, phone, code.equals("000000") ? "111111" : "000000", "pw6789");
		register.findViewById(R.id.registerBtn).performClick();
		waitFor("the refusal", () -> "验证码错误".equals(toast()));
		assertFalse(register.isFinishing());
		synchronized (server) {
			assertNull(server.userByPhone(phone));
		}
	}

	@Test
	public void editProfilePromptsForNameOrMobileThenSexAndSendsNothing() throws Exception {
		logIn(StubServer.UNVERIFIED_ID);
		EditMyZiLiaoActivity edit = openEditFromProfile(server.users.get(StubServer.UNVERIFIED_ID).getString("cardId"));
		View submit = edit.findViewById(R.id.submitBtn);
		// Name empty, mobile empty, or both: all three get the same prompt.
		String[][] cases = {{"", ""}, {"王小五", ""}, {"", StubServer.UNVERIFIED_PHONE}};
		for (String[] c : cases) {
			type(edit, R.id.nameTxt, c[0]);
			type(edit, R.id.mobileTxt, c[1]);
			submit.performClick();
			assertEquals("姓名或手机号不能为空", toast());
		}
		type(edit, R.id.nameTxt, "王小五");
		type(edit, R.id.mobileTxt, StubServer.UNVERIFIED_PHONE);
		submit.performClick();
		assertEquals("请选择性别", toast());
		// mProgressDialog is read straight from the activity to show the submit stopped before any
		// progress began.
		assertFalse("no progress without a sex", edit.mProgressDialog.isShowing());
		assertFalse(edit.isFinishing());
	}

	// ---- helpers ----

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Types both fields and clicks, so every call is a submit.
	 */
	private void typeLogin(LoginActivity login, String phone, String password) {
		type(login, R.id.mobileEdit, phone);
		type(login, R.id.psdEdit, password);
		login.findViewById(R.id.loginBtn).performClick();
	}

	/**
	 * Types only; callers click register themselves.
	 */
	private void typeRegister(RegisterActivity register, String phone, String code, String password) {
		type(register, R.id.mobileEdit, phone);
		type(register, R.id.verifyCodeEdit, code);
		type(register, R.id.psdEdit, password);
	}

	/** Taps 获取验证码 for the phone; checks the countdown starts; returns the code the stand-in "sent". */
	private String sendSmsCode(RegisterActivity register, String phone) {
		type(register, R.id.mobileEdit, phone);
		View getCode = register.findViewById(R.id.getVerifyCodeTxt);
		getCode.performClick();
		// Runs the click's posted work so the first countdown label is in place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("59s", text(register, R.id.getVerifyCodeTxt));
		assertFalse(getCode.isEnabled());
		// The code is read from the server once it has one for this phone.
		waitFor("the sms code", () -> smsCode(phone) != null);
		return smsCode(phone);
	}

	private String smsCode(String phone) {
		return server.smsCode(phone);
	}

	/**
	 * The token stored on the device must map back to userId in server.tokens, and the stored
	 * phone and verify must match the server's record for that user.
	 */
	private void assertStoredLogin(String userId) throws Exception {
		SharedDataManager data = SharedDataManager.getIntence();
		String token = data.getValue("userToken", "");
		synchronized (server) {
			JSONObject user = server.users.get(userId);
			assertEquals(userId, server.tokens.get(token));
			assertEquals(userId, data.getValue("userId", ""));
			assertEquals(user.getString("phone"), data.getValue("phone", ""));
			assertEquals(user.getString("verify"), data.getValue("verify", ""));
		}
	}

	/** Opens 我的资料, waits for it to load, taps 编辑 and opens the screen it starts. */
	private EditMyZiLiaoActivity openEditFromProfile(String cardId) {
		MyZiLiaoActivity profile = open(MyZiLiaoActivity.class, new Intent(app(), MyZiLiaoActivity.class));
		// loadingLayout going to GONE marks that the profile has loaded, so 编辑 has data to pass
		// on.
		waitFor("the profile", () -> profile.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		profile.findViewById(R.id.editTxt).performClick();
		Intent next = started(profile);
		assertEquals(EditMyZiLiaoActivity.class.getName(), next.getComponent().getClassName());
		// The edit screen must be started with the user's card id as the cardId extra.
		assertEquals(cardId, next.getStringExtra("cardId"));
		return open(EditMyZiLiaoActivity.class, next);
	}

	/** DRCheckBox toggles on a touch: down, then up. */
	private static void tap(View view) {
		// Both events share one down time, the up carrying an event time 50 ms later; they are
		// recycled once dispatched.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/**
	 * Taps the slot, chooses camera or album in the photo dialog, and answers the started picker
	 * as it would: the camera with the picture's Uri, the album (asked for return-data) with the
	 * bitmap in "data".
	 */
	private void pickPhoto(EditMyZiLiaoActivity edit, int slot, boolean camera, File png) {
		edit.findViewById(slot).performClick();
		Dialog chooser = dialog();
		assertTrue(chooser.isShowing());
		chooser.findViewById(camera ? R.id.cameraLayout : R.id.checkPhotoLayout).performClick();
		// Takes the next pending start-for-result, so each pick answers its own request.
		IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(camera ? "android.media.action.IMAGE_CAPTURE" : Intent.ACTION_PICK, asked.intent.getAction());
		Intent result = new Intent();
		if (camera) {
			result.setData(Uri.fromFile(png));
		} else {
			result.putExtra("data", BitmapFactory.decodeFile(png.getPath()));
		}
		// Delivers the answer to the activity as the result of the intent it asked with.
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}

	/** A small PNG written by the JDK: a coloured image with a lighter band. */
	private File pngFile(String name, int w, int h, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Left half in rgb, right half in its complement; with w = 40, x 0 to 19 get rgb
				// and x 20 to 39 get rgb ^ 0xffffff.
				image.setRGB(x, y, x < w / 2 ? rgb : rgb ^ 0xffffff);
			}
		}
		// newFile fails if the name was already used in this test's folder.
		File file = tmp.newFile(name + ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	private static Bitmap decode(byte[] bytes) {
		// Missing bytes fail as an assertion instead of throwing inside decodeByteArray.
		assertNotNull(bytes);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Robolectric's legacy graphics (the only mode with native code for Linux on both Arm and
	 * x86) decode real image sizes but do not draw pixels through a Canvas, so pictures are told
	 * apart by their size: every image in these tests has its own.
	 */
	private static boolean sameSize(Bitmap a, Bitmap b) {
		// A null on either side counts as not the same.
		return a != null && b != null && a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
	}

	private static boolean shows(ImageView view, Bitmap expected) {
		// Only a BitmapDrawable can match; any other drawable, or none, gives false.
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && sameSize(((BitmapDrawable) d).getBitmap(), expected);
	}
}

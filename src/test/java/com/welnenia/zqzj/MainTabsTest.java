/*
 * Exercises MainGroupActivity's four tabs and home tiles, the update offer, the verification-gated
 * 兑付 tile, the 我的 tab with log out and log back in, and the intro, browser and transfer screens,
 * against the StubServer that JobTestBase starts for each test. Preferences are written through
 * SharedDataManager before a screen is opened, because the screens read them while being set up.
 * Started intents are taken one at a time from the Robolectric shadow, so each check consumes the
 * intent it inspects. Server replies only arrive once waitFor idles the main looper.
 */
package com.welnenia.zqzj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.ui.BrowserActivity;
import com.welnenia.zqzj.ui.activity.DuiFuDengJiActivity;
import com.welnenia.zqzj.ui.activity.IntroActivity;
import com.welnenia.zqzj.ui.activity.LoginActivity;
import com.welnenia.zqzj.ui.activity.ZhuanRangActivity;
import com.welnenia.zqzj.ui.fragment.OneFragment;
import com.welnenia.zqzj.ui.fragment.ThreeFragment;
import com.welnenia.zqzj.ui.fragment.TwoFragment;
import com.welnenia.zqzj.ui.fragment.ZeroFragment;
import com.welnenia.zqzj.utils.Consts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.StubServer;

/** The main tabs, the home tiles, 我的 and the simple screens. */
public class MainTabsTest extends JobTestBase {

	/**
	 * TABS and TAB_FRAGMENTS are parallel arrays indexed by tab number 0 to 3. That index must
	 * match the mainGroupTab tag suffix and the MainGroupActivity TAB_ constants that assertTab is
	 * given.
	 */
	private static final int[] TABS = { R.id.tabHomeTxt, R.id.tabZiChanTxt, R.id.tabZhuanRangTxt, R.id.tabMyTxt };
	private static final Class<?>[] TAB_FRAGMENTS = { ZeroFragment.class, OneFragment.class, TwoFragment.class,
			ThreeFragment.class };

	// ---- helpers ----

	private SharedDataManager prefs() {
		return SharedDataManager.getIntence();
	}

	private MainGroupActivity openMain() {
		return open(MainGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class));
	}

	/**
	 * performClick returns true only when a click listener is set, so tapping a view that has no
	 * listener fails the test rather than passing silently.
	 */
	private void tap(Activity screen, int id) {
		assertTrue(screen.findViewById(id).performClick());
	}

	/** The one tab fragment that is on screen; asserts that it is of the tab's class and that it is the marked tab. */
	private void assertTab(MainGroupActivity main, int tab) {
		// Exactly one added fragment may be visible. For example, after tapping tab 2, fragments 0
		// and 1 must be hidden, and a missed hide leaves shown at 2.
		int shown = 0;
		for (Fragment f : tabFragments(main)) {
			if (f != null && f.isVisible()) {
				shown++;
				assertEquals(TAB_FRAGMENTS[tab], f.getClass());
			}
		}
		assertEquals(1, shown);
		// Only the label at the tab's index may be selected; every other label must be unselected.
		for (int i = 0; i < TABS.length; i++) {
			assertEquals(i == tab, main.findViewById(TABS[i]).isSelected());
		}
	}

	/** The tab fragments added so far (MainGroupActivity tags them mainGroupTab0..3), null for tabs not yet opened. */
	private Fragment[] tabFragments(MainGroupActivity main) {
		// A tab that has never been opened gives null from findFragmentByTag; assertTab and the
		// count in the first test skip those entries.
		Fragment[] all = new Fragment[TABS.length];
		for (int i = 0; i < all.length; i++) {
			all[i] = main.getSupportFragmentManager().findFragmentByTag("mainGroupTab" + i);
		}
		return all;
	}

	private String startedClass(Activity from) {
		Intent next = started(from);
		// Returns null when nothing has been started since the last take.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Stores what IndexActivity stores from the stand-in's checkapkversion reply, with this version. */
	private void storeUpdate(String version, String url) {
		// This must be called before openMain, since the offer is decided while the activity is
		// set up.
		prefs().saveValue("version", version);
		prefs().saveValue(Consts.downLoadUrl, url);
	}

	private String apkUrl() {
		return server.url() + "/files/" + StubServer.APK_NAME;
	}

	private void setServerVerify(String userId, String verify) throws Exception {
		// The write locks the server object so that it cannot interleave with server code that
		// synchronizes on the same object.
		synchronized (server) {
			server.users.get(userId).put("verify", verify);
		}
	}

	/** Logged in as userId, with a stored verify that differs from the stand-in's; opens 首页 and waits for getVifity to store it. */
	private MainGroupActivity homeAfterVerify(String userId, String serverVerify, String storedBefore) throws Exception {
		// logIn stores the server's current verify. It is then overwritten with storedBefore, so
		// the wait below can only pass after the app has fetched the new value. Callers pass a
		// serverVerify that differs from storedBefore; otherwise the wait would pass at once.
		logIn(userId);
		prefs().saveValue("verify", storedBefore);
		setServerVerify(userId, serverVerify);
		MainGroupActivity main = openMain();
		waitFor("verify " + serverVerify + " stored", () -> serverVerify.equals(prefs().getValue("verify", "")));
		return main;
	}

	/**
	 * A snapshot of live threads. The difference between two snapshots isolates the threads
	 * started in between, such as the download.
	 */
	private static Set<Thread> threads() {
		return new HashSet<>(Thread.getAllStackTraces().keySet());
	}

	// ---- main tabs ----

	@Test
	public void tabsShowTheirFragmentsAndHomeTilesSwitchTab() {
		MainGroupActivity main = openMain();
		assertTab(main, MainGroupActivity.TAB_HOME);
		// The order 1, 2, 3, 0 visits every tab and ends on home, and checks each time that the
		// previous tab was hidden.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			tap(main, TABS[tab]);
			assertTab(main, tab);
		}
		tap(main, R.id.zichanLayout);
		assertTab(main, MainGroupActivity.TAB_ZICHAN);
		// Returning to home first makes the 转让 tile reachable before it is tapped.
		tap(main, R.id.tabHomeTxt);
		tap(main, R.id.zhuanRangLayout);
		assertTab(main, MainGroupActivity.TAB_ZHUANRANG);
		// each tab fragment is added once and then only shown / hidden
		assertEquals(4, java.util.Arrays.stream(tabFragments(main)).filter(f -> f != null && f.isAdded()).count());
	}

	// ---- update offer ----

	@Test
	public void newerStoredVersionOffersUpdateAndDownloadsTheApkWithoutInstalling() throws Exception {
		// A stored version of "2" together with the APK URL is the case that must raise the offer;
		// the next test covers the cases that must not.
		storeUpdate("2", apkUrl());
		MainGroupActivity main = openMain();
		Dialog offer = dialog();
		assertNotNull(offer);
		assertTrue(offer.isShowing());
		TextView updateTxt = (TextView) offer.findViewById(R.id.updateTxt);
		ProgressBar progress = (ProgressBar) offer.findViewById(R.id.downProgressBar);
		assertEquals("立即更新", updateTxt.getText().toString());

		// Threads are captured before the click so that only the threads the click starts are
		// waited on.
		Set<Thread> before = threads();
		assertTrue(updateTxt.performClick());
		assertEquals("正在下载", updateTxt.getText().toString());
		assertFalse(updateTxt.isEnabled());
		assertEquals(View.VISIBLE, progress.getVisibility());
		Set<Thread> download = threads();
		download.removeAll(before);

		// The download threads must finish before the dialog's close is awaited, because the close
		// is only expected after the download has ended.
		waitFor("the download to end", () -> download.stream().noneMatch(Thread::isAlive));
		waitFor("the dialog to close", () -> !offer.isShowing());
		assertTrue(server.requestLog.contains("GET /files/" + StubServer.APK_NAME));
		// The downloaded file must equal the server's APK byte for byte.
		File apk = new File(DRPath.getApkPath() + StubServer.APK_NAME);
		assertArrayEquals(server.files.get(StubServer.APK_NAME), Files.readAllBytes(apk.toPath()));
		assertEquals(100, progress.getProgress());
		// the stand-in's APK is not signed as this app: no installer
		assertNull(started(main));
	}

	@Test
	public void updateIsOfferedOnlyForAHigherStoredVersionWithAUrl() {
		// Each case breaks one condition for the offer: version "1", an empty version, version
		// "0", or an empty URL. getShownDialogs is checked after every openMain, so any case that
		// shows a dialog fails the loop.
		String[][] cases = { { "1", apkUrl() }, { "", apkUrl() }, { "0", apkUrl() }, { "2", "" } };
		for (String[] c : cases) {
			storeUpdate(c[0], c[1]);
			openMain();
			assertTrue("no offer for version '" + c[0] + "' url '" + c[1] + "'", ShadowDialog.getShownDialogs().isEmpty());
		}
	}

	// ---- verification state and the 兑付 tile ----

	@Test
	public void duifuTileNeedsLoginThenTakesTheVerifyTheServerReports() throws Exception {
		// While logged out, the tile sends the user to login without asking the server about
		// verification.
		MainGroupActivity main = openMain();
		tap(main, R.id.duifuLayout);
		assertEquals(LoginActivity.class.getName(), startedClass(main));
		assertFalse(server.requestLog.contains("POST /mobile/isvifity"));

		// stored "0" at login, the stand-in has since verified the user
		main = homeAfterVerify(StubServer.UNVERIFIED_ID, "1", "0");
		// Once the server's "1" is stored, the tile opens DuiFuDengJiActivity and shows no dialog.
		tap(main, R.id.duifuLayout);
		assertEquals(DuiFuDengJiActivity.class.getName(), startedClass(main));
		assertNull(dialog());
	}

	@Test
	public void duifuTileShowsTheUnverifiedDialogForEveryVerifyButOne() throws Exception {
		// The value stored before is "1", so every value in the loop differs from it and the wait
		// in homeAfterVerify is meaningful.
		for (String verify : new String[] { "0", "2", "3" }) {
			MainGroupActivity main = homeAfterVerify(StubServer.USER_ID, verify, "1");
			tap(main, R.id.duifuLayout);
			Dialog d = dialog();
			assertTrue("dialog for verify " + verify, d != null && d.isShowing());
			assertEquals("未认证", dialogText(d, R.id.titleText));
			assertEquals("去个人中心-我的资料-编辑资料上传身份证完成认证", dialogText(d, R.id.contentTxt));
			assertNull(started(main));
			// kownTxt only dismisses the dialog; the home screen stays open.
			d.findViewById(R.id.kownTxt).performClick();
			assertFalse(d.isShowing());
			assertFalse(main.isFinishing());
		}
	}

	// ---- 我的 tab and log out ----

	@Test
	public void myTabShowsThePhoneLogsOutAndLogsBackIn() throws Exception {
		logIn(StubServer.USER_ID);
		// The controller is kept so that main can be paused and resumed around the login screen,
		// as happens when another activity covers it.
		ActivityController<MainGroupActivity> controller = Robolectric
				.buildActivity(MainGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class))
				.setup();
		MainGroupActivity main = controller.get();
		tap(main, R.id.tabMyTxt);
		assertEquals(StubServer.USER_PHONE, text(main, R.id.tv_my_login));
		assertEquals(View.VISIBLE, main.findViewById(R.id.anQuanLayout).getVisibility());
		tap(main, R.id.tv_my_login); // logged in, the label opens nothing
		assertNull(started(main));

		tap(main, R.id.anQuanLayout);
		Dialog exit = dialog();
		assertTrue(exit.isShowing());
		assertTrue(exit.findViewById(R.id.sureTxt).performClick());
		assertFalse(exit.isShowing());
		// The default "x" makes the assertion pass only when the key holds an empty token, not
		// when the key is missing.
		assertEquals("", prefs().getValue("userToken", "x"));
		assertEquals("立即登录", text(main, R.id.tv_my_login));
		assertEquals(View.GONE, main.findViewById(R.id.anQuanLayout).getVisibility());

		tap(main, R.id.tv_my_login);
		Intent login = started(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Pausing before login and resuming after it is what lets main refresh the label from the
		// newly stored login.
		controller.pause();
		LoginActivity screen = open(LoginActivity.class, login);
		((EditText) screen.findViewById(R.id.mobileEdit)).setText(StubServer.USER_PHONE);
		((EditText) screen.findViewById(R.id.psdEdit)).setText(StubServer.USER_PASSWORD);
		tap(screen, R.id.loginBtn);
		// The login reply is handled on the main looper, which waitFor idles until the login
		// screen finishes.
		waitFor("login to close", screen::isFinishing);
		controller.resume();
		assertEquals(StubServer.USER_PHONE, text(main, R.id.tv_my_login));
		assertEquals(View.VISIBLE, main.findViewById(R.id.anQuanLayout).getVisibility());
	}

	@Test
	public void loggedOutEntriesOfMyTabOpenLogin() {
		MainGroupActivity main = openMain();
		tap(main, R.id.tabMyTxt);
		assertEquals("立即登录", text(main, R.id.tv_my_login));
		assertEquals(View.GONE, main.findViewById(R.id.anQuanLayout).getVisibility());
		// Every entry of the logged-out 我的 tab must open login. The resource entry name in the
		// message identifies which entry failed.
		int[] entries = { R.id.tv_my_login, R.id.loginLayout, R.id.ziLiaoLayout, R.id.myZhuanRangLayout,
				R.id.myShouRangLayout, R.id.ziChanDuiHuanLayout };
		for (int id : entries) {
			tap(main, id);
			assertEquals(main.getResources().getResourceEntryName(id), LoginActivity.class.getName(), startedClass(main));
		}
	}

	// ---- intro ----

	@Test
	public void introTileOpensIntroAndBackClosesIt() {
		MainGroupActivity main = openMain();
		tap(main, R.id.introLayout);
		Intent intent = started(main);
		assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
		IntroActivity intro = open(IntroActivity.class, intent);
		assertFalse(intro.isFinishing());
		tap(intro, R.id.backTxt);
		assertTrue(intro.isFinishing());
	}

	// ---- notice page ----

	private static String get(String url) throws Exception {
		// The page is fetched over HTTP directly, since the Robolectric WebView shows no content;
		// a response other than 200 fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertEquals(200, c.getResponseCode());
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	private static String href(String html, String id) {
		// The link must be written as id followed directly by href in that order; any other form
		// fails the assertion.
		Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
		assertTrue("link " + id, m.find());
		return m.group(1);
	}

	@Test
	public void noticePageLoadsFromTheServerAndHandlesItsLinks() throws Exception {
		BrowserActivity browser = open(BrowserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class));
		WebView web = (WebView) browser.findViewById(R.id.webView);
		// With no Url extra, the browser loads the server's /about/notice page.
		String notice = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.url() + "/about/notice", notice);
		String page = get(notice); // what the WebView shows
		shadowOf(web).pushEntryToHistory(notice); // the page history a real WebView keeps
		assertTrue(page.contains("平台公告"));

		// shouldOverrideUrlLoading is called the way the WebView would call it for a tapped link.
		// A return of true means the app handled the link itself.
		WebViewClient client = shadowOf(web).getWebViewClient();
		String sms = href(page, "sms");
		// An sms link becomes an ACTION_SENDTO intent, with the message text carried in the
		// sms_body extra.
		assertTrue(client.shouldOverrideUrlLoading(web, sms));
		Intent smsApp = started(browser);
		assertEquals(Intent.ACTION_SENDTO, smsApp.getAction());
		assertEquals("smsto:10690000", smsApp.getDataString());
		assertEquals("ZQZJ", smsApp.getStringExtra("sms_body"));

		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
		Intent viewer = started(browser);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("tel:4000000000", viewer.getDataString());

		String help = href(page, "help");
		assertEquals(server.url() + "/about/help", help);
		// A link on the same server loads in this WebView and starts no other screen.
		assertTrue(client.shouldOverrideUrlLoading(web, help));
		assertEquals(help, shadowOf(web).getLastLoadedUrl());
		assertNull(started(browser));
		shadowOf(web).pushEntryToHistory(help);
		// a link to another site opens in a viewer, outside the page with the app's plugin
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/"));
		assertEquals("http://www.example.com/", started(browser).getDataString());
		// An outside link leaves the last loaded URL on the help page.
		assertEquals(help, shadowOf(web).getLastLoadedUrl());

		// back goes back in the page history, then closes the screen
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// With two history entries, the first back calls goBack once and keeps the screen open;
		// the second back finishes it.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(browser.isFinishing());
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(browser.isFinishing());

		// a page passed in the intent is the one shown
		BrowserActivity helpPage = open(BrowserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("Url", help));
		// A Url extra takes the place of the default notice page.
		assertEquals(help, shadowOf((WebView) helpPage.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	// ---- transfer list shell ----

	@Test
	public void zhuanRangScreenOpensWithAnEmptyListAndBackClosesIt() {
		ZhuanRangActivity screen = open(ZhuanRangActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhuanRangActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The adapter may be null; header and footer views are subtracted so that only data rows
		// are counted.
		int rows = list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals(0, rows);
		// The loading layout must be hidden once the list is empty and not loading.
		assertEquals(View.GONE, screen.findViewById(R.id.loadingLayout).getVisibility());
		tap(screen, R.id.backTxt);
		assertTrue(screen.isFinishing());
	}
}

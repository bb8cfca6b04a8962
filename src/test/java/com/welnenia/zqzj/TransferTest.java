/*
 * Drives the transfer market tab inside MainGroupActivity, a transfer's detail, the bid screen and
 * the two claim forms against StubServer. openTransferTab sets `main` and finds `two`, the tab's
 * fragment view, and every list helper reads through `two`, so the market tests call it first.
 * Expected rows come from market(), the server's transfers in status 1002 newest first, cut to
 * pages of ten and compared by name. The claim tests fill a form, attach a photo and a file,
 * submit, and then inspect the record the server stored, including the uploaded paths.
 */
package com.welnenia.zqzj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.model.ZhuanRangZhuanQuDetailBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.ui.activity.DuiFuDengJiActivity;
import com.welnenia.zqzj.ui.activity.LoginActivity;
import com.welnenia.zqzj.ui.activity.ShouRangActivity;
import com.welnenia.zqzj.ui.activity.ZhaiQuanDengJiActivity;
import com.welnenia.zqzj.ui.activity.ZhuanRangDetailActivity;
import com.welnenia.zqzj.ui.view.dialog.ZQZJDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.StubServer;

/** The transfer zone, a transfer's detail, bidding, and the two claim forms. */
public class TransferTest extends JobTestBase {

	/**
	 * Set by openTransferTab or directly by a test; JUnit builds a new instance per test, so
	 * nothing carries over between tests.
	 */
	private MainGroupActivity main;
	/** TwoFragment's view. */
	private View two;

	// ---- transfer zone ----

	@Test
	public void transferZoneListsOpenTransfersRefreshesAndOpensADetail() throws Exception {
		openTransferTab();
		assertTrue("the list is asked at its path", server.requestLog.contains("POST /mobile/search"));
		List<JSONObject> market = market();
		// The first page shows the ten newest open transfers.
		assertEquals(names(market, 10), shownNames());
		JSONObject first = market.get(0);
		View row = row(0);
		assertEquals(first.getString("name"), text(row, R.id.zhaiQuanNameTxt));
		assertEquals(first.getString("amount"), text(row, R.id.yuanZhaiQuanValueTxt));
		assertEquals(first.getString("transferAmount"), text(row, R.id.zhuanRangValueTxt));
		assertEquals(first.getString("rate"), text(row, R.id.shouYiValueTxt));
		assertEquals(first.getString("term"), text(row, R.id.qiXianValueTxt));
		// The discount cell carries a "转让折扣 " prefix before the rate.
		assertEquals("转让折扣 " + first.getString("transferRate"), text(row, R.id.duifuZheKouTxt));

		// A transfer that opened meanwhile shows on top after a pull, and the page is replaced.
		addOpen("当天-新挂牌Z", "19", "30", "2");
		pullDown(list());
		// The loading layout shows as soon as the pull is released.
		assertEquals(View.VISIBLE, two.findViewById(R.id.loadingLayout).getVisibility());
		waitLoaded();
		// After the refresh the list still holds ten rows, so the page was replaced rather than
		// extended.
		assertEquals(names(market(), 10), shownNames());
		assertEquals("当天-新挂牌Z", shownNames().get(0));

		ListView list = list();
		// The third transfer row, shifted past the header views.
		int position = list.getHeaderViewsCount() + 2;
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		Intent detail = started(main);
		assertEquals(ZhuanRangDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(market().get(2).getString("id"), detail.getStringExtra("ID"));
	}

	@Test
	public void eachFilterSendsItsCodeAndTheRowsFollow() throws Exception {
		// Two open transfers just outside the labelled bands: only 不限 may list them.
		addOpen("当天-边界甲", "10.5", "0", "2");
		// 0.5 falls below the lowest amount band.
		addOpen("金鹿-边界乙", "0.5", "0", "1");
		openTransferTab();
		// label, lowest, highest (null: open), as the label reads; the stand-in filters on the code sent
		String[][] amounts = { { "1-10万", "1", "10" }, { "11-30万", "11", "30" }, { "31-50万", "31", "50" },
				{ "51-70万", "51", "70" }, { "71-100万", "71", "100" }, { "100万以上", "100", null }, { "不限", null, null } };
		for (String[] a : amounts) {
			pickFilter(R.id.zhuanZhangJinLayout, a[0]);
			// Bounds are inclusive at both ends, so an amount of exactly 30 counts for 11-30万.
			assertRows(a[0], t -> within(t.optString("transferAmount"), a[1], a[2]));
		}
		String[][] terms = { { "30天以内", "1", "30" }, { "30-60天", "30", "60" }, { "60-90天", "60", "90" },
				{ "90天以上", "90", null }, { "不限", null, null } };
		for (String[] a : terms) {
			pickFilter(R.id.qiXianLayout, a[0]);
			// Because bounds are inclusive, a term of 30 counts for both 30天以内 and 30-60天.
			assertRows(a[0], t -> within(t.optString("term"), a[1], a[2]));
		}
		String[][] types = { { "到期还本付息", "1" }, { "按天付息，到期还本", "2" }, { "不限", null } };
		for (String[] a : types) {
			pickFilter(R.id.huanKuanTypeLayout, a[0]);
			// A null code accepts every type.
			assertRows(a[0], t -> a[1] == null || a[1].equals(t.optString("type")));
		}
		// Filters add up: all three codes go in one request.
		pickFilter(R.id.zhuanZhangJinLayout, "11-30万");
		pickFilter(R.id.qiXianLayout, "30天以内");
		pickFilter(R.id.huanKuanTypeLayout, "到期还本付息");
		assertRows("combined", t -> within(t.optString("transferAmount"), "11", "30")
				&& within(t.optString("term"), "1", "30") && t.optString("type").equals("1"));
	}

	@Test
	public void footerLoadsTheNextPageUntilAShortPage() throws Exception {
		openTransferTab();
		List<String> all = names(market(), 99);
		// The server holds 13 open transfers: a full first page and a short second page of three.
		assertEquals(13, all.size());
		assertEquals(all.subList(0, 10), shownNames());
		ListAdapter adapter = list().getAdapter();
		assertEquals(1, list().getFooterViewsCount());
		// The wrapper's last position is the list's one footer view.
		View footer = adapter.getView(adapter.getCount() - 1, null, list()); // the list's own footer
		assertNotNull("the footer is the load-more one", footer.findViewById(R.id.loadMoreTxt));
		assertEquals("加载更多", text(footer, R.id.loadMoreTxt));

		footer.performClick();
		// The footer text changes at once, before the page arrives.
		assertEquals("正在加载...", text(footer, R.id.loadMoreTxt));
		waitLoaded();
		assertEquals(all, shownNames());
		// A page shorter than ten rows marks the end of the list.
		assertEquals("加载完毕", text(footer, R.id.loadMoreTxt));

		int searches = searches();
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the end, a tap on the footer sends no further search.
		assertEquals(searches, searches());
		assertEquals("加载完毕", text(footer, R.id.loadMoreTxt));
	}

	@Test
	public void aFailedPageLeavesTheFooterReadyToTryAgain() throws Exception {
		openTransferTab();
		ListAdapter adapter = list().getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list());
		// The next page request fails.
		server.stop();
		footer.performClick();
		// A footer tap shows the loading layout straight away.
		assertEquals(View.VISIBLE, two.findViewById(R.id.loadingLayout).getVisibility());
		waitLoaded();
		assertEquals("加载更多", text(footer, R.id.loadMoreTxt));
		footer.performClick();
		// A further tap starts loading again, so the failure did not lock the footer.
		assertEquals("正在加载...", text(footer, R.id.loadMoreTxt));
	}

	@Test
	public void zhuanRangNeedsALoginThenAVerifiedUser() throws Exception {
		openTransferTab();
		View zhuanRang = two.findViewById(R.id.zhuanRangTxt);
		zhuanRang.performClick();
		// With no login, the tap opens the login screen.
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());

		logIn(StubServer.USER_ID);
		// Each case pairs a verify value with the title of the dialog it shows.
		String[][] cases = { { "0", "未认证" }, { "2", "认证失败" }, { "3", "认证申请已提交" } };
		for (String[] c : cases) {
			SharedDataManager.getIntence().saveValue("verify", c[0]);
			zhuanRang.performClick();
			Dialog d = dialog();
			assertTrue(d.isShowing());
			assertEquals(c[1], dialogText(d, R.id.titleText));
			// While verification is not done, the tap shows the dialog and starts no screen.
			assertNull(started(main));
			d.dismiss();
		}
		SharedDataManager.getIntence().saveValue("verify", "1");
		zhuanRang.performClick();
		// Only verify "1" opens the claim form.
		assertEquals(ZhaiQuanDengJiActivity.class.getName(), started(main).getComponent().getClassName());
	}

	// ---- transfer detail ----

	@Test
	public void detailShowsFieldsCountdownBiddersAndFilesAndLeadsToABid() throws Exception {
		JSONObject t = transferNamed("当天-月月升D");
		// An end at 12:30, which a 12-hour ("hh") reading takes for 00:30.
		String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86_400_000L)) + " 12:30:00";
		synchronized (server) {
			t.put("endTime", end);
		}
		ZhuanRangDetailActivity detail = openDetail(t);
		assertEquals(t.getString("name"), text(detail, R.id.projectName));
		assertEquals(t.getString("amount"), text(detail, R.id.shuxingValueTxt));
		assertEquals(t.getString("transferAmount"), text(detail, R.id.yuanshiValueTxt));
		assertEquals(t.getString("rate"), text(detail, R.id.muqianValueTxt));
		assertEquals(t.getString("term"), text(detail, R.id.weilaiValueTxt));
		assertEquals("按天付息，到期还本", text(detail, R.id.huanKuanValueTxt)); // type "2"
		assertEquals(t.getString("transferRate"), text(detail, R.id.zhekouValueTxt));
		assertEquals(t.getString("remark"), text(detail, R.id.propertyShuoMingContentTxt));
		// The server holds two bids on this transfer.
		assertEquals(2, bidders(t));
		assertEquals("已有" + bidders(t) + "人参与竞购", text(detail, R.id.jinGouValueTxt));
		ViewGroup files = detail.findViewById(R.id.filesLayoutContainer);
		String[] urls = t.getString("path").split(",");
		assertEquals(urls.length, files.getChildCount());
		for (int i = 0; i < urls.length; i++) {
			assertEquals(urls[i].substring(urls[i].lastIndexOf('/') + 1), text(files.getChildAt(i), R.id.coveTxt));
		}
		// The countdown must match the time left until end within ten seconds.
		assertCountdown(detail, end);

		detail.findViewById(R.id.shouRangBtn).performClick();
		// Without a login, 受让 opens the login screen.
		assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
		logIn(StubServer.USER_ID);
		detail.findViewById(R.id.shouRangBtn).performClick();
		Intent bid = started(detail);
		assertEquals(ShouRangActivity.class.getName(), bid.getComponent().getClassName());
		// The bid screen gets the detail bean as the serializable "data" extra, carrying this
		// transfer's id.
		assertEquals(t.getString("id"), ((ZhuanRangZhuanQuDetailBean) bid.getSerializableExtra("data")).id);
	}

	@Test
	public void aDetailThatFailedToLoadStartsNoBid() throws Exception {
		logIn(StubServer.USER_ID);
		JSONObject t = transferNamed("金鹿-年年丰E");
		// With the server stopped, the detail load fails; openDetail still returns once the bottom
		// bar shows.
		server.stop();
		ZhuanRangDetailActivity detail = openDetail(t);
		detail.findViewById(R.id.shouRangBtn).performClick();
		// A detail that never loaded starts no bid screen.
		assertNull(started(detail));
	}

	@Test
	public void aDetailTheServerNoLongerHasShowsAnEndedCountdown() {
		ZhuanRangDetailActivity detail = open(ZhuanRangDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhuanRangDetailActivity.class).putExtra("ID", "9999"));
		waitForText(detail, R.id.daoJiShiValueTxt, "0天0时0分0秒");
	}

	@Test
	public void countdownsStopWhenTheirScreensAreDestroyed() throws Exception {
		logIn(StubServer.USER_ID);
		JSONObject t = transferNamed("金鹿-年年丰E");
		Intent bid = bidIntent(t);
		// setup() runs the activity up to resumed and hands back the controller, so the test can
		// later destroy the screen.
		assertCountdownStopsAtDestroy(Robolectric.buildActivity(ZhuanRangDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhuanRangDetailActivity.class).putExtra("ID", t.getString("id"))).setup());
		assertCountdownStopsAtDestroy(Robolectric.buildActivity(ShouRangActivity.class, bid).setup());
	}

	// ---- bid ----

	@Test
	public void bidIsHeldForTheUserAndTheServersMessageClosesTheScreen() throws Exception {
		logIn(StubServer.USER_ID);
		JSONObject t = transferNamed("金鹿-年年丰E");
		// The intent has been carried through a Parcel, as it would be between screens.
		ShouRangActivity screen = open(ShouRangActivity.class, bidIntent(t));
		assertEquals(t.getString("name"), text(screen, R.id.projectName));
		assertEquals(t.getString("transferAmount"), text(screen, R.id.zhuanRangValueTxt));
		assertEquals("已有" + bidders(t) + "人参与竞购", text(screen, R.id.personNumValueTxt));
		assertCountdown(screen, t.getString("endTime"));

		((EditText) screen.findViewById(R.id.shouRangEdit)).setText("80");
		screen.findViewById(R.id.shouRangBtn).performClick();
		// Waits for the app's own result dialog rather than the progress dialog.
		waitFor("the result dialog", () -> dialog() instanceof ZQZJDialog && dialog().isShowing());
		assertEquals("受让申请已提交，请等待处理", dialogText(dialog(), R.id.titleText));
		List<JSONObject> orders = server.ordersOf(StubServer.USER_ID);
		// The newest order is last in the server's list; orderstatus "0" marks a bid still being
		// processed.
		JSONObject order = orders.get(orders.size() - 1);
		assertEquals(t.getString("id"), order.getString("transferId"));
		assertEquals("80", order.getString("transferAmount"));
		assertEquals("0", order.getString("orderstatus"));

		// The dialog's button closes it and finishes the bid screen.
		dialog().findViewById(R.id.kownTxt).performClick();
		assertFalse(dialog().isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bidAsksForAnAmountAndSendsALoggedOutUserToLogin() throws Exception {
		logIn(StubServer.USER_ID);
		Intent bid = bidIntent(transferNamed("金鹿-年年丰E"));
		SharedDataManager.getIntence().saveValue("userToken", ""); // logged out since, as 退出 does
		ShouRangActivity screen = open(ShouRangActivity.class, bid);
		screen.findViewById(R.id.shouRangBtn).performClick();
		// An empty amount is refused first, with a toast, and starts nothing.
		assertEquals("请输入受让金额", toast());
		assertNull(started(screen));

		((EditText) screen.findViewById(R.id.shouRangEdit)).setText("50");
		screen.findViewById(R.id.shouRangBtn).performClick();
		// With an amount but no token the screen sends the user to login.
		assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		// No order request reached the server.
		assertFalse(server.requestLog.toString().contains("addorder"));
	}

	// ---- claim for transfer ----

	@Test
	public void claimForTransferUploadsItsPhotoAndFileAndIsHeldAsPending() throws Exception {
		logIn(StubServer.USER_ID);
		ZhaiQuanDengJiActivity form = open(ZhaiQuanDengJiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhaiQuanDengJiActivity.class));
		byte[] doc = fillClaimForm(form);
		// Only the transfer form has this transfer amount field.
		type(form, R.id.zhuanRangValueTxt, "47.5");
		form.findViewById(R.id.submitBtn).performClick();
		// The button is disabled while the uploads run.
		assertFalse("a second tap starts nothing while the uploads run", form.findViewById(R.id.submitBtn).isEnabled());
		waitFor("the result dialog", () -> dialog() instanceof ZQZJDialog && dialog().isShowing());
		assertEquals("提交成功，请等待审核", dialogText(dialog(), R.id.titleText));

		List<JSONObject> mine = server.transfersOf(StubServer.USER_ID);
		JSONObject claim = mine.get(mine.size() - 1);
		assertClaim(claim, doc);
		// The discount typed as "95" is stored as transferRate.
		assertEquals("95", claim.getString("transferRate"));
		assertEquals("47.5", claim.getString("transferAmount"));
		assertEquals("1000", claim.getString("status"));

		// a second claim starts with empty upload lists: only its own file goes with it
		ZhaiQuanDengJiActivity second = openAgain(ZhaiQuanDengJiActivity.class, R.id.zhuanRangValueTxt);
		attachFile(second, "second.txt", doc);
		second.findViewById(R.id.submitBtn).performClick();
		// Waits for the count to grow by one, then checks that the newest claim holds the one
		// file.
		waitFor("the second claim", () -> server.transfersOf(StubServer.USER_ID).size() == mine.size() + 1);
		assertOnlyUpload(server.transfersOf(StubServer.USER_ID), ".txt");
	}

	@Test
	public void claimForTransferPromptsForItsFieldsInOrderAfterTheUpload() throws Exception {
		logIn(StubServer.USER_ID);
		ZhaiQuanDengJiActivity form = open(ZhaiQuanDengJiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhaiQuanDengJiActivity.class));
		form.findViewById(R.id.submitBtn).performClick();
		// With nothing uploaded the first submit stops at this toast.
		assertEquals("请上传相关图片活材料文件", toast());
		takePhoto(form);
		walkPrompts(form, true,
				new int[] { R.id.heTongNoEdit, R.id.zhaiQuanNameTxt, R.id.zhaiQuanValeTxt, R.id.shouyiTxt, R.id.qiXianTxt,
						R.id.huanKuanLayout, R.id.zheKouTxt, R.id.zhuanRangValueTxt, R.id.miaoShuTxt },
				"请输入合同编号", "请输入债权名称", "请输入债权金额", "请输入预期年化收益", "请输入债权期限", "请选择还款方式",
				"请输入转让折扣", "请输入转让金额", "请输入项目描述");
		// No claim was ever submitted to the server.
		assertFalse(server.requestLog.toString().contains("addtrans"));
	}

	// ---- claim for payment ----

	@Test
	public void claimForPaymentFromTheHomeTileIsHeldAsPending() throws Exception {
		logIn(StubServer.USER_ID);
		main = open(MainGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class));
		// The payment form is opened from this tile on the home tab.
		main.findViewById(R.id.duifuLayout).performClick();
		Intent intent = started(main);
		assertEquals(DuiFuDengJiActivity.class.getName(), intent.getComponent().getClassName());
		DuiFuDengJiActivity form = open(DuiFuDengJiActivity.class, intent);
		byte[] doc = fillClaimForm(form);
		form.findViewById(R.id.submitBtn).performClick();
		assertFalse("a second tap starts nothing while the uploads run", form.findViewById(R.id.submitBtn).isEnabled());
		waitFor("the result dialog", () -> dialog() instanceof ZQZJDialog && dialog().isShowing());
		assertEquals("兑付登记已提交，请等待审核", dialogText(dialog(), R.id.titleText));

		List<JSONObject> mine = server.cashClaimsOf(StubServer.USER_ID);
		JSONObject claim = mine.get(mine.size() - 1);
		assertClaim(claim, doc);
		// The discount is stored as payRate on a payment claim.
		assertEquals("95", claim.getString("payRate"));
		assertEquals("1000", claim.getString("status"));

		// a second claim starts with empty upload lists; its photo comes from a gallery that
		// hands back only the picture's Uri, and it alone goes with the claim
		DuiFuDengJiActivity second = openAgain(DuiFuDengJiActivity.class);
		ViewGroup imgs = second.findViewById(R.id.imgsLayoutContainer);
		// Tapping the first child opens the photo dialog, and checkPhotoLayout starts a pick
		// activity for a result.
		imgs.getChildAt(0).performClick();
		dialog().findViewById(R.id.checkPhotoLayout).performClick();
		Intent album = shadowOf(second).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The result carries only the Uri of a file written from id-front.png's bytes.
		shadowOf(second).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(write("album.png", server.files.get("id-front.png")))));
		// The picked photo brings the container to two children.
		assertEquals(2, imgs.getChildCount());
		second.findViewById(R.id.submitBtn).performClick();
		waitFor("the second claim", () -> server.cashClaimsOf(StubServer.USER_ID).size() == mine.size() + 1);
		assertOnlyUpload(server.cashClaimsOf(StubServer.USER_ID), ".png");
	}

	@Test
	public void claimForPaymentWhoseUploadFailsAsksForTheUploadsAgain() throws Exception {
		logIn(StubServer.USER_ID);
		DuiFuDengJiActivity form = open(DuiFuDengJiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DuiFuDengJiActivity.class));
		fillClaimForm(form);
		// Stopping the server after the form is filled makes the uploads fail.
		server.stop(); // the network fails on the uploads
		form.findViewById(R.id.submitBtn).performClick();
		waitFor("the prompt", () -> "上传相关照片或材料".equals(toast()));
		assertFalse(dialog().isShowing());
		// After the failure no dialog is left showing and the button is enabled again.
		assertTrue(form.findViewById(R.id.submitBtn).isEnabled());
	}

	@Test
	public void claimForPaymentPromptsForItsFieldsInOrderAndStaysUsable() throws Exception {
		logIn(StubServer.USER_ID);
		DuiFuDengJiActivity form = open(DuiFuDengJiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DuiFuDengJiActivity.class));
		form.findViewById(R.id.submitBtn).performClick();
		assertEquals("请上传相关图片活材料文件", toast());
		takePhoto(form);
		// This form has no transfer amount field, and its discount prompt reads 兑换折扣.
		walkPrompts(form, false,
				new int[] { R.id.heTongNoEdit, R.id.zhaiQuanNameTxt, R.id.zhaiQuanValeTxt, R.id.shouyiTxt, R.id.qiXianTxt,
						R.id.huanKuanLayout, R.id.zheKouTxt, R.id.miaoShuTxt },
				"请输入合同编号", "请输入债权名称", "请输入债权金额", "请输入预期年化收益", "请输入债权期限", "请选择还款方式",
				"请输入兑换折扣", "请输入项目描述");
		// No payment claim was ever submitted.
		assertFalse(server.requestLog.toString().contains("mobileCash"));
	}

	// ---- helpers: transfer zone ----

	private void openTransferTab() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger has been on the screen
		main = open(MainGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class));
		main.findViewById(R.id.tabZhuanRangTxt).performClick();
		ViewGroup container = main.findViewById(R.id.fragmentContainer);
		// The child that holds zhuanRangTxt is the market fragment's view; if none matches, `two`
		// stays null and the later helpers throw.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).findViewById(R.id.zhuanRangTxt) != null) {
				two = container.getChildAt(i);
			}
		}
		// Waits for the first page.
		waitLoaded();
	}

	private void waitLoaded() {
		// The loading layout goes gone at the end of every load, failed or not.
		waitFor("the transfer rows", () -> two.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
	}

	private ListView list() {
		return two.findViewById(R.id.listView);
	}

	private View row(int index) {
		ListView list = list();
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private List<String> shownNames() {
		ListView list = list();
		List<String> names = new ArrayList<>();
		// Data rows are the adapter's count less its header and footer views.
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 0; i < rows; i++) {
			names.add(text(row(i), R.id.zhaiQuanNameTxt));
		}
		return names;
	}

	/** Open transfers (1002), newest first, as the market lists them. */
	private List<JSONObject> market() {
		List<JSONObject> open = new ArrayList<>();
		synchronized (server) {
			for (JSONObject t : server.transfers) {
				if (t.optString("status").equals("1002")) {
					// Inserting at index 0 reverses the server's order, giving newest first.
					open.add(0, t);
				}
			}
		}
		return open;
	}

	private static List<String> names(List<JSONObject> rows, int max) {
		List<String> names = new ArrayList<>();
		// The cut keeps the first max names, e.g. names(market(), 99) keeps all of them.
		for (int i = 0; i < rows.size() && i < max; i++) {
			names.add(rows.get(i).optString("name"));
		}
		return names;
	}

	private void addOpen(String name, String transferAmount, String term, String type) throws Exception {
		synchronized (server) {
			// The round trip through toString makes an independent copy, so changing it leaves the
			// first record untouched; the new id is 800 plus the current count, e.g. "820" with 20
			// records.
			JSONObject t = new JSONObject(server.transfers.get(0).toString());
			server.transfers.add(t.put("id", String.valueOf(800 + server.transfers.size())).put("name", name)
					.put("transferAmount", transferAmount).put("term", term).put("type", type));
		}
	}

	private JSONObject transferNamed(String name) {
		// Returns the live record, so edits made under the lock reach the server.
		synchronized (server) {
			for (JSONObject t : server.transfers) {
				if (t.optString("name").equals(name)) {
					return t;
				}
			}
		}
		throw new AssertionError("no seed transfer " + name);
	}

	private int searches() {
		int n = 0;
		synchronized (server.requestLog) {
			for (String r : server.requestLog) {
				// Counts every logged request whose text contains "search".
				n += r.contains("search") ? 1 : 0;
			}
		}
		return n;
	}

	private void pickFilter(int header, String label) {
		two.findViewById(header).performClick();
		// The popup from the most recent header tap.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup rows = popup.getContentView().findViewById(R.id.layoutContainer);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text(rows.getChildAt(i), R.id.textOne).equals(label)) {
				// Tapping a row closes the popup and starts a new search.
				rows.getChildAt(i).performClick();
				assertFalse(popup.isShowing());
				waitLoaded();
				return;
			}
		}
		fail("no filter row " + label);
	}

	private void assertRows(String label, Predicate<JSONObject> wanted) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : market()) {
			if (wanted.test(t)) {
				rows.add(t);
			}
		}
		// A non-empty expectation keeps an empty list from passing trivially.
		assertFalse(label, rows.isEmpty());
		assertEquals(label, names(rows, 10), shownNames());
	}

	private static boolean within(String value, String low, String high) {
		// optString gives "" for a missing field, and parseDouble throws on "".
		double v = Double.parseDouble(value);
		return (low == null || v >= Double.parseDouble(low)) && (high == null || v <= Double.parseDouble(high));
	}

	/** A finger pulling the list down from its top and letting go. */
	private void pullDown(ListView list) {
		// Presses at y=20, moves 30 px forty times (to y=1220) with one 16 ms frame of looper time
		// after each move, then releases.
		long t = SystemClock.uptimeMillis();
		float y = 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 0; i < 40; i++) {
			y += 30;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 50, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame lays the header out
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, y, 0));
	}

	// ---- helpers: detail and bid ----

	private ZhuanRangDetailActivity openDetail(JSONObject t) throws Exception {
		ZhuanRangDetailActivity detail = open(ZhuanRangDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhuanRangDetailActivity.class).putExtra("ID", t.getString("id")));
		// The bottom bar becoming visible marks a finished detail load.
		waitFor("the detail", () -> detail.findViewById(R.id.layoutBottom).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** The Intent the detail's 受让 starts, carried through a Parcel as it is between screens. */
	private Intent bidIntent(JSONObject t) throws Exception {
		ZhuanRangDetailActivity detail = openDetail(t);
		detail.findViewById(R.id.shouRangBtn).performClick();
		Parcel parcel = Parcel.obtain();
		try {
			// Writing to a Parcel and reading back gives a copy whose extras are serialized, as
			// between screens.
			started(detail).writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			// The class loader lets getSerializableExtra resolve ZhuanRangZhuanQuDetailBean.
			copy.setExtrasClassLoader(getClass().getClassLoader());
			return copy;
		} finally {
			// The parcel goes back to the pool even when writing fails.
			parcel.recycle();
		}
	}

	private int bidders(JSONObject t) {
		int n = 0;
		synchronized (server) {
			for (JSONObject o : server.orders) {
				// Counts every order that points at this transfer's id.
				n += o.optString("transferId").equals(t.optString("id")) ? 1 : 0;
			}
		}
		return n;
	}

	/** Destroys the screen once its countdown ticks; then the countdown shows no further tick. */
	private void assertCountdownStopsAtDestroy(ActivityController<? extends Activity> screen) throws Exception {
		Activity a = screen.get();
		// The countdown must first show its full shape and then change once, so a tick is known to
		// have happened.
		waitFor("the countdown", () -> text(a, R.id.daoJiShiValueTxt).matches("\\d+天.*秒"));
		String shown = text(a, R.id.daoJiShiValueTxt);
		waitFor("a tick", () -> !text(a, R.id.daoJiShiValueTxt).equals(shown));
		screen.pause().stop().destroy();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		String last = text(a, R.id.daoJiShiValueTxt);
		// After destroy, a further 1.5 s of real time followed by a looper idle must leave the
		// text unchanged.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(last, text(a, R.id.daoJiShiValueTxt));
	}

	/** The countdown ticks from endTime less the server's now, read on a 24-hour clock. */
	private void assertCountdown(Activity screen, String endTime) throws Exception {
		Pattern shape = Pattern.compile("(\\d+)天(\\d+)时(\\d+)分(\\d+)秒");
		waitFor("the countdown", () -> shape.matcher(text(screen, R.id.daoJiShiValueTxt)).matches());
		Matcher m = shape.matcher(text(screen, R.id.daoJiShiValueTxt));
		assertTrue(m.matches());
		// Example: "1天2时3分4秒" gives ((1*24+2)*60+3)*60000 + 4000 = 93,784,000 ms.
		long shown = ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60_000L
				+ Long.parseLong(m.group(4)) * 1000L;
		// HH reads endTime on a 24-hour clock, so "12:30" means noon.
		long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).getTime() - System.currentTimeMillis();
		assertTrue("shows " + m.group() + " for " + left + " ms left", Math.abs(left - shown) < 10_000);
	}

	// ---- helpers: claim forms ----

	/** Picks, attaches and types what both claim forms share; returns the attached file's bytes. */
	private byte[] fillClaimForm(Activity form) throws Exception {
		// Choosing 当天 is stored as platform code "1002", as assertClaim checks.
		choose(form, R.id.pingTaiLayout, "当天");
		assertEquals("当天", text(form, R.id.pingTaiNameTxt));
		choose(form, R.id.huanKuanLayout, "按天付息，到期还本");
		assertEquals("按天付息，到期还本", text(form, R.id.huanKuanTypeTxt));
		takePhoto(form);
		byte[] doc = "借款合同 HT-2025-001".getBytes(StandardCharsets.UTF_8);
		attachFile(form, "contract.txt", doc);
		type(form, R.id.heTongNoEdit, "HT-2025-001");
		type(form, R.id.zhaiQuanNameTxt, "当天-测试债权");
		type(form, R.id.zhaiQuanValeTxt, "50");
		type(form, R.id.shouyiTxt, "9.5");
		type(form, R.id.qiXianTxt, "90");
		type(form, R.id.zheKouTxt, "95");
		type(form, R.id.miaoShuTxt, "平台逾期，转让债权");
		return doc;
	}

	private void assertClaim(JSONObject claim, byte[] doc) throws Exception {
		assertEquals("HT-2025-001", claim.getString("contractId"));
		// The platform code for 当天, chosen in fillClaimForm.
		assertEquals("1002", claim.getString("platform"));
		assertEquals("当天-测试债权", claim.getString("name"));
		assertEquals("50", claim.getString("amount"));
		assertEquals("9.5", claim.getString("rate"));
		assertEquals("90", claim.getString("term"));
		// Type "2" comes from choosing 按天付息，到期还本.
		assertEquals("2", claim.getString("type"));
		assertEquals("平台逾期，转让债权", claim.getString("remark"));
		String[] paths = claim.getString("path").split(",");
		// The photo comes first, then the attached file.
		assertEquals(2, paths.length); // the photo, then the file
		assertTrue(paths[0], paths[0].startsWith(server.url() + "/files/") && paths[0].endsWith(".png"));
		assertTrue(server.files.get(paths[0].substring(paths[0].lastIndexOf('/') + 1)).length > 0);
		assertTrue(paths[1], paths[1].startsWith(server.url() + "/files/") && paths[1].endsWith(".txt"));
		// The file stored on the server must hold exactly the bytes that were attached.
		assertArrayEquals(doc, server.files.get(paths[1].substring(paths[1].lastIndexOf('/') + 1)));
	}

	/**
	 * Submits once per step: each submit uploads the photo, then prompts for the step's field
	 * with the button and the upload's progress dialog freed; the step's field is filled before
	 * the next. The transfer form prompts before it would upload, and so uploads nothing.
	 */
	private void walkPrompts(Activity form, boolean promptsBeforeUpload, int[] fields, String... prompts) {
		TextView submit = form.findViewById(R.id.submitBtn);
		for (int i = 0; i < fields.length; i++) {
			String prompt = prompts[i];
			// Counts taken before the tap let the checks below look only at what this submit
			// caused.
			int toasts = ShadowToast.shownToastCount();
			int uploads = uploads();
			submit.performClick();
			if (promptsBeforeUpload) {
				// On the transfer form the toast is already shown when performClick returns, since
				// no upload comes first.
				assertEquals(prompt, toast()); // the field, not the upload: a photo is picked
			}
			waitFor(prompt, () -> ShadowToast.shownToastCount() == toasts + 1);
			assertEquals(prompt, toast());
			// The payment form uploads once per submit before prompting; the transfer form uploads
			// nothing.
			assertEquals(uploads + (promptsBeforeUpload ? 0 : 1), uploads());
			// ready for input again: the button unlocked, no progress dialog left
			assertTrue(prompt, submit.isEnabled());
			assertEquals("提交", submit.getText().toString());
			assertFalse(prompt, ((BaseActivity) form).mProgressDialog.isShowing());
			// Repayment is chosen from a picker rather than typed.
			if (fields[i] == R.id.huanKuanLayout) {
				choose(form, R.id.huanKuanLayout, "到期还本付息");
			} else {
				type(form, fields[i], "1");
			}
		}
	}

	/** The form opened afresh, its fields typed and its uploads left empty. */
	private <T extends Activity> T openAgain(Class<T> screen, int... more) {
		// No photo or file is attached, so the form's upload lists start empty.
		T form = open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
		choose(form, R.id.huanKuanLayout, "到期还本付息");
		int[] fields = { R.id.heTongNoEdit, R.id.zhaiQuanNameTxt, R.id.zhaiQuanValeTxt, R.id.shouyiTxt, R.id.qiXianTxt,
				R.id.zheKouTxt, R.id.miaoShuTxt };
		for (int id : fields) {
			type(form, id, "2");
		}
		for (int id : more) {
			type(form, id, "2");
		}
		return form;
	}

	/** The newest claim's path: one upload of this kind, fresh from the server. */
	private void assertOnlyUpload(List<JSONObject> claims, String extension) {
		String path = claims.get(claims.size() - 1).optString("path");
		// A single path with no comma shows that only this claim's own upload went with it.
		assertTrue(path, path.startsWith(server.url() + "/files/") && !path.contains(",") && path.endsWith(extension));
	}

	private int uploads() {
		int n = 0;
		synchronized (server.requestLog) {
			for (String r : server.requestLog) {
				// Counts every logged request whose text contains "mobileUpload".
				n += r.contains("mobileUpload") ? 1 : 0;
			}
		}
		return n;
	}

}

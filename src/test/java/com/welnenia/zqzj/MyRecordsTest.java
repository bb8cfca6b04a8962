/*
 * Drives the three record screens reached from the 我的 tab (own transfers, own bids and own
 * exchanges) under Robolectric against the StubServer held in `server`, and compares every row and
 * detail with the server's own records. Each test logs in, either through fromMyTab or by calling
 * logIn and opening the activity directly, then waits on the list's wrapped adapter until the
 * expected row count is drawn and no page is loading. Expected rows come from newestFirst, which
 * reverses the server's list so that index i matches row i on screen. Some tests edit server
 * records inside synchronized(server) before the screen asks, so the next reply carries the
 * change. open, started, text, waitFor, waitForText, dialog and logIn are inherited through
 * JobTestBase.
 */
package com.welnenia.zqzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.ui.activity.MyShouRangActivity;
import com.welnenia.zqzj.ui.activity.MyZhuanRangActivity;
import com.welnenia.zqzj.ui.activity.MyZhuanRangDetailActivity;
import com.welnenia.zqzj.ui.activity.MyZiChanDuiHuanActivity;
import com.welnenia.zqzj.ui.activity.MyZiChanDuiHuanDetaiActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer;

/** 我的转让, 我的受让 and 我的资产兑换, reached from the 我的 tab. */
public class MyRecordsTest extends JobTestBase {

	/**
	 * Status code to the text the transfer screens print; a code missing here yields null, which
	 * then fails the assertEquals against the shown text.
	 */
	private static final Map<String, String> TRANSFER_STATUS = Map.of("1000", "待审核 ", "1001", "审核中", "1002", "待转让",
			"1003", "转让处理中", "1004", "已转让", "1005", "驳回", "1006", "转让失败");
	/**
	 * The same codes for exchanges; only the wording of 1002, 1003, 1004 and 1006 differs from the
	 * transfer map.
	 */
	private static final Map<String, String> EXCHANGE_STATUS = Map.of("1000", "待审核 ", "1001", "审核中", "1002", "待兑换",
			"1003", "兑换处理中", "1004", "已兑换", "1005", "驳回", "1006", "兑换失败");
	/**
	 * orderstatus codes of a bid, as printed in the bids list.
	 */
	private static final Map<String, String> BID_STATUS = Map.of("0", "受让处理中", "1", "受让成功", "2", "受让失败");
	/**
	 * Repayment type codes to their labels, read by both detail screens.
	 */
	private static final Map<String, String> REPAY = Map.of("1", "到期还本付息", "2", "按天付息，到期还本");

	// ---- my transfers ----

	@Test
	public void myTransfersListOwnClaimsAndOpenTheTappedDetailWithItsFiles() throws Exception {
		// Checking the started class before opening means a tap that leads elsewhere fails here
		// rather than inside open.
		Intent intent = fromMyTab(R.id.myZhuanRangLayout);
		assertEquals(MyZhuanRangActivity.class.getName(), intent.getComponent().getClassName());
		MyZhuanRangActivity list = open(MyZhuanRangActivity.class, intent);
		// Row i on screen holds mine.get(i), because the screen lists the newest claim first.
		List<JSONObject> mine = newestFirst(server.transfersOf(StubServer.USER_ID));
		// With fewer than ten claims for this user the first page holds them all, so the footer
		// already reads 加载完毕.
		waitForRows(list, mine.size());
		assertEquals("加载完毕", text(list, R.id.loadMoreTxt));
		for (int i = 0; i < mine.size(); i++) {
			JSONObject t = mine.get(i);
			View row = row(list, i);
			assertEquals(t.getString("name"), text(row, R.id.zhaiQuanNameTxt));
			assertEquals(t.getString("amount"), text(row, R.id.yuanZhaiQuanValueTxt));
			assertEquals(t.getString("transferAmount"), text(row, R.id.duiFuValueTxt));
			assertEquals(t.getString("rate"), text(row, R.id.shouYiValueTxt));
			assertEquals(t.getString("term"), text(row, R.id.qiXianValueTxt));
			assertEquals(t.getString("transferRate"), text(row, R.id.zhuanrangZheKouValueTxt));
			assertEquals(TRANSFER_STATUS.get(t.getString("status")), text(row, R.id.zhaiQuanStatusTxt));
		}

		// Row 0 is the newest claim; tapping it must pass that claim's id as the "ID" extra.
		JSONObject t = mine.get(0);
		tapRow(list, 0);
		Intent next = started(list);
		assertEquals(MyZhuanRangDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(t.getString("id"), next.getStringExtra("ID"));
		MyZhuanRangDetailActivity detail = open(MyZhuanRangDetailActivity.class, next);
		// The name appearing is the sign that the detail reply has been applied to the screen.
		waitForText(detail, R.id.projectName, t.getString("name"));
		// requestLog holds entries of the form "METHOD path", so an exact string match checks both
		// the method and the path.
		assertTrue("the detail is asked at its path", server.requestLog.contains("POST /mobile/myTransferDetail"));
		assertEquals(TRANSFER_STATUS.get(t.getString("status")), text(detail, R.id.projectStatusName));
		assertEquals(t.getString("amount"), text(detail, R.id.shuxingValueTxt));
		assertEquals(t.getString("transferAmount"), text(detail, R.id.yuanshiValueTxt));
		assertEquals(t.getString("rate"), text(detail, R.id.muqianValueTxt));
		assertEquals(t.getString("term"), text(detail, R.id.weilaiValueTxt));
		assertEquals(REPAY.get(t.getString("type")), text(detail, R.id.huanKuanValueTxt));
		assertEquals(t.getString("transferRate"), text(detail, R.id.zhekouValueTxt));
		assertEquals(t.getString("remark"), text(detail, R.id.propertyShuoMingContentTxt));
		ViewGroup files = detail.findViewById(R.id.filesLayoutContainer);
		// path is a comma-separated list of file URLs, one child view per entry in the same order;
		// the shown name is the part after the last slash, e.g. ".../files/a.png" gives "a.png".
		String[] paths = t.getString("path").split(",");
		assertEquals(paths.length, files.getChildCount());
		for (int i = 0; i < paths.length; i++) {
			String name = paths[i].substring(paths[i].lastIndexOf('/') + 1);
			assertEquals(name, text(files.getChildAt(i), R.id.coveTxt));
			// Passes once the bitmap has the file's own width and height, which rules out the
			// placeholder.
			waitForImage(files.getChildAt(i).findViewById(R.id.coveImg), name);
		}
		// The bottom area that holds the rejection reason stays hidden for this claim.
		assertEquals(View.GONE, detail.findViewById(R.id.layoutBottom).getVisibility());
	}

	@Test
	public void transferStatusTextsAndTheReasonOnlyForARejectedClaim() throws Exception {
		logIn(StubServer.USER_ID);
		JSONObject rejected = null, failed = null;
		// Holding the server's lock while reading and editing records keeps any code that also
		// locks on server from seeing a half-made change.
		synchronized (server) { // a reason on a record not in 1005 is not shown
			for (JSONObject t : server.transfersOf(StubServer.USER_ID)) {
				if (t.getString("status").equals("1005")) rejected = t;
				// JSONObject.put returns the same object, so failed is the live 1006 record, now
				// carrying a reason that must stay hidden.
				if (t.getString("status").equals("1006")) failed = t.put("reason", "不应显示");
			}
		}
		MyZhuanRangActivity list = open(MyZhuanRangActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyZhuanRangActivity.class));
		List<JSONObject> mine = newestFirst(server.transfersOf(StubServer.USER_ID));
		waitForRows(list, mine.size());
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < mine.size(); i++) {
			View row = row(list, i), reason = row.findViewById(R.id.resonTxt);
			shown.add(text(row, R.id.zhaiQuanStatusTxt));
			boolean is1005 = mine.get(i).getString("status").equals("1005");
			// The reason view is visible for status 1005 and gone for every other status.
			assertEquals(is1005 ? View.VISIBLE : View.GONE, reason.getVisibility());
			if (is1005) assertEquals(StubServer.REJECT_REASON, text(row, R.id.resonTxt));
		}
		// Both lists are sorted because Map.of has no defined iteration order and the rows come
		// newest first; with one claim per status the sorted lists are equal.
		List<String> expected = new ArrayList<>(TRANSFER_STATUS.values()); // the seed holds one claim in each of 1000-1006
		Collections.sort(expected);
		Collections.sort(shown);
		assertEquals(expected, shown);

		// newestFirst copies the same JSONObject references and JSONObject does not override
		// equals, so indexOf finds the rejected record's row by identity.
		MyZhuanRangDetailActivity detail = openTransferDetail(list, mine.indexOf(rejected));
		assertEquals("驳回", text(detail, R.id.projectStatusName));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutBottom).getVisibility());
		assertEquals(StubServer.REJECT_REASON, text(detail, R.id.resonTxt));
		// The failed claim carries a reason, yet its detail keeps the bottom area hidden.
		detail = openTransferDetail(list, mine.indexOf(failed));
		assertEquals("转让失败", text(detail, R.id.projectStatusName));
		assertEquals(View.GONE, detail.findViewById(R.id.layoutBottom).getVisibility());
	}

	@Test
	public void transfersListPagesByTen() throws Exception {
		logIn(StubServer.USER_ID);
		// Pages hold ten rows: 12 claims give ten rows on the first page and two on the second.
		synchronized (server) { // 7 seed claims + 5 = 12: a full first page and 2 more
			for (int i = 0; i < 5; i++) {
				// Ids run "900" to "904" and are appended, so these become the newest rows.
				server.transfers.add(new JSONObject().put("id", "90" + i).put("cusId", StubServer.USER_ID).put("name", "分页债权" + i)
						.put("amount", "1").put("transferAmount", "1").put("rate", "1").put("term", "1").put("transferRate", "100")
						.put("status", "1000").put("reason", "").put("type", "1"));
			}
		}
		List<JSONObject> mine = newestFirst(server.transfersOf(StubServer.USER_ID));
		// Guards the count the paging checks depend on.
		assertEquals(12, mine.size());
		MyZhuanRangActivity list = open(MyZhuanRangActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyZhuanRangActivity.class));
		waitForRows(list, 10);
		assertEquals("加载更多", text(list, R.id.loadMoreTxt));
		// The footer text switches to 正在加载... at once, before any reply arrives.
		footer(list).performClick();
		assertEquals("正在加载...", text(list, R.id.loadMoreTxt));
		waitForRows(list, 12);
		assertEquals("加载完毕", text(list, R.id.loadMoreTxt));
		// Both pages together keep the newest-first order.
		for (int i = 0; i < 12; i++) assertEquals(mine.get(i).getString("name"), text(row(list, i), R.id.zhaiQuanNameTxt));
		footer(list).performClick(); // 加载完毕: a tap loads nothing more
		assertEquals("加载完毕", text(list, R.id.loadMoreTxt));
	}

	@Test
	public void transferDetailRefusedForAnExpiredLoginOpensEmpty() throws Exception {
		logIn(StubServer.USER_ID);
		MyZhuanRangActivity list = open(MyZhuanRangActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyZhuanRangActivity.class));
		waitForRows(list, server.transfersOf(StubServer.USER_ID).size());
		// With no tokens held, the server answers the detail request with a failure that carries
		// no data.
		synchronized (server) { // the login expires on the server: the reply is a failure without data
			server.tokens.clear();
		}
		tapRow(list, 0);
		MyZhuanRangDetailActivity detail = open(MyZhuanRangDetailActivity.class, started(list));
		// The reason view going gone marks that the failed reply has been handled.
		waitFor("the reply shown", () -> detail.findViewById(R.id.resonTxt).getVisibility() == View.GONE);
		// A failure leaves the name empty and builds no file views.
		assertEquals("", text(detail, R.id.projectName));
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.filesLayoutContainer)).getChildCount());
	}

	// ---- my bids ----

	@Test
	public void myBidsListOwnOrdersWithTheirStatusTexts() throws Exception {
		Intent intent = fromMyTab(R.id.myShouRangLayout);
		assertEquals(MyShouRangActivity.class.getName(), intent.getComponent().getClassName());
		MyShouRangActivity list = open(MyShouRangActivity.class, intent);
		List<JSONObject> mine = newestFirst(server.ordersOf(StubServer.USER_ID));
		// The server holds three bids for this user, one in each order status.
		assertEquals(3, mine.size());
		waitForRows(list, mine.size());
		assertEquals("加载完毕", text(list, R.id.loadMoreTxt));
		List<String> statuses = new ArrayList<>();
		for (int i = 0; i < mine.size(); i++) {
			// t is the transfer the bid points to, fetched by its transferId through
			// server.record.
			JSONObject o = mine.get(i), t = server.record(o.getString("transferId"));
			View row = row(list, i);
			assertEquals(t.getString("name"), text(row, R.id.zhaiQuanNameTxt));
			assertEquals(BID_STATUS.get(o.getString("orderstatus")), text(row, R.id.zhaiQuanStatusTxt));
			assertEquals(t.getString("amount"), text(row, R.id.yuanZhaiQuanValueTxt));
			// The paid column shows the bid's own amount, while the last column shows its
			// actualAmount rather than the transfer's discount.
			assertEquals(o.getString("transferAmount"), text(row, R.id.duiFuValueTxt));
			assertEquals(t.getString("rate"), text(row, R.id.shouYiValueTxt));
			assertEquals(t.getString("term"), text(row, R.id.qiXianValueTxt));
			assertEquals(o.getString("actualAmount"), text(row, R.id.zhuanrangZheKouValueTxt));
			statuses.add(text(row, R.id.zhaiQuanStatusTxt));
		}
		Collections.sort(statuses);
		List<String> all = new ArrayList<>(BID_STATUS.values());
		Collections.sort(all);
		assertEquals(all, statuses); // the seed holds one bid in each of 0, 1, 2
	}

	// ---- my exchanges ----

	@Test
	public void myExchangesGroupByAssetOpenADetailAndTurnItIntoATransfer() throws Exception {
		Intent intent = fromMyTab(R.id.ziChanDuiHuanLayout);
		assertEquals(MyZiChanDuiHuanActivity.class.getName(), intent.getComponent().getClassName());
		MyZiChanDuiHuanActivity list = open(MyZiChanDuiHuanActivity.class, intent);
		// A LinkedHashMap keeps the order in which each assetId is first met in the newest-first
		// records, so group g matches row g and each group's records stay newest first.
		Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
		for (JSONObject e : newestFirst(server.exchangesOf(StubServer.USER_ID)))
			groups.computeIfAbsent(e.getString("assetId"), k -> new ArrayList<>()).add(e);
		// The list draws one row per asset, not one per exchange.
		waitForRows(list, groups.size());
		assertEquals("加载完毕", text(list, R.id.loadMoreTxt));
		int g = 0;
		for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
			JSONObject asset = server.record(group.getKey());
			View row = row(list, g++);
			assertEquals(asset.getString("project"), text(row, R.id.zichanNameTxt));
			// Example: nowAmount "12.5" becomes 125000 after movePointRight(4), stripTrailingZeros
			// gives 1.25E+5, and toPlainString prints "125000".
			String yuan = new BigDecimal(asset.getString("nowAmount")).movePointRight(4).stripTrailingZeros().toPlainString(); // nowAmount is in 万
			assertEquals("目前估值" + yuan + "元", text(row, R.id.muQianGuZhiTxt));
			// children returns either the inflated child views or the single fixed child,
			// whichever the row is using.
			List<View> children = children(row);
			assertEquals(group.getValue().size(), children.size());
			for (int i = 0; i < children.size(); i++) {
				assertEquals(group.getValue().get(i).getString("name"), text(children.get(i), R.id.zhaiQuanNameTxt));
				assertEquals(group.getValue().get(i).getString("amount"), text(children.get(i), R.id.zhaiQuanValueTxt));
			}
		}

		// The first exchange in status 1000 is the one whose detail offers the transfer button.
		JSONObject e = recordInStatus("1000");
		MyZiChanDuiHuanDetaiActivity detail = openExchangeDetail(list, e);
		assertEquals(EXCHANGE_STATUS.get("1000"), text(detail, R.id.projectStatusName));
		assertEquals(e.getString("amount"), text(detail, R.id.shuxingValueTxt));
		// Exchange records spell the field transfer_amount, while transfers use transferAmount, as
		// the check on the new transfer below shows.
		assertEquals(e.getString("transfer_amount"), text(detail, R.id.yuanshiValueTxt));
		assertEquals(e.getString("rate"), text(detail, R.id.muqianValueTxt));
		assertEquals(REPAY.get(e.getString("type")), text(detail, R.id.weilaiValueTxt));
		assertEquals(e.getString("remark"), text(detail, R.id.propertyShuoMingContentTxt));
		// This field on the exchange detail shows the asset's project name, looked up by assetId.
		assertEquals(server.record(e.getString("assetId")).getString("project"), text(detail, R.id.zhekouValueTxt));
		ViewGroup images = detail.findViewById(R.id.filesLayoutContainer);
		String[] paths = e.getString("path").split(",");
		assertEquals(paths.length, images.getChildCount());
		for (int i = 0; i < paths.length; i++)
			waitForImage(images.getChildAt(i).findViewById(R.id.coveImg), paths[i].substring(paths[i].lastIndexOf('/') + 1));

		View zhuanRang = detail.findViewById(R.id.zhuanRangBtn);
		assertEquals(View.VISIBLE, zhuanRang.getVisibility());
		int transfersBefore = server.transfersOf(StubServer.USER_ID).size();
		zhuanRang.performClick();
		// The dialog appears only after the exchangeTT reply has been handled.
		waitFor("the exchangeTT reply", () -> dialog() != null && dialog().isShowing());
		assertEquals("已转为债权转让，请等待审核", text(dialog().getWindow().getDecorView(), R.id.titleText));
		// Turning the exchange into a transfer removes the exchange record and appends one
		// transfer for the user.
		assertNull(server.record(e.getString("id")));
		List<JSONObject> transfers = server.transfersOf(StubServer.USER_ID);
		assertEquals(transfersBefore + 1, transfers.size());
		JSONObject made = transfers.get(transfers.size() - 1);
		assertEquals(e.getString("name"), made.getString("name"));
		assertEquals(e.getString("amount"), made.getString("amount"));
		assertEquals(e.getString("transfer_amount"), made.getString("transferAmount"));
		// The new transfer starts out pending review.
		assertEquals("1000", made.getString("status"));
		// Tapping the dialog's kownTxt closes the detail screen as well.
		dialog().findViewById(R.id.kownTxt).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void exchangeDetailStatusTextsAndTheTransferButtonOnlyAt1000() throws Exception {
		logIn(StubServer.USER_ID);
		MyZiChanDuiHuanActivity list = openExchangeList();
		// Each status is checked on its own, so the unspecified key order of Map.of does not
		// matter; recordInStatus needs an exchange in every status or it throws.
		for (String status : EXCHANGE_STATUS.keySet()) {
			JSONObject e = recordInStatus(status);
			MyZiChanDuiHuanDetaiActivity detail = openExchangeDetail(list, e);
			// The status code serves as the assertion message, so a failure names the case.
			assertEquals(status, EXCHANGE_STATUS.get(status), text(detail, R.id.projectStatusName));
			assertEquals(status, status.equals("1000") ? View.VISIBLE : View.GONE, detail.findViewById(R.id.zhuanRangBtn).getVisibility());
			assertEquals(status, status.equals("1005") ? View.VISIBLE : View.GONE, detail.findViewById(R.id.resonTxt).getVisibility());
			if (status.equals("1005")) assertEquals(StubServer.REJECT_REASON, text(detail, R.id.resonTxt));
		}
	}

	@Test
	public void exchangeTransferIsGatedByVerification() throws Exception {
		logIn(StubServer.USER_ID);
		MyZiChanDuiHuanActivity list = openExchangeList();
		JSONObject e = recordInStatus("1000");
		MyZiChanDuiHuanDetaiActivity detail = openExchangeDetail(list, e);
		// Each row gives a verify value, then the expected dialog title and the expected content
		// text.
		String[][] gates = {{"0", "未认证", "去个人中心完成认证"}, {"2", "认证失败", "去个人中心完成认证"},
				{"3", "认证申请已提交", "认证审核通过后，方可进行债权转让"}};
		for (String[] gate : gates) {
			// The button reads the stored verify value on each tap, so changing it between taps
			// changes the gate.
			SharedDataManager.getIntence().saveValue("verify", gate[0]);
			detail.findViewById(R.id.zhuanRangBtn).performClick();
			Dialog shown = dialog();
			assertNotNull(shown);
			assertTrue(shown.isShowing());
			assertEquals(gate[1], text(shown.getWindow().getDecorView(), R.id.titleText));
			assertEquals(gate[2], text(shown.getWindow().getDecorView(), R.id.contentTxt));
			// Dismissing lets the next tap show a fresh dialog, which dialog() then returns.
			shown.dismiss();
		}

		// verified: the request goes out; the stand-in has meanwhile moved the record on, so its refusal shows
		synchronized (server) { e.put("status", "1001"); }
		// With verify "1" the gate lets the request out; the record has already been moved to
		// 1001, so the server refuses it.
		SharedDataManager.getIntence().saveValue("verify", "1");
		// Keeping the earlier dialog lets the wait tell a new dialog apart from the old one.
		Dialog before = dialog();
		detail.findViewById(R.id.zhuanRangBtn).performClick();
		waitFor("the exchangeTT reply", () -> dialog() != before && dialog().isShowing());
		// requestLog is copied before streaming so the server cannot append while it is being
		// read; exactly one exchangeTT request is expected.
		assertEquals(1, new ArrayList<>(server.requestLog).stream().filter(r -> r.equals("POST /mobilePerson/exchangeTT")).count());
		assertEquals("转让失败", text(dialog().getWindow().getDecorView(), R.id.titleText));
		assertEquals("只有待审核的兑换可以转让", text(dialog().getWindow().getDecorView(), R.id.contentTxt));
		// A refused transfer leaves the exchange record in place.
		assertNotNull(server.record(e.getString("id")));
	}

	@Test
	public void aFailedExchangesLoadLeavesTheFooterToTryAgain() throws Exception {
		logIn(StubServer.USER_ID);
		// With the server stopped, the first page load fails.
		server.stop();
		MyZiChanDuiHuanActivity list = open(MyZiChanDuiHuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyZiChanDuiHuanActivity.class));
		// The loading layout going gone marks the end of the failed load.
		waitFor("the failed load", () -> list.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		assertEquals("加载更多", text(list, R.id.loadMoreTxt));
		footer(list).performClick();
		assertEquals("正在加载...", text(list, R.id.loadMoreTxt));
		// The retry fails too, and the footer returns to 加载更多 so the user can try once more.
		waitForText(list, R.id.loadMoreTxt, "加载更多");
	}

	// ---- helpers ----

	/** Logs in, opens the main screen on 我的 and taps the entry; returns the Intent it started. */
	private Intent fromMyTab(int entry) throws Exception {
		logIn(StubServer.USER_ID);
		MainGroupActivity main = open(MainGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class));
		main.findViewById(R.id.tabMyTxt).performClick();
		// Runs the tasks posted to the main looper so the tab switch has finished before the phone
		// number is read.
		shadowIdle();
		// The logged-in phone number on the tab confirms that the login took effect.
		assertEquals(StubServer.USER_PHONE, text(main, R.id.tv_my_login));
		main.findViewById(entry).performClick();
		Intent next = started(main);
		assertNotNull(next);
		return next;
	}

	private MyZiChanDuiHuanActivity openExchangeList() {
		MyZiChanDuiHuanActivity list = open(MyZiChanDuiHuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyZiChanDuiHuanActivity.class));
		// Waits until at least one asset group has arrived.
		waitFor("the exchange groups", () -> adapter(list).getCount() > 0);
		return list;
	}

	/** Taps the list child showing this exchange record and opens the detail it starts. */
	private MyZiChanDuiHuanDetaiActivity openExchangeDetail(MyZiChanDuiHuanActivity list, JSONObject e) throws Exception {
		View child = null;
		// Rows are searched in order and the outer loop stops after the row with a match; within
		// that row, the last child whose name matches wins.
		for (int i = 0; i < adapter(list).getCount() && child == null; i++)
			for (View c : children(row(list, i)))
				if (text(c, R.id.zhaiQuanNameTxt).equals(e.getString("name"))) child = c;
		// The record serves as the message, so a miss shows which exchange was sought.
		assertNotNull(e.toString(), child);
		child.performClick();
		Intent next = started(list);
		assertEquals(MyZiChanDuiHuanDetaiActivity.class.getName(), next.getComponent().getClassName());
		MyZiChanDuiHuanDetaiActivity detail = open(MyZiChanDuiHuanDetaiActivity.class, next);
		waitForText(detail, R.id.projectName, e.getString("name"));
		return detail;
	}

	private MyZhuanRangDetailActivity openTransferDetail(MyZhuanRangActivity list, int position) throws Exception {
		tapRow(list, position);
		MyZhuanRangDetailActivity detail = open(MyZhuanRangDetailActivity.class, started(list));
		// Waits for any name, without checking which one, as the sign that the reply has arrived.
		waitFor("the transfer detail", () -> !text(detail, R.id.projectName).isEmpty());
		return detail;
	}

	/** The child views of an exchange group row: the single fixed child, or the inflated ones. */
	private List<View> children(View row) {
		List<View> r = new ArrayList<>();
		ViewGroup container = row.findViewById(R.id.childContainerLayout);
		// A visible container means the row has inflated one child view per exchange; otherwise
		// the single fixed child stands for the only exchange.
		if (container.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < container.getChildCount(); i++) r.add(container.getChildAt(i));
		} else {
			r.add(row.findViewById(R.id.childLayout));
		}
		return r;
	}

	private JSONObject recordInStatus(String status) {
		// optString gives "" for a record with no status, so such records never match.
		for (JSONObject e : server.exchangesOf(StubServer.USER_ID)) if (e.optString("status").equals(status)) return e;
		throw new AssertionError("no exchange in " + status);
	}

	private static ListView listView(Activity screen) {
		return screen.findViewById(R.id.listView);
	}

	/** The app's own adapter (inside the header/footer wrapper). */
	private static ListAdapter adapter(Activity screen) {
		// A ListView that has headers or footers wraps its adapter in a HeaderViewListAdapter; the
		// wrapped adapter's count leaves those out, so it can be compared with record counts.
		return ((android.widget.HeaderViewListAdapter) listView(screen).getAdapter()).getWrappedAdapter();
	}

	private void waitForRows(Activity screen, int count) {
		// Both conditions are needed, because the count can already match while a further page is
		// still loading.
		waitFor(count + " rows", () -> adapter(screen).getCount() == count && !text(screen, R.id.loadMoreTxt).equals("正在加载..."));
	}

	/** Row i as the list draws it. */
	private static View row(Activity screen, int i) {
		ListView lv = listView(screen);
		// Positions are shifted past the header views, and a null convertView makes the adapter
		// build a new view from its current data.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static void tapRow(Activity screen, int i) {
		ListView lv = listView(screen);
		int position = i + lv.getHeaderViewsCount();
		// performItemClick calls the list's item click listener with the shifted position and that
		// position's item id, as a tap would.
		lv.performItemClick(row(screen, i), position, lv.getAdapter().getItemId(position));
	}

	private static View footer(Activity screen) {
		ListView lv = listView(screen);
		// The wrapper's last position is the load-more footer.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** Waits until the view shows the stand-in's file (a PNG of its width and height), not the placeholder. */
	private void waitForImage(ImageView image, String fileName) {
		// In a PNG file the 8-byte signature and the IHDR chunk's length and type come first, so
		// width and height sit at bytes 16 and 20 as big-endian ints, which is ByteBuffer's
		// default order.
		java.nio.ByteBuffer png = java.nio.ByteBuffer.wrap(server.files.get(fileName));
		int w = png.getInt(16), h = png.getInt(20);
		waitFor("the image " + fileName, () -> {
			Drawable d = image.getDrawable();
			// The placeholder fails this test because it is either not a BitmapDrawable or a
			// bitmap of a different size.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
					&& ((BitmapDrawable) d).getBitmap().getWidth() == w && ((BitmapDrawable) d).getBitmap().getHeight() == h;
		});
	}

	private void shadowIdle() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static List<JSONObject> newestFirst(List<JSONObject> l) {
		// The copy leaves the server's own list in its original order.
		List<JSONObject> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}
}

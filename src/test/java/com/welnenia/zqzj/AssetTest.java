/*
 * Drives the asset zone tab, the asset list screen, asset detail, the exchange screen and the
 * claim form, and checks their rows, labels and started intents against the server's seeded assets
 * and claims. Expected rows are rebuilt from server data by assetRows and ownClaims in the same
 * "|"-joined format that rows reads back from the list's adapter, so the tests compare plain
 * strings. Taps on lists go through real touch events at a row's centre, with header rows counted
 * in the position. What the app sent is checked through server.requestLog, the exchanges list and
 * the files map, and tests that stop the server check how the screens handle failure.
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
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.model.ProPertyPrefectureDetailBean;
import com.welnenia.zqzj.ui.activity.DuiHuanActivity;
import com.welnenia.zqzj.ui.activity.LoginActivity;
import com.welnenia.zqzj.ui.activity.ProPertyPrefectureDetaiActivity;
import com.welnenia.zqzj.ui.activity.PropertyPrefectureActivity;
import com.welnenia.zqzj.ui.activity.ZiChanDuiHuanZhaiQuanWriteActivity;
import com.welnenia.zqzj.widget.recycleview.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static stub.StubServer.USER_ID;

/** Asset zone, asset list screen, asset detail, exchange, claim written for an exchange. */
public class AssetTest extends JobTestBase {

	/**
	 * Views read from each row, in column order, for rows and assetRows to match.
	 */
	private static final int[] ASSET_ROW = {R.id.projectNameTxt, R.id.nowAmountTxt, R.id.futureAmountTxt};
	private static final int[] CLAIM_ROW = {R.id.zhaiQuanNameTxt, R.id.yuanZhaiQuanValueTxt, R.id.duiFuValueTxt, R.id.zhaiQuanStatusTxt};

	// ---- asset zone tab ----

	@Test
	public void assetZoneTabListsAssetsAndOpensTheTappedOne() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger has been on the screen
		MainGroupActivity main = open(MainGroupActivity.class, new Intent());
		View zone = openZoneTab(main);
		ListView list = zone.findViewById(R.id.listView);
		List<String> shown = rows(list, ASSET_ROW);
		// The first page is the first ten assets in the server's own order.
		assertEquals(assetRows(a -> true).subList(0, 10), shown);
		assertEquals("云帆新能源产业基金份额|评估中|评估中", shown.get(1));
		assertEquals("海棠科技股权收益权基金A|180万|3.5万", shown.get(0));
		assertEquals("加载更多", text(zone, R.id.loadMoreTxt));

		tap(list, 1); // the notice header: not selectable, so nothing happens
		assertNull(started(main));

		tap(list, 2, 2); // the first asset, the finger moving 2 px down: a tap, not a pull
		assertEquals(server.assets.get(0).optString("id"), started(main).getStringExtra("ID"));

		tap(list, 2 + 4); // the fifth asset (after the refresh header and the notice)
		Intent detail = started(main);
		assertEquals(ProPertyPrefectureDetaiActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(server.assets.get(4).optString("id"), detail.getStringExtra("ID"));
	}

	@Test
	public void assetPagingAppendsTheNextPageAndRefreshStartsOver() {
		View zone = openZoneTab(open(MainGroupActivity.class, new Intent()));
		PullToRefreshListView list = zone.findViewById(R.id.listView);
		// Clicks go to the footer, the parent of the load-more label.
		View footer = ((View) zone.findViewById(R.id.loadMoreTxt).getParent());
		assertEquals("加载更多", text(zone, R.id.loadMoreTxt)); // a full page of 10

		footer.performClick();
		assertEquals("正在加载...", text(zone, R.id.loadMoreTxt));
		// 18 rows are the 10 of page 1 plus the 8 of page 2.
		waitFor("page 2", () -> rows(list, ASSET_ROW).size() == 18);
		assertEquals(assetRows(a -> true), rows(list, ASSET_ROW)); // page 2 (8 rows) appended
		// A page shorter than 10 ends paging; a full page of 10 leaves 加载更多.
		assertEquals("加载完毕", text(zone, R.id.loadMoreTxt));

		// The refresh is done once the list is back to one page of 10 rows.
		refresh(list, () -> rows(list, ASSET_ROW).size() == 10);
		assertEquals(assetRows(a -> true).subList(0, 10), rows(list, ASSET_ROW));
		assertEquals("加载更多", text(zone, R.id.loadMoreTxt));

		server.stop(); // a failed page leaves the footer ready to try again
		footer.performClick();
		// After the failed page the label returns, and a second click starts loading again.
		waitFor("the failure", () -> "加载更多".equals(text(zone, R.id.loadMoreTxt)));
		footer.performClick();
		assertEquals("正在加载...", text(zone, R.id.loadMoreTxt));
	}

	@Test
	public void typeFilterSendsEachEntrysCode() {
		View zone = openZoneTab(open(MainGroupActivity.class, new Intent()));
		ListView list = zone.findViewById(R.id.listView);
		// Labels and codes pair by index; the empty code of 不限 filters nothing.
		String[] labels = {"不限", "股权基金", "房产", "车辆", "借贷债权", "对外投资", "未来收益权"};
		String[] codes = {"", "1", "21", "22", "3", "4", "0"};
		// from the last entry back, so each choice changes the rows
		for (int i = labels.length - 1; i >= 0; i--) {
			zone.findViewById(R.id.moreLayout).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			ViewGroup items = pop.getContentView().findViewById(R.id.layoutContainer);
			assertEquals(labels.length, items.getChildCount());
			View item = items.getChildAt(i);
			assertEquals(labels[i], text(item, R.id.textOne));
			item.performClick();
			assertFalse(pop.isShowing());
			String code = codes[i];
			// The rows expected for this code: all assets for the empty code, else those whose
			// type equals it.
			List<String> expected = assetRows(a -> code.isEmpty() || a.optString("type").equals(code));
			// Only one page is shown, so at most 10: an unfiltered 18 rows gives 10.
			List<String> page = expected.subList(0, Math.min(10, expected.size()));
			waitFor(labels[i] + " rows", () -> rows(list, ASSET_ROW).equals(page));
			// With the seed data only the unfiltered list fills a page of 10.
			assertEquals(code.isEmpty() ? "加载更多" : "加载完毕", text(zone, R.id.loadMoreTxt));
		}
	}

	// ---- asset list screen ----

	@Test
	public void assetListScreenShowsTypeTwoRows() {
		PropertyPrefectureActivity screen = open(PropertyPrefectureActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.listView);
		// The screen loads on its own; the rows are compared once any arrive.
		waitFor("rows", () -> !rows(list, ASSET_ROW).isEmpty());
		assertEquals(assetRows(a -> a.optString("type").startsWith("2")), rows(list, ASSET_ROW));
		assertEquals(6, rows(list, ASSET_ROW).size()); // 3 houses (21) and 3 cars (22)
		assertEquals(View.GONE, screen.findViewById(R.id.loadingLayout).getVisibility());
	}

	// ---- asset detail ----

	@Test
	public void assetDetailShowsFieldsAndRemarkImageAndExchangeNeedsLogin() throws Exception {
		JSONObject asset = server.assets.get(5); // 西湖区公寓一套(62㎡), type 21, now "0.0"
		ProPertyPrefectureDetaiActivity detail = openDetail(asset.optString("id"));
		assertEquals("西湖区公寓一套(62㎡)", text(detail, R.id.projectName));
		assertEquals("实物产权", text(detail, R.id.shuxingValueTxt));
		assertEquals("260万", text(detail, R.id.yuanshiValueTxt));
		// A now amount of "0.0" shows 评估中, the same rule wan applies.
		assertEquals("评估中", text(detail, R.id.muqianValueTxt));
		assertEquals("0.9万", text(detail, R.id.weilaiValueTxt));
		TextView remark = detail.findViewById(R.id.propertyShuoMingContentTxt);
		// The remark loads after the fields; its HTML img becomes one ImageSpan whose source is
		// the file URL, fetched from the server.
		waitFor("the remark", () -> remark.getText().toString().contains("兑换后由平台办理过户手续。"));
		ImageSpan[] images = ((Spanned) remark.getText()).getSpans(0, remark.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals(server.url() + "/files/asset-6.png", images[0].getSource());
		assertTrue(server.requestLog.contains("GET /files/asset-6.png"));
		int width = detail.getResources().getDisplayMetrics().widthPixels; // the 240x160 image at screen width
		assertEquals(width, images[0].getDrawable().getBounds().width());
		// The image is scaled to screen width keeping its ratio; a 320 px screen gives 160 * 320 /
		// 240 = 213 with integer division.
		assertEquals(160 * width / 240, images[0].getDrawable().getBounds().height());

		// Not logged in, 兑换 starts the login screen.
		detail.findViewById(R.id.duiHuanBtn).performClick();
		assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());

		logIn(USER_ID);
		detail.findViewById(R.id.duiHuanBtn).performClick();
		Intent next = started(detail);
		assertEquals(DuiHuanActivity.class.getName(), next.getComponent().getClassName());
		// The asset passes to the exchange screen as a serializable bean, with the id in both its
		// id and ID fields.
		ProPertyPrefectureDetailBean bean = (ProPertyPrefectureDetailBean) next.getSerializableExtra("data");
		assertEquals(asset.optString("id"), bean.id);
		assertEquals(asset.optString("id"), bean.ID);
		assertEquals("西湖区公寓一套(62㎡)", bean.project);
	}

	@Test
	public void exchangeBeforeTheDetailHasLoadedOpensNothing() throws Exception {
		logIn(USER_ID);
		String id = server.assets.get(0).optString("id");
		// With the server down the detail never loads, so 兑换 must start nothing.
		server.stop();
		ProPertyPrefectureDetaiActivity detail = open(ProPertyPrefectureDetaiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProPertyPrefectureDetaiActivity.class).putExtra("ID", id));
		detail.findViewById(R.id.duiHuanBtn).performClick();
		assertNull(started(detail));
	}

	@Test
	public void remarkImagesLoadWhileTheDetailShows() throws Exception {
		byte[] png = server.files.get("asset-6.png");
		CountDownLatch release = new CountDownLatch(1), answered = new CountDownLatch(1);
		// Port 0 takes any free loopback port; the backlog of 1 is enough for the one image
		// request.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			JSONObject asset = server.assets.get(5);
			synchronized (server) {
				// The remark's only image points at the slow host instead of the server.
				asset.put("remark", "<p>说明</p><img src=\"http://127.0.0.1:" + slow.getLocalPort() + "/slow.png\"/>");
			}
			new Thread(() -> { // an image host that answers when released, or after 5 s
				try (Socket s = slow.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
					// Reads request lines up to the blank line that ends the headers.
					while (!in.readLine().isEmpty()) {
					}
					// Holds the reply until the test releases it, 5 s at most.
					release.await(5, TimeUnit.SECONDS);
					answered.countDown();
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					s.getOutputStream().write(png);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			ProPertyPrefectureDetaiActivity detail = openDetail(asset.optString("id"));
			assertEquals("西湖区公寓一套(62㎡)", text(detail, R.id.projectName));
			// The title is shown while answered is still 1, so the detail appeared before the
			// image host replied.
			assertEquals("the detail waited for the image host", 1, answered.getCount());
			release.countDown();
			TextView remark = detail.findViewById(R.id.propertyShuoMingContentTxt);
			waitFor("the remark", () -> remark.getText().toString().startsWith("说明"));
			ImageSpan[] images = ((Spanned) remark.getText()).getSpans(0, remark.length(), ImageSpan.class);
			assertEquals(1, images.length);
			int width = detail.getResources().getDisplayMetrics().widthPixels;
			// The late image is scaled the same way as in the detail test.
			assertEquals(160 * width / 240, images[0].getDrawable().getBounds().height());
		}
	}

	// ---- exchange ----

	@Test
	public void exchangeTotalsTheTappedClaimsAndPostsTheOrder() throws Exception {
		JSONObject asset = server.assets.get(3);
		DuiHuanActivity screen = openExchange(asset.optString("id"));
		ListView list = screen.findViewById(R.id.listView);
		List<JSONObject> claims = ownClaims();
		List<String> shown = rows(list, CLAIM_ROW);
		assertEquals(10, shown.size());
		for (int i = 0; i < 10; i++) {
			JSONObject c = claims.get(i);
			// Claims with payRate are cash claims; for them the third column is payAmount, for
			// transfers transferAmount.
			boolean cash = c.has("payRate");
			assertTrue(shown.get(i), shown.get(i).startsWith(c.optString("name") + "|" + c.optString("amount") + "|"
					+ c.optString(cash ? "payAmount" : "transferAmount") + "|"));
		}
		assertEquals("金鹿-我的债权(待审核)|10|9.5| 待审核 ", shown.get(0));
		assertTrue(shown.get(9), shown.get(9).endsWith("|待兑付"));
		assertEquals("加载更多", text(screen, R.id.loadMoreTxt));

		tap(list, 1 + 1); // the second transfer
		tap(list, 1 + 9); // the third cash claim
		// Summed as floats so the expected text matches String.valueOf(float).
		float total = Float.parseFloat(claims.get(1).optString("amount")) + Float.parseFloat(claims.get(9).optString("amount"));
		assertEquals(String.valueOf(total), text(screen, R.id.totalValueTxt));

		int before = server.exchangesOf(USER_ID).size();
		screen.findViewById(R.id.duiHuanBtn).performClick();
		waitFor("result dialog", () -> dialog() != null && dialog().isShowing());
		assertEquals("兑换申请已提交", dialogTitle());
		// Only the exchanges added by this submit, from the count taken before it.
		List<JSONObject> made = server.exchangesOf(USER_ID).subList(before, server.exchangesOf(USER_ID).size());
		assertEquals(2, made.size());
		// The transfer comes first and the cash claim second, each recording source, claim id and
		// asset id as sourceOf lists them.
		assertEquals(List.of("transfer", claims.get(1).optString("id"), asset.optString("id")), sourceOf(made.get(0)));
		assertEquals(List.of("cash", claims.get(9).optString("id"), asset.optString("id")), sourceOf(made.get(1)));

		// Dismissing the result dialog finishes the exchange screen.
		dialog().findViewById(R.id.kownTxt).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exchangeNeedsASelectionAndAVerifiedUser() {
		DuiHuanActivity screen = openExchange(server.assets.get(0).optString("id"));
		View apply = screen.findViewById(R.id.duiHuanBtn);
		apply.performClick();
		assertEquals("请选择债权", toast());
		assertNull(dialog());

		// Position 1 is the first claim, after the refresh header.
		tap(screen.findViewById(R.id.listView), 1);
		// Each verify value below "1" gets its own dialog title and no order; only "1" lets the
		// order through.
		String[][] gates = {{"0", "未认证"}, {"2", "认证失败"}, {"3", "认证申请已提交"}};
		for (String[] gate : gates) {
			SharedDataManager.getIntence().saveValue("verify", gate[0]);
			apply.performClick();
			assertEquals(gate[1], dialogTitle());
			dialog().dismiss();
		}
		// None of the three gated taps sent an order.
		assertFalse(server.requestLog.contains("POST /mobileAssets/insertOrder"));
		int before = server.exchangesOf(USER_ID).size();
		SharedDataManager.getIntence().saveValue("verify", "1");
		apply.performClick();
		waitFor("the order", () -> server.exchangesOf(USER_ID).size() == before + 1);
	}

	@Test
	public void refreshClearsTheSelection() {
		DuiHuanActivity screen = openExchange(server.assets.get(0).optString("id"));
		PullToRefreshListView list = screen.findViewById(R.id.listView);
		tap(list, 1);
		tap(list, 2);
		// The first two claims, 10 and 15, give 25.0.
		assertEquals(String.valueOf(10f + 15f), text(screen, R.id.totalValueTxt));

		// Counts claim-list requests so the wait ends on a new reply, not an old one.
		int asked = Collections.frequency(server.requestLog, "POST /mobileAssets/getOwnCreditor");
		refresh(list, () -> Collections.frequency(server.requestLog, "POST /mobileAssets/getOwnCreditor") > asked);
		// The refreshed list starts with no selection and a total of 0.0.
		assertEquals("0.0", text(screen, R.id.totalValueTxt));
		assertEquals(10, rows(list, CLAIM_ROW).size());
		screen.findViewById(R.id.duiHuanBtn).performClick();
		assertEquals("请选择债权", toast());
		assertFalse(server.requestLog.contains("POST /mobileAssets/insertOrder"));
	}

	// ---- claim written for an exchange ----

	@Test
	public void claimForExchangeUploadsItsFilesAndIsStored() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String assetId = server.assets.get(6).optString("id");
		DuiHuanActivity exchange = openExchange(assetId);
		ZiChanDuiHuanZhaiQuanWriteActivity form = openClaimForm(exchange);
		choose(form, R.id.pingTaiLayout, "当天");
		assertEquals("当天", text(form, R.id.pingTaiNameTxt));
		choose(form, R.id.huanKuanLayout, "按天付息，到期还本");
		assertEquals("按天付息，到期还本", text(form, R.id.huanKuanTypeTxt));
		// Values follow fill's id order: contract no., name, amount, rate, term, discount,
		// transfer value, description.
		fill(form, "HT-9001", "新写债权A", "30", "9.5", "90", "90", "27", "以债权兑换车辆");
		takePhoto(form);
		byte[] pdf = addFile(form, "contract.pdf");
		form.findViewById(R.id.submitBtn).performClick();
		assertFalse("a second tap starts nothing while the uploads run", form.findViewById(R.id.submitBtn).isEnabled());

		JSONObject e = waitForClaim("新写债权A");
		// The chosen 当天 is sent as platform "1002" and 按天付息，到期还本 as type "2"; the transfer amount
		// 27 is 30 at a discount of 90.
		assertEquals(List.of(assetId, "1002", "HT-9001", "30", "9.5", "90", "2", "90", "27", "以债权兑换车辆", "write"),
				fields(e, "assetId", "platform", "contractId", "amount", "rate", "term", "type", "transferRate", "transfer_amount", "remark", "source"));
		// Two uploads, the photo's URL first and the PDF's second.
		String[] urls = e.optString("path").split(",");
		assertEquals(2, urls.length);
		assertTrue(urls[0], urls[0].startsWith(server.url() + "/files/") && urls[0].endsWith(".png"));
		assertTrue(urls[1], urls[1].startsWith(server.url() + "/files/") && urls[1].endsWith(".pdf"));
		byte[] photo = server.files.get(urls[0].substring(urls[0].lastIndexOf('/') + 1));
		// The photo's stored bytes must decode as an image; the PDF must arrive byte for byte.
		assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(photo))); // a real image arrived
		assertArrayEquals(pdf, server.files.get(urls[1].substring(urls[1].lastIndexOf('/') + 1)));
		// Requiring kownTxt skips any dialog without that view, such as a progress dialog.
		waitFor("result dialog", () -> dialog() != null && dialog().isShowing()
				&& dialog().findViewById(R.id.kownTxt) != null);
		assertEquals("债权已提交，请等待审核", dialogTitle());
		dialog().findViewById(R.id.kownTxt).performClick();
		assertTrue(form.isFinishing());

		// a second claim starts with empty upload lists: only its own file goes with it
		ZiChanDuiHuanZhaiQuanWriteActivity second = openClaimForm(exchange);
		choose(second, R.id.huanKuanLayout, "到期还本付息");
		fill(second, "HT-9002", "新写债权B", "12", "8", "30", "95", "11.4", "第二笔");
		addFile(second, "second.pdf");
		second.findViewById(R.id.submitBtn).performClick();
		String[] secondUrls = waitForClaim("新写债权B").optString("path").split(",");
		assertEquals(1, secondUrls.length);
		// The second claim's PDF gets its own URL, not the first claim's.
		assertTrue(secondUrls[0], secondUrls[0].endsWith(".pdf") && !secondUrls[0].equals(urls[1]));
	}

	@Test
	public void claimFormPromptsEachEmptyFieldInOrder() throws Exception {
		ZiChanDuiHuanZhaiQuanWriteActivity form = openClaimForm(openExchange(server.assets.get(0).optString("id")));
		View submit = form.findViewById(R.id.submitBtn);
		// Each step is the prompt for the first field still empty, then that field is filled with
		// "1" or chosen, so the next submit reaches the next check.
		Object[][] steps = {
				{R.id.heTongNoEdit, "请输入合同编号"}, {R.id.zhaiQuanNameTxt, "请输入债权名称"},
				{R.id.zhaiQuanValeTxt, "请输入债权金额"}, {R.id.shouyiTxt, "请输入预期年化收益"},
				{R.id.qiXianTxt, "请输入债权期限"}, {R.id.huanKuanLayout, "请选择还款方式"},
				{R.id.zheKouTxt, "请输入兑换折扣"}, {R.id.zhuanRangValueTxt, "请输入兑换金额"},
				{R.id.miaoShuTxt, "请输入项目描述"}};
		for (Object[] step : steps) {
			submit.performClick();
			assertEquals(step[1], toast());
			int field = (Integer) step[0];
			if (field == R.id.huanKuanLayout) {
				choose(form, field, "到期还本付息");
			} else {
				((EditText) form.findViewById(field)).setText("1");
			}
		}
		submit.performClick();
		// With every field filled, the last check is for an attachment, and no claim was sent.
		assertEquals("请上传相关图片活材料文件", toast());
		assertFalse(server.requestLog.contains("POST /mobileAssets/insert"));
	}

	// ---- helpers ----

	private View openZoneTab(MainGroupActivity main) {
		main.findViewById(R.id.tabZiChanTxt).performClick();
		// The asset zone's fragment is found by its tag once the tab is clicked.
		View zone = main.getSupportFragmentManager().findFragmentByTag("mainGroupTab1").getView();
		waitFor("the asset rows", () -> zone.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		return zone;
	}

	private ProPertyPrefectureDetaiActivity openDetail(String id) {
		ProPertyPrefectureDetaiActivity detail = open(ProPertyPrefectureDetaiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProPertyPrefectureDetaiActivity.class).putExtra("ID", id));
		waitFor("the detail", () -> detail.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		return detail;
	}

	/** Logged in as the verified seed user, through the detail screen's 兑换 as the app goes. */
	private DuiHuanActivity openExchange(String assetId) {
		// Wraps logIn's checked exception so callers need no throws clause.
		try {
			logIn(USER_ID);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ProPertyPrefectureDetaiActivity detail = openDetail(assetId);
		detail.findViewById(R.id.duiHuanBtn).performClick();
		// The Intent that 兑换 started is used to open the exchange screen.
		DuiHuanActivity screen = open(DuiHuanActivity.class, started(detail));
		waitFor("own claims", () -> screen.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		return screen;
	}

	private ZiChanDuiHuanZhaiQuanWriteActivity openClaimForm(DuiHuanActivity exchange) {
		exchange.findViewById(R.id.writeNewZhaiQuanTxt).performClick();
		Intent next = started(exchange);
		assertEquals(ZiChanDuiHuanZhaiQuanWriteActivity.class.getName(), next.getComponent().getClassName());
		return open(ZiChanDuiHuanZhaiQuanWriteActivity.class, next);
	}

	/** The user's claims as getOwnCreditor lists them: transfers, then payment claims, newest first. */
	private List<JSONObject> ownClaims() {
		List<JSONObject> t = new ArrayList<>(server.transfersOf(USER_ID)), c = new ArrayList<>(server.cashClaimsOf(USER_ID));
		// Each server list is reversed so its last entry comes first, then the payment claims
		// follow the transfers.
		Collections.reverse(t);
		Collections.reverse(c);
		t.addAll(c);
		return t;
	}

	private List<String> assetRows(Predicate<JSONObject> which) {
		List<String> out = new ArrayList<>();
		for (JSONObject a : server.assets) {
			if (which.test(a)) {
				// Same text as rows builds from ASSET_ROW, amounts passed through wan.
				out.add(a.optString("project") + "|" + wan(a.optString("nowAmount")) + "|" + wan(a.optString("futureAmount")));
			}
		}
		return out;
	}

	private static String wan(String v) {
		// "0.0" or empty gives 评估中; anything else gets 万 added, so "180" gives 180万.
		return v.equals("0.0") || v.isEmpty() ? "评估中" : v + "万";
	}

	private static List<String> sourceOf(JSONObject exchange) {
		return List.of(exchange.optString("source"), exchange.optString("sourceId"), exchange.optString("assetId"));
	}

	private static List<String> fields(JSONObject o, String... keys) {
		List<String> out = new ArrayList<>();
		for (String k : keys) {
			// optString gives "" for an absent key, so a missing field shows as an empty entry in
			// the comparison.
			out.add(o.optString(k));
		}
		return out;
	}

	/** Each adapter row as the list draws it: the texts of the given views joined with "|". */
	private List<String> rows(ListView list, int[] ids) {
		// Unwraps the header adapter so header and footer rows are not counted.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			// A null convertView builds a fresh row for every position, whether it is on screen or
			// not.
			View row = rows.getView(i, null, list);
			StringBuilder s = new StringBuilder();
			for (int id : ids) {
				s.append(s.length() == 0 ? "" : "|").append(text(row, id));
			}
			out.add(s.toString());
		}
		return out;
	}

	/** A finger tap on the list at this position (header rows included), scrolled into view if need be. */
	private void tap(ListView list, int position) {
		tap(list, position, 0);
	}

	/** The same, the finger moving by dy before it lifts. */
	private void tap(ListView list, int position, float dy) {
		// Rows off screen have no child view, so the list is scrolled first and given time to lay
		// out.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// Child views are indexed from the first visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Touches the row's centre.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dy != 0) {
			// A move is only sent for a nonzero dy.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Runs the click and any delayed handling the touch posted.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** Starts the list's refresh and waits for the reply and for the header to close again. */
	private void refresh(PullToRefreshListView list, java.util.function.BooleanSupplier replied) {
		// Refresh starts at once, so its header label can be checked straight away.
		list.startUpdateImmediate();
		TextView state = list.getListHeaderView().findViewById(R.id.refresh_text);
		assertEquals("正在更新...", state.getText().toString());
		waitFor("the refresh", () -> {
			// Each check advances the main looper 50 ms, so the reply and the closing header both
			// get time to run.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return replied.getAsBoolean() && "下拉可以刷新".equals(state.getText().toString());
		});
	}

	private void fill(Activity form, String... values) {
		// values must hold at least eight entries, one per id, in this order.
		int[] ids = {R.id.heTongNoEdit, R.id.zhaiQuanNameTxt, R.id.zhaiQuanValeTxt, R.id.shouyiTxt, R.id.qiXianTxt,
				R.id.zheKouTxt, R.id.zhuanRangValueTxt, R.id.miaoShuTxt};
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
	}

	private byte[] addFile(Activity form, String name) throws Exception {
		// A minimal PDF body that carries the file name, so every file's bytes differ.
		byte[] bytes = ("%PDF-1.4\n% " + name + "\n%%EOF\n").getBytes("UTF-8");
		attachFile(form, name, bytes);
		return bytes;
	}

	private String dialogTitle() {
		return dialogText(dialog(), R.id.titleText);
	}

	private JSONObject waitForClaim(String name) {
		// A one-element array lets the lambda set the result; if several claims share the name,
		// the last match wins.
		JSONObject[] found = new JSONObject[1];
		waitFor("the claim " + name, () -> {
			for (JSONObject e : server.exchangesOf(USER_ID)) {
				if (e.optString("name").equals(name)) {
					found[0] = e;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}

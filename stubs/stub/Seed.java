/*
 * Fills a StubServer with fixed fixtures through its add methods: generated PNG images, a small
 * PDF and an APK-shaped zip go into its file map, then three users, eighteen assets, transfer
 * claims, orders, and cash and exchange records across the status codes 1000 to 1006. load throws
 * if the ids the server assigns to the seeded users differ from the StubServer constants.
 */
package stub;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stub.StubServer.BASE;
import static stub.StubServer.REJECT_REASON;
import static stub.StubServer.obj;

/** Seed data and seed files of the stand-in server (see StubServer): users, assets, claims in each status, images, the APK. */
final class Seed {
    private Seed() { }

    static final String NOTICE_HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>平台公告</title></head><body>"
            + "<h2>平台公告</h2>"
            + "<p>债权登记、转让与资产兑换均需先完成实名认证：个人中心 - 我的资料 - 编辑资料，上传身份证照片。</p>"
            + "<p>转让专区的债权在截止时间前均可竞购，成交结果以“我的受让”为准。</p>"
            + "<p><a id=\"sms\" href=\"sms:10690000?body=ZQZJ\">短信咨询客服</a></p>"
            + "<p><a id=\"help\" href=\"" + BASE + "/about/help\">常见问题</a></p>"
            + "<p><a id=\"tel\" href=\"tel:4000000000\">客服电话 400-000-0000</a></p>"
            + "</body></html>";

    static final String HELP_HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body>"
            + "<h2>常见问题</h2><p>问：登记的债权多久审核？答：一般一个工作日内。</p>"
            + "<p><a id=\"back\" href=\"" + BASE + "/about/notice\">返回公告</a></p></body></html>";

    static void load(StubServer s) {
        for (int i = 1; i <= 18; i++) s.files.put("asset-" + i + ".png", png(240, 160, i));
        s.files.put("id-front.png", png(200, 126, 30));
        s.files.put("id-back.png", png(200, 126, 31));
        for (int i = 1; i <= 3; i++) s.files.put("contract-" + i + ".png", png(160, 220, 40 + i));
        s.files.put("agreement.pdf", "%PDF-1.4\n% zqzj stub agreement\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
        s.files.put(StubServer.APK_NAME, apk());

        String me = s.addUser(StubServer.USER_PHONE, StubServer.USER_PASSWORD, "1", StubServer.USER_NAME, "1", "310101199001011234",
                BASE + "/files/id-front.png," + BASE + "/files/id-back.png").optString("id");
        String seller = s.addUser(StubServer.SELLER_PHONE, StubServer.SELLER_PASSWORD, "1", "李四", "2", "440101198805054321",
                BASE + "/files/id-front.png").optString("id");
        String newbie = s.addUser(StubServer.UNVERIFIED_PHONE, StubServer.UNVERIFIED_PASSWORD, "0", "王五", "1", "", "").optString("id");
        if (!me.equals(StubServer.USER_ID) || !seller.equals(StubServer.SELLER_ID) || !newbie.equals(StubServer.UNVERIFIED_ID))
            throw new IllegalStateException("seed user ids");

        String[][] assets = { // project, type, oldAmount, nowAmount, futureAmount (万; "0.0"/"" = 评估中)
                {"海棠科技股权收益权基金A", "1", "200", "180", "3.5"},
                {"云帆新能源产业基金份额", "1", "120", "0.0", ""},
                {"长河医疗成长基金", "1", "80", "86", "1.2"},
                {"浦东新区住宅一套(89㎡)", "21", "520", "560", "1.8"},
                {"天河区临街商铺(45㎡)", "21", "310", "295", "2.1"},
                {"西湖区公寓一套(62㎡)", "21", "260", "0.0", "0.9"},
                {"2019款帕萨特 330TSI", "22", "22", "13.5", "0.0"},
                {"2020款比亚迪汉 EV", "22", "25", "16", ""},
                {"2018款奥迪A6L 45TFSI", "22", "48", "24", "0.0"},
                {"商贸公司应收账款", "3", "150", "120", "4.2"},
                {"个人经营贷债权包(12笔)", "3", "90", "63", "2.6"},
                {"供应链票据债权", "3", "60", "55", "1.1"},
                {"餐饮连锁门店投资份额", "4", "70", "52", "1.6"},
                {"物流园区合伙份额", "4", "300", "0.0", ""},
                {"文旅项目优先级份额", "4", "110", "98", "2.4"},
                {"光伏电站20年电费收益权", "0", "180", "160", "1.5"},
                {"写字楼租金收益权(3年)", "0", "96", "90", "2.6"},
                {"高速服务区经营收益权", "0", "240", "0.0", "5"},
        };
        JSONObject[] a = new JSONObject[assets.length];
        for (int i = 0; i < assets.length; i++) {
            String[] r = assets[i];
            String remark = "<p><b>" + r[0] + "</b></p><p>原始价格" + r[2] + "万，可用登记的债权按目前估值兑换。</p>"
                    + "<p><img src=\"" + BASE + "/files/asset-" + (i + 1) + ".png\"/></p><p>兑换后由平台办理过户手续。</p>";
            a[i] = s.addAsset(r[0], r[1], r[2], r[3], r[4], remark);
        }

        String files = BASE + "/files/contract-1.png," + BASE + "/files/agreement.pdf";
        String[][] market = { // name, amount(万), rate(%), term(days), type, transferRate(%), days open
                {"金鹿-稳盈计划A", "6", "8.5", "20", "1", "95", "3"},
                {"当天-安享宝B", "25", "9", "45", "2", "92", "5"},
                {"金鹿-季度盈C", "48", "10", "88", "1", "90", "7"},
                {"当天-月月升D", "65", "8", "28", "2", "96", "4"},
                {"金鹿-年年丰E", "100", "11", "360", "1", "85", "10"},
                {"当天-鑫享F", "200", "12", "180", "2", "88", "12"},
                {"金鹿-短期宝G", "9", "7.5", "15", "2", "98", "2"},
                {"当天-双月盈H", "30", "9.5", "60", "1", "90", "6"},
                {"金鹿-稳健I", "50", "8.8", "75", "2", "90", "8"},
                {"当天-优选J", "80", "10.5", "120", "1", "87.5", "9"},
                {"金鹿-尊享K", "150", "11.5", "270", "2", "80", "14"},
                {"当天-灵活L", "15", "6.8", "7", "1", "100", "1"},
        };
        JSONObject[] m = new JSONObject[market.length];
        for (int i = 0; i < market.length; i++) {
            String[] r = market[i];
            m[i] = s.addTransfer(seller, claim(r, "HT-2024-" + (100 + i), files), "1002", "", Integer.parseInt(r[6]));
        }
        JSONObject sold = s.addTransfer(seller, claim(new String[]{"金鹿-已成交M", "40", "9", "30", "1", "95"}, "HT-2024-120", files), "1004", "", 0);
        JSONObject failed = s.addTransfer(seller, claim(new String[]{"当天-流拍N", "22", "8", "40", "2", "93"}, "HT-2024-121", files), "1006", "", 0);

        String[] statuses = {"1000", "1001", "1002", "1003", "1004", "1005", "1006"};
        String[] tNames = {"待审核", "审核中", "待转让", "转让处理中", "已转让", "被驳回", "转让失败"};
        JSONObject myOpen = null; // records in each status go in from 1006 down, so the newest-first lists show 1000 first
        for (int i = statuses.length - 1; i >= 0; i--) {
            String[] r = {(i % 2 == 0 ? "金鹿-" : "当天-") + "我的债权(" + tNames[i] + ")", String.valueOf(10 + 5 * i), "9", String.valueOf(30 + 10 * i),
                    i % 2 == 0 ? "1" : "2", "95"};
            JSONObject t = s.addTransfer(me, claim(r, "HT-2024-2" + i, BASE + "/files/contract-2.png"), statuses[i],
                    statuses[i].equals("1005") ? REJECT_REASON : "", 20);
            if (statuses[i].equals("1002")) myOpen = t;
        }

        s.addOrder(me, failed.optString("id"), "20", "2", ""); // bids 2, 1, 0: newest first shows 0 first
        s.addOrder(me, sold.optString("id"), "38", "1", "38");
        s.addOrder(StubServer.UNVERIFIED_ID, m[3].optString("id"), "61", "0", "");
        s.addOrder(me, m[3].optString("id"), "60", "0", "");
        s.addOrder(seller, myOpen.optString("id"), "19", "0", "");

        String[] cNames = {"待审核", "审核中", "待兑付", "兑付处理中", "已兑付", "被驳回", "兑付失败"};
        for (int i = statuses.length - 1; i >= 0; i--) {
            JSONObject c = obj("contractId", "DF-2024-" + (300 + i), "platform", i % 2 == 0 ? "1001" : "1002",
                    "name", (i % 2 == 0 ? "金鹿-" : "当天-") + "兑付债权(" + cNames[i] + ")", "amount", String.valueOf(8 + 4 * i),
                    "rate", "8.5", "term", String.valueOf(60 + 30 * i), "type", i % 2 == 0 ? "1" : "2", "payRate", "90",
                    "remark", "平台逾期，申请兑付", "path", BASE + "/files/contract-3.png");
            s.addCash(me, c, statuses[i], statuses[i].equals("1005") ? REJECT_REASON : "");
        }

        String[] eNames = {"待审核", "审核中", "待兑换", "兑换处理中", "已兑换", "被驳回", "兑换失败"};
        int[] assetOf = {3, 3, 9, 9, 6, 9, 6}; // exchange records per status, grouped on three assets
        for (int i = statuses.length - 1; i >= 0; i--) {
            String amount = String.valueOf(20 + 10 * i);
            JSONObject e = obj("name", "兑换债权(" + eNames[i] + ")", "amount", amount, "rate", "9", "term", "90",
                    "type", i % 2 == 0 ? "1" : "2", "remark", "以债权兑换资产", "path", BASE + "/files/contract-1.png",
                    "platform", "1001", "contractId", "DH-2024-" + (500 + i), "transferRate", "90",
                    "transfer_amount", StubServer.plain(new BigDecimal(amount).multiply(new BigDecimal("0.9"))),
                    "source", "write", "sourceId", "", "status", statuses[i],
                    "reason", statuses[i].equals("1005") ? REJECT_REASON : "");
            s.addExchange(me, a[assetOf[i]], e);
        }
    }

    /** a claim's fields from {name, amount, rate, term, type, transferRate}; transferAmount = amount × transferRate%. */
    private static JSONObject claim(String[] r, String contractId, String path) {
        BigDecimal ta = new BigDecimal(r[1]).multiply(new BigDecimal(r[5])).movePointLeft(2);
        return obj("contractId", contractId, "platform", r[0].startsWith("金鹿") ? "1001" : "1002", "name", r[0], "amount", r[1],
                "rate", r[2], "term", r[3], "type", r[4], "transferRate", r[5], "transferAmount", StubServer.plain(ta),
                "remark", "原始合同编号" + contractId + "，到期由平台兑付本息。", "path", path);
    }

    /** a small RGB PNG: a colour band pattern picked by seed. */
    static byte[] png(int w, int h, int seed) {
        try {
            int r0 = (seed * 67) % 200 + 40, g0 = (seed * 131) % 200 + 40, b0 = (seed * 29) % 200 + 40;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        boolean band = ((x + y) / 20) % 2 == 0;
                        z.write(band ? r0 : 255 - r0);
                        z.write(band ? g0 : 255 - g0);
                        z.write(band ? b0 : 255 - b0);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** an APK-shaped zip (not installable): what checkapkversion's download URL serves. */
    static byte[] apk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                // A real APK stores AndroidManifest.xml in Android's binary XML format and is
                // signed. Here the manifest is plain text, classes.dex is a short header followed
                // by zero bytes, and there is no signature. Only code that treats the download as
                // opaque bytes or as a plain zip will accept it.
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write("<manifest package=\"com.welnenia.zqzj\"/>\n".getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write("dex\n035\0".getBytes(StandardCharsets.US_ASCII));
                zip.write(new byte[4096]);
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write("Manifest-Version: 1.0\nCreated-By: zqzj stub server\n".getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * A stand-in for the app's server, for local runs and tests. It is not the real server: it keeps
 * everything in memory, starts from the seed data in Seed.java, and answers every request the app
 * sends (see ../shared/api.md) from that state and the request. It runs on the JDK's own
 * com.sun.net.httpserver and uses org.json.
 *
 * Standalone:  mvn -q test-compile exec:java -Dexec.mainClass=stub.StubServer -Dexec.classpathScope=test
 *              (listens on 127.0.0.1:9006, or on the port given as the first argument)
 * In tests:    StubServer s = StubServer.start(0); ... s.url() ... s.smsCode(phone) ... s.stop();
 *
 * JSON routes take POST bodies of the app's envelope {"paras":{...},"options":{...},"utime":..,"sign":..};
 * only "paras" is read and "sign" is not checked. Every reply is a JSON object with "code" "0" or "-1"
 * and "msg", and never holds a JSON null. Routes are matched on the decoded path with spaces removed,
 * so "/mobile/%20search" and "/mobile/search" are the same route.
 * Stored URLs of seed files hold the placeholder {{BASE}}; it is replaced on the way out by
 * "http://" + the request's Host header, so the links work on whatever address the app used.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 9006;

    /** Seed users: "1" is verified and owns records in every status; "2" sells on the market; "3" is unverified. */
    public static final String USER_ID = "1", USER_PHONE = "13800138000", USER_PASSWORD = "123456", USER_NAME = "张三";
    public static final String SELLER_ID = "2", SELLER_PHONE = "13900139000", SELLER_PASSWORD = "123456";
    public static final String UNVERIFIED_ID = "3", UNVERIFIED_PHONE = "13700137000", UNVERIFIED_PASSWORD = "123456";
    /** The reason of the seed records in status 1005 (驳回). */
    public static final String REJECT_REASON = "合同照片不清晰，请重新上传";
    /** The APK that checkapkversion's data.download points at: GET /files/zqzj.apk */
    public static final String APK_NAME = "zqzj.apk";
    /** Placeholder for "http://<Host>" in stored URLs and HTML; replaced in every reply. */
    public static final String BASE = "{{BASE}}";

    // ---- state (live objects; lock on the server instance when touching them from another thread) ----
    /** id -> {id, phone, password, verify, cusName, sex, cardId, paths} */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** token -> user id */
    public final Map<String, String> tokens = new HashMap<>();
    /** {id, project, type, oldAmount, nowAmount, futureAmount, remark, createId} */
    public final List<JSONObject> assets = new ArrayList<>();
    /** claims for transfer: {id, cusId, contractId, platform, name, amount, rate, term, type, transferRate, transferAmount, remark, path, status, reason, createTime, endTime} */
    public final List<JSONObject> transfers = new ArrayList<>();
    /** claims for payment (兑付): {id, cusId, contractId, platform, name, amount, rate, term, type, payRate, payAmount, remark, path, status, reason, createTime} */
    public final List<JSONObject> cashClaims = new ArrayList<>();
    /** bids: {id, cusId, transferId, transferAmount, orderstatus, actualAmount, createTime} */
    public final List<JSONObject> orders = new ArrayList<>();
    /** exchange records: {id, cusId, assetId, source (write|transfer|cash), sourceId, name, amount, transfer_amount, rate, term, type, remark, path, status, reason, createTime, ...} */
    public final List<JSONObject> exchanges = new ArrayList<>();
    /** files served by GET /files/NAME: uploads, seed images, the APK */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** "METHOD /path" of every request, in order */
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    /** versionCode answered by checkapkversion (system property zqzj.stub.version, default 1). */
    public volatile int apkVersion = Integer.getInteger("zqzj.stub.version", 1);

    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100, nextUserId = 1;
    private final HttpServer http;
    private final ExecutorService pool;
    private final CountDownLatch stopped = new CountDownLatch(1);

    interface Route { Object call(JSONObject paras) throws Fail; }

    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg); }
    }

    /** Binds 127.0.0.1:port (0 = a free port) and loads the seed data; call start() to serve. */
    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        routes();
        synchronized (this) { Seed.load(this); }
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port).start();
    }

    public StubServer start() { http.start(); return this; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        stopped.countDown();
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("zqzj stub server listening on " + s.url()
                + "  (verified user " + USER_PHONE + " / " + USER_PASSWORD + ")");
        s.stopped.await();
    }

    // ---- queries for tests ----

    /** The last code "sent" to this phone by /mobile/sendsms, or null. */
    public synchronized String smsCode(String phone) { return smsCodes.get(phone); }

    /** A fresh token for the user, as login would give. */
    public synchronized String tokenFor(String userId) {
        String t = newToken();
        tokens.put(t, userId);
        return t;
    }

    public synchronized JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) if (u.optString("phone").equals(phone)) return u;
        return null;
    }

    public synchronized List<JSONObject> transfersOf(String userId) { return owned(transfers, userId); }
    public synchronized List<JSONObject> cashClaimsOf(String userId) { return owned(cashClaims, userId); }
    public synchronized List<JSONObject> ordersOf(String userId) { return owned(orders, userId); }
    public synchronized List<JSONObject> exchangesOf(String userId) { return owned(exchanges, userId); }

    /** The transfer, payment claim, order, exchange record or asset with this id, or null. */
    public synchronized JSONObject record(String id) {
        for (List<JSONObject> l : List.of(transfers, cashClaims, orders, exchanges, assets)) {
            JSONObject r = byId(l, id);
            if (r != null) return r;
        }
        return null;
    }

    // ---- routes ----

    private void routes() {
        routes.put("/mobile/sendsms", this::sendSms);
        routes.put("/mobile/step2", this::register);
        routes.put("/mobile/login", this::login);
        routes.put("/mobile/checkapkversion", p -> obj("version", String.valueOf(apkVersion), "download", BASE + "/files/" + APK_NAME));
        routes.put("/mobile/isvifity", p -> user(p).optString("verify"));
        routes.put("/mobilePerson/info", this::info);
        routes.put("/mobilePerson/update", this::updateInfo);
        routes.put("/mobileAssets/list", this::assetList);
        routes.put("/mobileAssets/detail", this::assetDetail);
        routes.put("/mobileAssets/getOwnCreditor", this::ownCreditor);
        routes.put("/mobileAssets/insertOrder", this::insertOrder);
        routes.put("/mobileAssets/insert", this::writeForAsset);
        routes.put("/mobile/addtrans", this::addTransfer);
        routes.put("/mobileCash/insert", this::addCash);
        routes.put("/mobile/search", this::search);
        routes.put("/mobile/detailist", this::transferDetail);
        routes.put("/mobile/addorder", this::addOrder);
        routes.put("/mobilePerson/myTransferOrderList", this::myOrders);
        routes.put("/mobile/myTransferList", this::myTransfers);
        routes.put("/mobile/myTransferDetail", this::myTransferDetail);
        routes.put("/mobilePerson/myExchangeList", this::myExchanges);
        routes.put("/mobilePerson/detail", this::exchangeDetail);
        routes.put("/mobilePerson/exchangeTT", this::exchangeToTransfer);
    }

    /** What a failed call still carries as data, so list screens that read it unchecked get an empty list. */
    private static Object emptyData(String route) {
        switch (route) {
            case "/mobile/myTransferList": return obj("pageResult", obj("rows", new JSONArray()));
            case "/mobileAssets/list": case "/mobile/search": case "/mobilePerson/myTransferOrderList":
            case "/mobilePerson/myExchangeList": return obj("rows", new JSONArray());
            case "/mobileAssets/getOwnCreditor": return obj("transferEntities", new JSONArray(), "cashEntities", new JSONArray());
            default: return null;
        }
    }

    private Object sendSms(JSONObject p) throws Fail {
        String phone = need(p, "phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[stub sms] to " + phone + ": 您的验证码是 " + code);
        return obj("phone", phone, "msg", "验证码已发送");
    }

    private Object register(JSONObject p) throws Fail {
        String phone = need(p, "phone", "请输入手机号"), code = need(p, "verifyCode", "请输入验证码"),
                password = need(p, "password", "请输入密码");
        if (userByPhone(phone) != null) throw new Fail("该手机号已注册");
        if (!code.equals(smsCodes.get(phone))) throw new Fail("验证码错误");
        smsCodes.remove(phone);
        JSONObject u = addUser(phone, password, "0", "", "", "", "");
        return obj("id", u.optString("id"), "msg", "注册成功");
    }

    private Object login(JSONObject p) throws Fail {
        String phone = need(p, "phone", "请输入手机号"), password = need(p, "password", "请输入密码");
        JSONObject u = userByPhone(phone);
        if (u == null) throw new Fail("该手机号未注册");
        if (!u.optString("password").equals(password)) throw new Fail("密码错误");
        String token = tokenFor(u.optString("id"));
        return obj("token", token, "msg", "登录成功", "result", obj("obj",
                obj("id", u.optString("id"), "phone", u.optString("phone"), "verify", u.optString("verify"))));
    }

    private Object info(JSONObject p) throws Fail {
        JSONObject u = user(p);
        return fields(u, "id", "cusName", "sex", "phone", "cardId", "paths", "verify");
    }

    private Object updateInfo(JSONObject p) throws Fail {
        JSONObject u = user(p);
        String phone = need(p, "phone", "请输入手机号"), name = need(p, "cusName", "请输入姓名");
        JSONObject other = userByPhone(phone);
        if (other != null && other != u) throw new Fail("该手机号已被使用");
        put(u, "phone", phone, "cusName", name);
        if (p.has("sex")) put(u, "sex", p.optString("sex"));
        if (p.has("cardId")) put(u, "cardId", p.optString("cardId"));
        String paths = p.optString("paths").trim();
        if (!paths.isEmpty()) { // ID photos: verification submitted, unless already verified
            put(u, "paths", paths);
            if (!u.optString("verify").equals("1")) put(u, "verify", "3");
        }
        return put(fields(u, "id", "cusName", "sex", "phone", "cardId", "paths", "verify"), "msg", "修改成功");
    }

    private Object assetList(JSONObject p) {
        String type = p.optString("type").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : assets) if (a.optString("type").startsWith(type)) rows.add(a);
        return obj("rows", array(page(rows, p)), "total", rows.size());
    }

    private Object assetDetail(JSONObject p) throws Fail {
        JSONObject a = find(assets, need(p, "id", "缺少资产编号"), "资产不存在");
        JSONObject d = copy(a);
        String t = a.optString("type");
        put(d, "type", t.length() > 1 ? t.substring(0, 1) : t, "typeCode", t); // 21/22 -> 2 (实物产权)
        return d;
    }

    private Object ownCreditor(JSONObject p) throws Fail {
        String uid = user(p).optString("id");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject t : newestFirst(owned(transfers, uid))) all.add(put(copy(t), "traId", t.optString("id"), "kind", "transfer"));
        for (JSONObject c : newestFirst(owned(cashClaims, uid))) all.add(put(copy(c), "casId", c.optString("id"), "kind", "cash"));
        JSONArray tr = new JSONArray(), cash = new JSONArray();
        for (JSONObject r : page(all, p)) (r.optString("kind").equals("transfer") ? tr : cash).put(r);
        return obj("transferEntities", tr, "cashEntities", cash, "total", all.size());
    }

    private Object insertOrder(JSONObject p) throws Fail {
        String uid = user(p).optString("id");
        JSONObject asset = find(assets, need(p, "id", "缺少资产编号"), "资产不存在");
        List<JSONObject> picked = new ArrayList<>();
        for (String id : p.optString("traId").split(",")) if (!id.trim().isEmpty()) picked.add(mine(transfers, id.trim(), uid));
        int transfersPicked = picked.size();
        for (String id : p.optString("casId").split(",")) if (!id.trim().isEmpty()) picked.add(mine(cashClaims, id.trim(), uid));
        if (picked.isEmpty()) throw new Fail("请选择要兑换的债权");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < picked.size(); i++) {
            JSONObject c = picked.get(i);
            boolean isTransfer = i < transfersPicked;
            JSONObject e = put(fields(c, "name", "amount", "rate", "term", "type", "remark", "path", "platform", "contractId"),
                    "source", isTransfer ? "transfer" : "cash", "sourceId", c.optString("id"),
                    "transfer_amount", c.optString(isTransfer ? "transferAmount" : "payAmount"),
                    "transferRate", c.optString(isTransfer ? "transferRate" : "payRate"));
            ids.put(addExchange(uid, asset, e).optString("id"));
        }
        return obj("ids", ids, "msg", "兑换申请已提交");
    }

    /** /mobileAssets/insert: a claim written for an asset's exchange becomes an exchange record of that asset. */
    private Object writeForAsset(JSONObject p) throws Fail {
        String uid = user(p).optString("id");
        JSONObject asset = find(assets, need(p, "id", "缺少资产编号"), "资产不存在");
        need(p, "name", "请输入债权名称");
        need(p, "amount", "请输入债权金额");
        JSONObject e = put(fields(p, "name", "amount", "rate", "term", "type", "remark", "path", "platform"),
                "source", "write", "sourceId", "", "contractId", p.optString("contract_id"),
                "transfer_amount", p.optString("transfer_amount"), "transferRate", p.optString("transfer_rate"));
        return obj("id", addExchange(uid, asset, e).optString("id"), "msg", "债权已提交，请等待审核");
    }

    private Object addTransfer(JSONObject p) throws Fail {
        String uid = user(p).optString("id");
        need(p, "name", "请输入债权名称");
        need(p, "amount", "请输入债权金额");
        JSONObject t = addTransfer(uid, put(fields(p, "contractId", "platform", "name", "amount", "rate", "term", "type", "remark", "path"),
                "transferRate", p.optString("transferrate"), "transferAmount", p.optString("transferamount")), "1000", "", 30);
        return obj("id", t.optString("id"), "msg", "提交成功，请等待审核");
    }

    private Object addCash(JSONObject p) throws Fail {
        String uid = user(p).optString("id");
        need(p, "name", "请输入债权名称");
        need(p, "amount", "请输入债权金额");
        JSONObject c = addCash(uid, fields(p, "contractId", "platform", "name", "amount", "rate", "term", "type", "payRate", "remark", "path"), "1000", "");
        return obj("id", c.optString("id"), "msg", "兑付登记已提交，请等待审核");
    }

    private Object search(JSONObject p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : newestFirst(transfers)) {
            if (!t.optString("status").equals("1002")) continue;
            if (!inRange(t.optString("transferAmount"), p.optString("transferAmount"))) continue;
            if (!inRange(t.optString("term"), p.optString("term"))) continue;
            String type = p.optString("type").trim();
            if (!type.isEmpty() && !type.equals("0") && !type.equals(t.optString("type"))) continue;
            rows.add(t);
        }
        return obj("rows", array(page(rows, p)), "total", rows.size());
    }

    private Object transferDetail(JSONObject p) throws Fail {
        JSONObject t = find(transfers, need(p, "id", "缺少债权编号"), "债权不存在");
        return transferView(t);
    }

    private Object addOrder(JSONObject p) throws Fail {
        String uid = user(p).optString("id");
        JSONObject t = find(transfers, need(p, "transferId", "缺少债权编号"), "债权不存在");
        String amount = need(p, "transferAmount", "请输入受让金额");
        if (number(amount) == null || number(amount).signum() <= 0) throw new Fail("受让金额不正确");
        if (!t.optString("status").equals("1002")) throw new Fail("该债权不在转让中");
        if (t.optString("endTime").compareTo(now()) < 0) throw new Fail("竞购已结束");
        if (t.optString("cusId").equals(uid)) throw new Fail("不能受让自己的债权");
        JSONObject o = addOrder(uid, t.optString("id"), amount, "0", "");
        return obj("id", o.optString("id"), "msg", "受让申请已提交，请等待处理");
    }

    private Object myOrders(JSONObject p) throws Fail {
        String uid = user(p).optString("id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : newestFirst(owned(orders, uid))) {
            JSONObject t = byId(transfers, o.optString("transferId"));
            JSONObject r = t == null ? new JSONObject() : fields(t, "name", "amount", "rate", "term", "transferRate", "type");
            rows.add(put(r, "id", o.optString("id"), "transferId", o.optString("transferId"), "transferAmount", o.optString("transferAmount"),
                    "orderstatus", o.optString("orderstatus"), "actualAmount", o.optString("actualAmount"), "createTime", o.optString("createTime")));
        }
        return obj("rows", array(page(rows, p)), "total", rows.size());
    }

    private Object myTransfers(JSONObject p) throws Fail {
        List<JSONObject> rows = newestFirst(owned(transfers, user(p).optString("id")));
        return obj("pageResult", obj("rows", array(page(rows, p)), "total", rows.size()));
    }

    private Object myTransferDetail(JSONObject p) throws Fail {
        return transferView(mine(transfers, need(p, "id", "缺少债权编号"), user(p).optString("id")));
    }

    private Object myExchanges(JSONObject p) throws Fail {
        Map<String, JSONArray> groups = new LinkedHashMap<>(); // asset id -> records, newest asset activity first
        for (JSONObject e : newestFirst(owned(exchanges, user(p).optString("id")))) {
            JSONObject a = byId(assets, e.optString("assetId"));
            groups.computeIfAbsent(e.optString("assetId"), k -> new JSONArray()).put(obj(
                    "project", e.optString("name"), "exchang_status", e.optString("status"), "exchang_amount", e.optString("amount"),
                    "exchang_name", a == null ? "" : a.optString("project"), "now_amount", yuan(a),
                    "reason", e.optString("reason"), "exchang_id", e.optString("id"), "asset_id", e.optString("assetId")));
        }
        List<JSONArray> all = new ArrayList<>(groups.values());
        return obj("rows", array(page(all, p)), "total", all.size());
    }

    private Object exchangeDetail(JSONObject p) throws Fail {
        JSONObject e = mine(exchanges, need(p, "id", "缺少兑换编号"), user(p).optString("id"));
        JSONObject a = byId(assets, e.optString("assetId"));
        return put(copy(e), "exchang_name", a == null ? "" : a.optString("project"), "now_amount", yuan(a));
    }

    /** exchangeTT: an exchange record still awaiting review (1000) is withdrawn and becomes the user's claim for transfer. */
    private Object exchangeToTransfer(JSONObject p) throws Fail {
        String uid = user(p).optString("id");
        JSONObject e = mine(exchanges, need(p, "id", "缺少兑换编号"), uid);
        if (!e.optString("status").equals("1000")) throw new Fail("只有待审核的兑换可以转让");
        exchanges.remove(e);
        JSONObject t = e.optString("source").equals("transfer") ? byId(transfers, e.optString("sourceId")) : null;
        if (t == null) // a written or payment claim: make the claim for transfer from it
            t = addTransfer(uid, put(fields(e, "contractId", "platform", "name", "amount", "rate", "term", "type", "remark", "path", "transferRate"),
                    "transferAmount", e.optString("transfer_amount")), "1000", "", 30);
        return obj("id", t.optString("id"), "msg", "已转为债权转让，请等待审核");
    }

    private JSONObject transferView(JSONObject t) {
        JSONArray fileList = new JSONArray();
        for (String u : t.optString("path").split(",")) {
            u = u.trim();
            if (!u.isEmpty()) fileList.put(obj("showName", u.substring(u.lastIndexOf('/') + 1), "url", u));
        }
        int count = 0;
        for (JSONObject o : orders) if (o.optString("transferId").equals(t.optString("id"))) count++;
        return obj("transfer", copy(t), "nowTime", now(), "countList", String.valueOf(count), "fileList", fileList);
    }

    // ---- record makers (also used by Seed) ----

    synchronized JSONObject addUser(String phone, String password, String verify, String name, String sex, String cardId, String paths) {
        String id = String.valueOf(nextUserId++);
        JSONObject u = obj("id", id, "phone", phone, "password", password, "verify", verify, "cusName", name, "sex", sex, "cardId", cardId, "paths", paths);
        users.put(id, u);
        return u;
    }

    JSONObject addAsset(String project, String type, String oldAmount, String nowAmount, String futureAmount, String remark) {
        JSONObject a = obj("id", id(), "project", project, "type", type, "oldAmount", oldAmount, "nowAmount", nowAmount,
                "futureAmount", futureAmount, "remark", remark, "createId", "0", "createTime", now());
        assets.add(a);
        return a;
    }

    JSONObject addTransfer(String uid, JSONObject f, String status, String reason, int daysOpen) {
        JSONObject t = put(defaults(f, "contractId", "platform", "name", "amount", "rate", "term", "type", "transferRate", "transferAmount", "remark", "path"),
                "id", id(), "cusId", uid, "status", status, "reason", reason, "createTime", now(), "endTime", endTime(daysOpen));
        transfers.add(t);
        return t;
    }

    JSONObject addCash(String uid, JSONObject f, String status, String reason) {
        defaults(f, "contractId", "platform", "name", "amount", "rate", "term", "type", "payRate", "remark", "path");
        BigDecimal amount = number(f.optString("amount")), rate = number(f.optString("payRate"));
        String pay = "";
        if (amount != null && rate != null) // 折扣 as a fraction (0.95) or a percentage (95)
            pay = plain(amount.multiply(rate.compareTo(BigDecimal.ONE) > 0 ? rate.movePointLeft(2) : rate));
        JSONObject c = put(f, "id", id(), "cusId", uid, "payAmount", pay, "status", status, "reason", reason, "createTime", now());
        cashClaims.add(c);
        return c;
    }

    JSONObject addOrder(String uid, String transferId, String amount, String orderstatus, String actualAmount) {
        JSONObject o = obj("id", id(), "cusId", uid, "transferId", transferId, "transferAmount", amount,
                "orderstatus", orderstatus, "actualAmount", actualAmount, "createTime", now());
        orders.add(o);
        return o;
    }

    JSONObject addExchange(String uid, JSONObject asset, JSONObject f) {
        JSONObject e = put(defaults(f, "name", "amount", "rate", "term", "type", "remark", "path", "platform", "contractId",
                        "transfer_amount", "transferRate", "source", "sourceId", "status", "reason"),
                "id", id(), "cusId", uid, "assetId", asset.optString("id"), "createTime", now());
        if (e.optString("status").isEmpty()) put(e, "status", "1000");
        exchanges.add(e);
        return e;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            byte[] body = ex.getRequestBody().readAllBytes();
            requestLog.add(method + " " + ex.getRequestURI().getRawPath());
            String route = path.replace(" ", "");
            if (route.length() > 1 && route.endsWith("/")) route = route.substring(0, route.length() - 1);

            if (method.equals("GET") && route.startsWith("/files/")) {
                byte[] f = files.get(route.substring("/files/".length()));
                if (f == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(route), f);
            } else if (method.equals("GET") && route.startsWith("/about/")) {
                String page = route.equals("/about/notice") ? Seed.NOTICE_HTML : route.equals("/about/help") ? Seed.HELP_HTML : null;
                if (page == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", page.replace(BASE, base).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && route.startsWith("/mobileUpload")) {
                sendJson(ex, 200, upload(ex.getRequestURI().getRawQuery(), body, base), base);
            } else if (routes.containsKey(route)) {
                sendJson(ex, 200, call(route, method, body), base);
            } else {
                sendJson(ex, 404, obj("code", "-1", "msg", "no such route: " + method + " " + path), base);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            try { sendJson(ex, 500, obj("code", "-1", "msg", "服务器错误: " + e), ""); } catch (Exception ignored) { }
        }
    }

    private synchronized JSONObject call(String route, String method, byte[] body) {
        JSONObject paras;
        try {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JSONObject env = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            paras = env.optJSONObject("paras") != null ? env.optJSONObject("paras") : new JSONObject();
        } catch (JSONException e) {
            return fail(route, "请求格式错误");
        }
        if (!method.equals("POST")) return fail(route, "请使用POST");
        try {
            Object data = routes.get(route).call(paras);
            String msg = data instanceof JSONObject && ((JSONObject) data).has("msg") ? ((JSONObject) data).optString("msg") : "成功";
            return obj("code", "0", "msg", msg, "data", data);
        } catch (Fail f) {
            return fail(route, f.getMessage());
        }
    }

    private static JSONObject fail(String route, String msg) {
        JSONObject r = obj("code", "-1", "msg", msg);
        Object empty = emptyData(route);
        return empty == null ? r : put(r, "data", empty);
    }

    private JSONObject upload(String query, byte[] body, String base) {
        String ext = "png";
        for (String kv : query == null ? new String[0] : query.split("&"))
            if (kv.startsWith("pattern=")) ext = kv.substring(8).replaceAll("^\\.+", "").toLowerCase();
        if (!ext.matches("[a-z0-9]{1,10}")) ext = "bin";
        if (body.length == 0) return obj("code", "-1", "msg", "文件为空", "data", "");
        String name;
        synchronized (this) { name = "up-" + id() + "-" + Integer.toHexString(random.nextInt(1 << 20)) + "." + ext; }
        files.put(name, body);
        return obj("code", "0", "msg", "上传成功", "data", base + "/files/" + name);
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json, String base) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().replace(BASE, base).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "pdf": return "application/pdf";
            case "apk": return "application/vnd.android.package-archive";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ---- helpers ----

    private JSONObject user(JSONObject p) throws Fail {
        String uid = tokens.get(p.optString("token"));
        JSONObject u = uid == null ? null : users.get(uid);
        if (u == null) throw new Fail("登录已失效，请重新登录");
        return u;
    }

    private static String need(JSONObject p, String key, String msg) throws Fail {
        String v = p.optString(key).trim();
        if (v.isEmpty()) throw new Fail(msg);
        return v;
    }

    private static JSONObject find(List<JSONObject> l, String id, String msg) throws Fail {
        JSONObject r = byId(l, id);
        if (r == null) throw new Fail(msg);
        return r;
    }

    private static JSONObject mine(List<JSONObject> l, String id, String uid) throws Fail {
        JSONObject r = byId(l, id);
        if (r == null || !r.optString("cusId").equals(uid)) throw new Fail("记录不存在: " + id);
        return r;
    }

    private static JSONObject byId(List<JSONObject> l, String id) {
        for (JSONObject r : l) if (r.optString("id").equals(id)) return r;
        return null;
    }

    private static List<JSONObject> owned(List<JSONObject> l, String uid) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : l) if (o.optString("cusId").equals(uid)) r.add(o);
        return r;
    }

    private static <T> List<T> newestFirst(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    /** page (1-based) and page size "row" or "rows" (default 10). */
    private static <T> List<T> page(List<T> all, JSONObject p) {
        int page = Math.max(1, intOr(p.optString("page"), 1));
        int size = intOr(p.has("rows") ? p.optString("rows") : p.optString("row"), 10);
        if (size < 1) size = 10;
        long from = Math.min((long) (page - 1) * size, all.size());
        return all.subList((int) from, (int) Math.min(from + size, all.size()));
    }

    /** range "a-b" (inclusive); "0" or "" means any. */
    private static boolean inRange(String value, String range) {
        range = range.trim();
        if (range.isEmpty() || range.equals("0")) return true;
        String[] ab = range.split("-");
        BigDecimal v = number(value), a = number(ab[0]), b = ab.length > 1 ? number(ab[1]) : null;
        if (a == null) return true; // a filter it can't read filters nothing
        return v != null && v.compareTo(a) >= 0 && (b == null || v.compareTo(b) <= 0);
    }

    private static int intOr(String s, int d) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return d; }
    }

    static BigDecimal number(String s) {
        try { return new BigDecimal(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    /** An asset's valuation in 元: its nowAmount is in 万. */
    static String yuan(JSONObject asset) {
        BigDecimal wan = asset == null ? null : number(asset.optString("nowAmount"));
        return wan == null ? "" : plain(wan.movePointRight(4));
    }

    static String plain(BigDecimal d) {
        return d.setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private String id() { return String.valueOf(nextId++); }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** days from now at 20:00:00 (an hour the app's "hh" parsing reads right). */
    static String endTime(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86_400_000L)) + " 20:00:00";
    }

    static JSONObject obj(Object... kv) { return put(new JSONObject(), kv); }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /** the named keys of o (as strings, "" when absent). */
    private static JSONObject fields(JSONObject o, String... keys) {
        JSONObject r = new JSONObject();
        for (String k : keys) put(r, k, o.optString(k));
        return r;
    }

    /** fills each absent key with "". */
    private static JSONObject defaults(JSONObject o, String... keys) {
        for (String k : keys) if (!o.has(k)) put(o, k, "");
        return o;
    }

    private static JSONArray array(List<?> l) {
        JSONArray a = new JSONArray();
        for (Object o : l) a.put(o);
        return a;
    }
}

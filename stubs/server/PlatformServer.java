/*
 * Serves the SDK's HTTP protocol on a loopback port: handle passes /default/conf and /files/
 * requests to their own code and all else to serveApi, which maps the signed path back to a route,
 * decrypts the izXki form field and records the request. It then answers with a queued failNext
 * status, a queued setNextAnswer reply, or one that answer computes from the accounts, the orders
 * and the init, accountExtras and eventData maps. The setters, queues and request log share the
 * object's monitor, because requests run on the pool's daemon threads. Call start before baseUrl
 * or putFile, whose URLs carry port 0 until then.
 */
package server;

import api.ApiEndpoints;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the SDK's platform server: the sign-in and billing service behind
 * ApiEndpoints.baseUrl. A plain HTTP server on 127.0.0.1 (free port) speaking the SDK's protocol:
 * <ul>
 * <li>GET /default/conf answers plain {"data":{"iv":IV,"domain":KEY}} (3DES key and 8-char IV).</li>
 * <li>Every other call is POST /SIGNED where SIGNED is KeyProvider.sign(path, ENCRYPT_KEY): the
 * path's UTF-8 bytes XOR the MD5 of the key, URL-safe Base64. The form field izXki holds the
 * params as JSON, 3DES-CBC encrypted with KEY/IV (key: first 24 chars of MD5 hex of KEY), Base64.
 * The answer {"state":S,"data":...,"msg":...} is encrypted the same way.</li>
 * <li>GET /files/NAME serves bytes a test registered with putFile (Range "bytes=N-" gives 206).</li>
 * </ul>
 * Accounts and orders live in memory; every answer is computed from the request and them. The
 * crypto is done here with the JDK alone, so it checks the SDK's side rather than reusing it.
 */
public class PlatformServer {

    /** One request received: its route ("default/conf", "files/NAME" or the API path) and params. */
    public static final class Received {
        public final String method;
        public final String path;
        /** The decrypted params (API calls only), else null. */
        public final JSONObject params;

        Received(String method, String path, JSONObject params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + (params == null ? "" : " " + params);
        }
    }

    public static final class Account {
        public final String uid;
        public volatile String uname;
        public volatile String upwd;
        public volatile String token;
        /** "0" none, "1" Google, "2" Facebook. */
        public volatile String btype = "0";
        /** Google playerID or Facebook userID when bound. */
        public volatile String bid = "";
        /** Device id of a guest account, null for the others. */
        public volatile String guestDuid;

        Account(String uid, String uname, String upwd) {
            this.uid = uid;
            this.uname = uname;
            this.upwd = upwd;
        }

        @Override
        public String toString() {
            return "Account{uid=" + uid + ", uname=" + uname + ", btype=" + btype + ", bid=" + bid + "}";
        }
    }

    public static final class Order {
        public final String moid;
        public final String uid;
        public final String money;
        public volatile String productId;
        public volatile String uuid;
        public volatile boolean delivered;

        Order(String moid, String uid, String money) {
            this.moid = moid;
            this.uid = uid;
            this.money = money;
        }

        @Override
        public String toString() {
            return "Order{moid=" + moid + ", uid=" + uid + ", money=" + money + ", productId=" + productId
                    + ", uuid=" + uuid + ", delivered=" + delivered + "}";
        }
    }

    private static final class Answer {
        final int state;
        final String msg;
        final Object data;

        Answer(int state, String msg, Object data) {
            this.state = state;
            this.msg = msg;
            this.data = data;
        }
    }

    private static final String[] ROUTES = {
            "gatinit/index", "yk/visiterreg", "self/loginreg", "user/login", "user/reg",
            "user/modifyupwd", "bind/visiter", "binit/index", "order/mbuy", "order/sbuy",
            "answer/index/google", "game/event", "game/thridstatistics", "order/search"};

    private final SecureRandom random = new SecureRandom();
    private final String signKey;
    private final String key;
    private final String iv;

    private HttpServer http;
    private ExecutorService threads;
    private int port;

    private final Map<String, Object> init = new LinkedHashMap<>();
    private final Map<String, Object> accountExtras = new LinkedHashMap<>();
    private final Map<String, Object> eventData = new LinkedHashMap<>();

    private final Map<String, Answer> nextAnswers = new HashMap<>();
    private final Map<String, Integer> nextHttpErrors = new HashMap<>();
    private final List<Received> received = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUid = 100001;
    private int nextOrder = 1;

    /** A random 3DES key and 8-char IV; paths signed with ApiEndpoints.ENCRYPT_KEY. */
    public PlatformServer() {
        this.signKey = ApiEndpoints.ENCRYPT_KEY;
        this.key = "k" + hex(12);
        this.iv = hex(4);
        init.put("is_fb_login", 1);
        init.put("is_google_login", 1);
        init.put("is_yk_login", 1);
        init.put("fbid", "100000000000001");
        init.put("ftoken", "stub-facebook-client-token");
        init.put("ggid", "stub-google-web-client-id");
        init.put("is_xfc", "1");
        init.put("mptguide", 0);
        init.put("state", 1);
        init.put("extraData", "{}");
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts on a free port of 127.0.0.1 and returns it. */
    public synchronized int start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(threads);
        http.createContext("/", this::handle);
        http.start();
        port = http.getAddress().getPort();
        if (!init.containsKey("modifypwd_url")) {
            init.put("modifypwd_url", baseUrl() + "/web/modifypwd");
        }
        return port;
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            threads.shutdownNow();
            http = null;
        }
    }

    /** The 3DES key sent as "domain". */
    public String getKey() {
        return key;
    }

    /** The IV sent as "iv". */
    public String getIv() {
        return iv;
    }

    // ---------------------------------------------------------------- settings for tests

    /** Sets an init value answered by gatinit/index (null removes it). */
    public synchronized void setInit(String name, Object value) {
        if (value == null) {
            init.remove(name);
        } else {
            init.put(name, value);
        }
    }

    /** A value added to every account answer, e.g. "xfc" (the float ball's menu, a JSON array string). */
    public synchronized void setAccountExtra(String name, Object value) {
        if (value == null) {
            accountExtras.remove(name);
        } else {
            accountExtras.put(name, value);
        }
    }

    /** A value answered by game/event, e.g. "pkg" or "nurl" (null removes it). */
    public synchronized void setEventData(String name, Object value) {
        if (value == null) {
            eventData.remove(name);
        } else {
            eventData.put(name, value);
        }
    }

    /**
     * The next call of path answers exactly this, computing nothing. dataJson is a JSON object or
     * array text, any other text is sent as a string, null as "".
     */
    public synchronized void setNextAnswer(String path, int state, String msg, String dataJson) {
        nextAnswers.put(path, new Answer(state, msg, dataValue(dataJson)));
    }

    /** The next call of path ("default/conf" too) answers this HTTP status with no body. */
    public synchronized void failNext(String path, int httpStatus) {
        nextHttpErrors.put(path, httpStatus);
    }

    /** Serves bytes at GET /files/NAME and returns that URL. */
    public synchronized String putFile(String name, byte[] bytes) {
        files.put(name, bytes.clone());
        return baseUrl() + "/files/" + name;
    }

    // ---------------------------------------------------------------- what happened

    public synchronized List<Received> requests(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The last request of path, or null. */
    public synchronized Received lastRequest(String path) {
        List<Received> list = requests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized void clearRequests() {
        received.clear();
    }

    /** Adds a plain (user/reg style) account. */
    public synchronized Account addAccount(String uname, String upwd) {
        return newAccount(uname, upwd);
    }

    public synchronized Account account(String uname) {
        for (Account a : accounts) {
            if (a.uname.equals(uname)) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return Collections.unmodifiableList(new ArrayList<>(accounts));
    }

    public synchronized List<Order> orders() {
        return Collections.unmodifiableList(new ArrayList<>(orders));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (raw.equals("/default/conf")) {
                record(ex.getRequestMethod(), "default/conf", null);
                Integer status = takeHttpError("default/conf");
                if (status != null) {
                    send(ex, status, new byte[0], null);
                    return;
                }
                JSONObject data = new JSONObject().put("iv", iv).put("domain", key);
                send(ex, 200, new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8), null);
            } else if (raw.startsWith("/files/")) {
                serveFile(ex, URLDecoder.decode(raw.substring("/files/".length()), "UTF-8"));
            } else {
                serveApi(ex, URLDecoder.decode(raw.substring(1), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        Integer status;
        synchronized (this) {
            received.add(new Received(ex.getRequestMethod(), "files/" + name, null));
            bytes = files.get(name);
            status = takeHttpError("files/" + name);
        }
        if (status != null) {
            send(ex, status, new byte[0], null);
            return;
        }
        if (bytes == null) {
            send(ex, 404, new byte[0], null);
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            if (from >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, new byte[0], null);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            byte[] part = new byte[bytes.length - from];
            System.arraycopy(bytes, from, part, 0, part.length);
            send(ex, 206, part, "application/octet-stream");
            return;
        }
        send(ex, 200, bytes, "application/octet-stream");
    }

    private void serveApi(HttpExchange ex, String signed) throws Exception {
        String path = unsign(signed);
        if (path == null) {
            record(ex.getRequestMethod(), "?" + signed, null);
            send(ex, 404, "unknown path".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String plain = decrypt(form.get("izXki"));
        JSONObject params;
        try {
            params = plain == null ? null : new JSONObject(plain);
        } catch (JSONException e) {
            params = null;
        }
        record(ex.getRequestMethod(), path, params);
        Integer status = takeHttpError(path);
        if (status != null) {
            send(ex, status, new byte[0], null);
            return;
        }
        if (params == null) {
            send(ex, 400, "izXki missing or not readable with this key".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Answer answer;
        synchronized (this) {
            answer = nextAnswers.remove(path);
            if (answer == null) {
                answer = answer(path, params);
            }
        }
        JSONObject body = new JSONObject();
        body.put("state", answer.state);
        body.put("data", answer.data == null ? "" : answer.data);
        body.put("msg", answer.msg == null ? "" : answer.msg);
        send(ex, 200, encrypt(body.toString()).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private synchronized void record(String method, String path, JSONObject params) {
        received.add(new Received(method, path, params));
    }

    private synchronized Integer takeHttpError(String path) {
        return nextHttpErrors.remove(path);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---------------------------------------------------------------- answers

    private Answer answer(String path, JSONObject p) throws JSONException {
        switch (path) {
            case "gatinit/index":
                return initAnswer(p);
            case "yk/visiterreg":
                return guest(p);
            case "self/loginreg":
                return loginReg(p);
            case "user/login":
                return login(p);
            case "user/reg":
                return register(p);
            case "user/modifyupwd":
                return modifyPassword(p);
            case "bind/visiter":
                return bind(p);
            case "binit/index":
                return bindInit(p);
            case "order/mbuy":
                return orderMbuy(p);
            case "order/sbuy":
                return orderSbuy(p);
            case "answer/index/google":
                return googleVerify(p);
            case "game/event":
                return new Answer(1, "success", new JSONObject(eventData));
            case "game/thridstatistics":
                return new Answer(1, "success",
                        new JSONObject().put("push", "1").put("event", p.optString("event")));
            case "order/search":
                return orderSearch(p);
            default:
                return fail("not served here: " + path);
        }
    }

    private Answer initAnswer(JSONObject p) throws JSONException {
        JSONObject data = new JSONObject();
        String duid = p.optString("duid");
        if (duid.isEmpty()) {
            duid = "D" + hex(8);
        }
        data.put("duid", duid);
        data.put("gsy", md5Hex(duid + key).substring(0, 16));
        for (Map.Entry<String, Object> e : init.entrySet()) {
            data.put(e.getKey(), e.getValue());
        }
        return ok(data);
    }

    private Answer guest(JSONObject p) throws JSONException {
        if (flag("is_yk_login") != 1) {
            return fail("guest login is closed");
        }
        String duid = p.optString("duid");
        if (!duid.isEmpty()) {
            for (Account a : accounts) {
                if (duid.equals(a.guestDuid)) {
                    return ok(accountJson(a, false));
                }
            }
        }
        Account a = newAccount("yk" + nextUid, digits(6));
        a.guestDuid = duid;
        return ok(accountJson(a, true));
    }

    private Answer loginReg(JSONObject p) throws JSONException {
        String btype = p.optString("btype");
        if ("4".equals(btype)) {
            return checkedLogin(p.optString("uname"), p.optString("upwd"));
        }
        if (!"1".equals(btype) && !"2".equals(btype)) {
            return fail("unknown login type " + btype);
        }
        if (flag("1".equals(btype) ? "is_google_login" : "is_fb_login") != 1) {
            return fail("this login type is closed");
        }
        String bid = bindId(btype, p.optString("bdata"));
        if (bid.isEmpty()) {
            return fail("bind data has no user id");
        }
        for (Account a : accounts) {
            if (btype.equals(a.btype) && bid.equals(a.bid)) {
                a.token = newToken();
                return ok(accountJson(a, false));
            }
        }
        Account a = newAccount(("1".equals(btype) ? "gp" : "fb") + nextUid, digits(8));
        a.btype = btype;
        a.bid = bid;
        return ok(accountJson(a, true));
    }

    private Answer login(JSONObject p) throws JSONException {
        return checkedLogin(p.optString("uname"), p.optString("upwd"));
    }

    private Answer checkedLogin(String uname, String upwd) throws JSONException {
        Account a = account(uname);
        if (a == null) {
            return fail("account does not exist");
        }
        if (!a.upwd.equals(upwd)) {
            return fail("wrong password");
        }
        a.token = newToken();
        return ok(accountJson(a, false));
    }

    private Answer register(JSONObject p) throws JSONException {
        String uname = p.optString("uname");
        String upwd = p.optString("upwd");
        if (uname.isEmpty() || upwd.isEmpty()) {
            return fail("user name and password are required");
        }
        if (account(uname) != null) {
            return fail("account already exists");
        }
        return ok(accountJson(newAccount(uname, upwd), true));
    }

    private Answer modifyPassword(JSONObject p) throws JSONException {
        Account a = account(p.optString("uname"));
        if (a == null) {
            return fail("account does not exist");
        }
        if (!a.upwd.equals(p.optString("old_upwd"))) {
            return fail("wrong password");
        }
        String upwd = p.optString("upwd");
        if (upwd.isEmpty()) {
            return fail("new password is required");
        }
        a.upwd = upwd;
        return ok(accountJson(a, false));
    }

    private Answer bind(JSONObject p) throws JSONException {
        Account a = account(p.optString("uname"));
        if (a == null || !p.optString("token").equals(a.token)) {
            return fail("please log in again");
        }
        String btype = p.optString("btype");
        if (!"1".equals(btype) && !"2".equals(btype)) {
            return fail("unknown bind type " + btype);
        }
        String bid = bindId(btype, p.optString("bdata"));
        if (bid.isEmpty()) {
            return fail("bind data has no user id");
        }
        for (Account other : accounts) {
            if (other != a && btype.equals(other.btype) && bid.equals(other.bid)) {
                return fail("this account is bound to another user");
            }
        }
        if (!"0".equals(a.btype) && !(btype.equals(a.btype) && bid.equals(a.bid))) {
            return fail("this user is already bound");
        }
        a.btype = btype;
        a.bid = bid;
        return ok(accountJson(a, false));
    }

    private Answer bindInit(JSONObject p) throws JSONException {
        String btype = p.optString("btype");
        String flag = "1".equals(btype) ? "is_google_login" : "2".equals(btype) ? "is_fb_login" : null;
        if (flag == null || flag(flag) != 1) {
            return fail("this login type is closed");
        }
        return ok(new JSONObject().put("btype", btype));
    }

    private Answer orderMbuy(JSONObject p) throws JSONException {
        Account a = accountByUid(p.optString("uid"));
        if (a == null) {
            return fail("user not found");
        }
        String money = p.optString("dmoney", p.optString("money"));
        if (money.isEmpty()) {
            return fail("money is required");
        }
        Order order = newOrder(a.uid, money);
        order.productId = p.optString("payid");
        return ok(new JSONObject().put("moid", order.moid).put("money", order.money));
    }

    private Answer orderSbuy(JSONObject p) throws JSONException {
        Account a = accountByUid(p.optString("uid"));
        if (a == null || !p.optString("token").equals(a.token)) {
            return fail("please log in again");
        }
        String productId = p.optString("payid");
        if (productId.isEmpty()) {
            return fail("product id is required");
        }
        Order order = orderBy(p.optString("moid"), null);
        if (order == null) {
            order = newOrder(a.uid, p.optString("dmoney"));
        }
        order.productId = productId;
        order.uuid = UUID.randomUUID().toString().replace("-", "");
        return ok(new JSONObject().put("productid", productId).put("uuid", order.uuid));
    }

    private Answer googleVerify(JSONObject p) throws JSONException {
        String verify = p.optString("verify");
        JSONObject back = new JSONObject().put("verify", verify);
        Order order = orderBy(null, p.optString("uuid"));
        if (order == null) {
            return new Answer(0, "order not found", back);
        }
        if (order.delivered) {
            return new Answer(0, "order already delivered", back);
        }
        String bought = purchasedProduct(verify);
        if (bought != null && !bought.equals(order.productId)) {
            return new Answer(0, "purchase is not for this order", back);
        }
        order.delivered = true;
        return ok(back.put("moid", order.moid));
    }

    private Answer orderSearch(JSONObject p) throws JSONException {
        Order order = orderBy(p.optString("moid"), null);
        if (order == null) {
            String uid = p.optString("uid");
            for (Order o : orders) {
                if (o.delivered && o.uid.equals(uid)) {
                    order = o;
                }
            }
        }
        if (order == null) {
            return fail("no order");
        }
        return ok(new JSONObject().put("vbk_fopgu", order.money).put("htje_sb", order.moid));
    }

    // ---------------------------------------------------------------- helpers

    private Answer ok(Object data) {
        return new Answer(1, "success", data);
    }

    private Answer fail(String msg) {
        return new Answer(0, msg, "");
    }

    private int flag(String name) {
        Object v = init.get(name);
        try {
            return v == null ? 0 : Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Account newAccount(String uname, String upwd) {
        Account a = new Account(String.valueOf(nextUid++), uname, upwd);
        a.token = newToken();
        accounts.add(a);
        return a;
    }

    private Account accountByUid(String uid) {
        for (Account a : accounts) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private Order newOrder(String uid, String money) {
        Order order = new Order("M" + (1000000 + nextOrder++), uid, money);
        orders.add(order);
        return order;
    }

    private Order orderBy(String moid, String uuid) {
        for (Order o : orders) {
            if ((moid != null && moid.equals(o.moid)) || (uuid != null && uuid.equals(o.uuid))) {
                return o;
            }
        }
        return null;
    }

    private JSONObject accountJson(Account a, boolean created) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", a.token);
        json.put("uid", a.uid);
        json.put("uname", a.uname);
        json.put("upwd", a.upwd);
        json.put("btype", a.btype);
        json.put("bid", a.bid);
        json.put("utype", created ? "0" : "1");
        for (Map.Entry<String, Object> e : accountExtras.entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }

    /** playerID of Google bind data (btype 1), userID of Facebook's (btype 2), or "". */
    private static String bindId(String btype, String bdata) {
        try {
            JSONObject data = new JSONObject(bdata);
            return data.optString("1".equals(btype) ? "playerID" : "userID");
        } catch (JSONException e) {
            return "";
        }
    }

    /** The product of a Play purchase JSON ("productId" or the first of "productIds"), or null. */
    private static String purchasedProduct(String verify) {
        try {
            JSONObject purchase = new JSONObject(verify);
            if (purchase.has("productId")) {
                return purchase.getString("productId");
            }
            JSONArray ids = purchase.optJSONArray("productIds");
            return ids != null && ids.length() > 0 ? ids.getString(0) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object dataValue(String dataJson) {
        if (dataJson == null) {
            return "";
        }
        try {
            String t = dataJson.trim();
            if (t.startsWith("{")) {
                return new JSONObject(t);
            }
            if (t.startsWith("[")) {
                return new JSONArray(t);
            }
        } catch (JSONException e) {
            // sent as text
        }
        return dataJson;
    }

    private String newToken() {
        return hex(16);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(name, value);
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- protocol crypto (JDK only)

    /** The API path a signed path stands for, or null when it is no known route. */
    private String unsign(String signed) {
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(signed);
            byte[] stream = MessageDigest.getInstance("MD5").digest(signKey.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= stream[i % stream.length];
            }
            String path = new String(bytes, StandardCharsets.UTF_8);
            for (String route : ROUTES) {
                if (route.equals(path)) {
                    return path;
                }
            }
        } catch (Exception e) {
            // not a signed path
        }
        return null;
    }

    private String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String encrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private Cipher cipher(int mode) throws Exception {
        byte[] keyBytes = md5Hex(key).substring(0, 24).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes)),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

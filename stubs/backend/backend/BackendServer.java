/*
 * One handler answers every request: the two download paths send files from the book folders, and
 * every other path goes through the synchronized api switch, which turns a thrown exception into a
 * code-0 reply and an unknown path into a 404. Nothing here reaches an outside service, because
 * SMS codes and payment credentials are both made locally.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server, which can't be had. It serves the app's API
 * (account, book data, payments, downloads) on 127.0.0.1 and keeps all its state in memory:
 * users, SMS codes, orders and suggestions live only as long as the server object.
 * Books 32 and 33 are loaded from stubs/backend/data/ (paths relative to the project root).
 * Payments never complete here: orders stay unpaid unless test code sets them paid.
 */
public class BackendServer {

    public static class User {
        public long id;
        public String mobile;
        public String password;   // MD5 as the app sends it
        public String token;      // current token, or null when logged out
        public String deviceId;
    }

    public static class Order {
        public String orderNo;
        public long userId;
        public int payMode;       // 0 book purchase, 1 reward
        public String payType;    // "wechatpay" or "alipay"
        public int amount;        // fen
        public int bookNo;
        public boolean paid;      // never set by the server
    }

    public static class Suggestion {
        public long userId;
        public String text;
    }

    private record Book(JSONObject json, Path imageDir, Path audioDir) {
    }

    private static final String WX_APP_ID = "wx0000000000000000";
    private static final String WX_PARTNER_ID = "1900000000";
    private static final String SIGN_KEY = "backend-stand-in-sign-key";

    public final List<User> users = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Suggestion> suggestions = new ArrayList<>();
    public int latestVersion = 102;
    public String latestVersionName = "1.0.2";
    public boolean forceUpdate = false;
    /** While set, every request is answered 503, as a server that is down. */
    public volatile boolean unavailable = false;

    private final Map<String, String> sentCodes = new HashMap<>();   // "mobile/mode" -> last code sent
    private final Map<String, String> validCodes = new HashMap<>();  // same, removed once used
    private final Map<Integer, Book> books = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int orderSeq;
    private HttpServer server;
    private ExecutorService executor;

    public static BackendServer start() {
        BackendServer s = new BackendServer();
        s.loadBook("stubs/backend/data/book32.json", "stubs/backend/data/32", "stubs/backend/data/32");
        s.loadBook("stubs/backend/data/book33.json", "src/main/assets/page", "src/main/assets/voice");
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String lastSmsCode(String mobile, int mode) {
        return sentCodes.get(mobile + "/" + mode);
    }

    private void loadBook(String file, String imageDir, String audioDir) {
        try {
            JSONObject json = JSON.parseObject(Files.readString(Paths.get(file)), Feature.OrderedField);
            books.put(json.getInteger("bookNo"), new Book(json, Paths.get(imageDir), Paths.get(audioDir)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (unavailable) {
                ex.sendResponseHeaders(503, -1);
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/api/downloadpage") || path.equals("/api/downloadbookword")) {
                Path file = null;
                try {
                    file = downloadFile(path, q);
                } catch (RuntimeException ignored) {
                    // bad input: treated as not found
                }
                if (file == null || !Files.isRegularFile(file)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                send(ex, "img".equals(q.get("target")) ? "image/jpeg" : "audio/mpeg", Files.readAllBytes(file));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            JSONObject reply;
            try {
                reply = api(path, q, body);
            } catch (RuntimeException e) {
                reply = result(0, "参数错误", null);
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] json = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
            send(ex, "application/json;charset=UTF-8", json);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JSONObject body(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8);
        return text.isBlank() ? new JSONObject() : JSON.parseObject(text);
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JSONObject result(int code, String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private static JSONObject ok(Object data) {
        return result(1, "成功", data);
    }

    private static JSONObject notLoggedIn() {
        return result(11, "请先登录", null);
    }

    // ---- API ----

    /** Returns the reply for an API path, or null for an unknown path. */
    private synchronized JSONObject api(String path, Map<String, String> q, byte[] raw) {
        switch (path) {
            case "/sendsmscode":
                return sendSmsCode(q.get("mobile"), toInt(q.get("mode"), -1));
            case "/api/reg":
                return register(body(raw));
            case "/api/login":
                return login(body(raw));
            case "/api/refreshlogin": {
                User u = auth(q);
                return u == null ? notLoggedIn() : idToken(u);
            }
            case "/api/logout": {
                User u = auth(q);
                if (u == null) {
                    return notLoggedIn();
                }
                u.token = null;
                return result(1, "已退出登录", null);
            }
            case "/api/forgetpwd":
                return forgetPwd(body(raw));
            case "/api/changepwd":
                return changePwd(auth(q), body(raw));
            case "/api/suggest":
                return suggest(auth(q), body(raw));
            case "/api/checkupdate":
                return checkUpdate(toInt(q.get("ver"), 0));
            case "/api/getmybooks":
                return myBooks(auth(q));
            case "/api/getbook":
                return getBook(toInt(q.get("bno"), -1));
            case "/api/getpaytype":
                return ok(new JSONArray(List.of("wechatpay", "alipay")));
            case "/api/getbookdata":
                return getBookData(toInt(q.get("bno"), -1), toInt(q.get("bver"), 0));
            case "/api/submitpay":
                return submitPay(auth(q), body(raw));
            default:
                return null;
        }
    }

    private User auth(Map<String, String> q) {
        User u = userById(toInt(q.get("mid"), -1));
        String token = q.get("token");
        return u != null && u.token != null && u.token.equals(token) ? u : null;
    }

    private User userById(long id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject idToken(User u) {
        JSONObject data = new JSONObject(true);
        data.put("id", u.id);
        data.put("token", u.token);
        return ok(data);
    }

    private String newToken() {
        return randomHex(16);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** True when code is the last one sent to mobile for mode and not yet used up. */
    private boolean codeMatches(String mobile, int mode, String code) {
        return code != null && code.equals(validCodes.get(mobile + "/" + mode));
    }

    private JSONObject sendSmsCode(String mobile, int mode) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return result(0, "手机号格式不正确", null);
        }
        if (mode != 1 && mode != 2) {
            return result(0, "参数错误", null);
        }
        boolean registered = userByMobile(mobile) != null;
        if (mode == 2 && registered) {
            return result(0, "该手机号已注册", null);
        }
        if (mode == 1 && !registered) {
            return result(0, "该手机号未注册", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        sentCodes.put(mobile + "/" + mode, code);
        validCodes.put(mobile + "/" + mode, code);
        // No text message goes out. The code is only printed to standard output and kept in
        // sentCodes, so tests read it back through lastSmsCode.
        System.out.println("[SMS] " + mobile + " mode " + mode + " code " + code);
        return result(1, "验证码已发送", null);
    }

    private JSONObject register(JSONObject b) {
        String mobile = b.getString("username");
        if (!codeMatches(mobile, 2, b.getString("authCode"))) {
            return result(0, "验证码错误", null);
        }
        if (userByMobile(mobile) != null) {
            return result(0, "该手机号已注册", null);
        }
        validCodes.remove(mobile + "/2");
        User u = new User();
        u.id = users.size() + 1;
        u.mobile = mobile;
        u.password = b.getString("password");
        u.token = newToken();
        users.add(u);
        return idToken(u);
    }

    private JSONObject login(JSONObject b) {
        User u = userByMobile(b.getString("username"));
        if (u == null || u.password == null || !u.password.equals(b.getString("password"))) {
            return result(0, "手机号或密码错误", null);
        }
        u.deviceId = b.getString("deviceId");
        u.token = newToken();
        return idToken(u);
    }

    private JSONObject forgetPwd(JSONObject b) {
        String mobile = b.getString("mobile");
        if (!codeMatches(mobile, 1, b.getString("authCode"))) {
            return result(0, "验证码错误", null);
        }
        User u = userByMobile(mobile);
        if (u == null) {
            return result(0, "该手机号未注册", null);
        }
        validCodes.remove(mobile + "/1");
        u.token = newToken();
        return idToken(u);
    }

    private JSONObject changePwd(User u, JSONObject b) {
        if (u == null) {
            return notLoggedIn();
        }
        int mode = b.getIntValue("mode");
        String newPwd = b.getString("newPwd");
        if ((mode != 1 && mode != 2) || newPwd == null || newPwd.isEmpty()) {
            return result(0, "参数错误", null);
        }
        if (mode == 1 && !Objects.equals(u.password, b.getString("oldPwd"))) {
            return result(0, "原密码错误", null);
        }
        u.password = newPwd;
        return result(1, "修改成功", null);
    }

    private JSONObject suggest(User u, JSONObject b) {
        if (u == null) {
            return notLoggedIn();
        }
        String text = b.getString("suggest");
        if (text == null || text.isBlank()) {
            return result(0, "请输入意见反馈", null);
        }
        Suggestion s = new Suggestion();
        s.userId = u.id;
        s.text = text;
        suggestions.add(s);
        return result(1, "提交成功", null);
    }

    private JSONObject checkUpdate(int ver) {
        if (latestVersion <= ver) {
            return result(0, "已是最新版本", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("name", latestVersionName);
        data.put("force", forceUpdate ? 1 : 0);
        data.put("url", getBaseUrl() + "/i/a");
        return ok(data);
    }

    private JSONObject myBooks(User u) {
        if (u == null) {
            return notLoggedIn();
        }
        Set<Integer> bookNos = new LinkedHashSet<>();
        for (Order o : orders) {
            if (o.userId == u.id && o.paid && o.payMode == 0) {
                bookNos.add(o.bookNo);
            }
        }
        return ok(new JSONArray(new ArrayList<>(bookNos)));
    }

    private JSONObject getBook(int bno) {
        Book book = books.get(bno);
        if (book == null) {
            return result(0, "书籍不存在", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("price", book.json().getString("price"));
        data.put("referPrice", book.json().getString("referPrice"));
        data.put("desc", book.json().getString("desc"));
        return ok(data);
    }

    private JSONObject getBookData(int bno, int bver) {
        Book book = books.get(bno);
        if (book == null) {
            return result(0, "书籍不存在", null);
        }
        if (book.json().getIntValue("bookVer") <= bver) {
            return result(1, "已是最新数据", null);
        }
        JSONObject data = new JSONObject(true);
        data.putAll(book.json());
        data.remove("price");
        data.remove("referPrice");
        return ok(data);
    }

    private JSONObject submitPay(User u, JSONObject b) {
        if (u == null) {
            return notLoggedIn();
        }
        String payType = b.getString("payType");
        if (!"wechatpay".equals(payType) && !"alipay".equals(payType)) {
            return result(0, "不支持的支付方式", null);
        }
        int payMode = b.getIntValue("payMode");
        int bookNo = b.getIntValue("bookNo");
        int amount;
        String subject;
        if (payMode == 0) {
            Book book = books.get(bookNo);
            if (book == null) {
                return result(0, "书籍不存在", null);
            }
            amount = new BigDecimal(book.json().getString("price")).movePointRight(2).intValue();
            subject = book.json().getString("name");
        } else if (payMode == 1) {
            amount = b.getIntValue("amount");
            if (amount <= 0) {
                return result(0, "金额不正确", null);
            }
            subject = "打赏";
        } else {
            return result(0, "参数错误", null);
        }
        Order o = new Order();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        o.userId = u.id;
        o.payMode = payMode;
        o.payType = payType;
        o.amount = amount;
        o.bookNo = bookNo;
        orders.add(o);

        if (payType.equals("alipay")) {
            // The Alipay credential holds only the trade number, the amount and the subject, with
            // an MD5 sign over a local key. It lacks the app_id, method and biz_content fields of
            // an Alipay app-pay order string. The PayTask in this build ignores the string in any
            // case.
            String order = "out_trade_no=" + o.orderNo + "&total_amount=" + BigDecimal.valueOf(amount, 2)
                    + "&subject=" + subject;
            JSONObject data = new JSONObject(true);
            data.put("credential", order + "&sign=" + md5(order + "&key=" + SIGN_KEY));
            return ok(data);
        }
        Map<String, String> req = new LinkedHashMap<>();   // keys in sign order
        req.put("appid", WX_APP_ID);
        req.put("noncestr", randomHex(16));
        req.put("package", "Sign=WXPay");
        req.put("partnerid", WX_PARTNER_ID);
        // The prepay id is built locally from the order number. WeChat Pay's unified-order call,
        // which normally returns the prepay id, is never made.
        req.put("prepayid", "wx" + o.orderNo);
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder toSign = new StringBuilder();
        req.forEach((k, v) -> toSign.append(k).append('=').append(v).append('&'));
        toSign.append("key=").append(SIGN_KEY);
        JSONObject data = new JSONObject(true);
        data.putAll(req);
        data.put("signType", "MD5");
        data.put("sign", md5(toSign.toString()).toUpperCase());
        return ok(data);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- downloads ----

    /** The file a download URL names, or null when the book, page, word or target is unknown. */
    private Path downloadFile(String path, Map<String, String> q) {
        Book book = books.get(toInt(q.get("bno"), -1));
        if (book == null) {
            return null;
        }
        String target = q.get("target");
        if (path.equals("/api/downloadpage")) {
            JSONObject page = find(book.json().getJSONArray("pages"), "page", toInt(q.get("page"), -1));
            if (page == null) {
                return null;
            }
            if ("img".equals(target)) {
                return resolve(book.imageDir(), page.getString("image"));
            }
            return "audio".equals(target) ? resolve(book.audioDir(), page.getString("audio")) : null;
        }
        JSONObject word = find(book.json().getJSONArray("words"), "seq", toInt(q.get("seq"), -1));
        return word != null && "audio".equals(target) ? resolve(book.audioDir(), word.getString("audio")) : null;
    }

    private static JSONObject find(JSONArray array, String key, int value) {
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.getIntValue(key) == value) {
                return item;
            }
        }
        return null;
    }

    private static Path resolve(Path dir, String name) {
        return name == null || name.isEmpty() ? null : dir.resolve(name);
    }
}

// Stand-in for the app's backend servers (shop account/mall API, health API, update server, health-range
// file), which can't be had: a small HTTP server on 127.0.0.1 doing their work from backend-data.json.
// The OkGo stand-in sends requests here when the system property m2m.backend is set to url().
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    /** Failed logins after which the captcha is required. */
    private static final int CAPTCHA_AFTER = 3;

    static class App {
        String app_id;
        String secret;
    }

    static class User {
        String account_id;
        String account_name;
        String account_sn;
        String member_id;
        String member_phone;
        String password_md5;
        int org_id;
        String sex;
        String birthday;
        String height;
        String weight;
    }

    static class Store {
        String shop_id;
        String shop_name;
        String org_name;
        double longitude;
        double latitude;
    }

    static class Version {
        String appCode;
        int versionCode;
        String version;
        int forceUpdate;
        String description;
        String apk;
    }

    static class Data {
        List<App> apps;
        List<User> users;
        List<Store> stores;
        Version version;
        JsonElement healthRanges;
    }

    /** A token issued by /api/accesstoken; a login binds a user to it. */
    static class Session {
        String appId;
        String captcha;
        User user;
        Integer shopId;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> failedLogins = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> deviceData = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> niaoScans = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> payments = Collections.synchronizedList(new ArrayList<>());
    private volatile String lastSmsCode;
    private volatile String lastCaptcha;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/backend-data.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent (no SMS gateway can be had: the code is kept here). */
    public String lastSmsCode() {
        return lastSmsCode;
    }

    public String lastCaptcha() {
        return lastCaptcha;
    }

    public List<Map<String, Object>> deviceData() {
        return new ArrayList<>(deviceData);
    }

    public List<Map<String, Object>> niaoScans() {
        return new ArrayList<>(niaoScans);
    }

    public List<Map<String, Object>> payments() {
        return new ArrayList<>(payments);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("backend stand-in at " + backend.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("/app/download/")) {
                download(ex, path.substring("/app/download/".length()));
                return;
            }
            Object answer;
            switch (path) {
                case "/static/healthConfig_v2.json":
                    answer = data.healthRanges;
                    break;
                case "/app/release":
                    answer = release(p.get("appCode"));
                    break;
                case "/api/niao/scan":
                    answer = niaoScan(new String(body, StandardCharsets.UTF_8));
                    break;
                case "/api/accesstoken":
                    answer = accessToken(p);
                    break;
                default:
                    Session session = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                    answer = session == null ? result(401, "token无效", null) : api(path, p, session);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The mall API; every call needs a token from /api/accesstoken. */
    private Object api(String path, Map<String, String> p, Session session) {
        switch (path) {
            case "/api/shop/near":
                return nearStores(Double.parseDouble(p.get("longitude")), Double.parseDouble(p.get("latitude")));
            case "/api/captcha":
                session.captcha = code("ABCDEFGHJKMNPQRSTUVWXY3456789", 4);
                lastCaptcha = session.captcha;
                return result(0, "ok", Collections.singletonMap("captcha", session.captcha));
            case "/api/sms/login":
                return sendSms(p.get("phone"));
            case "/api/member/login":
                return login(session, p.get("account"), p.get("img_code"), p.get("shop_id"),
                        user -> user.password_md5.equals(md5(String.valueOf(p.get("password")))));
            case "/api/member/login_sms":
                return login(session, p.get("phone"), p.get("img_code"), p.get("shop_id"),
                        user -> p.get("sms_code") != null && p.get("sms_code").equals(smsCodes.get(user.member_phone)));
            case "/api/member/login_jverify":
                // The one-click token can only be turned into a phone number by the carrier
                // service, which can't be had.
                return result(1, "一键登录不可用，请使用验证码登录", null);
            case "/api/member/profile":
                return session.user == null ? result(401, "请先登录", null) : result(0, "ok", profile(session.user));
            case "/api/pay/wechat":
                return pay(session, p.get("price"));
            case "/api/device/data":
                return upDeviceData(session, p);
            default:
                return null;
        }
    }

    private Object accessToken(Map<String, String> p) {
        App app = null;
        for (App a : data.apps) {
            if (a.app_id.equals(p.get("app_id"))) {
                app = a;
            }
        }
        if (app == null) {
            return result(40001, "app_id无效", null);
        }
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(app.secret);
        if (!md5(sb.toString()).equals(p.get("sign"))) {
            return result(40002, "签名错误", null);
        }
        Session session = new Session();
        session.appId = app.app_id;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", token);
        d.put("expires_in", 7200);
        return result(0, "ok", d);
    }

    private Object nearStores(double lon, double lat) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store s : data.stores) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("shop_id", s.shop_id);
            m.put("shop_name", s.shop_name);
            m.put("org_name", s.org_name);
            m.put("distance", Math.round(distance(lon, lat, s.longitude, s.latitude)));
            list.add(m);
        }
        list.sort((a, b) -> Long.compare((Long) a.get("distance"), (Long) b.get("distance")));
        return result(0, "ok", list);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return result(1, "手机号格式错误", null);
        }
        if (findUser(phone) == null) {
            return result(1, "该手机号未注册", null);
        }
        String code = code("0123456789", 6);
        smsCodes.put(phone, code);
        lastSmsCode = code;
        return result(0, "验证码已发送", null);
    }

    interface Check {
        boolean ok(User user);
    }

    /**
     * Checks the captcha once the account has 3 failed logins, then the password or SMS code; a
     * failure counts up login_time, a success clears it and binds the user to the token.
     */
    private Object login(Session session, String account, String imgCode, String shopId, Check check) {
        User user = findUser(account);
        if (user == null) {
            return result(1, "账号不存在", null);
        }
        int failed = failedLogins.getOrDefault(user.account_id, 0);
        if (failed >= CAPTCHA_AFTER) {
            boolean captchaOk = session.captcha != null && session.captcha.equalsIgnoreCase(imgCode);
            session.captcha = null;
            if (!captchaOk) {
                return result(2, "图形验证码错误", Collections.singletonMap("login_time", failed));
            }
        }
        if (!check.ok(user)) {
            failedLogins.put(user.account_id, failed + 1);
            return result(1, "账号或验证信息错误", Collections.singletonMap("login_time", failed + 1));
        }
        failedLogins.remove(user.account_id);
        smsCodes.remove(user.member_phone);
        session.user = user;
        session.shopId = shopId == null ? null : Integer.valueOf(shopId);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("account_id", user.account_id);
        d.put("account_name", user.account_name);
        d.put("account_sn", user.account_sn);
        d.put("member_id", user.member_id);
        d.put("member_phone", user.member_phone);
        d.put("org_id", user.org_id);
        d.put("shop_id", session.shopId);
        d.put("app_id", session.appId);
        d.put("login_time", 0);
        return result(0, "登录成功", d);
    }

    private User findUser(String account) {
        for (User u : data.users) {
            if (u.member_phone.equals(account) || u.account_name.equals(account)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> profile(User user) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("sex", user.sex);
        d.put("birthday", user.birthday);
        d.put("age", Period.between(LocalDate.parse(user.birthday), LocalDate.now()).getYears());
        d.put("height", user.height);
        d.put("weight", user.weight);
        return d;
    }

    /** No payment gateway can be had: the order is kept unpaid. */
    private Object pay(Session session, String price) {
        if (session.user == null) {
            return result(401, "请先登录", null);
        }
        double amount;
        try {
            amount = Double.parseDouble(price);
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return result(1, "金额错误", null);
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("order_no", "P" + System.currentTimeMillis() + code("0123456789", 4));
        order.put("member_id", session.user.member_id);
        order.put("price", price);
        order.put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("status", "unpaid");
        payments.add(order);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order_no", order.get("order_no"));
        d.put("prepayId", order.get("prepayId"));
        return result(0, "ok", d);
    }

    private Object upDeviceData(Session session, Map<String, String> p) {
        if (session.user == null) {
            return result(401, "请先登录", null);
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("member_id", session.user.member_id);
        record.put("shop_id", session.shopId);
        record.put("mac", p.get("mac"));
        record.put("time", p.get("time"));
        record.put("data", gson.fromJson(p.get("data"), Map.class));
        deviceData.add(record);
        return result(0, "上传成功", null);
    }

    @SuppressWarnings("unchecked")
    private Object niaoScan(String json) {
        Map<String, Object> scan = gson.fromJson(json, Map.class);
        Object userSn = scan.get("thirdUserId");
        for (User u : data.users) {
            if (u.account_sn.equals(userSn)) {
                niaoScans.add(scan);
                return result(0, "ok", Collections.singletonMap("id", niaoScans.size()));
            }
        }
        return result(1, "用户不存在", null);
    }

    private Object release(String appCode) {
        Version v = data.version;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!v.appCode.equals(appCode)) {
            answer.put("code", "404");
            answer.put("message", "未找到该应用");
            return answer;
        }
        byte[] apk = apk(v.apk);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("versionCode", v.versionCode);
        d.put("version", v.version);
        d.put("forceUpdate", v.forceUpdate);
        d.put("size", apk == null ? 0 : (apk.length + 1023) / 1024);
        d.put("url", url() + "/app/download/" + v.apk);
        d.put("description", v.description);
        answer.put("code", "200");
        answer.put("message", "ok");
        answer.put("data", d);
        return answer;
    }

    private void download(HttpExchange ex, String name) throws IOException {
        byte[] apk = name.equals(data.version.apk) ? apk(name) : null;
        if (apk == null) {
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/vnd.android.package-archive", apk);
        }
    }

    /** The release file named by the version record, beside the data file. */
    private static byte[] apk(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, Object> result(int code, String msg, Object d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (d != null) {
            m.put("data", d);
        }
        return m;
    }

    private String code(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

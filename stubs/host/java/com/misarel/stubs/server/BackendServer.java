/*
 * Stand-in for the game's backend: one loopback HTTP server that answers every endpoint the SDK
 * calls (account / user center, payment, dynamic config, cube real-name and anti-addiction, A/B
 * tests, text censor, push, client support, data collection and crash upload). The real servers
 * can't be had here; this one speaks the SDK's protocols (envelope {"code","message","ret"}, the
 * AES-CBC schemes with the iv and keys of src/main/assets/gsp_config.properties), makes users and
 * orders from the requests and keeps them in memory.
 */
package com.misarel.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

public class BackendServer {
    private static final String TAG = "[BackendServer] ";
    /** Shared secrets the SDK signs with (the same text as in its code). */
    private static final String ORDER_SIGN_KEY = "YOUR_ORDER_SIGN_KEY";
    private static final String PUSH_SIGN_SECRET = "YOUR_SIGN_SECRET";
    private static final String DC_AES_KEY = "YOUR_AES_KEY";
    private static final String DC_IV = "sdk_all";
    private static final int CODE_LENGTH = 6;
    private static final int CODE_COOL_DOWN_SECONDS = 60;
    private static final int CODE_DAILY_LIMIT = 10;
    private static final long CODE_VALID_MILLIS = 5 * 60 * 1000L;
    private static final long TOKEN_VALID_MILLIS = 30L * 24 * 3600 * 1000;
    private static final ZoneId CN = ZoneId.of("Asia/Shanghai");

    private static BackendServer running;

    private final ServerSettings settings;
    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L * 1000);

    // account
    private final Map<String, User> usersByKey = new ConcurrentHashMap<>();
    private final Map<String, User> usersByChannelUid = new ConcurrentHashMap<>();
    private final Map<String, SentCode> codes = new ConcurrentHashMap<>();
    private final List<JsonObject> relations = new CopyOnWriteArrayList<>();
    // payment
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    // cube, A/B, push, support, events
    private final Map<String, RealName> realNames = new ConcurrentHashMap<>();
    private final Map<String, Long> onlineSince = new ConcurrentHashMap<>();
    private final Map<String, String> abGroups = new ConcurrentHashMap<>();
    private final Set<String> abLocked = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> pushTokens = new ConcurrentHashMap<>();
    private final Set<String> knownDevices = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonArray> customEvents = new ConcurrentHashMap<>();
    private final Set<String> processedEvents = ConcurrentHashMap.newKeySet();
    private final Set<String> blockedWords = ConcurrentHashMap.newKeySet();
    // config served to the SDK; null = nothing newer than what the client has
    private volatile JsonObject dcConfig;
    private volatile JsonObject frontConfig;
    private volatile JsonObject paymentConfig;
    private volatile JsonObject otherRealName;
    // uploads received
    private final List<JsonObject> dcEvents = new CopyOnWriteArrayList<>();
    private final List<String> crashUploads = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failNext = new ConcurrentHashMap<>();
    /**
     * The OAID certificate the SDK downloads at start-up: a PEM block made at start. No code here
     * reads it (the OAID library that would is not part of this project), so it holds random bytes.
     */
    private final String oaidCertificate;

    private BackendServer(ServerSettings settings) throws IOException {
        this.settings = settings;
        byte[] cert = new byte[384];
        random.nextBytes(cert);
        oaidCertificate = "-----BEGIN CERTIFICATE-----\n" + java.util.Base64.getMimeEncoder(64, new byte[]{'\n'})
                .encodeToString(cert) + "\n-----END CERTIFICATE-----\n";
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), settings.port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        blockedWords.add("fuck");
        blockedWords.add("shit");
    }

    /**
     * Binds 127.0.0.1 on the port of the gsp_login_host setting; returns the running one if already
     * started.
     */
    public static synchronized BackendServer startFromSettings() {
        if (running != null) {
            return running;
        }
        try {
            BackendServer server = new BackendServer(ServerSettings.load());
            server.http.start();
            running = server;
            log("listening on 127.0.0.1:" + server.settings.port);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start", e);
        }
    }

    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    // ------------------------------------------------------------------ for tests and the host

    /** The last code "sent" to a phone or mail address (what the user would read in the SMS). */
    public String lastCode(String target) {
        SentCode c = codes.get(target);
        return c == null ? null : c.code;
    }

    /** Forgets the codes sent, with their cool-down and daily count, as a new day would. */
    public void forgetCodes() {
        codes.clear();
    }

    /** The next {@code times} requests to {@code path} (e.g. "apiv3/payment/init") fail with 500. */
    public void failNext(String path, int times) {
        failNext.put(path, times);
    }

    /** Events the DC collector has received, in order. */
    public List<JsonObject> dcEvents() {
        return Collections.unmodifiableList(dcEvents);
    }

    /** Crash/log uploads received, as "file name (bytes)". */
    public List<String> crashUploads() {
        return Collections.unmodifiableList(crashUploads);
    }

    /** State of an order: 0 created, 2 paid, 16 cancelled; -1 unknown. */
    public int orderState(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? -1 : o.state;
    }

    /** Marks an open order paid, as a pay channel's own notice to the server would (e.g. the AppCoins wallet's). */
    public void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) {
            synchronized (o) {
                if (o.state == 0) {
                    o.state = 2;
                }
            }
        }
    }

    /** What api/push/updateToken and updateTag stored for a game user (token, channelName, tags); null if none. */
    public JsonObject pushEntry(String appId, String userId) {
        return pushTokens.get(appId + ":" + userId);
    }

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /** The APK served at download/game.apk: 256 KiB, the same bytes every run. */
    public static byte[] apk() {
        byte[] b = new byte[256 * 1024];
        new java.util.Random(11).nextBytes(b);
        b[0] = 'P';
        b[1] = 'K';
        return b;
    }

    public void setDcConfig(JsonObject retWithConfigVersion) {
        dcConfig = retWithConfigVersion;
    }

    public void setFrontConfig(JsonObject ret) {
        frontConfig = ret;
    }

    public void setPaymentConfig(JsonObject retWithVersionAndProducts) {
        paymentConfig = retWithVersionAndProducts;
    }

    /** The next real-name query of an unverified player offers this identity verified in another app. */
    public void offerOtherRealName(JsonObject otherRealNameInfo) {
        otherRealName = otherRealNameInfo;
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Req {
        HttpExchange ex;
        String path;
        String rawQuery;
        byte[] body;
        Map<String, String> form = new TreeMap<>();

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String p(String k) {
            String v = form.get(k);
            return v == null ? "" : v;
        }

        String header(String k) {
            String v = ex.getRequestHeaders().getFirst(k);
            return v == null ? "" : v;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        }

        Reply(byte[] body, String contentType) {
            this.status = 200;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            Req r = new Req();
            r.ex = ex;
            r.path = path;
            r.rawQuery = ex.getRequestURI().getRawQuery();
            r.body = readAll(ex.getRequestBody());
            String type = r.header("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                r.form = parseForm(r.bodyText());
            }
            Integer fails = failNext.get(path);
            if (fails != null && fails > 0) {
                failNext.put(path, fails - 1);
                log(path + " -> 500 (failNext)");
                reply = new Reply(500, "text/plain", "internal error");
            } else {
                reply = route(r);
            }
        } catch (Exception e) {
            log(path + " failed: " + e);
            reply = envelope(500, "server error: " + e.getMessage(), null);
        }
        log(ex.getRequestMethod() + " /" + path + " -> " + reply.status);
        byte[] out = reply.body;
        String acceptEncoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
        // an APK is a zip already: sent as it is, with its length
        if (out.length > 0 && acceptEncoding != null && acceptEncoding.contains("gzip") && !APK_TYPE.equals(reply.contentType)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
                gz.write(out);
            }
            out = buf.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        int status = reply.status;
        String range = ex.getRequestHeaders().getFirst("Range");
        // a download answers a byte range as a file server does (the downloader's first request
        // asks for bytes=0-0 and takes the size from Content-Range)
        if (status == 200 && APK_TYPE.equals(reply.contentType) && range != null && range.matches("bytes=\\d+-\\d*")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            String end = range.substring(range.indexOf('-') + 1);
            int to = end.isEmpty() ? out.length - 1 : Math.min(Integer.parseInt(end), out.length - 1);
            if (from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
                out = Arrays.copyOfRange(out, from, to + 1);
                status = 206;
            }
        }
        if (status == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Reply route(Req r) throws Exception {
        switch (r.path) {
            // account (form field "data" = AES-CBC of the JSON params under the init iv and key)
            case "api/safeLogin": return safeLogin(r);
            case "api/safeCode": return sendCode(r, decryptedForm(r).get("phone"), "phone");
            case "api/mailCode": return sendCode(r, decryptedForm(r).get("mail"), "mail");
            case "api/sendCodeByCid": return sendCodeByCid(r);
            case "api/validCodeByCid": return validCodeByCid(r);
            case "api/register": return register(r);
            case "api/accountIsExist": return accountIsExist(r);
            case "api/safeBind": return safeBind(r);
            case "api/passport/relations": return passportRelations(r);
            case "api/generateQrLoginInfo": return qrLogin(r);
            // payment
            case "apiv3/payment/init":
            case "apiv3/payment/safeInit2":
            case "apiv3/payment/safeInit3": return createOrder(r);
            case "apiv3/payment/pay": return verifyOrders(r);
            case "apiv3/service/order/check": return checkOrders(r);
            case "apiv3/payment/getinfo": return orderInfo(r);
            case "apiv3/payment/cancel": return cancelOrder(r, 16);
            case "apiv3/payment/failed": return cancelOrder(r, -1);
            case "apiv3/service/config/client":
            case "api/payment/config/client": return paymentConfig(r);
            case "osp/pay": return ospPage(r);
            // dynamic config
            case "api/dynamicDcConfig/getDynamicDcConfig": return dcConfig(r);
            case "api/dynamicFrontConfig/getDynamicFrontConfig": return ok(frontConfig == null ? new JsonObject() : frontConfig);
            case "api/dynamicDcConfig/serverEventProcess": return serverEventProcess(r);
            // support
            case "api/device/isNewDevice": return isNewDevice(r);
            case "api/ad/getCustomEvent": return customEvent(r, false);
            case "api/ad/delCustomEvent": return customEvent(r, true);
            // push
            case "api/push/updateToken": return push(r, "token");
            case "api/push/updateTag":
            case "api/push/deleteTag": return push(r, r.path.endsWith("deleteTag") ? "deleteTag" : "tags");
            // censor
            case "api/text/audit": return audit(r);
            // data collection
            // crash and log upload
            case "crashreport.php":
            case "logservice.php":
            case "report_v1.php": return crashUpload(r);
            // app update (the URL the game passes to gameUpdate)
            case "download/game.apk": return new Reply(apk(), APK_TYPE);
            default:
                break;
        }
        if (r.path.startsWith("api/v1/")) {
            return cube(r);
        }
        if (r.path.endsWith("collect")) {
            return collect(r);
        }
        // oaid/<appId>/<package>.cert.pem
        if (r.path.startsWith("oaid/") && r.path.endsWith(".cert.pem")) {
            return new Reply(200, "application/x-pem-file", oaidCertificate);
        }
        return new Reply(404, "text/plain; charset=utf-8", "no such endpoint: /" + r.path);
    }

    // ------------------------------------------------------------------ envelope and init iv/key data

    private Reply envelope(int code, String message, JsonElement ret) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (ret != null) {
            o.add("ret", ret);
        }
        return new Reply(code >= 500 && code < 600 ? code : 200, "application/json; charset=utf-8", o.toString());
    }

    private Reply ok(JsonElement ret) {
        return envelope(0, "success", ret);
    }

    private Reply fail(int code, String message) {
        return envelope(code, message, null);
    }

    /** "ret" = AES-CBC text of the JSON, with the init iv and key. */
    private Reply okEncrypted(JsonObject ret) throws Exception {
        return ok(new com.google.gson.JsonPrimitive(encryptInit(ret.toString())));
    }

    private String encryptInit(String text) throws Exception {
        return ServerCrypto.encrypt(text, ServerCrypto.utf8(settings.initSecret), ServerCrypto.utf8(settings.initIv));
    }

    private String decryptInit(String cipher) throws Exception {
        return ServerCrypto.decrypt(cipher, ServerCrypto.utf8(settings.initSecret), ServerCrypto.utf8(settings.initIv));
    }

    /** The decrypted "data" form field as a string map. */
    private Map<String, String> decryptedForm(Req r) throws Exception {
        String data = r.form.get("data");
        if (data == null) {
            throw new IllegalArgumentException("missing data");
        }
        return toStringMap(JsonParser.parseString(decryptInit(data)).getAsJsonObject());
    }

    // ------------------------------------------------------------------ account

    private static final class User {
        String sdkUid;
        String channelName;
        String subChannelName = "";
        String channelUid;
        String channelToken;
        String unionid = "";
        String nickname = "";
        String phone;
        String email;
        String passwordHash;
        String heiToken;
        String refreshToken;
        long expireTime;
    }

    private static final class SentCode {
        String code;
        long sentAt;
        int sentToday;
        LocalDate day;
    }

    private User newUser(String key, String channelName) {
        User u = new User();
        u.sdkUid = String.valueOf(ids.incrementAndGet());
        u.channelName = channelName;
        usersByKey.put(key, u);
        return u;
    }

    private JsonObject session(User u, String subChannelName) throws Exception {
        u.heiToken = token();
        u.refreshToken = token();
        u.expireTime = System.currentTimeMillis() + TOKEN_VALID_MILLIS;
        if (subChannelName != null) {
            u.subChannelName = subChannelName;
        }
        usersByChannelUid.put(u.channelUid, u);
        return userJson(u);
    }

    private JsonObject userJson(User u) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("channelUid", u.channelUid);
        o.addProperty("channelToken", u.channelToken);
        o.addProperty("heiToken", u.heiToken);
        o.addProperty("refresh_token", u.refreshToken);
        o.addProperty("unionid", u.unionid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("headImgUrl", "");
        o.addProperty("expireTime", u.expireTime);
        o.addProperty("from", u.channelName);
        o.addProperty("subChannelName", u.subChannelName);
        o.addProperty("sdkUid", u.sdkUid);
        o.addProperty("sign", ServerCrypto.sha256Hex(u.sdkUid + u.heiToken + u.expireTime + settings.initSecret));
        return o;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return ServerCrypto.hex(b);
    }

    private Reply safeLogin(Req r) throws Exception {
        Map<String, String> p = decryptedForm(r);
        String channel = p.getOrDefault("channelName", "");
        String sub = p.getOrDefault("subChannelName", "");
        if ("mobile".equals(channel)) {
            String phone = p.getOrDefault("phone", "");
            if (!useCode(phone, p.get("code"))) {
                return fail(11, "验证码错误或已过期");
            }
            return okEncrypted(session(mobileUser(phone), sub));
        }
        if ("email".equals(channel)) {
            JsonObject extra = parseObject(p.get("extraParams"));
            String account = str(extra, "account").toLowerCase();
            User u = usersByKey.get("email:" + account);
            if (u == null) {
                return fail(12, "账号不存在");
            }
            if (!u.passwordHash.equals(passwordHash(account, str(extra, "password")))) {
                return fail(13, "密码错误");
            }
            return okEncrypted(session(u, sub));
        }
        String channelUid = p.getOrDefault("channelUid", "");
        String channelToken = p.getOrDefault("channelToken", "");
        if (channelUid.isEmpty() && p.containsKey("extraParams")) {
            // Google sign-in (loginVersion v3) sends no uid: it is the "sub" of the ID token
            String[] jwt = str(parseObject(p.get("extraParams")), "token").split("\\.");
            channelUid = jwt.length < 2 ? "" : str(parseObject(new String(java.util.Base64.getUrlDecoder()
                    .decode(jwt[1]), java.nio.charset.StandardCharsets.UTF_8)), "sub");
        }
        if (channel.isEmpty() || channelUid.isEmpty() || channelToken.isEmpty()) {
            return fail(2, "channelName, channelUid and channelToken are required");
        }
        String key = channel + ":" + channelUid;
        User u = usersByKey.get(key);
        if (u == null) {
            u = newUser(key, channel);
            u.channelUid = channelUid;
            u.unionid = channelUid;
        }
        u.channelToken = channelToken;
        return okEncrypted(session(u, sub));
    }

    private User mobileUser(String phone) {
        User u = usersByKey.get("mobile:" + phone);
        if (u == null) {
            u = newUser("mobile:" + phone, "mobile");
            u.phone = phone;
            u.channelUid = "m" + u.sdkUid;
            u.unionid = phone;
            u.nickname = maskPhone(phone);
            u.channelToken = token();
            usersByChannelUid.put(u.channelUid, u);
        }
        return u;
    }

    private static String maskPhone(String phone) {
        String n = phone.contains("-") ? phone.substring(phone.indexOf('-') + 1) : phone;
        return n.length() > 7 ? n.substring(0, 3) + "****" + n.substring(n.length() - 4) : n;
    }

    /** Sends (here: logs and keeps) a code; ret = {codeLength, coolDownSeconds}, plain. */
    private Reply sendCode(Req r, String target, String kind) {
        if (target == null || target.isEmpty()
                || ("phone".equals(kind) ? !target.matches("(\\+?\\d{1,4}-)?\\d{5,15}") : !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return fail(8, "invalid " + kind);
        }
        return issueCode(target);
    }

    private synchronized Reply issueCode(String target) {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(CN);
        SentCode c = codes.get(target);
        if (c != null && now - c.sentAt < CODE_COOL_DOWN_SECONDS * 1000L) {
            return fail(9, "code sent too often, wait " + CODE_COOL_DOWN_SECONDS + " s");
        }
        int sentToday = c != null && today.equals(c.day) ? c.sentToday : 0;
        if (sentToday >= CODE_DAILY_LIMIT) {
            return fail(10, "daily code limit reached");
        }
        SentCode n = new SentCode();
        n.code = String.format("%0" + CODE_LENGTH + "d", random.nextInt((int) Math.pow(10, CODE_LENGTH)));
        n.sentAt = now;
        n.day = today;
        n.sentToday = sentToday + 1;
        codes.put(target, n);
        log("verification code for " + target + ": " + n.code);
        JsonObject ret = new JsonObject();
        ret.addProperty("codeLength", CODE_LENGTH);
        ret.addProperty("coolDownSeconds", CODE_COOL_DOWN_SECONDS);
        return ok(ret);
    }

    /** True (and the code is used up) when it is the last code sent to target and still valid. */
    private synchronized boolean useCode(String target, String code) {
        SentCode c = target == null ? null : codes.get(target);
        if (c == null || c.code == null || code == null || !c.code.equals(code.trim())
                || System.currentTimeMillis() - c.sentAt > CODE_VALID_MILLIS) {
            return false;
        }
        c.code = null;
        return true;
    }

    private Reply sendCodeByCid(Req r) throws Exception {
        User u = usersByChannelUid.get(decryptedForm(r).getOrDefault("channelUid", ""));
        if (u == null || u.phone == null) {
            return fail(8, "no phone bound to this account");
        }
        return issueCode(u.phone);
    }

    private Reply validCodeByCid(Req r) throws Exception {
        Map<String, String> p = decryptedForm(r);
        User u = usersByChannelUid.get(p.getOrDefault("channelUid", ""));
        if (u == null || u.phone == null) {
            return fail(8, "no phone bound to this account");
        }
        if (!useCode(u.phone, p.get("code"))) {
            return fail(11, "验证码错误或已过期");
        }
        return okEncrypted(session(u, null));
    }

    private Reply register(Req r) throws Exception {
        Map<String, String> p = decryptedForm(r);
        String account = p.getOrDefault("account", "").toLowerCase();
        String password = p.getOrDefault("password", "");
        if (usersByKey.containsKey("email:" + account)) {
            return fail(14, "账号已存在");
        }
        if (password.length() < 6) {
            return fail(15, "密码至少6位");
        }
        if (!useCode(account, p.get("code"))) {
            return fail(11, "验证码错误或已过期");
        }
        User u = newUser("email:" + account, "email");
        u.email = account;
        u.channelUid = "e" + u.sdkUid;
        u.unionid = account;
        u.nickname = account;
        u.channelToken = token();
        u.passwordHash = passwordHash(account, password);
        return okEncrypted(session(u, p.getOrDefault("subChannel", "")));
    }

    private static String passwordHash(String account, String password) throws Exception {
        return ServerCrypto.sha256Hex(account + ":" + password);
    }

    private Reply accountIsExist(Req r) throws Exception {
        String account = decryptedForm(r).getOrDefault("account", "").toLowerCase();
        JsonObject ret = new JsonObject();
        ret.addProperty("result", usersByKey.containsKey("email:" + account));
        ret.addProperty("account", account);
        return okEncrypted(ret);
    }

    private Reply safeBind(Req r) throws Exception {
        Map<String, String> p = decryptedForm(r);
        String phone = p.getOrDefault("phone", "");
        if (!useCode(phone, p.get("code"))) {
            return fail(11, "验证码错误或已过期");
        }
        User u = mobileUser(phone);
        JsonObject ret = new JsonObject();
        ret.addProperty("channelUid", u.channelUid);
        ret.addProperty("unionid", u.unionid);
        return okEncrypted(ret);
    }

    private Reply passportRelations(Req r) throws Exception {
        Map<String, String> p = decryptedForm(r);
        User u = usersByChannelUid.get(p.getOrDefault("channelUid", ""));
        if (u == null || !p.getOrDefault("heiToken", "").equals(u.heiToken)) {
            return fail(16, "invalid token");
        }
        relations.add(toJson(p));
        return okEncrypted(new JsonObject());
    }

    private Reply qrLogin(Req r) throws Exception {
        Map<String, String> p = decryptedForm(r);
        JsonObject ret = new JsonObject();
        if (p.getOrDefault("refreshToken", "").isEmpty()) {
            return fail(17, "QR code expired");
        }
        if (!p.containsKey("channelToken")) {
            ret.addProperty("state", 11);
            ret.addProperty("msg", "scanned, waiting for confirmation");
        } else {
            User u = usersByChannelUid.get(p.getOrDefault("channelUid", ""));
            boolean valid = u != null && p.get("channelToken").equals(u.channelToken);
            ret.addProperty("state", valid ? 12 : 13);
            ret.addProperty("msg", valid ? "confirmed" : "unknown account");
        }
        return okEncrypted(ret);
    }

    // ------------------------------------------------------------------ payment

    private static final class Order {
        String orderId;
        String userId;
        String goodsId;
        String price;
        String currency;
        String channelName;
        int state; // 0 created, 2 paid, 16 cancelled
        boolean reportedFailed;
        String purchaseToken = "";
        String channelOrderId = "";
        String sku = "";
        long expiryMillis;
        boolean autoRenew;
    }

    /** Body "channelName=<plain>&data=<cipher>" (not url-encoded). */
    private Reply createOrder(Req r) throws Exception {
        Map<String, String> raw = new LinkedHashMap<>();
        for (String pair : r.bodyText().split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                raw.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        if (!raw.containsKey("data")) {
            return fail(2, "missing data");
        }
        Map<String, String> p = toStringMap(JsonParser.parseString(decryptInit(raw.get("data"))).getAsJsonObject());
        String goodsId = p.getOrDefault("goodsId", "");
        String currency = p.getOrDefault("currency", "");
        String price = p.getOrDefault("price", "");
        String sign = ServerCrypto.md5Hex(goodsId + currency + price + ORDER_SIGN_KEY).toUpperCase();
        if (!sign.equals(p.get("sign"))) {
            return fail(5, "sign error");
        }
        if (goodsId.isEmpty() || price.isEmpty() || p.getOrDefault("userId", "").isEmpty()) {
            return fail(2, "goodsId, price and userId are required");
        }
        String channelName = p.getOrDefault("channelName", raw.getOrDefault("channelName", ""));
        // orders only for the pay channels this app's settings configure
        if (!settings.payChannels.contains(channelName)) {
            return fail(2, "channelName " + channelName + " is not a pay channel of this app " + settings.payChannels);
        }
        Order o = new Order();
        o.orderId = String.valueOf(ids.incrementAndGet());
        o.userId = p.get("userId");
        o.goodsId = goodsId;
        o.price = price;
        o.currency = currency;
        o.channelName = channelName;
        orders.put(o.orderId, o);
        JsonObject ret = new JsonObject();
        ret.addProperty("orderId", o.orderId);
        ret.addProperty("goodsId", o.goodsId);
        ret.addProperty("price", o.price);
        ret.addProperty("currency", o.currency);
        ret.addProperty("channelName", o.channelName);
        if (o.channelName.toLowerCase().contains("catappult")) {
            ret.addProperty("osp_url", "http://127.0.0.1:" + settings.port + "/osp/pay?orderId=" + o.orderId);
        }
        return okEncrypted(ret);
    }

    /** The page osp_url opens: the order to pay in the wallet app, and its state. */
    private Reply ospPage(Req r) {
        Order o = orders.get(parseForm(r.rawQuery).getOrDefault("orderId", ""));
        if (o == null) {
            return new Reply(404, "text/html; charset=utf-8", "<html><body>unknown order</body></html>");
        }
        return new Reply(200, "text/html; charset=utf-8", "<html><body>Order " + o.orderId + ": " + o.goodsId + ", "
                + o.price + " " + o.currency + (o.state == 2 ? " (paid)" : " (open the wallet app to pay)") + "</body></html>");
    }

    /**
     * Marks an order paid only when a store purchase given with the request refers to it (its
     * obfuscatedProfileId or developerPayload is the order id) and the order is the user's. No
     * requested order paid: code 38 (the client asks again).
     */
    private Reply verifyOrders(Req r) {
        List<JsonObject> purchases = new ArrayList<>();
        String datas = r.p("purchaseDatas");
        if (!datas.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(datas).getAsJsonArray()) {
                purchases.add(e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject());
            }
        }
        JsonArray ret = new JsonArray();
        boolean anyPaid = false;
        for (String id : r.p("orderIds").split(",")) {
            Order o = orders.get(id.trim());
            if (o == null) {
                continue;
            }
            String sub;
            synchronized (o) {
                if (!r.p("userId").isEmpty() && !r.p("userId").equals(o.userId)) {
                    sub = "FRAUD";
                } else {
                    if (o.state == 0) {
                        for (JsonObject pu : purchases) {
                            if (o.orderId.equals(str(pu, "obfuscatedProfileId")) || o.orderId.equals(str(pu, "developerPayload"))) {
                                if ("4".equals(str(pu, "purchaseState")) || str(pu, "purchaseToken").isEmpty()) {
                                    continue; // pending or incomplete
                                }
                                o.state = 2;
                                o.purchaseToken = str(pu, "purchaseToken");
                                o.channelOrderId = str(pu, "orderId");
                                o.sku = str(pu, "productId");
                                o.autoRenew = pu.has("autoRenewing") && pu.get("autoRenewing").getAsBoolean();
                                if (o.autoRenew) {
                                    o.expiryMillis = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
                                }
                                break;
                            }
                        }
                    }
                    sub = o.state == 2 ? "SUCCESS" : o.state == 16 ? "CANCELLED" : "NOT_PAID";
                }
            }
            anyPaid |= "SUCCESS".equals(sub);
            ret.add(orderJson(o, sub));
        }
        if (!anyPaid) {
            return fail(38, "order not paid");
        }
        return ok(new com.google.gson.JsonPrimitive(ret.toString()));
    }

    private JsonObject orderJson(Order o, String subState) {
        JsonObject j = new JsonObject();
        j.addProperty("orderId", Long.parseLong(o.orderId));
        j.addProperty("goodsId", o.goodsId);
        j.addProperty("purchaseUid", o.userId);
        JsonObject ext = new JsonObject();
        ext.addProperty("expiryMillis", o.expiryMillis);
        ext.addProperty("autoRenew", o.autoRenew);
        ext.addProperty("purchaseToken", o.purchaseToken);
        j.addProperty("paymentExtend", ext.toString());
        j.addProperty("orderPayState", o.state == 2 ? "SUCCESS" : "FAILED");
        j.addProperty("subOrderPayState", subState);
        j.addProperty("message", "SUCCESS".equals(subState) ? "paid" : subState.toLowerCase());
        return j;
    }

    private Reply checkOrders(Req r) {
        JsonArray results = new JsonArray();
        for (String id : r.p("orderIds").split(",")) {
            Order o = orders.get(id.trim());
            if (o == null || (!r.p("userId").isEmpty() && !r.p("userId").equals(o.userId))) {
                continue;
            }
            JsonObject j = new JsonObject();
            j.addProperty("orderId", o.orderId);
            j.addProperty("state", o.state);
            results.add(j);
        }
        JsonObject ret = new JsonObject();
        ret.add("checkOrderResults", results);
        return ok(ret);
    }

    private Reply orderInfo(Req r) {
        List<String> ids = split(r.p("orderIds"));
        List<String> channelIds = split(r.p("channelOrderIds"));
        List<String> tokens = split(r.p("purchaseTokens"));
        JsonArray data = new JsonArray();
        for (Order o : orders.values()) {
            if (o.state == 2 && o.userId.equals(r.p("userId"))
                    && (ids.contains(o.orderId) || channelIds.contains(o.channelOrderId) || tokens.contains(o.purchaseToken))) {
                data.add(orderJson(o, "SUCCESS"));
            }
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("data", data.toString());
        return ok(ret);
    }

    /** cancel: state 16 unless paid; failed (newState -1): only recorded. */
    private Reply cancelOrder(Req r, int newState) {
        Order o = orders.get(r.p("orderId"));
        if (o == null || !o.userId.equals(r.p("userId"))) {
            return fail(4, "order not found");
        }
        synchronized (o) {
            if (o.state == 2) {
                return fail(6, "order already paid");
            }
            if (newState < 0) {
                o.reportedFailed = true;
            } else {
                o.state = newState;
            }
        }
        return ok(new JsonObject());
    }

    // ------------------------------------------------------------------ config

    /** ret without "version" = nothing newer than what the client has. */
    private Reply paymentConfig(Req r) {
        JsonObject c = paymentConfig;
        if (c == null || str(c, "version").equals(r.p("version"))) {
            return ok(new JsonObject());
        }
        return ok(c);
    }

    private Reply dcConfig(Req r) {
        JsonObject c = dcConfig;
        if (c == null || str(c, "configVersion").equals(r.p("configVersion"))) {
            return ok(new JsonObject());
        }
        return ok(c);
    }

    /**
     * One matched DC event: answers the events to forward (the entry's networks, with order id,
     * price and currency as params); a "distinct" entry is answered once per order (791021 after).
     */
    private Reply serverEventProcess(Req r) {
        JsonObject body = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        JsonObject info = body.has("configInfo") ? body.getAsJsonObject("configInfo") : new JsonObject();
        String orderId = str(body, "orderId");
        if (info.has("distinct") && info.get("distinct").getAsBoolean()
                && !processedEvents.add(str(info, "event_name") + ":" + orderId)) {
            return fail(791021, "already processed");
        }
        JsonObject params = new JsonObject();
        if (!orderId.isEmpty()) {
            params.addProperty("order_id", orderId);
        }
        if (!str(body, "price").isEmpty()) {
            params.addProperty("price", str(body, "price"));
            params.addProperty("currency", str(body, "currecny"));
        }
        JsonObject event = new JsonObject();
        event.add("network", info.has("network") ? info.get("network") : new JsonObject());
        event.add("params", params);
        JsonArray events = new JsonArray();
        events.add(event);
        JsonObject ret = new JsonObject();
        ret.add("events", events);
        return ok(ret);
    }

    // ------------------------------------------------------------------ support

    private Reply isNewDevice(Req r) throws Exception {
        Map<String, String> p = decryptedForm(r);
        String udid = p.getOrDefault("udid", p.getOrDefault("deviceId", ""));
        JsonObject ret = new JsonObject();
        ret.addProperty("isNewDevice", knownDevices.add(p.getOrDefault("appId", "") + ":" + udid));
        return okEncrypted(ret);
    }

    private Reply customEvent(Req r, boolean delete) throws Exception {
        Map<String, String> p = decryptedForm(r);
        String key = p.getOrDefault("appId", "") + ":" + p.getOrDefault("userId", p.getOrDefault("udid", ""));
        JsonArray events = delete ? customEvents.remove(key) : customEvents.get(key);
        JsonObject ret = new JsonObject();
        ret.add("events", events == null ? new JsonArray() : events);
        return okEncrypted(ret);
    }

    // ------------------------------------------------------------------ push

    private Reply push(Req r, String what) throws Exception {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                signed.append(e.getValue());
            }
        }
        if (!ServerCrypto.md5Hex(signed + PUSH_SIGN_SECRET).equals(r.p("sign"))) {
            return fail(5, "sign error");
        }
        String key = r.p("appId") + ":" + r.p("userId");
        JsonObject entry = pushTokens.computeIfAbsent(key, k -> new JsonObject());
        synchronized (entry) {
            if ("token".equals(what)) {
                entry.addProperty("token", r.p("token"));
                entry.addProperty("channelName", r.p("channelName"));
            } else {
                JsonArray tags = entry.has("tags") ? entry.getAsJsonArray("tags") : new JsonArray();
                for (JsonElement t : JsonParser.parseString(r.p("tags")).getAsJsonArray()) {
                    if ("deleteTag".equals(what)) {
                        tags.remove(t);
                    } else if (!tags.contains(t)) {
                        tags.add(t);
                    }
                }
                entry.add("tags", tags);
            }
        }
        return ok(new JsonObject());
    }

    // ------------------------------------------------------------------ censor

    /** Whole reply body is cipher text of {code:1100, riskLevel, auxInfo:{passThrough}}. */
    private Reply audit(Req r) throws Exception {
        JsonObject body = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        JsonObject req = JsonParser.parseString(decryptInit(str(body, "clientData"))).getAsJsonObject();
        JsonObject data = req.has("data") ? req.getAsJsonObject("data") : new JsonObject();
        String text = str(data, "text").toLowerCase();
        String risk = "PASS";
        for (String w : blockedWords) {
            if (text.contains(w)) {
                risk = "REJECT";
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("code", 1100);
        res.addProperty("message", "success");
        res.addProperty("requestId", token());
        res.addProperty("riskLevel", risk);
        JsonObject aux = new JsonObject();
        JsonObject extra = data.has("extra") && data.get("extra").isJsonObject() ? data.getAsJsonObject("extra") : new JsonObject();
        aux.addProperty("passThrough", extra.has("passThrough") ? extra.get("passThrough").toString() : "{}");
        res.add("auxInfo", aux);
        return new Reply(200, "text/plain; charset=utf-8", encryptInit(res.toString()));
    }

    // ------------------------------------------------------------------ DC and crash

    private Reply collect(Req r) {
        try {
            JsonArray batch = JsonParser.parseString(ServerCrypto.decryptDcBatch(r.body, DC_AES_KEY, DC_IV)).getAsJsonArray();
            for (JsonElement e : batch) {
                dcEvents.add(e.getAsJsonObject());
            }
            log("DC batch of " + batch.size() + " events");
            return new Reply(204, null, null);
        } catch (Exception e) {
            return new Reply(510, "text/plain", "cannot read batch: " + e.getMessage());
        }
    }

    private Reply crashUpload(Req r) {
        Map<String, String> q = parseForm(r.rawQuery == null ? "" : r.rawQuery);
        crashUploads.add(r.path + " " + q.getOrDefault("file", "") + " (" + r.body.length + " bytes)");
        return new Reply(200, "text/plain", "ok");
    }

    // ------------------------------------------------------------------ cube and A/B

    private static final class RealName {
        String gameUserId;
        String id;
        String name;
        int age;
        boolean agreeToShare;
        long playedTodayMillis;
        LocalDate playedDay;
    }

    /**
     * URL = path?<sorted k=v of the header>&sign=sha256(that + body + key); body and reply are
     * AES-CBC with iv = MD5(timestamp + key).
     */
    private Reply cube(Req r) throws Exception {
        String query = r.rawQuery == null ? "" : r.rawQuery;
        int s = query.lastIndexOf("&sign=");
        if (s < 0 || settings.cubeKey.isEmpty()) {
            return new Reply(400, "text/plain", "unsigned request");
        }
        String signed = query.substring(0, s);
        Map<String, String> h = parseForm(signed);
        String key = settings.cubeKey;
        byte[] iv = ServerCrypto.md5(h.getOrDefault("timestamp", "") + key);
        String bodyText = r.bodyText();
        JsonObject res = new JsonObject();
        String sign = query.substring(s + 6);
        boolean signOk = ServerCrypto.sha256Hex(signed + bodyText + key).equals(sign)
                || ServerCrypto.sha256Hex(percentDecode(signed) + bodyText + key).equals(sign);
        if (!signOk || !settings.cubeAppId.equals(h.get("appId")) || !settings.cubeKeyId.equals(h.get("keyId"))) {
            res.addProperty("code", 401);
            res.addProperty("message", "sign or credentials error");
        } else {
            JsonObject body = bodyText.isEmpty() ? new JsonObject()
                    : JsonParser.parseString(ServerCrypto.decrypt(bodyText, ServerCrypto.utf8(key), iv)).getAsJsonObject();
            res = cubeCall(r.path.substring("api/v1/".length()), r.ex.getRequestMethod(), h, body);
        }
        return new Reply(200, "text/plain; charset=utf-8", ServerCrypto.encrypt(res.toString(), ServerCrypto.utf8(key), iv));
    }

    private JsonObject cubeCall(String call, String method, Map<String, String> h, JsonObject body) {
        boolean get = "GET".equals(method);
        JsonElement info;
        switch (call) {
            case "realnames":
                if (get) {
                    info = realNameInfo(h.getOrDefault("gameUserId", ""));
                } else {
                    Object added = addRealName(body);
                    if (added instanceof Integer) {
                        return cubeResult((Integer) added, "real name not accepted", null);
                    }
                    info = (JsonElement) added;
                }
                break;
            case "share_realnames": {
                RealName rn = realNames.get(str(body, "gameUserId"));
                if (rn != null) {
                    rn.agreeToShare = true;
                }
                info = new JsonObject();
                break;
            }
            case "statuses":
            case "heartbeats":
                updateOnline(str(body, "gameUserId"), !"offline".equals(str(body, "status")));
                info = new JsonObject();
                break;
            case "relations":
                relations.add(body);
                info = new JsonObject();
                break;
            case "payments":
                info = get ? paymentLimits(h.getOrDefault("gameUserId", ""), parseInt(h.get("price"))) : new JsonObject();
                break;
            case "geoips": {
                JsonObject g = new JsonObject();
                String ip = h.getOrDefault("ip", "");
                g.addProperty("ip", ip);
                boolean lan = isLan(ip);
                g.addProperty("isLan", lan);
                g.addProperty("blocked", lan && "true".equals(h.get("isBlockLan")));
                info = g;
                break;
            }
            case "activate":
                info = abActivate(body, Collections.singletonList(str(body, "paramKey")), false);
                break;
            case "batchActivate": {
                List<String> keys = new ArrayList<>();
                if (body.has("paramKeys")) {
                    for (JsonElement e : body.getAsJsonArray("paramKeys")) {
                        keys.add(e.getAsString());
                    }
                }
                info = abActivate(body, keys, true);
                break;
            }
            case "operation":
                abLocked.add(abSubject(body) + ":" + str(body, "paramKey"));
                info = new JsonObject();
                break;
            default:
                return cubeResult(404, "no such endpoint", null);
        }
        return cubeResult(0, "success", info);
    }

    private static JsonObject cubeResult(int code, String message, JsonElement info) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("message", message);
        JsonObject data = new JsonObject();
        if (info != null) {
            data.add("info", info);
        }
        res.add("data", data);
        return res;
    }

    private JsonObject realNameInfo(String gameUserId) {
        RealName rn = realNames.get(gameUserId);
        JsonObject o = new JsonObject();
        if (rn == null) {
            o.addProperty("status", 0);
            o.addProperty("age", 0);
            o.addProperty("agreeToShare", false);
            if (otherRealName != null) {
                o.add("otherRealNameInfo", otherRealName);
                otherRealName = null;
            }
            return o;
        }
        o.addProperty("status", 1);
        o.addProperty("age", rn.age);
        o.addProperty("agreeToShare", rn.agreeToShare);
        if (rn.age < 18) {
            long remain = remainPlaySeconds(rn);
            o.addProperty("remainGameTime", remain);
            o.addProperty("remainPaymentAmount", paymentLimits(gameUserId, 0).get("remainPaymentAmount").getAsInt());
            if (remain <= 0) {
                JsonObject popup = new JsonObject();
                popup.addProperty("popup", true);
                popup.addProperty("mode", "text");
                popup.addProperty("title", "健康游戏提示");
                popup.addProperty("content", "未成年人仅可在周五、周六、周日和法定节假日的20时至21时进行游戏。");
                popup.addProperty("btnClickAction", "logout");
                o.add("popupInfo", popup);
                o.addProperty("gameTimeRestoreTime", nextPlayWindow().toString());
            }
        }
        return o;
    }

    /** {gameUserId, idCard, name} (18-digit ID, checked) or {gameUserId, fastRealNameId}; error code as Integer. */
    private Object addRealName(JsonObject body) {
        String gameUserId = str(body, "gameUserId");
        if (gameUserId.isEmpty()) {
            return 2;
        }
        RealName rn = new RealName();
        rn.gameUserId = gameUserId;
        if (body.has("fastRealNameId")) {
            RealName other = null;
            for (RealName x : realNames.values()) {
                if (x.id.equals(str(body, "fastRealNameId"))) {
                    other = x;
                }
            }
            if (other == null) {
                return 1004;
            }
            rn.name = other.name;
            rn.age = other.age;
        } else {
            String idCard = str(body, "idCard").toUpperCase();
            rn.name = str(body, "name").trim();
            Integer age = ageFromIdCard(idCard);
            if (age == null || rn.name.isEmpty()) {
                return 1002;
            }
            rn.age = age;
        }
        rn.id = token();
        rn.agreeToShare = body.has("agreeToShare") && body.get("agreeToShare").getAsBoolean();
        realNames.put(gameUserId, rn);
        JsonObject o = realNameInfo(gameUserId);
        return o;
    }

    private static Integer ageFromIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                    Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
            return java.time.Period.between(birth, LocalDate.now(CN)).getYears();
        } catch (Exception e) {
            return null;
        }
    }

    /** The clock the minors' play window is read by. */
    private volatile Clock playClock = Clock.system(CN);

    /** From now on the minors' play window is read as if it were that time. */
    public void setPlayTime(ZonedDateTime time) {
        playClock = Clock.fixed(time.toInstant(), CN);
    }

    /** Minors may play Fri, Sat and Sun from 20:00 to 21:00 (China time). */
    private long remainPlaySeconds(RealName rn) {
        ZonedDateTime now = ZonedDateTime.now(playClock);
        DayOfWeek d = now.getDayOfWeek();
        boolean day = d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY;
        // Only Friday to Sunday count as play days here; the statutory holidays named in the popup
        // text are not treated as play days, so on such a day remainPlaySeconds gives 0 and
        // nextPlayWindow skips ahead to the next Friday to Sunday.
        if (!day || now.getHour() != 20) {
            return 0;
        }
        return 3600 - (now.getMinute() * 60L + now.getSecond());
    }

    private LocalDateTime nextPlayWindow() {
        LocalDateTime t = LocalDateTime.now(playClock).withHour(20).withMinute(0).withSecond(0).withNano(0);
        if (!t.isAfter(LocalDateTime.now(playClock))) {
            t = t.plusDays(1);
        }
        while (t.getDayOfWeek() != DayOfWeek.FRIDAY && t.getDayOfWeek() != DayOfWeek.SATURDAY && t.getDayOfWeek() != DayOfWeek.SUNDAY) {
            t = t.plusDays(1);
        }
        return t;
    }

    private void updateOnline(String gameUserId, boolean online) {
        if (online) {
            onlineSince.putIfAbsent(gameUserId, System.currentTimeMillis());
            return;
        }
        Long since = onlineSince.remove(gameUserId);
        RealName rn = realNames.get(gameUserId);
        if (since != null && rn != null) {
            LocalDate today = LocalDate.now(CN);
            if (!today.equals(rn.playedDay)) {
                rn.playedDay = today;
                rn.playedTodayMillis = 0;
            }
            rn.playedTodayMillis += System.currentTimeMillis() - since;
        }
    }

    /**
     * Spending limits for minors (amounts in cents): under 8 none; 8-15 50 a payment and 200 a
     * month; 16-17 100 and 400. Reasons: 0 may pay, 4 no real name, 14/15/16 single, 18/19 month.
     */
    private JsonObject paymentLimits(String gameUserId, int price) {
        JsonObject o = new JsonObject();
        RealName rn = realNames.get(gameUserId);
        int single = -1;
        int monthly = -1;
        int reason = 0;
        long spent = 0;
        if (rn == null) {
            reason = 4;
        } else if (rn.age < 18) {
            ZonedDateTime now = ZonedDateTime.now(CN);
            for (Order ord : orders.values()) {
                if (ord.state == 2 && gameUserId.equals(ord.userId)) {
                    spent += Math.round(Double.parseDouble(ord.price) * 100);
                }
            }
            if (rn.age < 8) {
                single = 0;
                monthly = 0;
                reason = 14;
            } else {
                boolean young = rn.age < 16;
                single = young ? 5000 : 10000;
                monthly = young ? 20000 : 40000;
                if (price > single) {
                    reason = young ? 15 : 16;
                } else if (spent + price > monthly) {
                    reason = young ? 18 : 19;
                }
            }
            o.addProperty("month", now.getMonthValue());
        }
        o.addProperty("paymentSingleLimit", single);
        o.addProperty("paymentDailyLimit", -1);
        o.addProperty("paymentMonthlyLimit", monthly);
        o.addProperty("remainPaymentAmount", monthly < 0 ? -1 : Math.max(0, monthly - spent));
        o.addProperty("forbiddenPaymentReason", reason);
        return o;
    }

    private static boolean isLan(String ip) {
        return ip.isEmpty() || ip.startsWith("10.") || ip.startsWith("192.168.") || ip.startsWith("127.")
                || ip.matches("172\\.(1[6-9]|2\\d|3[01])\\..*") || ip.startsWith("fe80") || "::1".equals(ip);
    }

    private static String abSubject(JsonObject body) {
        for (String k : new String[]{"gameUserId", "userId", "deviceId", "udid", "uid"}) {
            if (!str(body, k).isEmpty()) {
                return str(body, k);
            }
        }
        return "anonymous";
    }

    /** A stable group (A or B) per subject and parameter key, kept once assigned. */
    private JsonObject abActivate(JsonObject body, List<String> keys, boolean batch) {
        String subject = abSubject(body);
        JsonObject info = new JsonObject();
        String requestId = str(body, "requestId");
        info.addProperty("requestId", requestId.isEmpty() ? token() : requestId);
        JsonArray results = new JsonArray();
        for (String k : keys) {
            String id = subject + ":" + k;
            String group = abGroups.computeIfAbsent(id, x -> (Math.floorMod(x.hashCode(), 2) == 0) ? "A" : "B");
            JsonObject one = new JsonObject();
            one.addProperty("paramKey", k);
            one.addProperty("group", group);
            one.addProperty("locked", abLocked.contains(id));
            if (!batch) {
                for (Map.Entry<String, JsonElement> e : one.entrySet()) {
                    info.add(e.getKey(), e.getValue());
                }
                return info;
            }
            results.add(one);
        }
        info.add("results", results);
        return info;
    }

    // ------------------------------------------------------------------ helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> m = new TreeMap<>();
        if (text == null || text.isEmpty()) {
            return m;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Undoes only the %XX escapes the HTTP client added to a query it was given unescaped. */
    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> toStringMap(JsonObject o) {
        Map<String, String> m = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            m.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return m;
    }

    private static JsonObject toJson(Map<String, String> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private static JsonObject parseObject(String text) {
        try {
            return JsonParser.parseString(text == null ? "{}" : text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement v = o == null ? null : o.get(k);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static List<String> split(String s) {
        List<String> l = new ArrayList<>();
        for (String x : s.split(",")) {
            if (!x.trim().isEmpty()) {
                l.add(x.trim());
            }
        }
        return l;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static void log(String msg) {
        System.out.println(TAG + msg);
    }
}

/*
 * StubServer: a small stand-in for the app's two servers (official_host and official_php_host, both
 * http://127.0.0.1:18080 here) for local runs and tests. JDK only, one file, all state in memory:
 * users and their rotating tokens, session cookies, issued captcha challenges, SMS codes (printed as
 * "SMS <mobile> <code>" instead of being sent), the catalogue and banners read from the data files,
 * uploaded BOMs and their matching, search, feedback and crash reports.
 *
 * Run:   cd /work/main && java stubs/server/stubserver/StubServer.java
 * Tests: StubServer.start() (idempotent; server threads are daemons).
 * Data:  system property "stub.data", else stubs/server/data: catalogue.csv, substitutes.csv, banners.csv.
 *
 * Replies are {"status": "...", "newToken": <string or null>, "result": <...>}, "000000" = success;
 * the other statuses are the ones util.ErrorCode names.
 */

package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    static final int PORT = 18080;
    static final String BASE = "http://127.0.0.1:" + PORT;
    /** The salt exactly as the app has it (ShareDataModelRequest.getSha1String). */
    static final String SMS_SALT = "<SMS_SIGN_SALT>";
    static final String CAPTCHA_ID = "5f1c0e7a9b3d4c2e8a6f0b1d3e5c7a90";

    static final String OK = "000000", BAD_PARAM = "100001", REGISTERED = "100002",
            NOT_REGISTERED = "100003", BAD_LOGIN = "100004", BAD_CODE = "100005", BAD_SIGN = "100006",
            BAD_CAPTCHA = "100007", NO_SESSION = "100008", BAD_OLD_PASSWORD = "100009",
            BAD_FILE = "100010", NO_BOM = "100011", SERVER_ERROR = "999999";

    /** Where a running instance is published, so a copy of this class loaded by another class loader
     * of the same JVM (e.g. a second Robolectric sandbox) uses it instead of binding the port again. */
    private static final String INSTANCE_KEY = "stub.server.instance";
    private static StubServer running;

    static class User { String userId, companyId, mobile, password, token; }

    static class Part {
        String nmdCode, productNo, brandName, nmdDesc, dataCodeName, priceString, image;
        BigDecimal price;
        final List<Part> substitutes = new ArrayList<>();
    }

    static class Bom {
        final String userId;
        final List<List<String>> rows;
        Bom(String userId, List<List<String>> rows) { this.userId = userId; this.rows = rows; }
    }

    private final Object peer;
    private final Map<String, User> usersByMobile = new HashMap<>(), usersById = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();      // JSESSIONID -> userId
    private final Set<String> challenges = new HashSet<>();            // issued, not yet used
    private final Map<String, String> smsCodes = new HashMap<>();      // mobile -> pending code
    private final Map<String, String> lastSms = new HashMap<>();       // mobile -> latest code sent
    private final Map<Long, Bom> boms = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>(), crashReports = new ArrayList<>();
    private final List<Part> catalogue = new ArrayList<>();
    private final Map<String, Part> partsByNo = new HashMap<>();
    private final List<Map<String, Object>> banners = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001, nextBomId = 1;

    private StubServer(Object peer) { this.peer = peer; }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer listening on " + BASE + " (data: " + dataDir().getAbsolutePath() + ")");
        Thread.currentThread().join(); // the server threads are daemons: keep this one alive
    }

    /** Starts the server once on 127.0.0.1:18080 and returns the running instance. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        synchronized (System.getProperties()) { // one lock for every class loader's copy
            Object other = System.getProperties().get(INSTANCE_KEY);
            if (other != null) return running = new StubServer(other);
            StubServer server = new StubServer(null);
            try {
                server.load(dataDir());
                server.listen();
            } catch (IOException e) {
                throw new UncheckedIOException("StubServer could not start on " + BASE, e);
            }
            System.getProperties().put(INSTANCE_KEY, server);
            return running = server;
        }
    }

    // ---- accessors for tests ----

    /** The latest SMS code sent to that mobile (kept after the code is used), or null. */
    public String lastSmsCode(String mobile) {
        if (peer != null) return (String) viaPeer("lastSmsCode", mobile);
        synchronized (this) { return lastSms.get(mobile); }
    }

    /** Feedback received so far, each "<userId> <mobile> <description>". */
    @SuppressWarnings("unchecked")
    public List<String> feedbacks() {
        if (peer != null) return (List<String>) viaPeer("feedbacks");
        synchronized (this) { return new ArrayList<>(feedbacks); }
    }

    /** Crash reports received so far (the decoded "bug" parameter). */
    @SuppressWarnings("unchecked")
    public List<String> crashReports() {
        if (peer != null) return (List<String>) viaPeer("crashReports");
        synchronized (this) { return new ArrayList<>(crashReports); }
    }

    private Object viaPeer(String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return peer.getClass().getMethod(method, types).invoke(peer, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- start-up ----

    private static File dataDir() {
        return new File(System.getProperty("stub.data", "stubs/server/data"));
    }

    private void load(File dir) throws IOException {
        for (List<String> r : readData(new File(dir, "catalogue.csv"), 8)) {
            Part p = new Part();
            p.nmdCode = r.get(0); p.productNo = r.get(1); p.brandName = r.get(2); p.nmdDesc = r.get(3);
            p.dataCodeName = r.get(4); p.price = new BigDecimal(r.get(5)); p.priceString = r.get(6);
            p.image = r.get(7);
            catalogue.add(p);
            partsByNo.put(key(p.productNo), p);
        }
        for (List<String> r : readData(new File(dir, "substitutes.csv"), 2)) {
            Part part = partsByNo.get(key(r.get(0))), substitute = partsByNo.get(key(r.get(1)));
            if (part == null || substitute == null) throw new IOException("substitutes.csv: unknown part in " + r);
            part.substitutes.add(substitute);
        }
        for (List<String> r : readData(new File(dir, "banners.csv"), 3)) {
            banners.add(obj("imageUrl", imageUrl(r.get(0)), "url", r.get(1), "title", r.get(2)));
        }
    }

    /** The rows of a data file after its header line, each with at least {@code columns} trimmed cells. */
    private static List<List<String>> readData(File file, int columns) throws IOException {
        List<List<String>> rows = csv(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<List<String>> data = new ArrayList<>();
        for (List<String> r : rows.subList(Math.min(1, rows.size()), rows.size())) {
            if (r.size() < columns) throw new IOException(file + ": expected " + columns + " columns in " + r);
            List<String> trimmed = new ArrayList<>();
            for (String cell : r) trimmed.add(cell.trim());
            data.add(trimmed);
        }
        return data;
    }

    private void listen() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(http::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring(5, path.length() - 4);
                if (name.matches("[A-Za-z0-9_-]+")) send(ex, 200, "image/png", png(name));
                else send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/page/")) {
                String name = escapeHtml(path.substring(6));
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                        + "</title></head><body><h1>" + name + "</h1><p>A page of the stub server.</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> form = form(ex);
                Object reply;
                synchronized (this) { reply = route(path, form, ex); }
                if (reply == null) send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", json(reply(SERVER_ERROR, null, null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** The reply for a path (null = unknown path). Runs under the server's lock. */
    private Object route(String path, Map<String, String> f, HttpExchange ex) throws IOException {
        switch (path) {
            case "/pmc/banners": return reply(OK, null, obj("data", banners));
            case "/pmc/suggests": return reply(OK, null, obj("data", partRows(catalogue)));
            case "/pmc/searchData": return search(f);
            case "/api/user/logon": return logon(f, ex);
            case "/api/user/captchaLogon": return captchaLogon(f, ex);
            case "/api/user/checkPhoneIsRegister":
                if (param(f, "mobile").isEmpty()) return status(BAD_PARAM);
                return status(usersByMobile.containsKey(param(f, "mobile")) ? REGISTERED : OK);
            case "/api/comm/initMobileCaptcha": return initCaptcha();
            case "/api/comm/appSms": return appSms(f);
            case "/api/user/register": return register(f, ex);
            case "/api/user/findPassword": return findPassword(f);
            case "/api/user/modifyPassword": return modifyPassword(f);
            case "/api/comm/feedback": return feedback(f);
            case "/api/user/changePhone": return changePhone(f);
            case "/pmc/bom/upload": return upload(ex);
            case "/pmc/bom/matchAll": return matchAll(f, ex);
            case "/Home/ApiAppBug/setAppErr": return crash(ex);
            default: return null;
        }
    }

    // ---- endpoints ----

    private Object search(Map<String, String> f) {
        String keyword = param(f, "keyword").toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) return status(BAD_PARAM);
        List<Part> found = new ArrayList<>();
        for (Part p : catalogue) {
            String text = (p.productNo + "\n" + p.nmdDesc + "\n" + p.brandName).toLowerCase(Locale.ROOT);
            if (text.contains(keyword)) found.add(p);
        }
        return reply(OK, null, obj("data", partRows(found)));
    }

    private Object logon(Map<String, String> f, HttpExchange ex) {
        User u = usersByMobile.get(param(f, "mobile"));
        if (u == null || !u.password.equals(f.get("password"))) return status(BAD_LOGIN);
        return reply(OK, newSession(u, ex), loginResult(u));
    }

    private Object captchaLogon(Map<String, String> f, HttpExchange ex) {
        String mobile = param(f, "mobile");
        if (!codeMatches(mobile, f.get("captcha"))) return status(BAD_CODE);
        User u = usersByMobile.get(mobile);
        if (u == null) return status(NOT_REGISTERED);
        smsCodes.remove(mobile);
        return reply(OK, newSession(u, ex), loginResult(u));
    }

    private Object initCaptcha() {
        String challenge = hex(16);
        challenges.add(challenge);
        // The challenge is random bytes made here, and "success" is fixed at 1. A real captcha
        // start-up asks the captcha service for the challenge and can report a failure with
        // "success": 0.
        return obj("success", 1, "gt", CAPTCHA_ID, "challenge", challenge, "gt_server_status", 1, "userid", hex(4));
    }

    private Object appSms(Map<String, String> f) {
        String mobile = param(f, "mobile"), authType = param(f, "authType");
        if (mobile.isEmpty()) return status(BAD_PARAM);
        if (!sha1(mobile + authType + sha1(SMS_SALT)).equals(f.get("t"))) return status(BAD_SIGN);
        String challenge = param(f, "geetest_challenge"), validate = param(f, "geetest_validate");
        boolean issued = challenges.remove(challenge); // a challenge is good for one attempt
        // The captcha service is never asked to validate. The check only accepts what the stub
        // dialog builds: validate must be the SHA-1 of the challenge, and seccode must be validate
        // + "|jordan". The challenge is removed before the comparison, so a failed attempt still
        // uses it up.
        if (!issued || !sha1(challenge).equals(validate) || !(validate + "|jordan").equals(f.get("geetest_seccode"))) {
            return status(BAD_CAPTCHA);
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        lastSms.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        return status(OK);
    }

    private Object register(Map<String, String> f, HttpExchange ex) {
        String mobile = param(f, "mobile"), password = raw(f, "password");
        if (!codeMatches(mobile, f.get("message"))) return status(BAD_CODE);
        if (usersByMobile.containsKey(mobile)) return status(REGISTERED);
        if (!validPassword(password)) return status(BAD_PARAM);
        smsCodes.remove(mobile);
        User u = new User();
        u.userId = String.valueOf(nextUserId);
        u.companyId = String.valueOf(nextUserId + 10000);
        nextUserId++;
        u.mobile = mobile;
        u.password = password;
        usersByMobile.put(mobile, u);
        usersById.put(u.userId, u);
        return reply(OK, newSession(u, ex), obj("userId", u.userId));
    }

    private Object findPassword(Map<String, String> f) {
        String mobile = param(f, "mobile"), password = raw(f, "password");
        if (!codeMatches(mobile, f.get("message"))) return status(BAD_CODE);
        User u = usersByMobile.get(mobile);
        if (u == null) return status(NOT_REGISTERED);
        if (!validPassword(password)) return status(BAD_PARAM);
        smsCodes.remove(mobile);
        u.password = password;
        return reply(OK, rotate(u), null);
    }

    private Object modifyPassword(Map<String, String> f) {
        User u = tokenUser(f);
        if (u == null) return status(NO_SESSION);
        if (!u.password.equals(f.get("oldPassword"))) return status(BAD_OLD_PASSWORD);
        if (!validPassword(raw(f, "newPassword"))) return status(BAD_PARAM);
        u.password = raw(f, "newPassword");
        return reply(OK, rotate(u), null);
    }

    private Object feedback(Map<String, String> f) {
        User u = tokenUser(f);
        if (u == null) return status(NO_SESSION);
        String description = raw(f, "description");
        if (description.trim().isEmpty()) return status(BAD_PARAM);
        String entry = u.userId + " " + raw(f, "mobile") + " " + description;
        feedbacks.add(entry);
        System.out.println("FEEDBACK " + entry);
        return reply(OK, rotate(u), null);
    }

    private Object changePhone(Map<String, String> f) {
        User u = tokenUser(f);
        if (u == null) return status(NO_SESSION);
        String mobile = param(f, "mobile");
        if (!codeMatches(mobile, f.get("message"))) return status(BAD_CODE);
        if (usersByMobile.containsKey(mobile)) return status(REGISTERED);
        smsCodes.remove(mobile);
        usersByMobile.remove(u.mobile);
        u.mobile = mobile;
        usersByMobile.put(mobile, u);
        return reply(OK, rotate(u), obj("userId", u.userId));
    }

    private Object upload(HttpExchange ex) throws IOException {
        User u = sessionUser(ex);
        if (u == null) return status(NO_SESSION);
        byte[] file = filePart(ex);
        List<List<String>> rows = file == null ? null : bomRows(file);
        if (rows == null) return status(BAD_FILE);
        long id = nextBomId++;
        boms.put(id, new Bom(u.userId, rows));
        System.out.println("BOM " + id + " user " + u.userId + ": " + rows.size() + " rows");
        return reply(OK, null, obj("id", id));
    }

    private Object matchAll(Map<String, String> f, HttpExchange ex) {
        User u = sessionUser(ex);
        if (u == null) return status(NO_SESSION);
        Bom bom = null;
        try {
            bom = boms.get(Long.parseLong(param(f, "id")));
        } catch (NumberFormatException ignored) {
            // not an id: no such BOM
        }
        if (bom == null || !bom.userId.equals(u.userId)) return status(NO_BOM);
        List<Object> result = new ArrayList<>();
        for (List<String> r : bom.rows) {
            String qty = r.get(3), price = r.get(4);
            Part part = partsByNo.get(key(r.get(1)));
            Map<String, Object> product = null;
            if (part != null) {
                product = matchFields(part, qty, price);
                List<Object> substitutes = new ArrayList<>();
                for (Part s : part.substitutes) substitutes.add(matchFields(s, qty, price));
                product.put("substitute", substitutes);
            }
            result.add(obj("catalog", r.get(0), "model", r.get(1), "brand", r.get(2), "qty", qty, "price", price,
                    "product", product));
        }
        return reply(OK, null, result);
    }

    private Object crash(HttpExchange ex) {
        // Everything after "bug=" is the report, so an '&' the client left unencoded stays in it.
        String query = ex.getRequestURI().getRawQuery();
        int at = query == null ? -1 : (query.startsWith("bug=") ? 0 : query.indexOf("&bug="));
        if (at < 0) return status(BAD_PARAM);
        String report = decode(query.substring(query.indexOf("bug=", at) + 4));
        crashReports.add(report);
        System.out.println("CRASH " + report);
        return status(OK);
    }

    // ---- users, sessions, codes ----

    private String rotate(User u) {
        u.token = hex(16);
        return u.token;
    }

    /** Sets a new session cookie for the user and returns the user's new token. */
    private String newSession(User u, HttpExchange ex) {
        String id = hex(16);
        sessions.put(id, u.userId);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        return rotate(u);
    }

    private static Map<String, Object> loginResult(User u) {
        return obj("userId", u.userId, "companyId", u.companyId, "registered", true);
    }

    /** The user whose current token the form's userId and token name, or null. */
    private User tokenUser(Map<String, String> f) {
        User u = usersById.get(param(f, "userId"));
        return u != null && u.token != null && u.token.equals(f.get("token")) ? u : null;
    }

    private User sessionUser(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String cookie : header.split(";")) {
                cookie = cookie.trim();
                if (cookie.startsWith("JSESSIONID=")) {
                    String userId = sessions.get(cookie.substring("JSESSIONID=".length()));
                    if (userId != null) return usersById.get(userId);
                }
            }
        }
        return null;
    }

    private boolean codeMatches(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        return sent != null && code != null && sent.equals(code.trim());
    }

    private static boolean validPassword(String password) {
        return password.length() >= 6 && password.length() <= 16;
    }

    // ---- catalogue, BOM ----

    private static String key(String productNo) {
        return productNo == null ? "" : productNo.trim().toUpperCase(Locale.ROOT);
    }

    private static String imageUrl(String name) {
        return BASE + "/img/" + name + ".png";
    }

    private static List<Object> partRows(List<Part> parts) {
        List<Object> rows = new ArrayList<>();
        for (Part p : parts) {
            rows.add(obj("nmdCode", p.nmdCode, "imageUrl", imageUrl(p.image), "nmdDesc", p.nmdDesc,
                    "productNo", p.productNo, "brandName", p.brandName, "dataCodeName", p.dataCodeName,
                    "priceString", p.priceString));
        }
        return rows;
    }

    /** A matched part as matchAll shows it, its saving computed against the row's qty and price. */
    private static Map<String, Object> matchFields(Part p, String qty, String price) {
        return obj("productNo", p.productNo, "nmdDesc", p.nmdDesc, "nmdCode", p.nmdCode, "brandName", p.brandName,
                "dataCodeName", p.dataCodeName, "minPrice", p.price, "disAmount", disAmount(qty, price, p.price));
    }

    /** qty * (price - minPrice) to 2 places when qty and price are both numeric and positive, else "0". */
    static String disAmount(String qty, String price, BigDecimal minPrice) {
        BigDecimal q = positive(qty), p = positive(price);
        if (q == null || p == null) return "0";
        return q.multiply(p.subtract(minPrice)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal positive(String number) {
        try {
            BigDecimal value = new BigDecimal(number.trim());
            return value.signum() > 0 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The BOM rows of an uploaded CSV sheet (5 cells each, as uploaded), or null when unreadable. */
    static List<List<String>> bomRows(byte[] file) {
        String text = null;
        for (byte b : file) if (b == 0) return null; // binary, not a CSV sheet
        for (String charset : new String[] {"UTF-8", "GBK"}) { // GBK: what a Chinese Excel saves
            try {
                text = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(file)).toString();
                break;
            } catch (Exception e) {
                // try the next one
            }
        }
        if (text == null) return null;
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        List<List<String>> rows = csv(text);
        if (!rows.isEmpty() && rows.get(0).get(0).trim().toLowerCase(Locale.ROOT).startsWith("catalog")) rows.remove(0);
        if (rows.isEmpty()) return null;
        for (List<String> r : rows) {
            while (r.size() < 5) r.add("");
            r.subList(5, r.size()).clear();
        }
        return rows;
    }

    /** CSV with quoted cells; rows whose cells are all blank are dropped. */
    static List<List<String>> csv(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (quoted && i < text.length()) {
                if (c != '"') cell.append(c);
                else if (i + 1 < text.length() && text.charAt(i + 1) == '"') { cell.append('"'); i++; }
                else quoted = false;
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\r' || c == '\n') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                row.add(cell.toString());
                cell.setLength(0);
                boolean blank = true;
                for (String s : row) blank &= s.trim().isEmpty();
                if (!blank) rows.add(row);
                row = new ArrayList<>();
            } else {
                cell.append(c);
            }
        }
        return rows;
    }

    // ---- request parsing ----

    /** Query parameters plus, for a form-urlencoded body, the body's fields. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), form);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
        }
        return form;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(decode(pair), "");
            else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // not URL-encoded after all
        }
    }

    /** A form field, trimmed ("" when missing). */
    private static String param(Map<String, String> f, String name) {
        return raw(f, name).trim();
    }

    /** A form field as sent ("" when missing). */
    private static String raw(Map<String, String> f, String name) {
        String value = f.get(name);
        return value == null ? "" : value;
    }

    /** The content of the multipart part named "file", or null. */
    private static byte[] filePart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) return null;
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return null;
        byte[] body = readAll(ex.getRequestBody());
        byte[] all = new byte[body.length + 2]; // a leading CRLF makes the first delimiter like the others
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') break; // closing delimiter
            int headersEnd = indexOf(all, headEnd, start);
            if (headersEnd < 0) break;
            int next = indexOf(all, delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(all, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.matches("(?is).*content-disposition:[^\r\n]*[;\\s]name=\"file\".*")) {
                return Arrays.copyOfRange(all, headersEnd + 4, next);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---- replies ----

    static Map<String, Object> reply(String status, String newToken, Object result) {
        return obj("status", status, "newToken", newToken, "result", result);
    }

    /** A reply with only a status: no token, no result. */
    static Map<String, Object> status(String status) {
        return reply(status, null, null);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof BigDecimal) {
            sb.append(((BigDecimal) value).toPlainString());
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object item : (Collection<?>) value) {
                sb.append(sep);
                writeJson(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    // ---- small helpers ----

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    /** Lowercase hex SHA-1 of the UTF-8 bytes. */
    static String sha1(String text) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        return sb.toString();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 48x48 PNG in one colour taken from the name. */
    private synchronized byte[] png(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            int rgb = 0x404040 + (name.hashCode() & 0x7f7f7f);
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            images.put(name, png = out.toByteArray());
        }
        return png;
    }
}

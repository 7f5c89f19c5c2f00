package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the app's merchant cloud server (the signed HTTP API under base_url and the queue
 * WebSocket under web_stock_wai_ip) and for the licence server behind activateProduct. It runs on
 * loopback and keeps its state in memory.
 *
 * <p>Protocol (the server side of HttpCommonInterceptor): a request is a form of common fields,
 * {@code data} (JSON of the call's fields) and {@code sign} = md5 of the sorted non-empty
 * {@code k=v&} pairs + {@code key=} + the user's app key (for a uid that has one) or the default AES
 * key. A reply is {status, statusMsg, timestamp, data, sign}, signed the same way with the key the
 * request was signed with; {@code data} is written in org.json's form (see Json).
 *
 * <p>Accounts (merchant 10001, shop 1001 "Welletra Demo Restaurant", merchant phone 13800138000):
 * <ul>
 * <li>merchant sub-account, login type 2: merchant id 10001, sub uid "admin", password "123456";</li>
 * <li>device accounts, login type 1: the username is the device id. The app makes its device id at
 * random, so the server makes a device account for any device id on first use (login or password
 * reset check) with the default password "123456", and keeps one password per device id after
 * that. A forgotten device password is reset with a code sent to the merchant phone.</li>
 * </ul>
 * sendCode prints the code here instead of sending an SMS. activateProduct always refuses.
 *
 * <p>Queue: categories A (small tables, 1-2 guests), B (3-4) and C (5+) issue numbers A001, B001...
 * The first waiting number of a category is the one being called; "next" seats it at a free table
 * of its category, "void" drops it. {@code GET /stub/clearTable?table=A1} (not signed) frees a table.
 *
 * <p>Run: {@code java stub.MerchantServer [httpPort=8080] [wsPort=8081]}. Tests: {@link #start},
 * {@link #stop} and the accessors at the end.
 */
public class MerchantServer {

    static final String MERCHANT_ID = "10001";
    static final String SHOP_ID = "1001";
    static final String SHOP_NAME = "Welletra Demo Restaurant";
    static final String MERCHANT_PHONE = "13800138000";
    static final String DEFAULT_PASSWORD = "123456";

    private static final List<Object> EMPTY = Collections.emptyList();

    static class User {
        final String uid, name, roleId;
        final boolean device;
        String password = DEFAULT_PASSWORD;
        String appKey;

        User(String uid, String name, String roleId, boolean device) {
            this.uid = uid;
            this.name = name;
            this.roleId = roleId;
            this.device = device;
        }
    }

    static class KeyExchange {
        PublicKey client;
        KeyPair server;
        String tempKey;
    }

    static class Ticket {
        String id, num;
    }

    static class Table {
        String id, name, status = "1", openTime = "", bookId = "";
        int guests;
    }

    static class Category {
        final String id, name;
        final int guests;
        int next = 1;
        Ticket seated;
        final LinkedList<Ticket> queue = new LinkedList<>();
        final List<Table> tables = new ArrayList<>();

        Category(String id, String name, int guests) {
            this.id = id;
            this.name = name;
            this.guests = guests;
        }

        Table freeTable() {
            for (Table t : tables) {
                if ("1".equals(t.status)) {
                    return t;
                }
            }
            return null;
        }
    }

    /** A refused call: the app shows the message. */
    static class Refusal extends RuntimeException {
        final String status;

        Refusal(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, KeyExchange> exchanges = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final List<String> clientLogs = new ArrayList<>();
    private final Map<String, Category> categories = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final long expiryDate = System.currentTimeMillis() / 1000 + 365L * 24 * 3600;
    private boolean shopActivated = true;
    private final AtomicInteger registrations = new AtomicInteger();
    private int nextUid = 30001;
    private int nextTicket = 1;
    private int nextTable = 1;

    private HttpServer http;
    private ExecutorService httpThreads;
    private Ws ws;
    private ScheduledExecutorService heartbeat;

    MerchantServer() {
        users.put("20001", new User("20001", "admin", "3", false));
        addCategory("A", "Small table (1-2 guests)", 2, "A1", "A2", "A3");
        addCategory("B", "Medium table (3-4 guests)", 4, "B1", "B2");
        addCategory("C", "Large table (5+ guests)", 6, "C1", "C2");
    }

    private void addCategory(String id, String name, int guests, String... tableNames) {
        Category c = new Category(id, name, guests);
        for (String tableName : tableNames) {
            Table t = new Table();
            t.id = String.valueOf(nextTable++);
            t.name = tableName;
            c.tables.add(t);
        }
        categories.put(id, c);
    }

    public static void main(String[] args) throws Exception {
        MerchantServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("Merchant server stand-in running. Start the app with:");
        System.out.println("  -Dbase_url=" + s.baseUrl() + " -Dweb_stock_wai_ip=" + s.wsUrl());
        System.out.println("Accounts: merchant " + MERCHANT_ID + " sub uid admin / " + DEFAULT_PASSWORD
                + "; any device id / " + DEFAULT_PASSWORD + " on first use; merchant phone " + MERCHANT_PHONE);
        System.out.println("Free a table: curl '" + s.baseUrl() + "stub/clearTable?table=A1'");
    }

    /** Starts the HTTP API and the WebSocket on 127.0.0.1; a port of 0 picks a free one. */
    public static MerchantServer start(int httpPort, int wsPort) throws Exception {
        MerchantServer s = new MerchantServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        s.http.createContext("/", s::handle);
        s.httpThreads = Executors.newCachedThreadPool();
        s.http.setExecutor(s.httpThreads);
        s.http.start();
        s.ws = s.new Ws(new InetSocketAddress("127.0.0.1", wsPort));
        s.ws.start();
        if (!s.ws.started.await(10, TimeUnit.SECONDS) || s.ws.failure != null) {
            s.stop();
            throw new IOException("WebSocket server did not start", s.ws.failure);
        }
        s.heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ws-heartbeat");
            t.setDaemon(true);
            return t;
        });
        s.heartbeat.scheduleAtFixedRate(() -> s.ws.broadcast("service heartbeat"), 30, 30, TimeUnit.SECONDS);
        return s;
    }

    public void stop() throws InterruptedException {
        if (heartbeat != null) {
            heartbeat.shutdownNow();
        }
        http.stop(0);
        httpThreads.shutdownNow();
        ws.stop(1000);
    }

    /** For -Dbase_url, with the trailing slash Retrofit needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** For -Dweb_stock_wai_ip. */
    public String wsUrl() {
        return "ws://127.0.0.1:" + ws.getPort();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/code/") && path.endsWith(".png")) {
                byte[] png = codeImage(path.substring(6, path.length() - 4));
                send(ex, png == null ? 404 : 200, png == null ? "text/plain" : "image/png",
                        png == null ? "no such ticket".getBytes(StandardCharsets.UTF_8) : png);
            } else if (path.equals("/stub/clearTable")) {
                String table = parseForm(ex.getRequestURI().getRawQuery() + "&" + body).get("table");
                boolean cleared = clearTable(table);
                send(ex, cleared ? 200 : 404, "text/plain", ((cleared ? "cleared " : "no busy table ") + table).getBytes(StandardCharsets.UTF_8));
            } else {
                String reply = api(path.substring(1), parseForm(body));
                send(ex, 200, "application/json;charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The sign of HttpCommonInterceptor.makeSign: sorted non-empty pairs but sign, then the key. */
    static String sign(Map<String, String> fields, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(e.getKey()) && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return Crypto.md5(text + "key=" + key);
    }

    private static String reply(String status, String statusMsg, Object data, String key) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("status", status);
        fields.put("statusMsg", statusMsg);
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("data", Json.write(data));
        String sign = sign(fields, key);
        return "{\"status\":" + Json.write(status) + ",\"statusMsg\":" + Json.write(statusMsg)
                + ",\"timestamp\":" + Json.write(fields.get("timestamp")) + ",\"data\":" + fields.get("data")
                + ",\"sign\":" + Json.write(sign) + "}";
    }

    /** Checks the sign, finds the caller and runs the call. */
    synchronized String api(String path, Map<String, String> form) {
        String sign = form.getOrDefault("sign", "");
        User user = users.get(form.getOrDefault("uid", ""));
        String key = Crypto.DEFAULT_KEY;
        if (user != null && user.appKey != null && sign(form, user.appKey).equals(sign)) {
            key = user.appKey;
        } else if (sign(form, key).equals(sign)) {
            user = null;
        } else {
            return reply("401", "Sign check failed", EMPTY, key);
        }
        try {
            Map<String, String> data = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(form.getOrDefault("data", "{}")).getAsJsonObject().entrySet()) {
                data.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
            return reply("200", "SUCCESS", call(path, data, user, key), key);
        } catch (Refusal r) {
            return reply(r.status, r.getMessage(), EMPTY, key);
        } catch (RuntimeException e) {
            return reply("500", "Server error: " + e.getMessage(), EMPTY, key);
        }
    }

    private Object call(String path, Map<String, String> d, User user, String key) {
        switch (path) {
            case "user/queryKey":
                return queryKey(need(d, "req_serial_no"), need(d, "public_key"));
            case "user/login":
                return login(d);
            case "user/sendCode":
                return sendCode(d.getOrDefault("type", ""), need(d, "phone"));
            case "user/verifyAccount":
                return verifyAccount(need(d, "phone"), need(d, "code"), need(d, "account"));
            case "user/resetPassword":
                return resetPassword(need(d, "user_id"), Crypto.aesDecrypt(need(d, "password"), key));
            case "client/log":
                clientLogs.add(d.getOrDefault("content", ""));
                System.out.println("[merchant stand-in] client log:\n" + d.get("content"));
                return EMPTY;
            case "product/activate":
                throw new Refusal("400", "The licence server refused the product key");
            default:
                break;
        }
        if (user == null) {
            throw new Refusal("403", "Please log in first");
        }
        switch (path) {
            case "shop/info":
                return Json.obj("is_activated", shopActivated ? "1" : "0");
            case "shop/expiry":
                return Json.obj("expiry_date", String.valueOf(expiryDate));
            case "lineup/category":
                return lineTableCategory(d.getOrDefault("category_uniqid", ""));
            case "lineup/list":
                return lineUpList(d.getOrDefault("category_uniqid", ""));
            case "lineup/next":
                return lineUpNext(category(need(d, "category_uniqid")), need(d, "calling_id"), need(d, "type"));
            case "lineup/add":
                return addNewNumber(category(need(d, "category_uniqid")));
            case "table/list":
                return queryTableList(d.getOrDefault("category_id", ""));
            default:
                throw new Refusal("404", "Unknown API: " + path);
        }
    }

    private static String need(Map<String, String> d, String name) {
        String value = d.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal("400", "Missing " + name);
        }
        return value;
    }

    // ---------------------------------------------------------------- accounts

    private Object queryKey(String reqSerialNo, String encryptedClientKey) {
        KeyExchange k = new KeyExchange();
        k.client = Crypto.publicKey(Crypto.aesDecrypt(encryptedClientKey, Crypto.DEFAULT_KEY));
        k.server = Crypto.rsaKeyPair();
        k.tempKey = Crypto.randomKey();
        exchanges.put(reqSerialNo, k);
        return Json.obj("public_key", Crypto.aesEncrypt(Crypto.pem(k.server.getPublic()), k.tempKey),
                "aes_key", Crypto.rsaEncrypt(k.tempKey, k.client));
    }

    private Object login(Map<String, String> d) {
        KeyExchange k = exchanges.get(need(d, "req_serial_no"));
        if (k == null) {
            throw new Refusal("400", "Key exchange expired, please restart the app");
        }
        String password = Crypto.rsaDecrypt(need(d, "password"), k.server.getPrivate());
        String subUid = d.getOrDefault("sub_uid", "");
        User user = null;
        if (!subUid.isEmpty()) {
            if (MERCHANT_ID.equals(d.get("merchant_id"))) {
                for (User u : users.values()) {
                    if (!u.device && u.name.equals(subUid)) {
                        user = u;
                    }
                }
            }
        } else {
            user = device(need(d, "username"));
        }
        if (user == null || !user.password.equals(password)) {
            throw new Refusal("400", "Wrong account or password");
        }
        if (user.appKey == null) {
            user.appKey = Crypto.randomKey();
        }
        return Json.obj("uid", user.uid, "merchant_id", MERCHANT_ID, "username", user.name,
                "app_key", Crypto.rsaEncrypt(user.appKey, k.client),
                "nickname", user.device ? "Device " + user.name : user.name, "is_activated", "1",
                "role_id", user.roleId, "user_type", "2", "shop_id", SHOP_ID, "token", Crypto.randomKey());
    }

    /** The account of a device id, made with the default password on first use. */
    private User device(String deviceId) {
        for (User u : users.values()) {
            if (u.device && u.name.equals(deviceId)) {
                return u;
            }
        }
        User u = new User(String.valueOf(nextUid++), deviceId, "4", true);
        users.put(u.uid, u);
        return u;
    }

    private Object sendCode(String type, String phone) {
        if (!"4".equals(type)) {
            throw new Refusal("400", "Unknown code type " + type);
        }
        if (!MERCHANT_PHONE.equals(phone)) {
            throw new Refusal("400", "This phone number is not registered");
        }
        String code = Crypto.sixDigits();
        codes.put(phone, code);
        System.out.println("[merchant stand-in] verification code for " + phone + ": " + code);
        return EMPTY;
    }

    private Object verifyAccount(String phone, String code, String account) {
        if (!code.equals(codes.get(phone))) {
            throw new Refusal("400", "Wrong verification code");
        }
        codes.remove(phone);
        User u = device(account);
        verified.add(u.uid);
        return Json.obj("msg", "verified", "code", u.uid);
    }

    private Object resetPassword(String uid, String password) {
        User u = users.get(uid);
        if (u == null || !verified.remove(uid)) {
            throw new Refusal("403", "Verify the account first");
        }
        if (password.length() < 6) {
            throw new Refusal("400", "The password needs at least 6 characters");
        }
        u.password = password;
        return EMPTY;
    }

    // ---------------------------------------------------------------- queue and tables

    private Category category(String id) {
        Category c = categories.get(id);
        if (c == null) {
            throw new Refusal("400", "Unknown category " + id);
        }
        return c;
    }

    private List<Category> categories(String filter) {
        return filter.isEmpty() ? new ArrayList<>(categories.values()) : Collections.singletonList(category(filter));
    }

    private static String id(Ticket t) {
        return t == null ? "" : t.id;
    }

    private static String num(Ticket t) {
        return t == null ? "" : t.num;
    }

    private Object lineTableCategory(String filter) {
        List<Object> list = new ArrayList<>();
        for (Category c : categories(filter)) {
            list.add(Json.obj("category_name", c.name, "category_uniqid", c.id,
                    "line_up_num", String.valueOf(c.queue.size()), "category_ext", "1"));
        }
        return list;
    }

    /** Status 1: a number is called and a table is free; 2: called but no free table; 3: nobody waits. */
    private Object lineUpList(String filter) {
        List<Object> list = new ArrayList<>();
        for (Category c : categories(filter)) {
            Ticket calling = c.queue.peek();
            String status = calling == null ? "3" : c.freeTable() != null ? "1" : "2";
            list.add(Json.obj("calling_id", id(calling), "eating_id", id(c.seated), "category_name", c.name,
                    "category_uniqid", c.id, "calling_num", num(calling), "eating_num", num(c.seated),
                    "line_up_num", String.valueOf(c.queue.size()), "status", status));
        }
        return list;
    }

    /** Type 2 seats the called number at a free table, type 3 voids it; the next number is called. */
    private Object lineUpNext(Category c, String callingId, String type) {
        Ticket calling = c.queue.peek();
        if (calling == null || !calling.id.equals(callingId)) {
            throw new Refusal("400", "This number is no longer being called");
        }
        if ("2".equals(type)) {
            Table table = c.freeTable();
            if (table == null) {
                throw new Refusal("400", "No free table in " + c.name);
            }
            table.status = "4";
            table.guests = c.guests;
            table.openTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            table.bookId = calling.id;
            c.seated = calling;
            c.queue.poll();
            push("4", table.name);
        } else if ("3".equals(type)) {
            c.queue.poll();
        } else {
            throw new Refusal("400", "Unknown type " + type);
        }
        Ticket next = c.queue.peek();
        return Json.obj("line_up_num", String.valueOf(c.queue.size()), "calling_num", num(next),
                "table_status", c.freeTable() == null ? "1" : "2", "calling_id", id(next));
    }

    private Object addNewNumber(Category c) {
        Ticket t = new Ticket();
        t.id = String.valueOf(nextTicket++);
        t.num = c.id + String.format("%03d", c.next++);
        int ahead = c.queue.size();
        c.queue.add(t);
        tickets.put(t.id, t);
        push("3", "");
        String codeUrl = baseUrl() + "code/" + t.id + ".png";
        List<Object> lines = new ArrayList<>();
        lines.add(Json.obj("printMsg", SHOP_NAME, "fontSize", "2"));
        lines.add(Json.obj("printMsg", c.name, "fontSize", "1"));
        lines.add(Json.obj("printMsg", t.num, "fontSize", "3"));
        lines.add(Json.obj("printMsg", "Waiting ahead: " + ahead, "fontSize", "1"));
        lines.add(Json.obj("printMsg", "Taken at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "fontSize", "1"));
        lines.add(Json.obj("printMsg", "Please wait until your number is called", "fontSize", "1"));
        return Json.obj("data", lines, "gzhCodeUrl", codeUrl, "xcxCodeUrl", codeUrl, "lineUpQrCode", codeUrl, "lineUpId", t.id);
    }

    /** Table status as TableGvAdapter shows it: 1 free, 4 open (seated from the queue). */
    private Object queryTableList(String filter) {
        List<Object> list = new ArrayList<>();
        for (Category c : categories(filter)) {
            List<Object> tables = new ArrayList<>();
            for (Table t : c.tables) {
                boolean free = "1".equals(t.status);
                tables.add(Json.obj("table_id", t.id, "table_status", t.status, "table_status_desc", free ? "Free" : "Open",
                        "table_num", t.name, "book_uniqid", t.bookId, "open_time", t.openTime, "total_amount", "0.00",
                        "consumers_num", String.valueOf(free ? 0 : t.guests), "shopping_id_list", ""));
            }
            list.add(Json.obj("category_ext", "1", "category_id", c.id, "category_name", c.name, "table_list", tables));
        }
        return list;
    }

    /** Frees a busy table and tells the shop's terminals (push type 2). */
    public synchronized boolean clearTable(String name) {
        for (Category c : categories.values()) {
            for (Table t : c.tables) {
                if (t.name.equals(name) && !"1".equals(t.status)) {
                    t.status = "1";
                    t.guests = 0;
                    t.openTime = "";
                    t.bookId = "";
                    push("2", name);
                    return true;
                }
            }
        }
        return false;
    }

    /** A small QR-like PNG for a ticket: 21x21 modules with three finder squares. */
    private synchronized byte[] codeImage(String ticketId) throws IOException {
        Ticket t = tickets.get(ticketId);
        if (t == null) {
            return null;
        }
        int scale = 6, quiet = 2, size = (21 + 2 * quiet) * scale;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random bits = new Random((t.id + t.num).hashCode());
        for (int y = 0; y < size / scale; y++) {
            for (int x = 0; x < size / scale; x++) {
                int mx = x - quiet, my = y - quiet;
                boolean dark;
                if (mx < 0 || my < 0 || mx > 20 || my > 20) {
                    dark = false;
                } else if ((mx < 7 || mx > 13) && (my < 7 || (my > 13 && mx < 7))) {
                    int fx = mx % 14, fy = my % 14;
                    dark = Math.max(Math.abs(fx - 3), Math.abs(fy - 3)) != 2;
                } else {
                    dark = bits.nextBoolean();
                }
                for (int py = 0; py < scale; py++) {
                    for (int px = 0; px < scale; px++) {
                        img.setRGB(x * scale + px, y * scale + py, dark ? 0x000000 : 0xFFFFFF);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- WebSocket

    private void push(String type, String tableName) {
        String message = Json.write(Json.obj("type", type, "cleanTableName", tableName));
        for (WebSocket conn : ws.getConnections()) {
            if (SHOP_ID.equals(conn.getAttachment()) && conn.isOpen()) {
                conn.send(message);
            }
        }
    }

    /** Takes {"shop_id","type":"1"} to register a terminal and type "6" keep-alives. */
    private class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Ws(InetSocketAddress address) {
            super(address);
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject o;
            try {
                o = JsonParser.parseString(message).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String type = o.has("type") ? o.get("type").getAsString() : "";
            if ("1".equals(type)) {
                registrations.incrementAndGet();
            }
            if ("1".equals(type) || "6".equals(type)) {
                conn.setAttachment(o.has("shop_id") ? o.get("shop_id").getAsString() : "");
            }
            if ("6".equals(type)) {
                conn.send("service heartbeat");
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ---------------------------------------------------------------- for tests

    /** The last verification code sent to a phone and not used yet, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The crash reports clientLog received, oldest first. */
    public synchronized List<String> clientLogs() {
        return new ArrayList<>(clientLogs);
    }

    /** How many times a terminal has registered (type 1) on the WebSocket. */
    public int registrations() {
        return registrations.get();
    }

    /** Whether queryInfo answers the shop as authorised ("is_activated" 1); true at start. */
    public synchronized void setShopActivated(boolean activated) {
        shopActivated = activated;
    }

    /** The numbers waiting in a category (A, B or C), the one being called first. */
    public synchronized List<String> waiting(String categoryId) {
        List<String> numbers = new ArrayList<>();
        for (Ticket t : category(categoryId).queue) {
            numbers.add(t.num);
        }
        return numbers;
    }

    /** The status of a table by name: "1" free, "4" open. */
    public synchronized String tableStatus(String name) {
        for (Category c : categories.values()) {
            for (Table t : c.tables) {
                if (t.name.equals(name)) {
                    return t.status;
                }
            }
        }
        return null;
    }
}

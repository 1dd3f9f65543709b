// Stand-in for the driver API server (AppConfig.baseUrl / locationUrl), which is not reachable here:
// a small working replacement on 127.0.0.1. Every call is POST / with a JSON body or a multipart
// form, dispatched on methodName; replies are {code, msg, status, type, data} with HTTP 200, or
// HTTP 422 {code, msg, data} for errors (codes 113, 27, 20, 15, 117, 121 keep their session meaning).
// POST /rider is the rider's side; GET /files/<id> serves uploaded pictures.
package com.draverel.driver.stubserver;

import com.draverel.driver.stubserver.State.*;
import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Push to a driver's app: (push token registered with user.fcm.add, data map {"d": envelope JSON}). */
    public static volatile BiConsumer<String, Map<String, String>> pushSink;
    /** SMS to the driver: the text of every PIN the server issues. */
    public static volatile Consumer<String> smsSink;

    static final long PIN_TTL = 5 * 60_000, PIN_RESEND = 60_000, OFFER_TTL = 60_000, CANCEL_SUSPEND_SECONDS = 900;
    static final String[] PICTURE_SIDES = {"front", "back", "left", "right", "interior", "engine"}, REGISTRATION_SIDES = {"front", "back"};
    static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final State state = new State();
    /** While set, every call is answered 503, as when the phone's network can't reach the server. */
    public volatile boolean unreachable;
    private HttpServer server;
    private ExecutorService executor;
    private List<Runnable> outbox;
    private final Map<String, String> names = new HashMap<>(), brandOf = new HashMap<>();
    private final Map<String, Object> meta = new LinkedHashMap<>();

    static class Fail extends RuntimeException {
        final int code; final Object data;
        Fail(int code, String msg, Object data) { super(msg); this.code = code; this.data = data; }
    }

    static class Req {
        JsonObject b = new JsonObject();
        final Map<String, byte[]> files = new HashMap<>();
        String bearer;
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public String url() { return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        System.out.println("[server] listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    StubServer() {
        state.files.put("icon", Base64.getDecoder().decode(ICON));
        String[][] brands = {{"Toyota", "Corolla", "Yaris"}, {"Honda", "City", "Civic"}, {"Suzuki", "Alto", "Cultus", "Wagon R"}};
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < brands.length; i++) {
            List<Object> models = new ArrayList<>();
            for (int j = 1; j < brands[i].length; j++) {
                String id = "mo" + i + j;
                names.put(id, brands[i][j]); brandOf.put(id, brands[i][0]);
                models.add(m("_id", id, "name", brands[i][j], "brand", "br" + i));
            }
            list.add(m("_id", "br" + i, "name", brands[i][0], "models", models));
        }
        meta.put("brand", list);
        List<String> years = new ArrayList<>();
        for (int y = Year.now().getValue(); y >= 2005; y--) years.add(String.valueOf(y));
        option("seatingCapacity", "sc", List.of("4", "6"));
        option("cc", "cc", List.of("800cc", "1000cc", "1300cc", "1800cc"));
        option("modelYear", "yr", years);
        option("bodyTypes", "bt", List.of("Sedan", "Hatchback", "SUV"));
        option("transmission", "tr", List.of("Manual", "Automatic"));
        option("engineType", "et", List.of("Petrol", "Hybrid", "CNG"));
        option("assembly", "as", List.of("Local", "Imported"));
        option("color", "co", List.of("White", "Black", "Silver", "Red", "Blue"));
    }

    private void option(String key, String prefix, List<String> values) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            names.put(prefix + i, values.get(i));
            Map<String, Object> o = m("_id", prefix + i, "name", values.get(i));
            if (key.equals("color")) o.put("code", new String[]{"#FFFFFF", "#000000", "#C0C0C0", "#D32F2F", "#1976D2"}[i]);
            list.add(o);
        }
        meta.put(key, list);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (unreachable) { ex.getRequestBody().readAllBytes(); send(ex, 503, "{}".getBytes(), "application/json"); return; }
            String path = ex.getRequestURI().getPath();
            if (!ex.getRequestMethod().equals("POST") || !(path.equals("/") || path.equals("/rider"))) {
                byte[] f;
                synchronized (this) { f = path.startsWith("/files/") ? state.files.get(path.substring(7)) : null; }
                if (f == null) send(ex, 404, "{\"code\":404,\"msg\":\"Not found\"}".getBytes(), "application/json");
                else send(ex, 200, f, f.length > 1 && f[1] == 'P' ? "image/png" : "image/jpeg");
                return;
            }
            Req r = new Req();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (type.startsWith("multipart/") && bm.find()) multipart(body, bm.group(1), r);
            else if (body.length > 0) r.b = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) r.bearer = auth.substring(7).trim();
            List<Runnable> out = new ArrayList<>();
            Object[] res = call(path, r, out);
            send(ex, (Integer) res[0], GSON.toJson(res[1]).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            out.forEach(Runnable::run);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(m("code", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private synchronized Object[] call(String path, Req r, List<Runnable> out) {
        outbox = out;
        String method = path.equals("/rider") ? "rider" : s(r.b, "methodName");
        if (method == null && r.files.containsKey("policeClearance")) method = "user.file.policeClearance";
        Driver d = null;
        try {
            if (path.equals("/rider")) return new Object[]{200, rider(r.b)};
            if (method == null) throw fail("methodName is missing");
            if (!method.startsWith("auth.")) d = auth(r.bearer);
            Object reply = api(method, d, r);
            log(method, d, 200, "");
            return new Object[]{200, reply};
        } catch (Fail f) {
            log(method, d, 422, f.code + " " + f.getMessage());
            return new Object[]{422, m("code", f.code, "msg", f.getMessage(), "status", 0, "data", f.data)};
        } finally {
            outbox = null;
        }
    }

    private static void log(String method, Driver d, int http, String what) {
        System.out.println("[server] " + method + (d != null ? " " + d.phone() : "") + " -> " + http + " " + what);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String v = part.substring(h + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            byte[] bytes = v.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) r.files.put(n.group(1), bytes);
            else r.b.addProperty(n.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Fail fail(String msg) { return new Fail(422, msg, null); }

    static Map<String, Object> ok(String msg, Object data) { return m("code", 200, "msg", msg, "status", 1, "data", data); }

    static String s(JsonObject b, String k) {
        JsonElement e = b == null ? null : b.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String t(JsonObject b, String k) { String v = s(b, k); return v == null ? "" : v.trim(); }

    static double num(JsonObject b, String k, double def) {
        try { return Double.parseDouble(t(b, k)); } catch (NumberFormatException e) { return def; }
    }

    static JsonObject obj(JsonObject b, String k) { JsonElement e = b.get(k); return e != null && e.isJsonObject() ? e.getAsJsonObject() : null; }

    static double[] pt(JsonObject o) {
        if (o == null || Double.isNaN(num(o, "lat", Double.NaN)) || Double.isNaN(num(o, "lng", Double.NaN))) return null;
        return new double[]{num(o, "lat", 0), num(o, "lng", 0)};
    }

    static String digits(String v) { return v == null ? "" : v.replaceAll("\\D", ""); }

    static long now() { return System.currentTimeMillis(); }

    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    static double[] at(Point p) { return new double[]{p.lat, p.lng}; }

    static long dayStart(LocalDate day) { return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    private void later(Runnable r) { if (outbox != null) outbox.add(r); else r.run(); }

    private String fileUrl(byte[] data) {
        String id = State.id();
        state.files.put(id, data);
        return url() + "files/" + id;
    }

    private String phoneKey(String code, String number) {
        String c = digits(code).isEmpty() ? "92" : digits(code), n = digits(number);
        if (n.startsWith(c) && n.length() > 10) n = n.substring(c.length());
        n = n.replaceFirst("^0+", "");
        if (n.length() < 7 || n.length() > 12) throw fail("Please enter a valid phone number");
        return c + "-" + n;
    }

    private Pin issuePin(String key, String to, String text) {
        Pin p = new Pin();
        p.pin = String.valueOf(100000 + State.RND.nextInt(900000));
        state.pins.put(key, p);
        System.out.println("[server] PIN for " + to + ": " + p.pin);
        String sms = String.format(text, p.pin);
        later(() -> { Consumer<String> sink = smsSink; if (sink != null) sink.accept(sms); });
        return p;
    }

    private Pin checkPin(String key, String given) {
        Pin p = state.pins.get(key);
        if (p == null) throw fail("Please request a PIN first");
        if (now() - p.at > PIN_TTL) { state.pins.remove(key); throw fail("This PIN has expired, please request a new one"); }
        if (!digits(given).replaceFirst("^0+", "").equals(p.pin)) {
            if (++p.tries >= 5) { state.pins.remove(key); throw fail("Too many wrong PINs, this PIN has expired"); }
            throw fail("The PIN is not correct");
        }
        state.pins.remove(key);
        return p;
    }

    private Driver auth(String bearer) {
        if (bearer == null || bearer.isEmpty()) throw fail("Please log in first");
        for (Map.Entry<String, Session> e : state.sessions.entrySet()) {
            if (!bearer.contains(e.getKey())) continue;
            if (e.getValue().revoked) throw new Fail(15, "You have logged in on another device", null);
            if (e.getValue().driver.blocked) throw new Fail(27, "Your account has been blocked, please contact support", null);
            return e.getValue().driver;
        }
        throw new Fail(20, "Your session has ended, please log in again", null);
    }

    private void checkSuspended(Driver d) {
        if (d.cancelSuspendedAt + CANCEL_SUSPEND_SECONDS * 1000 > now())
            throw new Fail(121, "You are suspended for cancelling rides", m("suspendedForCancelAT", String.valueOf(d.cancelSuspendedAt), "totalSeconds", CANCEL_SUSPEND_SECONDS));
        if (d.suspendedAt != null) throw new Fail(117, "Your account is suspended due to low balance", null);
    }

    private void checkBalance(Driver d) {
        if (d.balance() < State.suspendBelow) {
            if (d.suspendedAt == null) { d.suspendedAt = State.iso(now()); setOnline(d, false); }
        } else d.suspendedAt = null;
    }

    private void setOnline(Driver d, boolean on) {
        if (on && !d.available) d.online.add(new long[]{now(), 0});
        if (!on && d.available && !d.online.isEmpty()) d.online.get(d.online.size() - 1)[1] = now();
        d.available = on;
    }

    private void locate(Driver d, double[] p) {
        if (p == null) return;
        d.lat = p[0]; d.lng = p[1];
        for (Ride r : state.rides.values()) if (r.driver == d && "Start".equals(r.currentStatus)) r.track.add(p);
    }

    // ---------------------------------------------------------------- JSON views

    private Map<String, Object> user(Driver d) {
        return m("id", d.id, "uid", d.id, "name", d.name(), "firstName", d.firstName, "lastName", d.lastName,
                "email", d.email, "referralLink", url() + "ref/" + d.referralCode, "dob", d.dob, "gender", d.gender,
                "city", d.city, "phoneCode", d.phoneCode, "phoneNumber", d.phoneNumber, "picURL", d.picURL,
                "createdAt", State.iso(d.created), "updatedAt", State.iso(d.updated), "suspendedForNegativeBalanceAT", d.suspendedAt,
                "isEmailVerified", d.emailVerified, "isProfilePicUploaded", d.picURL != null, "isDriver", true, "isRider", false,
                "isIdCardVerified", d.docStatus("idcard").equals("verified"), "isDrivingLicenseVerified", d.docStatus("drivinglicense").equals("verified"),
                "isPoliceVerified", d.docStatus("policeclearance").equals("verified"), "isDriverAvailable", d.available,
                "isDriverOkForRide", d.verified() && d.trainingDone && d.suspendedAt == null);
    }

    private Map<String, Object> todo(Driver d) {
        return m("basicProfile", d.basicProfile(), "idCardStatus", d.docStatus("idcard"),
                "drivingLicenseStatus", d.docStatus("drivinglicense"), "isDriverTrainingDone", d.trainingDone,
                "isDriverVerified", d.verified(), "driverHelpContact", State.SUPPORT, "vehicleStatus", d.vehicleStatus(),
                "isOfficeVisitDone", d.verified());
    }

    private Map<String, Object> session(Driver d) { return m("user", user(d), "todo", todo(d)); }

    static Map<String, Object> page(List<?> all, int page, int limit) {
        int pages = Math.max(1, (all.size() + limit - 1) / limit), p = Math.max(1, page);
        List<?> docs = all.subList(Math.min(all.size(), (p - 1) * limit), Math.min(all.size(), p * limit));
        return m("docs", docs, "totalDocs", all.size(), "limit", limit, "page", p, "totalPages", pages,
                "pagingCounter", (p - 1) * limit + 1, "hasPrevPage", p > 1, "hasNextPage", p < pages,
                "prevPage", p > 1 ? p - 1 : null, "nextPage", p < pages ? p + 1 : null);
    }

    private List<Txn> txns(Driver d, boolean credit) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : d.txns) if (t.credit == credit) list.add(0, t);
        return list;
    }

    private Txn txn(Driver d, boolean credit, String category, long amount, String method, String reason, Ride r) {
        Txn t = new Txn();
        t.credit = credit; t.category = category; t.amount = amount; t.user = d.id; t.reason = reason;
        t.createdAt = t.updatedAt = State.iso(t.at);
        Map<String, Object> pm = m("_id", method, "name", method, "canFarePayment", false, "canTopUp", credit,
                "createdAt", t.createdAt, "updatedAt", t.createdAt);
        if (credit) t.depositMethod = pm; else t.withdrawalMethod = pm;
        if (r != null) { t.ride = r._id; t.detail = m("ride", r._id); }
        d.txns.add(t);
        return t;
    }

    private Map<String, Object> accounts(Driver d, String message) {
        return m("depositMethodsAccounts", new ArrayList<>(), "withdrawalMethodsAccounts", d.accounts, "message", message);
    }

    static final String[][] BANKS = {{"Meezan Bank", "MEZN"}, {"Habib Bank Limited", "HABB"}, {"United Bank Limited", "UNIL"}, {"Allied Bank", "ABPA"}};

    private Map<String, Object> bankAccount(Driver d, JsonObject b) {
        String number = digits(s(b, "accountNumber")), code = t(b, "bankCode"), bank = null;
        for (String[] o : BANKS) if (o[1].equals(code)) bank = o[0];
        if (bank == null) throw fail("Please choose a bank");
        if (number.length() < 10 || number.length() > 24) throw fail("Please enter a valid account number for " + bank);
        String title = (d.name().isEmpty() ? d.phone() : d.name()).toUpperCase(Locale.ROOT);
        return m("customerName", title, "accountTitle", title, "accountNumber", number, "bankCode", code,
                "bankName", bank, "customerId", d.id, "bankIcon", url() + "files/icon");
    }

    private Account account(Driver d, String method, Map<String, Object> data) {
        Account a = new Account();
        a.method = method; a.data = data; a.isDefault = d.accounts.isEmpty();
        d.accounts.add(a);
        return a;
    }

    private Map<String, Object> help() {
        List<Object> faq = List.of(m("q", "How is the commission paid?", "ans", "20% of each fare is taken from your wallet when you collect the cash."));
        return m("driverHelpContact", State.SUPPORT, "riderHelpContact", State.SUPPORT, "driverFaq", faq, "riderFaq", faq);
    }

    // ---------------------------------------------------------------- vehicles

    private Vehicle vehicle(Driver d, String id) {
        for (Vehicle v : d.vehicles) if (v.id.equals(id)) return v;
        if (id == null && d.vehicle() != null) return d.vehicle();
        throw fail("Vehicle not found");
    }

    private List<Object> vehicleDocs(Vehicle v) {
        List<Object> groups = new ArrayList<>();
        for (String g : new String[]{"vehiclepictures", "vehicleregistration"}) {
            Map<String, String> sides = v.docs.getOrDefault(g, Map.of());
            String st = groupStatus(v, g);
            List<Object> files = new ArrayList<>();
            for (Map.Entry<String, String> e : sides.entrySet())
                files.add(m("id", State.id(), "name", e.getKey(), "document", e.getValue(), "status", st.equals("verified") ? st : "uploaded"));
            groups.add(m("name", g, "status", st, "feedback", "", "files", files));
        }
        return groups;
    }

    private static String groupStatus(Vehicle v, String g) {
        Map<String, String> sides = v.docs.get(g);
        int need = g.equals("vehiclepictures") ? PICTURE_SIDES.length : REGISTRATION_SIDES.length;
        return sides == null || sides.isEmpty() ? "notuploaded" : sides.size() == need ? "verified" : "processing";
    }

    // ---------------------------------------------------------------- rides

    private Ride ride(Driver d, JsonObject b) {
        Ride r = state.rides.get(s(b, "rideId"));
        if (r == null || r.driver != d) throw fail("Ride not found");
        if ("Request".equals(r.currentStatus) && now() - r.offeredAt > OFFER_TTL) { r.currentStatus = "Timeout"; r.isClose = true; }
        return r;
    }

    /** Moves the driver's ride from one status to the next, taking the location the app sent. */
    private Ride step(Driver d, JsonObject b, String from, String to) {
        Ride r = ride(d, b);
        need(r, from);
        locate(d, b.has("locationPoint") ? pt(obj(b, "locationPoint")) : pt(b));
        if (to.equals("Accept")) r.acceptedAt = now();
        if (to.equals("Start") && !from.equals(to)) { r.startedAt = now(); r.track.add(d.lat != null ? new double[]{d.lat, d.lng} : at(r.pickupPoint)); }
        r.currentStatus = to;
        return r;
    }

    private static void need(Ride r, String... states) {
        if (Arrays.asList(states).contains(r.currentStatus)) return;
        if (r.currentStatus.equals("Timeout")) throw fail("This ride request has expired");
        if (r.currentStatus.equals("CancelRider")) throw fail("The rider has cancelled this ride");
        throw fail("Not possible now, the ride's status is " + r.currentStatus);
    }

    private static Map<String, Object> env(Ride r, int type) { return m("ride", r, "type", type); }

    private static long fare(Fare f, double km, double min) { return Math.round(Math.max(f.minimum, f.base + f.perKm * km + f.perMin * min)); }

    private boolean busy(Driver d) {
        for (Ride r : state.rides.values())
            if (r.driver == d && (List.of("Accept", "Arrived", "Start", "End").contains(r.currentStatus)
                    || r.currentStatus.equals("Request") && now() - r.offeredAt <= OFFER_TTL)) return true;
        return false;
    }

    /** Offers the ride to the nearest available online driver it was not offered to yet. */
    private boolean offer(Ride r) {
        Driver best = null;
        double bestKm = Double.MAX_VALUE;
        for (Driver d : state.drivers.values()) {
            if (!d.available || d.blocked || d.suspendedAt != null || r.offered.contains(d) || busy(d)
                    || d.cancelSuspendedAt + CANCEL_SUSPEND_SECONDS * 1000 > now()) continue;
            double k = d.lat == null ? Double.MAX_VALUE / 2 : km(new double[]{d.lat, d.lng}, at(r.pickupPoint));
            if (best == null || k < bestKm) { best = d; bestKm = k; }
        }
        if (best == null) { r.currentStatus = "Timeout"; r.isClose = true; r.driver = null; return false; }
        r.driver = best; r.offered.add(best); r.offeredAt = now(); r.currentStatus = "Request";
        Vehicle v = best.vehicle();
        r.vehicleClassName = v == null ? null : v.vehicleClass;
        push(best, 1, "New ride request", r);
        return true;
    }

    private void push(Driver d, int type, String msg, Ride r) {
        String json = GSON.toJson(m("code", 200, "msg", msg, "status", 1, "type", type, "data", env(r, type)));
        String token = d.pushToken;
        System.out.println("[server] push type " + type + " ride " + r._id + " to " + d.phone() + (token == null ? " (no push token)" : ""));
        later(() -> { BiConsumer<String, Map<String, String>> sink = pushSink; if (sink != null && token != null) sink.accept(token, Map.of("d", json)); });
    }

    private static class Agg { int offered, accepted, completed, cancelled, rated; long earning; double rating; }

    private Agg agg(Driver d, long from, long to) {
        Agg a = new Agg();
        for (Ride r : state.rides.values()) {
            if (r.created < from || r.created >= to) continue;
            if (r.offered.contains(d)) a.offered++;
            if (r.driver != d || r.acceptedAt == 0) continue;
            a.accepted++;
            if (r.currentStatus.equals("CashCollected")) { a.completed++; a.earning += r.earning; }
            if (r.currentStatus.startsWith("Cancel")) a.cancelled++;
            if (r.rateByRider != null) { a.rated++; a.rating += r.rateByRider; }
        }
        return a;
    }

    private Map<String, Object> counts(Agg a) { return m("all", a.accepted, "completed", a.completed, "cancelled", a.cancelled); }

    private Map<String, Object> earnings(Agg a) {
        return m("totalEarning", String.valueOf(a.earning), "avgEarning", String.valueOf(a.completed == 0 ? 0 : a.earning / a.completed), "count", a.completed);
    }

    static String hours(long ms) { return String.format(Locale.US, "%.1f", ms / 3_600_000.0); }

    // ---------------------------------------------------------------- rider side

    /** The rider's side: asks for a ride from A to B; returns the ride id, or null when no driver is online. */
    public String requestRide(double fromLat, double fromLng, double toLat, double toLng) {
        return requestRide(fromLat, fromLng, toLat, toLng, null, null);
    }

    public String requestRide(double fromLat, double fromLng, double toLat, double toLng, String fromAddress, String toAddress) {
        Req r = new Req();
        r.b.addProperty("fromLat", fromLat); r.b.addProperty("fromLng", fromLng);
        r.b.addProperty("toLat", toLat); r.b.addProperty("toLng", toLng);
        r.b.addProperty("fromAddress", fromAddress); r.b.addProperty("toAddress", toAddress);
        List<Runnable> out = new ArrayList<>();
        Object[] res = call("/rider", r, out);
        out.forEach(Runnable::run);
        return res[0].equals(200) ? ((Ride) ((Map<?, ?>) ((Map<?, ?>) res[1]).get("data")).get("ride"))._id : null;
    }

    /** Registers a driver under +code number (as sign-up would); when ready, with the onboarding checklist complete. */
    public synchronized void addDriver(String code, String number, boolean ready) {
        String key = phoneKey(code, number);
        if (state.drivers.containsKey(key)) throw fail("This number is already registered, please log in");
        Driver u = new Driver();
        u.phoneCode = key.substring(0, key.indexOf('-'));
        u.phoneNumber = key.substring(key.indexOf('-') + 1);
        u.referralCode = u.id.substring(18).toUpperCase(Locale.ROOT);
        state.drivers.put(key, u);
        if (ready) completeChecklist(u);
    }

    /** Completes the driver's onboarding checklist as the office would: profile, ID card and driving licence
     *  verified, an active verified vehicle, training done. */
    public synchronized void completeChecklist(Driver u) {
        u.firstName = "Ali"; u.lastName = "Raza"; u.dob = "1990-05-17"; u.gender = "male"; u.city = "lahore";
        for (String name : new String[]{"idcard", "drivinglicense"}) {
            Doc doc = new Doc();
            doc.name = name; doc.category = "identity"; doc.status = "verified";
            doc.properties.put("number", "35202" + u.phoneNumber);
            doc.properties.put("expirydate", LocalDate.now().plusYears(5).toString());
            doc.files.add(url() + "files/icon"); doc.files.add(url() + "files/icon");
            u.docs.put(name, doc);
        }
        Vehicle v = new Vehicle();
        v.brand = "Toyota"; v.model = "Corolla"; v.year = String.valueOf(Year.now().getValue() - 3); v.color = "White";
        v.licensePlate = "LEA-" + u.phoneNumber.substring(u.phoneNumber.length() - 4); v.category = "car"; v.vehicleClass = "comfort";
        v.isActive = true; v.isVerified = true; v.status = "verified"; v.verifiedAt = State.iso(now());
        for (String side : PICTURE_SIDES) v.docs.computeIfAbsent("vehiclepictures", k -> new LinkedHashMap<>()).put(side, url() + "files/icon");
        for (String side : REGISTRATION_SIDES) v.docs.computeIfAbsent("vehicleregistration", k -> new LinkedHashMap<>()).put(side, url() + "files/icon");
        u.vehicles.add(v);
        u.trainingDone = true;
    }

    /** Books a SimSim top-up (credit) or withdrawal for the driver, as the payment provider's side would. */
    public synchronized void addTransaction(Driver d, boolean credit, long amount) {
        txn(d, credit, credit ? "topUp" : "withdrawal", amount, "simsim", credit ? "SimSim top-up" : "SimSim withdrawal", null);
    }

    /** The driver registered under +code number, or null. */
    public synchronized Driver driver(String code, String number) { return state.drivers.get(phoneKey(code, number)); }

    /** The rider's side: the rider cancels the ride (pushed to the driver's app). */
    public void riderCancels(String rideId) {
        Req r = new Req();
        r.b.addProperty("rideId", rideId); r.b.addProperty("action", "cancel");
        List<Runnable> out = new ArrayList<>();
        call("/rider", r, out);
        out.forEach(Runnable::run);
    }

    /** POST /rider: {fromLat, fromLng, toLat, toLng, fromAddress?, toAddress?, riderName?, riderPhone?} asks for a
     *  ride; {rideId, action: "cancel"} cancels it; {rideId, action: "rate", rate} rates the driver. */
    private Object rider(JsonObject b) {
        String action = t(b, "action");
        if (!action.isEmpty()) {
            Ride r = state.rides.get(s(b, "rideId"));
            if (r == null) throw fail("Ride not found");
            if (action.equals("cancel")) {
                need(r, "Request", "Accept", "Arrived");
                r.currentStatus = "CancelRider"; r.isClose = true;
                if (r.driver != null) push(r.driver, 4, "The rider cancelled the ride", r);
                return ok("Ride cancelled", env(r, 4));
            }
            if (action.equals("rate")) {
                need(r, "End", "CashCollected");
                r.rateByRider = (int) Math.max(1, Math.min(5, num(b, "rate", 5)));
                return ok("Thanks for rating your driver", env(r, 8));
            }
            throw fail("Unknown action " + action);
        }
        double[] from = {num(b, "fromLat", Double.NaN), num(b, "fromLng", Double.NaN)}, to = {num(b, "toLat", Double.NaN), num(b, "toLng", Double.NaN)};
        if (Double.isNaN(from[0] + from[1] + to[0] + to[1])) throw fail("fromLat, fromLng, toLat and toLng are needed");
        Ride r = new Ride();
        int n = state.rides.size() + 1;
        r.riderName = t(b, "riderName").isEmpty() ? "Rider " + n : t(b, "riderName");
        r.directPhone = t(b, "riderPhone").isEmpty() ? String.format("+92300%07d", n) : t(b, "riderPhone");
        r.pickupPoint = new Point(s(b, "fromAddress") != null ? s(b, "fromAddress") : "Pick-up", from[0], from[1], s(b, "fromAddress"));
        r.destinationPoint = new Point(s(b, "toAddress") != null ? s(b, "toAddress") : "Destination", to[0], to[1], s(b, "toAddress"));
        double k = km(from, to), min = k / 25 * 60;
        r.estimateDistance = String.format(Locale.US, "%.1f km", k);
        r.estimateTime = Math.max(1, Math.round(min)) + " min";
        r.estimateFare = "PKR " + fare(r.fare, k, min);
        r.createdAt = r.fare.createdAt = r.fare.updatedAt = State.iso(r.created);
        state.rides.put(r._id, r);
        if (!offer(r)) { state.rides.remove(r._id); throw fail("No driver is available right now"); }
        return ok("Ride requested", env(r, 1));
    }

    // ---------------------------------------------------------------- the app's calls

    private Object api(String method, Driver d, Req q) {
        JsonObject b = q.b;
        switch (method) {
            case "auth.loginOrRegister.pin.send": {
                String key = phoneKey(s(b, "code"), s(b, "number"));
                boolean register = b.has("referrerPhoneCode");
                Driver known = state.drivers.get(key);
                if (register && known != null) throw fail("This number is already registered, please log in");
                if (!register && known == null) throw fail("This number is not registered, please sign up first");
                if (known != null && known.blocked) throw new Fail(27, "Your account has been blocked, please contact support", null);
                if (register) referrer(b, key);
                Pin old = state.pins.get(key);
                if (old != null && now() - old.at < PIN_RESEND) throw new Fail(7, "PIN already sent, please wait a minute before asking for a new one", null);
                String to = "+" + key.replace("-", "");
                issuePin(key, to, "Your driver PIN is %s. It expires in 5 minutes.");
                return ok("A PIN has been sent to " + to, null);
            }
            case "auth.loginOrRegister": {
                String key = phoneKey(s(b, "code"), s(b, "number"));
                checkPin(key, s(b, "pin"));
                Driver u = state.drivers.get(key);
                if (u == null) {
                    if (!b.has("referrerPhoneCode")) throw fail("This number is not registered, please sign up first");
                    u = new Driver();
                    u.phoneCode = key.substring(0, key.indexOf('-'));
                    u.phoneNumber = key.substring(key.indexOf('-') + 1);
                    u.telco = s(b, "telco");
                    u.referralCode = u.id.substring(18).toUpperCase(Locale.ROOT);
                    u.referrer = referrer(b, key);
                    if (u.referrer != null) u.referrer.referrals.add(u);
                    state.drivers.put(key, u);
                }
                if (u.blocked) throw new Fail(27, "Your account has been blocked, please contact support", null);
                for (Session s : state.sessions.values()) if (s.driver == u) s.revoked = true;
                String token = "ct_" + u.id + "_" + State.id();
                Session s = new Session();
                s.driver = u;
                state.sessions.put(token, s);
                Map<String, Object> data = session(u);
                data.put("customToken", token);
                data.put("token", token);
                return ok("Welcome", data);
            }
            case "auth.support":
            case "user.support":
                return ok("", help());
            case "user.profile.info":
                return ok("", session(d));
            case "user.profile.update": {
                if (t(b, "firstName").isEmpty() || t(b, "lastName").isEmpty()) throw fail("Please enter your first and last name");
                d.firstName = t(b, "firstName"); d.lastName = t(b, "lastName");
                if (b.has("dob")) d.dob = t(b, "dob");
                if (b.has("gender")) d.gender = t(b, "gender");
                if (b.has("city")) d.city = t(b, "city");
                d.updated = now();
                return ok("Profile updated", session(d));
            }
            case "user.file.profile.upload": {
                byte[] f = q.files.get("file");
                if (f == null || f.length == 0) throw fail("Please choose a picture");
                d.picURL = fileUrl(f);
                d.updated = now();
                return ok("Profile picture uploaded", m("picURL", d.picURL));
            }
            case "user.email.pin.send": {
                String e = t(b, "email");
                if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Please enter a valid e-mail address");
                for (Driver o : state.drivers.values())
                    if (o != d && o.emailVerified && o.email.equalsIgnoreCase(e)) throw fail("This e-mail address is already in use");
                issuePin("email:" + d.id, e, "Your e-mail verification PIN is %s.").email = e;
                return ok("A PIN has been sent to " + e, null);
            }
            case "user.email.pin.verify": {
                Pin p = checkPin("email:" + d.id, s(b, "pin"));
                d.email = p.email; d.emailVerified = true; d.updated = now();
                return ok("Your e-mail address is verified", session(d));
            }
            case "user.fcm.add": {
                String token = t(b, "token");
                if (token.isEmpty()) throw fail("The push token is missing");
                for (Driver o : state.drivers.values()) if (token.equals(o.pushToken)) o.pushToken = null;
                d.pushToken = token;
                return ok("Push token saved", null);
            }
            // ------------------------------------------------ identity documents
            case "user.file.idCard.upload.front": return docFront(d, q, "frontSide", "idcard");
            case "user.file.drivingLicense.upload": return docFront(d, q, "drivingLicense", "drivinglicense");
            case "user.file.policeClearance": return docFront(d, q, "policeClearance", "policeclearance");
            case "user.file.idCard.upload.back": return docBack(d, q, "idcard");
            case "user.file.drivingLicense.back": return docBack(d, q, "drivinglicense");
            case "user.document.list":
                return ok("", m("user", user(d), "documents", new ArrayList<>(d.docs.values())));
            case "driver.todo":
                return ok("", m("todo", todo(d)));
            case "driver.trainingFinish":
                d.trainingDone = true;
                return ok("Training completed", session(d));
            // ------------------------------------------------ vehicles
            case "driver.vehicle.meta":
                return ok("", meta);
            case "driver.vehicle.add": {
                String model = s(b, "vehicleModelId");
                if (!brandOf.containsKey(model)) throw fail("Please choose the vehicle's brand and model");
                String plate = t(b, "licensePlate").toUpperCase(Locale.ROOT);
                if (plate.isEmpty()) throw fail("Please enter the licence plate");
                for (Driver o : state.drivers.values())
                    for (Vehicle v : o.vehicles) if (v.licensePlate.equals(plate)) throw fail("A vehicle with this licence plate is already registered");
                Vehicle v = new Vehicle();
                v.brand = brandOf.get(model); v.model = names.get(model); v.licensePlate = plate;
                v.year = names.get(s(b, "vehicleModelYearId")); v.color = names.get(s(b, "vehicleColorId"));
                v.category = "car";
                String seats = digits(names.get(s(b, "vehicleSeatingCapacityId"))), cc = digits(names.get(s(b, "vehicleCCId")));
                v.vehicleClass = !seats.isEmpty() && Integer.parseInt(seats) >= 6 ? "xl" : !cc.isEmpty() && Integer.parseInt(cc) >= 1300 ? "comfort" : "economy";
                v.isActive = true;
                for (Vehicle o : d.vehicles) if (o.isActive) v.isActive = false;
                d.vehicles.add(v);
                return ok("Vehicle added, please upload its pictures and registration", m("vehicle", v));
            }
            case "driver.vehicle.show":
                return ok("", m("vehicle", d.vehicle()));
            case "driver.vehicle.list":
                return ok("", m("vehicles", d.vehicles));
            case "driver.vehicle.active": {
                Vehicle v = vehicle(d, s(b, "vehicleId"));
                for (Vehicle o : d.vehicles) o.isActive = o == v;
                return ok("Vehicle " + v.licensePlate + " is now active", m("vehicles", d.vehicles));
            }
            case "driver.vehicle.optIn.On":
            case "driver.vehicle.optIn.Off": {
                Vehicle v = vehicle(d, s(b, "vehicleId"));
                v.isOptIn = method.endsWith("On");
                return ok(v.isOptIn ? "Opt-in is on for " + v.licensePlate : "Opt-in is off for " + v.licensePlate, m());
            }
            case "user.file.vehicleDocsList":
                return ok("", m("vehicleDocs", vehicleDocs(vehicle(d, s(b, "vehicleId")))));
            case "user.file.httpUploadVehicle": {
                Vehicle v = vehicle(d, s(b, "vehicleId"));
                String g = t(b, "name"), side = t(b, "side");
                String[] sides = g.equals("vehiclepictures") ? PICTURE_SIDES : g.equals("vehicleregistration") ? REGISTRATION_SIDES : new String[0];
                if (!Arrays.asList(sides).contains(side)) throw fail("Unknown document " + g + " " + side);
                byte[] f = q.files.get("file");
                if (f == null || f.length == 0) throw fail("Please choose a picture");
                v.docs.computeIfAbsent(g, k -> new LinkedHashMap<>()).put(side, fileUrl(f));
                boolean done = groupStatus(v, "vehiclepictures").equals("verified") && groupStatus(v, "vehicleregistration").equals("verified");
                v.status = done ? "verified" : "processing";
                v.isVerified = done;
                if (done && v.verifiedAt == null) v.verifiedAt = State.iso(now());
                return ok("Document uploaded", m("document", m("name", g, "id", v.id + "-" + g, "category", "vehicle",
                        "status", groupStatus(v, g), "feedback", "", "files", new ArrayList<>(v.docs.get(g).values()))));
            }
            // ------------------------------------------------ availability and location
            case "driver.available": {
                checkSuspended(d);
                if (!d.verified() || !d.trainingDone) throw fail("Please complete your onboarding checklist first");
                setOnline(d, true);
                return ok("You are online", session(d));
            }
            case "driver.unavailable":
                setOnline(d, false);
                return ok("You are offline", session(d));
            case "driver.location":
                locate(d, pt(obj(b, "locationPoint")));
                return ok("Location updated", m());
            case "driver.ride.inride.location": {
                JsonElement list = b.get("locations");
                if (list != null && list.isJsonArray()) {
                    for (JsonElement e : list.getAsJsonArray())
                        if (e.isJsonObject()) locate(d, e.getAsJsonObject().has("locationPoint") ? pt(obj(e.getAsJsonObject(), "locationPoint")) : pt(e.getAsJsonObject()));
                } else locate(d, b.has("locationPoint") ? pt(obj(b, "locationPoint")) : pt(b));
                return ok("Location updated", m());
            }
            case "driver.beat":
                d.lastBeat = now();
                return ok("Beat received", m("rideId", s(b, "rideId")));
            case "user.map.route": {
                double[] a = pt(obj(b, "pickUpPoint")), z = pt(obj(b, "destinationPoint"));
                if (a == null || z == null) throw fail("Pick-up and destination are needed for a route");
                List<Object> coords = new ArrayList<>();
                for (int i = 0; i <= 10; i++) coords.add(List.of(a[1] + (z[1] - a[1]) * i / 10, a[0] + (z[0] - a[0]) * i / 10));
                double k = km(a, z);
                long sec = Math.round(k / 25 * 3600);
                return m("code", 200, "msg", "OK", "data", m("points", m("type", "LineString", "coordinates", coords),
                        "distanceMatrix", m("distance", m("text", String.format(Locale.US, "%.1f km", k), "value", Math.round(k * 1000)),
                                "duration", m("text", Math.max(1, sec / 60) + " mins", "value", sec), "status", "OK")));
            }
            // ------------------------------------------------ rides
            case "driver.pendings": {
                checkSuspended(d);
                List<Ride> open = new ArrayList<>(), reviews = new ArrayList<>();
                for (Ride r : state.rides.values()) {
                    if (r.driver != d) continue;
                    if (r.currentStatus.equals("Request") && now() - r.offeredAt > OFFER_TTL) { r.currentStatus = "Timeout"; r.isClose = true; }
                    if (List.of("Request", "Accept", "Arrived", "Start", "End").contains(r.currentStatus)) open.add(0, r);
                    if (r.currentStatus.equals("CashCollected") && r.rateByDriver == null) reviews.add(0, r);
                }
                return ok("", m("rides", open, "reviews", reviews));
            }
            case "driver.ride.ack":
                return ok("Ride request received", env(step(d, b, "Request", "Request"), 1));
            case "driver.ride.accept":
                checkSuspended(d);
                return ok("Ride accepted", env(step(d, b, "Request", "Accept"), 2));
            case "driver.ride.inride.arrived":
                return ok("The rider has been told you arrived", env(step(d, b, "Accept", "Arrived"), 8));
            case "driver.ride.inride.start":
                return ok("Ride started", env(step(d, b, "Arrived", "Start"), 8));
            case "driver.ride.free": {
                Ride r = ride(d, b);
                need(r, "Request");
                offer(r);
                return ok("Ride released", null);
            }
            case "driver.ride.inride.end": {
                Ride r = step(d, b, "Start", "Start");
                r.endedAt = now();
                double k = 0, min = Math.max(1, (r.endedAt - r.startedAt) / 60_000.0);
                for (int i = 1; i < r.track.size(); i++) k += km(r.track.get(i - 1), r.track.get(i));
                if (r.track.size() < 2) k = km(at(r.pickupPoint), at(r.destinationPoint));
                Fare f = r.fare;
                f.actual = (double) Math.round(f.base + f.perKm * k + f.perMin * min);
                f.total = f.due = (double) fare(f, k, min);
                r.earning = Math.round(f.total * 0.8);
                f.driverEarning = String.valueOf(r.earning);
                f.riderCash = String.valueOf(Math.round(f.total));
                f.updatedAt = State.iso(r.endedAt);
                r.actualKm = Math.round(k * 10) / 10.0;
                r.actualMin = Math.round(min * 10) / 10.0;
                r.collectCash = f.total;
                r.currentStatus = "End";
                return ok("Ride ended, please collect PKR " + Math.round(f.total), env(r, 8));
            }
            case "driver.ride.collect": {
                Ride r = ride(d, b);
                need(r, "End");
                double cash = num(b, "cash", -1);
                if (cash < 0) throw fail("Please enter the cash you collected");
                r.currentStatus = "CashCollected"; r.isClose = true;
                r.fare.riderCash = String.valueOf(Math.round(cash));
                r.fare.riderRemaining = String.valueOf(Math.max(0, Math.round(r.collectCash - cash)));
                txn(d, false, "farepayment", Math.round(r.fare.total) - r.earning, "balance", "Commission for ride " + r._id, r);
                if (cash > r.collectCash) txn(d, false, "transfer", Math.round(cash - r.collectCash), "balance", "Change credited to the rider's wallet", r);
                checkBalance(d);
                return ok("Cash collected", env(r, 8));
            }
            case "driver.ride.inride.cancel": {
                Ride r = ride(d, b);
                need(r, "Request", "Accept", "Arrived");
                r.currentStatus = "CancelDriver"; r.isClose = true; r.cancelReason = s(b, "feedback");
                d.cancels.removeIf(c -> now() - c > 3_600_000);
                d.cancels.add(now());
                if (d.cancels.size() >= 3) { d.cancelSuspendedAt = now(); d.cancels.clear(); setOnline(d, false); }
                return ok("Ride cancelled", env(r, 4));
            }
            case "driver.ride.rating": {
                Ride r = ride(d, b);
                need(r, "CashCollected");
                double rate = num(b, "rate", 0);
                if (rate < 1 || rate > 5) throw fail("Please choose a rating from 1 to 5");
                r.rateByDriver = (int) rate; r.feedback = s(b, "feedback");
                return ok("Thanks for rating the rider", null);
            }
            case "driver.ride.dispute": {
                Ride r = ride(d, b);
                if (Boolean.TRUE.equals(r.isDispute)) throw fail("A dispute for this ride is already open");
                if (t(b, "title").isEmpty() || t(b, "text").isEmpty()) throw fail("Please describe the reason");
                r.isDispute = true; r.disputeTitle = t(b, "title"); r.disputeText = t(b, "text");
                return ok("Your dispute has been submitted", env(r, 8));
            }
            case "driver.ride.inride.tag": {
                Ride r = ride(d, b);
                if (t(b, "tag").isEmpty()) throw fail("The tag is missing");
                r.tags.add(t(b, "tag"));
                if (t(b, "tag").equals("MOCK_LOCATION_DETECTION") && ++d.mockTags >= 3) { d.blocked = true; setOnline(d, false); }
                return ok("Noted", null);
            }
            case "driver.ride.history": {
                LocalDate day;
                try { day = LocalDate.parse(t(b, "date")); } catch (DateTimeException e) { throw fail("Please choose a date"); }
                long from = dayStart(day), to = dayStart(day.plusDays(1));
                List<Ride> list = new ArrayList<>();
                for (Ride r : state.rides.values()) if (r.driver == d && r.acceptedAt > 0 && r.created >= from && r.created < to) list.add(0, r);
                Agg cur = agg(d, from, to), week = agg(d, dayStart(day.minusDays(6)), to), all = agg(d, 0, Long.MAX_VALUE);
                return ok("", m("stats", m("ride", m("current", counts(cur), "weekly", counts(week), "total", counts(all)),
                        "earning", m("current", earnings(cur), "weekly", earnings(week), "total", earnings(all)),
                        "onlineHours", hours(d.onlineMillis(from, to))), "rides", page(list, (int) num(b, "page", 1), 10)));
            }
            case "driver.stats": {
                if (d.cancelSuspendedAt + CANCEL_SUSPEND_SECONDS * 1000 > now()) checkSuspended(d);
                long from = dayStart(LocalDate.now());
                Agg a = agg(d, from, Long.MAX_VALUE);
                return ok("", m("totalEarning", String.valueOf(a.earning), "onlineHours", hours(d.onlineMillis(from, now())),
                        "balance", String.valueOf(d.balance()), "totalRides", String.valueOf(a.completed), "userIsSuspended", d.suspendedAt != null));
            }
            case "driver.report": {
                LocalDate today = LocalDate.now();
                String by = t(b, "rangeBy");
                long from, to = now();
                if (by.equals("day")) from = dayStart(today);
                else if (by.equals("week")) from = dayStart(today.with(DayOfWeek.MONDAY));
                else if (by.equals("month")) from = dayStart(today.withDayOfMonth(1));
                else {
                    if (t(b, "startUnix").isEmpty()) throw fail("Please put accurate Date range");
                    from = (long) num(b, "startUnix", 0) * 1000;
                    if (!t(b, "endUnix").isEmpty()) to = (long) num(b, "endUnix", 0) * 1000;
                    if (to < from) throw fail("Please put accurate Date range");
                }
                Agg a = agg(d, from, to);
                return ok("", m("totalEarning", String.valueOf(a.earning), "totalCompletedRides", String.valueOf(a.completed),
                        "totalOnlineHrs", hours(d.onlineMillis(from, to)), "rating", a.rated == 0 ? "" : String.format(Locale.US, "%.1f", a.rating / a.rated),
                        "acceptance", a.offered == 0 ? "" : String.valueOf(100 * a.accepted / a.offered),
                        "completion", a.accepted == 0 ? "" : String.valueOf(100 * a.completed / a.accepted),
                        "startUnix", from / 1000, "endUnix", to / 1000));
            }
            // ------------------------------------------------ wallet
            case "user.account.balance":
                return ok("", m("balance", d.balance(), "locked", 0, "currency", "pkr",
                        "deposits", page(txns(d, true), 1, 10), "withdrawals", page(txns(d, false), 1, 10)));
            case "user.account.deposit.list":
                return ok("", page(txns(d, true), (int) num(b, "page", 1), 10));
            case "user.account.withdrawal.list":
                return ok("", page(txns(d, false), (int) num(b, "page", 1), 10));
            case "user.account.deposit.method.list":
                return ok("", m("depositMethods", List.of(
                        m("_id", "simsim", "name", "simsim", "canFarePayment", false, "canTopUp", true),
                        m("_id", "finja", "name", "finja", "canFarePayment", false, "canTopUp", true))));
            case "user.account.withdrawal.method.list":
                return ok("", m("withdrawalMethods", List.of(m("_id", "bank", "name", "bank"), m("_id", "simsim", "name", "simsim"))));
            case "user.account.deposit.method.simsim.send": {
                String fn = State.id();
                issuePin("simsim:" + fn, d.phone(), "Your SimSim wallet PIN is %s. Do not share it.").driver = d;
                return ok("A PIN has been sent to your SimSim number", m("fnToken", fn));
            }
            case "user.account.deposit.method.simsim.verify":
            case "user.account.withdrawal.method.simsim.request": {
                String key = "simsim:" + t(b, "fnToken");
                if (state.pins.containsKey(key) && state.pins.get(key).driver != d) throw fail("Please request a PIN first");
                long amount = Math.round(num(b, "amount", 0));
                boolean deposit = method.contains("deposit");
                if (amount < 1 || deposit && amount > 5000) throw fail("Please enter an amount from 1 to 5000");
                if (!deposit && amount > d.balance()) throw fail("Your balance is too low for this withdrawal");
                checkPin(key, s(b, "pin"));
                txn(d, deposit, deposit ? "topUp" : "withdrawal", amount, "simsim", deposit ? "SimSim top-up" : "SimSim withdrawal", null);
                checkBalance(d);
                return ok("PKR " + amount + (deposit ? " added to" : " withdrawn from") + " your wallet", m("userIsSuspended", d.suspendedAt != null));
            }
            case "user.account.deposit.method.finja.fetch":
                return ok("", m("consumer_number", Long.parseLong(d.phoneCode + d.phoneNumber), "title", d.name().isEmpty() ? d.phone() : d.name()));
            case "user.account.bank.list":
                return ok("", accounts(d, null));
            case "user.account.withdrawal.method.bank.setAccount": {
                Account a = null;
                for (Account o : d.accounts) if (o._id.equals(s(b, "accountId"))) a = o;
                if (a == null) throw fail("Account not found");
                for (Account o : d.accounts) o.isDefault = o == a;
                return ok("Default account updated", accounts(d, "Default withdrawal account updated"));
            }
            case "driver.syncSimSim": {
                for (Account o : d.accounts) if (o.method.equals("simsim")) return ok("", accounts(d, "SimSim account is already synced"));
                account(d, "simsim", m("bankName", "SimSim", "accountTitle", d.name().isEmpty() ? d.phone() : d.name(),
                        "accountNumber", d.phoneCode + d.phoneNumber, "bankIcon", url() + "files/icon"));
                return ok("SimSim account synced", accounts(d, "SimSim account synced"));
            }
            case "user.account.withdrawal.method.bank.list": {
                List<Object> list = new ArrayList<>();
                for (String[] o : BANKS) list.add(m("bankName", o[0], "bankBin", o[1], "bankHint", "Enter your 10 to 24 digit account number", "bankIcon", url() + "files/icon"));
                return ok("", m("bankList", list));
            }
            case "user.account.withdrawal.method.bank.fetchTitle":
                return ok("", bankAccount(d, b));
            case "user.account.withdrawal.method.bank.add": {
                Map<String, Object> data = bankAccount(d, b);
                for (Account o : d.accounts) if (data.get("accountNumber").equals(o.data.get("accountNumber"))) throw fail("This account is already added");
                account(d, "bank", data);
                return ok("Account added", accounts(d, "Account added"));
            }
            // ------------------------------------------------ referrals
            case "user.referral.list": {
                List<Driver> list = new ArrayList<>(d.referrals);
                if (num(b, "level", 1) >= 2) { list.clear(); for (Driver r : d.referrals) list.addAll(r.referrals); }
                Map<String, Object> p = page(list, (int) num(b, "page", 1), 10);
                List<Object> slots = new ArrayList<>();
                for (Object o : (List<?>) p.get("docs")) {
                    Driver r = (Driver) o;
                    slots.add(m("label", r.name().isEmpty() ? r.phone() : r.name(), "timestamp", Long.parseLong(r.phoneCode + r.phoneNumber)));
                }
                return ok("", m("index", p.get("totalPages"), "slots", slots));
            }
            default:
                throw fail("Unknown method " + method);
        }
    }

    private Driver referrer(JsonObject b, String key) {
        if (t(b, "referrerPhoneNumber").isEmpty()) return null;
        String code = t(b, "referrerPhoneCode");
        String rk = phoneKey(code.isEmpty() || code.equals("0") ? s(b, "code") : code, s(b, "referrerPhoneNumber"));
        Driver r = state.drivers.get(rk);
        if (r == null || rk.equals(key)) throw fail("The referrer's number is not registered");
        return r;
    }

    private Object docFront(Driver d, Req q, String part, String name) {
        byte[] f = q.files.get(part);
        if (f == null || f.length == 0) throw fail("Please attach the picture");
        boolean police = name.equals("policeclearance");
        if (!police && t(q.b, "number").isEmpty()) throw fail("Please enter the document number");
        Doc doc = new Doc();
        doc.name = name; doc.category = police ? "police" : "identity";
        doc.properties.put("number", t(q.b, "number"));
        doc.properties.put("expirydate", t(q.b, "expirydate"));
        doc.files.add(fileUrl(f));
        if (police) doc.status = "verified";
        d.docs.put(name, doc);
        return ok(police ? "Police clearance uploaded" : "Front side uploaded", m("document", doc));
    }

    private Object docBack(Driver d, Req q, String name) {
        byte[] f = q.files.get("backSide");
        if (f == null || f.length == 0) throw fail("Please attach the picture");
        Doc doc = d.docs.get(name);
        if (doc == null || !doc.id.equals(t(q.b, "documentId"))) throw fail("Please upload the front side first");
        if (doc.files.size() > 1) doc.files.set(1, fileUrl(f)); else doc.files.add(fileUrl(f));
        doc.status = "verified";
        return ok("Back side uploaded", m("document", doc));
    }
}

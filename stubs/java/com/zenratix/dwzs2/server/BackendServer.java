// A small working replacement of the app's backend (the API under /Api/ and the files the app loads), for tests and the start command.
package com.zenratix.dwzs2.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves the organisation data of org.json (next to this class on the class path) and keeps what
 * the app sends while it runs: registered devices, tokens, work logs, sign-ins, clock-ins, added
 * areas and uploaded photos. Replies are {"RC":..,"OBJ":..}; protected calls without a known
 * bearer token, or with one past its lifetime, get HTTP 401.
 */
public class BackendServer {

    public static final int PORT = 8825;
    private static final int PAGE = 20;

    // org.json shapes; field names are the app's Gson names
    static class User {
        String ServerID, ServerName, UserCode, UserName, IEMI, Oauth, TArr, TArrStr, AreaArrStr, Tel, SSBM;
    }

    static class TeamDef {
        String TName, TCode;
        List<String> Members;
    }

    static class Phone {
        String Name, LongTel, ShortTel;
    }

    static class Area {
        String ID, Name, Lat1, Long1, Lat2, Long2, Lat3, Long3, Lat4, Long4;
    }

    static class Version {
        String VerNO, VDate, VDetail;
    }

    static class Uni {
        String DownloadPath, FileName, VersionName, VersionCode, UpdateMsg, UpdateTime;
    }

    static class Notice {
        String title, date, text;
    }

    static class Org {
        List<User> users;
        List<TeamDef> teams;
        List<Phone> phones;
        List<Area> areas;
        Version version;
        Uni uni;
        List<Notice> notices;
        long tokenSeconds;
    }

    // RecordInfo shape
    static class Log {
        String LID, UserName, LogDate, LogLoc, LogContent, PhotoNum;
        String[] PhotoArr;
        transient String userCode;
        transient long time;
    }

    // LocInfo shape, for sign-ins and clock-ins
    static class Loc {
        String UserCode, UserName, LocAddress, LocLatitude, LocLongitude, LocDate, LocContent, PhotoNum;
        String[] PhotoArr;
        transient long time;
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService pool;

    private final Org org;
    private final Map<String, String> devices = new HashMap<>();   // UserCode -> device JSON
    private final Map<String, Long> regOrder = new HashMap<>();    // UserCode -> registration sequence
    private final Map<String, String> tokens = new HashMap<>();    // token -> UserCode
    private final Map<String, Long> expiries = new HashMap<>();    // token -> end of its lifetime (ms)
    private final List<Log> logs = new ArrayList<>();
    private final List<Loc> signs = new ArrayList<>();
    private final List<Loc> clocks = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();     // path without leading "/" -> bytes
    private long seq = 0;

    private BackendServer(int port) throws IOException {
        org = loadOrg();
        files.put("Ver/DWZS.apk", "DWZS placeholder apk\n".getBytes(StandardCharsets.UTF_8));
        files.put(localPath(org.uni.DownloadPath), ("placeholder wgt " + org.uni.FileName + "\n").getBytes(StandardCharsets.UTF_8));
        files.put("Image/QRCode/dwzs.png", qrPng());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + PORT + "/");
    }

    // ---- data ----

    private Org loadOrg() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("org.json")) {
            if (in == null) throw new IOException("org.json not found next to " + BackendServer.class.getName());
            Org o = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Org.class);
            for (User u : o.users) blanks(u);
            for (Phone p : o.phones) blanks(p);
            for (Area a : o.areas) blanks(a);
            blanks(o.version);
            blanks(o.uni);
            for (Notice n : o.notices) blanks(n);
            for (TeamDef t : o.teams) {
                blanks(t);
                if (t.Members == null) t.Members = new ArrayList<>();
            }
            return o;
        }
    }

    /** Sets the null String fields of o to "" so that replies carry "" rather than leaving keys out. */
    private static void blanks(Object o) {
        for (Field f : o.getClass().getDeclaredFields()) {
            try {
                if (f.getType() == String.class && f.get(o) == null) f.set(o, "");
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private User user(String code) {
        for (User u : org.users) {
            if (u.UserCode.equals(code)) return u;
        }
        return null;
    }

    private static String localPath(String path) {
        String p = path;
        int scheme = p.indexOf("://");
        if (scheme >= 0) {
            int slash = p.indexOf('/', scheme + 3);
            p = slash >= 0 ? p.substring(slash) : "/";
        }
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    /** A small picture for the About screen's QR image. */
    private static byte[] qrPng() throws IOException {
        int cell = 6, n = 21;
        BufferedImage img = new BufferedImage(n * cell, n * cell, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean dark = finder(x, y) || finder(n - 1 - x, y) || finder(x, n - 1 - y)
                        || (x > 7 && y > 7 && ((x * 7 + y * 13) % 5 < 2));
                int rgb = dark ? 0x000000 : 0xFFFFFF;
                for (int dy = 0; dy < cell; dy++) {
                    for (int dx = 0; dx < cell; dx++) img.setRGB(x * cell + dx, y * cell + dy, rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static boolean finder(int x, int y) {
        if (x > 6 || y > 6) return false;
        int r = Math.max(Math.abs(x - 3), Math.abs(y - 3));
        return r != 2;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Reply reply;
            synchronized (this) {
                try {
                    reply = path.startsWith("/Api/") ? api(ex, path.substring(5), body) : file(path);
                } catch (RuntimeException e) {
                    reply = text(500, "Server error");
                }
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply file(String path) {
        String p = localPath(path);
        if (p.equals("Web/Notice")) {
            return new Reply(200, "text/html; charset=utf-8", noticePage().getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = files.get(p);
        if (data == null) return text(404, "Not Found");
        return new Reply(200, contentType(p), data);
    }

    private static String contentType(String p) {
        String ext = p.substring(p.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "apk":
                return "application/vnd.android.package-archive";
            default:
                return "application/octet-stream";
        }
    }

    private Reply api(HttpExchange ex, String name, byte[] body) {
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        // a form reader finds no fields in a body that is not sent as a form
        if (name.equals("token")) return token(ctype != null && ctype.startsWith("application/x-www-form-urlencoded") ? body : new byte[0]);
        Map<String, String> f = new HashMap<>();
        List<Multipart.Part> images = new ArrayList<>();
        readFields(ctype, body, f, images);
        try {
            if (name.equals("User/RegUser")) return json(regUser(f));
            User me = bearer(ex.getRequestHeaders().getFirst("Authorization"));
            if (me == null) return text(401, "Authorization has been denied for this request.");
            Object r;
            switch (name) {
                case "User/GetVer_1": r = getVer(f); break;
                case "User/GetUserInfo": r = rc("R001", me); break;
                case "Team/GetTeamAll": r = rc("R001", teams()); break;
                case "Update/GetUpdateInfo": r = updateInfo(); break;
                case "Phone/GetPhone": r = getPhone(f); break;
                case "WorkINF/GetLog_0_1": r = logPage(f); break;
                case "WorkINF/GetLog_1_1": r = userLogs(f); break;
                case "WorkINF/UpLoadLog_1": r = upLog(me, f, images); break;
                case "Sign/GetTIMES_LOC": r = signCount(me, f); break;
                case "Sign/UpLoadLocInf_1": r = upSign(me, f, images); break;
                case "Sign/GetOther_LOC": r = userSigns(f); break;
                case "Sign/GetTeamLoc": r = teamSigns(f); break;
                case "Attendance/GetChkArea": r = rc("R001", org.areas); break;
                case "Attendance/UpLoadChkINF": r = upClock(me, f); break;
                case "Attendance/UpLoadChkINF_later": r = upClockLater(me, f); break;
                case "Attendance/UpLoadChkArea": r = upArea(me, f); break;
                case "Attendance/GetChkINF": r = myClocks(me, f); break;
                default: return text(404, "Not Found");
            }
            return json(r);
        } catch (RuntimeException e) {
            return json(rc("R007", ""));
        }
    }

    /** Fields of a JSON object body or of a multipart/form-data body (whose file parts go to images). */
    private static void readFields(String ctype, byte[] body, Map<String, String> f, List<Multipart.Part> images) {
        if (ctype != null && ctype.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            for (Multipart.Part p : Multipart.parse(ctype, body)) {
                if (p.filename != null) images.add(p);
                else f.put(p.name, p.text());
            }
            return;
        }
        if (body.length == 0) return;
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonNull()) continue;
                f.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException ignored) {
            // not JSON: no fields
        }
    }

    private User bearer(String auth) {
        if (auth == null) return null;
        String a = auth.trim();
        if (!a.regionMatches(true, 0, "bearer ", 0, 7)) return null;
        String token = a.substring(7).trim();
        String code = System.currentTimeMillis() < expiries.getOrDefault(token, 0L) ? tokens.get(token) : null;
        return code == null ? null : user(code);
    }

    private static Map<String, Object> rc(String rc, Object obj) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RC", rc);
        m.put("OBJ", obj);
        return m;
    }

    private Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String msg) {
        return new Reply(code, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
    }

    // ---- registration and tokens ----

    private Object regUser(Map<String, String> f) {
        String phone = f.get("req"), name = f.get("req1"), device = f.get("req2");
        if (blank(phone) || blank(name) || blank(device)) return rc("R003", "");
        JsonObject dev;
        try {
            dev = JsonParser.parseString(device).getAsJsonObject();
        } catch (RuntimeException e) {
            return rc("R003", "");
        }
        for (User u : org.users) {
            if (u.Tel.equals(phone.trim()) && u.UserName.equals(name.trim())) {
                devices.put(u.UserCode, dev.toString());
                regOrder.put(u.UserCode, ++seq);
                // a new device ends the tokens given to the old one
                tokens.values().removeIf(c -> c.equals(u.UserCode));
                u.IEMI = str(dev, "IEMI");
                return rc("R001", u);
            }
        }
        return rc("R004", "");
    }

    /** POST token: grant_type=password&username=..&password=<device JSON> -> {"access_token":..}. */
    private Reply token(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String password = form.getOrDefault("password", "");
        if (password.regionMatches(true, 0, "%7B", 0, 3)) {
            password = URLDecoder.decode(password, StandardCharsets.UTF_8);
        }
        if (!"password".equals(form.get("grant_type"))) return error("unsupported_grant_type");
        JsonObject dev;
        try {
            dev = JsonParser.parseString(password).getAsJsonObject();
        } catch (RuntimeException e) {
            return error("invalid_request");
        }
        // the device registered last wins when several users registered the same device
        String found = null;
        long foundSeq = -1;
        for (Map.Entry<String, String> en : devices.entrySet()) {
            JsonObject reg = JsonParser.parseString(en.getValue()).getAsJsonObject();
            long s = regOrder.get(en.getKey());
            if (sameDevice(reg, dev) && s > foundSeq) {
                found = en.getKey();
                foundSeq = s;
            }
        }
        if (found == null) return error("invalid_grant");
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) token.append(String.format("%02x", b));
        tokens.put(token.toString(), found);
        // the lifetime is the data file's, unless the run sets -Dbackend.tokenSeconds
        long seconds = Long.getLong("backend.tokenSeconds", org.tokenSeconds);
        expiries.put(token.toString(), System.currentTimeMillis() + seconds * 1000);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", token.toString());
        m.put("token_type", "bearer");
        return json(m);
    }

    private Reply error(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", code);
        return new Reply(400, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    /** Same device: one of IEMI/AndroidID/OAID is set and equal on both, or none is set on either. */
    private static boolean sameDevice(JsonObject a, JsonObject b) {
        boolean anyA = false, anyB = false;
        for (String k : new String[]{"IEMI", "AndroidID", "OAID"}) {
            String va = id(str(a, k)), vb = id(str(b, k));
            if (!va.isEmpty() && va.equals(vb)) return true;
            anyA |= !va.isEmpty();
            anyB |= !vb.isEmpty();
        }
        return !anyA && !anyB;
    }

    private static String id(String v) {
        return v.equals("null") ? "" : v.trim();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    // ---- version, teams, directory ----

    private Object getVer(Map<String, String> f) {
        if (!"android".equalsIgnoreCase(f.get("req"))) return rc("R004", "");
        return rc("R001", org.version);
    }

    private Object updateInfo() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RC", "R001");
        List<Uni> list = new ArrayList<>();
        list.add(org.uni);
        m.put("ROBJ", list);
        return m;
    }

    private JsonArray teams() {
        JsonArray arr = new JsonArray();
        for (TeamDef t : org.teams) {
            JsonObject o = new JsonObject();
            o.addProperty("TName", t.TName);
            o.addProperty("TCode", t.TCode);
            JsonArray members = new JsonArray();
            for (String code : t.Members) {
                User u = user(code);
                if (u != null) members.add(gson.toJsonTree(u));
            }
            o.add("Members", members);
            arr.add(o);
        }
        return arr;
    }

    private Object getPhone(Map<String, String> f) {
        String q = f.getOrDefault("req", "").trim().toLowerCase(Locale.ROOT);
        List<Phone> found = new ArrayList<>();
        for (Phone p : org.phones) {
            if (p.Name.toLowerCase(Locale.ROOT).contains(q) || p.LongTel.contains(q) || p.ShortTel.contains(q)) found.add(p);
        }
        return found.isEmpty() ? rc("R004", new ArrayList<>()) : rc("R001", found);
    }

    // ---- work logs ----

    private Object logPage(Map<String, String> f) {
        int page;
        try {
            page = Integer.parseInt(f.getOrDefault("req", "").trim());
        } catch (NumberFormatException e) {
            return rc("R003", "");
        }
        if (page < 0) return rc("R003", "");
        List<Log> all = newestFirst(logs);
        int from = page * PAGE;
        if (page > 0 && from >= all.size()) return rc("R002", new ArrayList<>());
        return rc("R001", all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
    }

    private Object userLogs(Map<String, String> f) {
        String code = f.get("req"), name = f.get("req1");
        Date st = parseTime(f.get("req2")), et = parseTime(f.get("req3"));
        if (code == null || name == null || st == null || et == null) return rc("R003", "");
        List<Log> found = new ArrayList<>();
        for (Log l : logs) {
            boolean who = code.isEmpty() ? l.UserName.equals(name) : l.userCode.equals(code);
            if (who && l.time >= st.getTime() && l.time < et.getTime()) found.add(l);
        }
        if (found.isEmpty()) return rc("R004", new ArrayList<>());
        return rc("R001", newestFirst(found));
    }

    private static List<Log> newestFirst(List<Log> list) {
        List<Log> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((Log l) -> l.time).thenComparingLong(l -> Long.parseLong(l.LID)).reversed());
        return out;
    }

    private Object upLog(User me, Map<String, String> f, List<Multipart.Part> images) {
        String content = f.get("req"), address = f.get("req1");
        if (content == null || address == null) return rc("R003", "");
        if (content.trim().isEmpty() && images.isEmpty()) return rc("R003", "");
        Date when = parseTime(f.get("req2"));
        if (when == null) when = new Date();
        Log l = new Log();
        l.LID = String.valueOf(++seq);
        l.UserName = me.UserName;
        l.userCode = me.UserCode;
        l.time = when.getTime();
        l.LogDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(when);
        l.LogLoc = address;
        l.LogContent = content;
        l.PhotoArr = storePhotos(images);
        l.PhotoNum = String.valueOf(l.PhotoArr.length);
        logs.add(l);
        return rc("R001", "");
    }

    /** Keeps the uploaded images and returns their paths relative to the server root. */
    private String[] storePhotos(List<Multipart.Part> images) {
        String[] paths = new String[images.size()];
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        for (int i = 0; i < images.size(); i++) {
            Multipart.Part p = images.get(i);
            String name = p.filename;
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
            if (!ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
            paths[i] = "Upload/" + stamp + "_" + (++seq) + "." + ext;
            files.put(paths[i], p.data);
        }
        return paths;
    }

    // ---- sign-ins ----

    private Object upSign(User me, Map<String, String> f, List<Multipart.Part> images) {
        String address = f.get("req"), content = f.get("req1"), lat = f.get("req2"), lng = f.get("req3");
        if (address == null || content == null || !number(lat) || !number(lng)) return rc("R003", "");
        Loc l = loc(me, address, lat, lng, new Date());
        l.LocContent = content;
        l.PhotoArr = storePhotos(images);
        l.PhotoNum = String.valueOf(l.PhotoArr.length);
        signs.add(l);
        return rc("R001", "");
    }

    private Object signCount(User me, Map<String, String> f) {
        Date st = parseTime(f.get("req")), et = parseTime(f.get("req1"));
        if (st == null || et == null) return rc("R003", "");
        int n = 0;
        for (Loc l : signs) {
            if (l.UserCode.equals(me.UserCode) && in(l, st, et)) n++;
        }
        return rc("R001", n);
    }

    private Object userSigns(Map<String, String> f) {
        String name = f.get("req"), code = f.get("req1");
        Date st = parseTime(f.get("req2")), et = parseTime(f.get("req3"));
        if (name == null || code == null || st == null || et == null) return rc("R003", "");
        List<Loc> found = new ArrayList<>();
        for (Loc l : signs) {
            boolean who = code.isEmpty() ? l.UserName.equals(name) : l.UserCode.equals(code);
            if (who && in(l, st, et)) found.add(l);
        }
        return rc("R001", found);
    }

    /** Today's sign-ins of the team's members. */
    private Object teamSigns(Map<String, String> f) {
        String tcode = f.get("req");
        TeamDef team = null;
        for (TeamDef t : org.teams) {
            if (t.TCode.equals(tcode)) team = t;
        }
        if (team == null) return rc("R004", new ArrayList<>());
        Date st = startOfToday();
        Date et = new Date(st.getTime() + 24L * 3600 * 1000);
        List<Loc> found = new ArrayList<>();
        for (Loc l : signs) {
            if (team.Members.contains(l.UserCode) && in(l, st, et)) found.add(l);
        }
        return rc("R001", found);
    }

    // ---- attendance ----

    private Object upClock(User me, Map<String, String> f) {
        String address = f.get("req"), lat = f.get("req1"), lng = f.get("req2");
        if (address == null || !number(lat) || !number(lng)) return rc("R003", "");
        Date now = new Date();
        clocks.add(loc(me, address, lat, lng, now));
        return rc("R001", format(now));
    }

    /** req: a JSON array of {Address, Latitude, Longitude, Time, LocType} kept while offline. */
    private Object upClockLater(User me, Map<String, String> f) {
        JsonArray arr;
        try {
            arr = JsonParser.parseString(f.getOrDefault("req", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return rc("R003", "");
        }
        List<Loc> got = new ArrayList<>();
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) return rc("R003", "");
            JsonObject o = e.getAsJsonObject();
            String lat = str(o, "Latitude"), lng = str(o, "Longitude");
            if (!number(lat) || !number(lng) || o.get("Time") == null) return rc("R003", "");
            Date when;
            try {
                // Time is written by the app's Gson, so the same Gson reads it back
                when = gson.fromJson(o.get("Time"), Date.class);
            } catch (RuntimeException ex) {
                when = parseTime(str(o, "Time"));
            }
            if (when == null) return rc("R003", "");
            got.add(loc(me, str(o, "Address"), lat, lng, when));
        }
        clocks.addAll(got);
        return rc("R001", "");
    }

    private Object upArea(User me, Map<String, String> f) {
        if (!me.Oauth.equals("D")) return rc("R005", "");
        Area a;
        try {
            a = gson.fromJson(f.getOrDefault("req", ""), Area.class);
        } catch (RuntimeException e) {
            return rc("R003", "");
        }
        if (a == null) return rc("R003", "");
        blanks(a);
        String[] corners = {a.Lat1, a.Long1, a.Lat2, a.Long2, a.Lat3, a.Long3, a.Lat4, a.Long4};
        if (a.Name.trim().isEmpty()) return rc("R003", "");
        for (String c : corners) {
            if (!number(c)) return rc("R003", "");
        }
        int max = 0;
        for (Area old : org.areas) {
            try {
                max = Math.max(max, Integer.parseInt(old.ID));
            } catch (NumberFormatException ignored) {
                // ids need not be numbers
            }
        }
        a.ID = String.valueOf(max + 1);
        org.areas.add(a);
        return rc("R001", "");
    }

    private Object myClocks(User me, Map<String, String> f) {
        Date st = parseTime(f.get("req")), et = parseTime(f.get("req1"));
        if (st == null || et == null) return rc("R003", "");
        List<Loc> found = new ArrayList<>();
        for (Loc l : clocks) {
            if (l.UserCode.equals(me.UserCode) && in(l, st, et)) found.add(l);
        }
        found.sort(Comparator.comparingLong(l -> l.time));
        return rc("R001", found);
    }

    private Loc loc(User me, String address, String lat, String lng, Date when) {
        Loc l = new Loc();
        l.UserCode = me.UserCode;
        l.UserName = me.UserName;
        l.LocAddress = address;
        l.LocLatitude = lat.trim();
        l.LocLongitude = lng.trim();
        l.time = when.getTime();
        l.LocDate = format(when);
        l.LocContent = "";
        l.PhotoNum = "0";
        l.PhotoArr = new String[0];
        return l;
    }

    // ---- notices page ----

    private String noticePage() {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>通知公告</title></head>\n<body>\n")
                .append("<p><a id=\"back\" href=\"#\" onclick=\"if (window.ApiJs) window.ApiJs.BackToAndroid(); return false;\">返回</a></p>\n")
                .append("<h2>通知公告</h2>\n<ul>\n");
        for (Notice n : org.notices) {
            sb.append("<li><h3>").append(html(n.title)).append("</h3><p class=\"date\">").append(html(n.date))
                    .append("</p><p>").append(html(n.text)).append("</p></li>\n");
        }
        sb.append("</ul>\n</body></html>\n");
        return sb.toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "<br>");
    }

    // ---- small helpers ----

    private static boolean in(Loc l, Date st, Date et) {
        return l.time >= st.getTime() && l.time < et.getTime();
    }

    /** "yyyy-MM-dd HH:mm:ss", else the leading "yyyy-MM-dd" or "yyyy-MM"; null if none fits. */
    private static Date parseTime(String s) {
        if (s == null) return null;
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd", "yyyy-MM"}) {
            try {
                return new SimpleDateFormat(p).parse(s.trim());
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static Date startOfToday() {
        return parseTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    private static boolean number(String s) {
        if (s == null) return false;
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

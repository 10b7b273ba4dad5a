// The replacement of the app's backend for tests and runs: everything it keeps, in memory, and the
// seed data (stubs/server/seed.json) it starts from. Stored rows are fastjson JSONObjects whose keys
// are the field names the app reads; times are kept in milliseconds and sent as yyyy-MM-dd HH:mm:ss.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Store {

    static final String LOST_SESSION = "登录已失效，请重新登录";

    final String base;
    final JSONObject seed;
    final SecureRandom random = new SecureRandom();
    private long idCounter;

    // users and sessions
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>(); // by account
    final Map<String, String> tokens = new HashMap<String, String>(); // token -> account
    final Map<String, String> captchas = new HashMap<String, String>(); // phone|type -> code
    final Map<String, String> lastCaptcha = new HashMap<String, String>(); // phone -> code
    // contacts
    final List<JSONObject> friendRequests = new ArrayList<JSONObject>();
    final Set<String> friendships = new HashSet<String>(); // "a|b", a < b
    final Map<String, String> remarks = new HashMap<String, String>(); // owner|target -> remark
    final Map<String, Long> newContactsClearedAt = new HashMap<String, Long>();
    final List<JSONObject> phoneBooks = new ArrayList<JSONObject>();
    final List<JSONObject> invites = new ArrayList<JSONObject>();
    // friend circle
    final List<JSONObject> news = new ArrayList<JSONObject>(); // oldest first
    final List<JSONObject> comments = new ArrayList<JSONObject>();
    final List<JSONObject> likes = new ArrayList<JSONObject>();
    final List<JSONObject> favourites = new ArrayList<JSONObject>();
    // organisations (seeded) and who follows them
    final Map<String, JSONObject> orgs = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> orgMessages = new ArrayList<JSONObject>();
    final List<JSONObject> follows = new ArrayList<JSONObject>();
    // area messages
    final List<JSONObject> areaMsgs = new ArrayList<JSONObject>();
    final List<JSONObject> replies = new ArrayList<JSONObject>();
    final Set<String> hiddenAreaMsgs = new HashSet<String>(); // owner|msgId
    final Set<String> readAreaMsgs = new HashSet<String>(); // owner|msgId
    // market
    final List<JSONObject> supplyDemands = new ArrayList<JSONObject>(); // oldest first
    final List<JSONObject> sdResponses = new ArrayList<JSONObject>();
    // groups (the older server-side groups are seeded) and per-group notification settings
    final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> groupMsgs = new ArrayList<JSONObject>();
    final Map<String, String> groupSettings = new LinkedHashMap<String, String>(); // owner|groupId
    // records nobody reads back through the app
    final List<JSONObject> reports = new ArrayList<JSONObject>();
    final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    final List<JSONObject> certifications = new ArrayList<JSONObject>();
    final List<JSONObject> scoreLog = new ArrayList<JSONObject>();
    // uploaded and seeded files
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, String> fileTypes = new HashMap<String, String>();

    Store(String base) throws IOException {
        this.base = base;
        seed = JSON.parseObject(readSeed().replace("{base}", base));
        JSONObject images = seed.getJSONObject("images");
        if (images != null) {
            for (String name : images.keySet()) {
                int rgb = Integer.parseInt(images.getString(name).replace("#", ""), 16);
                files.put(name, QrImage.solid(rgb, 160));
                fileTypes.put(name, "image/png");
            }
        }
        for (JSONObject o : rows(seed.getJSONArray("orgs"))) {
            orgs.put(o.getString("orgId"), o);
        }
        orgMessages.addAll(rows(seed.getJSONArray("orgMessages")));
        for (JSONObject g : rows(seed.getJSONArray("groups"))) {
            JSONObject copy = g.clone();
            copy.put("members", new JSONArray(new ArrayList<Object>(g.getJSONArray("members"))));
            copy.put("modifiedAt", System.currentTimeMillis());
            groups.put(g.getString("groupId"), copy);
        }
    }

    /**
     * The seed file: the system property stubserver.seed, else stubs/server/seed.json from the
     * working directory (the project root under Maven), else seed.json on the class path.
     */
    private static String readSeed() throws IOException {
        String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        File f = new File(path);
        if (!f.isFile() && !f.isAbsolute()) {
            try {
                // the project root seen from the compiled classes (target/test-classes)
                File classes = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                File fromRoot = new File(classes.getParentFile().getParentFile(), path);
                if (fromRoot.isFile()) {
                    f = fromRoot;
                }
            } catch (Exception e) {
                // keep the path as given
            }
        }
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        }
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed data not found: " + f.getAbsolutePath());
        }
        try {
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                l.add(a.getJSONObject(i));
            }
        }
        return l;
    }

    // --- ids, times ---------------------------------------------------------------------------

    /** 24 hex digits like the app's fixed accounts; later ids sort after earlier ones. */
    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++idCounter);
    }

    static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String randomText(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    String setting(String key) {
        JSONObject s = seed.getJSONObject("settings");
        return s == null ? null : s.getString(key);
    }

    // --- users ---------------------------------------------------------------------------------

    JSONObject user(String account) {
        return account == null ? null : users.get(account);
    }

    JSONObject userByMobile(String mobile) {
        for (JSONObject u : users.values()) {
            if (mobile.equals(u.getString("mobile"))) {
                return u;
            }
        }
        return null;
    }

    JSONObject userByHandle(String handle) {
        for (JSONObject u : users.values()) {
            if (handle.length() > 0 && handle.equalsIgnoreCase(u.getString("id"))) {
                return u;
            }
        }
        return null;
    }

    /** What a user types or a list names: account, then handle, then phone number. */
    JSONObject findUser(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        JSONObject u = users.get(key);
        if (u == null) {
            u = userByHandle(key);
        }
        if (u == null) {
            u = userByMobile(key);
        }
        return u;
    }

    /**
     * The calling user: the one whose live token is in "token".
     */
    JSONObject caller(Req r) {
        JSONObject u = user(tokens.get(r.p("token")));
        if (u == null) {
            throw new Fail(LOST_SESSION);
        }
        return u;
    }

    JSONObject callerOrNull(Req r) {
        try {
            return caller(r);
        } catch (Fail f) {
            return null;
        }
    }

    String qrUrl(String json) {
        try {
            return base + "/qrcode?text=" + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    String remarkOf(JSONObject viewer, JSONObject target) {
        if (viewer == null) {
            return "";
        }
        String r = remarks.get(viewer.getString("account") + "|" + target.getString("account"));
        return r == null ? "" : r;
    }

    /** The user as login and userInfo answer it: "id" is the chosen number, "account" the id. */
    JSONObject profile(JSONObject u, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        String account = u.getString("account");
        o.put("id", u.getString("id"));
        o.put("account", account);
        o.put("belnoviaNo", u.getString("id"));
        o.put("name", u.getString("name"));
        o.put("headImage", u.getString("headImage"));
        o.put("image", u.getString("headImage"));
        o.put("sex", u.getString("sex"));
        o.put("area", u.getString("area"));
        o.put("signature", u.getString("signature"));
        o.put("email", u.getString("email"));
        o.put("job", u.getString("job"));
        o.put("type", u.getString("type"));
        o.put("auditStatus", u.getString("auditStatus"));
        o.put("memberType", u.getString("memberType"));
        o.put("orgId", u.getString("orgId"));
        o.put("orgName", u.getString("orgName"));
        o.put("addMeVerify", u.getBooleanValue("addMeVerify"));
        o.put("searchMe", u.getBooleanValue("searchMe"));
        o.put("acceptBroadcast", u.getBooleanValue("acceptBroadcast"));
        o.put("coverImage", u.getString("coverImage"));
        o.put("qrcode", qrUrl("{\"userInfo\":{\"app\":\"belnovia\",\"account\":\"" + account + "\"}}"));
        if (viewer == u) {
            o.put("mobile", u.getString("mobile"));
            o.put("hxPwd", u.getString("hxPwd"));
            o.put("isMyFriend", "0");
            o.put("remark", "");
        } else {
            o.put("remark", remarkOf(viewer, u));
            o.put("isMyFriend", viewer != null && isFriend(viewer.getString("account"), account) ? "1" : "0");
        }
        return o;
    }

    /** The user as every list answers it: "id" is the account, the chosen number is in belnoviaNo. */
    JSONObject listUser(JSONObject u, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        String remark = remarkOf(viewer, u);
        o.put("id", u.getString("account"));
        o.put("account", u.getString("account"));
        o.put("belnoviaNo", u.getString("id"));
        o.put("name", u.getString("name"));
        o.put("remark", remark);
        o.put("showName", remark.isEmpty() ? u.getString("name") : remark);
        o.put("image", u.getString("headImage"));
        o.put("headImage", u.getString("headImage"));
        o.put("type", u.getString("type"));
        o.put("memberType", u.getString("memberType"));
        o.put("sex", u.getString("sex"));
        o.put("area", u.getString("area"));
        o.put("signature", u.getString("signature"));
        o.put("orgId", u.getString("orgId"));
        return o;
    }

    /** Name, remark-or-name and head image of a post's, comment's or like's author. */
    void putAuthor(JSONObject o, String account, JSONObject viewer) {
        JSONObject u = user(account);
        String name = u == null ? "" : u.getString("name");
        String remark = u == null ? "" : remarkOf(viewer, u);
        o.put("id", account);
        o.put("name", name);
        o.put("remark", remark);
        o.put("showName", remark.isEmpty() ? name : remark);
        o.put("headImage", u == null ? "" : u.getString("headImage"));
    }

    // --- friendships -----------------------------------------------------------------------------

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    boolean isFriend(String a, String b) {
        return friendships.contains(pair(a, b));
    }

    void makeFriends(String a, String b) {
        friendships.add(pair(a, b));
    }

    void unfriend(String a, String b) {
        friendships.remove(pair(a, b));
    }

    List<String> friendsOf(String a) {
        List<String> l = new ArrayList<String>();
        for (String acc : users.keySet()) {
            if (!acc.equals(a) && isFriend(a, acc)) {
                l.add(acc);
            }
        }
        return l;
    }

    // --- scores ----------------------------------------------------------------------------------

    /** Adds the points the seed's scoreRules give for this action to the user's ledger. */
    void award(JSONObject u, String action) {
        JSONObject rules = seed.getJSONObject("scoreRules");
        JSONObject rule = rules == null ? null : rules.getJSONObject(action);
        if (rule == null) {
            return;
        }
        JSONObject e = new JSONObject(true);
        e.put("id", newId());
        e.put("owner", u.getString("account"));
        e.put("score", rule.getIntValue("score"));
        e.put("reason", rule.getString("reason"));
        e.put("at", System.currentTimeMillis());
        scoreLog.add(e);
    }

    // --- lists -----------------------------------------------------------------------------------

    /**
     * One page of rows (already in the list's order): the pageSize rows after curLastId when it is
     * given and found, else the page'th block. No pageSize means everything.
     */
    static List<JSONObject> page(List<JSONObject> rows, String idKey, Req r) {
        int size = r.num("pageSize", 0);
        if (size <= 0) {
            return rows;
        }
        int pageNo = Math.max(1, r.num("page", 1));
        long from = (long) (pageNo - 1) * size;
        String last = r.p("curLastId");
        if (!last.isEmpty()) {
            for (int i = 0; i < rows.size(); i++) {
                if (last.equals(rows.get(i).getString(idKey))) {
                    from = i + 1;
                    break;
                }
            }
        }
        if (from >= rows.size()) {
            return new ArrayList<JSONObject>();
        }
        return new ArrayList<JSONObject>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> c = new ArrayList<T>(l);
        Collections.reverse(c);
        return c;
    }

    /** The urls in an upload answer the app sends back ([{"error":"0","url":...}], or plain urls). */
    static List<String> urls(String value) {
        List<String> l = new ArrayList<String>();
        if (value == null || value.trim().isEmpty()) {
            return l;
        }
        value = value.trim();
        if (value.startsWith("[") || value.startsWith("{")) {
            Object parsed = JSON.parse(value);
            JSONArray a = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
            if (parsed instanceof JSONObject) {
                a.add(parsed);
            }
            for (Object o : a) {
                if (o instanceof JSONObject) {
                    String u = ((JSONObject) o).getString("url");
                    if (u == null) {
                        u = ((JSONObject) o).getString("imageUrl");
                    }
                    if (u != null && !u.isEmpty()) {
                        l.add(u);
                    }
                } else if (o != null && !o.toString().isEmpty()) {
                    l.add(o.toString());
                }
            }
        } else {
            for (String s : value.split(",")) {
                if (!s.trim().isEmpty()) {
                    l.add(s.trim());
                }
            }
        }
        return l;
    }

    static JSONArray imageList(List<String> urls) {
        JSONArray a = new JSONArray();
        for (Object u : urls) {
            JSONObject o = new JSONObject(true);
            o.put("imageUrl", u);
            a.add(o);
        }
        return a;
    }

    // --- places ----------------------------------------------------------------------------------

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distanceText(double km) {
        if (km < 1) {
            return Math.round(km * 1000) + "m";
        }
        return String.format("%.1fkm", km);
    }

    /** The seeded area nearest to a point. */
    JSONObject areaNear(double lat, double lon) {
        JSONObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JSONObject a : rows(seed.getJSONArray("areas"))) {
            double d = km(lat, lon, a.getDoubleValue("latitude"), a.getDoubleValue("longitude"));
            if (d < bestKm) {
                bestKm = d;
                best = a;
            }
        }
        return best;
    }

    /** The seeded area with this code, or the first one inside this city or province code. */
    JSONObject areaByCode(String code) {
        String prefix = regionPrefix(code);
        JSONObject inside = null;
        for (JSONObject a : rows(seed.getJSONArray("areas"))) {
            if (a.getString("longcode").equals(code)) {
                return a;
            }
            if (inside == null && !prefix.isEmpty() && a.getString("longcode").startsWith(prefix)) {
                inside = a;
            }
        }
        return inside;
    }

    /**
     * Region codes are six digits PPCCDD: "310000" covers the province, "310100" the city, anything
     * else one district; "100000" (or nothing) is the whole country.
     */
    static String regionPrefix(String code) {
        if (code == null || code.length() != 6 || code.equals("100000")) {
            return "";
        }
        if (code.endsWith("0000")) {
            return code.substring(0, 2);
        }
        if (code.endsWith("00")) {
            return code.substring(0, 4);
        }
        return code;
    }

    static boolean inRegion(String code, String region) {
        String prefix = regionPrefix(region);
        return prefix.isEmpty() || (code != null && code.startsWith(prefix));
    }

    /** The area code a user is in: the area set in the profile, else the one of the last position. */
    String userAreaCode(JSONObject u) {
        String code = u.getString("areaCode");
        if (code != null && !code.isEmpty()) {
            return code;
        }
        if (u.get("latitude") != null) {
            JSONObject a = areaNear(u.getDoubleValue("latitude"), u.getDoubleValue("longitude"));
            return a == null ? "" : a.getString("longcode");
        }
        return "";
    }

    // --- files and pages -------------------------------------------------------------------------

    String saveFile(String dir, String filename, String contentType, byte[] data) {
        String ext = "";
        if (filename != null && filename.lastIndexOf('.') >= 0) {
            ext = filename.substring(filename.lastIndexOf('.')).toLowerCase();
        }
        if (ext.isEmpty() || ext.length() > 6) {
            ext = "audio".equals(dir) ? ".amr" : ".jpg";
        }
        String name = ("audio".equals(dir) ? "audio/" : "image/") + newId() + ext;
        files.put(name, data);
        String type = contentType;
        if (type == null || type.isEmpty() || type.equals("application/octet-stream")) {
            type = typeOf(ext);
        }
        fileTypes.put(name, type);
        return base + "/files/" + name;
    }

    private static String typeOf(String ext) {
        if (ext.equals(".png")) {
            return "image/png";
        }
        if (ext.equals(".gif")) {
            return "image/gif";
        }
        if (ext.equals(".amr")) {
            return "audio/amr";
        }
        if (ext.equals(".mp3")) {
            return "audio/mpeg";
        }
        return ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    /** The stored name for a requested one; a size variant (name_80x80.jpg, name.jpg_80x80 ...) gives the original. */
    String findFile(String name) {
        if (files.containsKey(name)) {
            return name;
        }
        String plain = name.replaceAll("[_!@.-]?\\d+[xX]\\d+(?=\\.\\w+$|$)", "");
        if (files.containsKey(plain)) {
            return plain;
        }
        plain = name.replaceAll("[_!@-]\\d+[xX]\\d+(\\.\\w+)?$", "");
        return files.containsKey(plain) ? plain : null;
    }

    /** A seeded page by path and query ("/contentInfo/inf?type=3"), or by path alone. */
    String page(String path, String query) {
        JSONObject pages = seed.getJSONObject("pages");
        if (pages == null) {
            return null;
        }
        String html = query == null ? null : pages.getString(path + "?" + query);
        return html != null ? html : pages.getString(path);
    }
}

// The replacement of the app's backend for tests and runs: organisations and public accounts
// (seeded), following them and their messages, services search and nearby, categories, hot words,
// voice keywords, the dictionary, the version and the guide images.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Orgs {

    static JSONObject call(Store s, String fn, Req r) {
        switch (fn) {
        case "orgInfo": return orgInfo(s, r);
        case "followOrg": return followOrg(s, r);
        case "isRecieveMsg": return isRecieveMsg(s, r);
        case "orgList": return orgList(s, r);
        case "orgMessageList": return orgMessageList(s, r);
        case "searchMpNo": return searchMpNo(s, r);
        case "recommendMpNo": return recommendMpNo(s, r);
        case "moreCategoryList":
        case "categoryList": return moreCategoryList(s, r);
        case "getCategoryTag": return getCategoryTag(s, r);
        case "hotWordSearch": return hotWordSearch(s, r);
        case "voiceAnalysis": return voiceAnalysis(s, r);
        case "updateDic": return updateDic(s, r);
        case "checkVersion": return checkVersion(s, r);
        case "getLoading": return getLoading(s, r);
        default: return null;
        }
    }

    private static JSONObject org(Store s, String orgId) {
        JSONObject o = s.orgs.get(orgId);
        if (o == null) {
            for (JSONObject x : s.orgs.values()) {
                if (x.getString("account").equals(orgId)) {
                    return x;
                }
            }
            throw new Fail("该机构不存在");
        }
        return o;
    }

    static JSONObject follow(Store s, String owner, String orgId) {
        for (JSONObject f : s.follows) {
            if (f.getString("owner").equals(owner) && f.getString("orgId").equals(orgId)) {
                return f;
            }
        }
        return null;
    }

    private static int followers(Store s, String orgId) {
        int n = 0;
        for (JSONObject f : s.follows) {
            if (f.getString("orgId").equals(orgId)) {
                n++;
            }
        }
        return n;
    }

    /** The organisation as orgInfo answers it, with the caller's follow state. */
    private static JSONObject info(Store s, JSONObject org, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[] { "orgId", "account", "orgName", "belnoviaNo", "type", "headImage", "area",
                "district", "url", "tel", "explanation", "category", "categoryTag", "secondCategoryTag" }) {
            o.put(k, org.getString(k) == null ? "" : org.getString(k));
        }
        o.put("name", org.getString("orgName"));
        o.put("phone", org.getString("tel"));
        o.put("mapCoordinate", org.getString("longitude") + "," + org.getString("latitude"));
        o.put("costStatus", org.getBooleanValue("costStatus"));
        JSONObject f = viewer == null ? null : follow(s, viewer.getString("account"), org.getString("orgId"));
        o.put("isFocus", String.valueOf(f != null));
        // not followed: what a follow starts with (receiving), as the profile shows it
        o.put("receiveMsg", String.valueOf(f == null || f.getBooleanValue("receiveMsg")));
        return o;
    }

    private static JSONObject orgInfo(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject out = Functions.ok();
        out.put("orgInfo", info(s, org(s, r.p("orgId")), u));
        return out;
    }

    private static JSONObject followOrg(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject org = org(s, r.p("orgId"));
        JSONObject f = follow(s, u.getString("account"), org.getString("orgId"));
        if ("2".equals(r.p("type"))) {
            if (f != null) {
                s.follows.remove(f);
            }
            return Functions.ok("已取消关注");
        }
        if (f == null) {
            f = new JSONObject(true);
            f.put("owner", u.getString("account"));
            f.put("orgId", org.getString("orgId"));
            f.put("receiveMsg", true);
            f.put("at", System.currentTimeMillis());
            s.follows.add(f);
        }
        return Functions.ok("关注成功");
    }

    private static JSONObject isRecieveMsg(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject org = org(s, r.p("id"));
        JSONObject f = follow(s, u.getString("account"), org.getString("orgId"));
        if (f == null) {
            throw new Fail("请先关注");
        }
        f.put("receiveMsg", Boolean.parseBoolean(r.p("recieve")));
        return Functions.ok();
    }

    /** type 1: the official accounts (institutions, org type 3); type 2: services (companies, org type 2). */
    private static JSONObject orgList(Store s, Req r) {
        JSONObject u = s.caller(r);
        String wanted = "1".equals(r.p("type")) ? "3" : "2".equals(r.p("type")) ? "2" : "";
        JSONArray list = new JSONArray();
        for (JSONObject f : s.follows) {
            if (!f.getString("owner").equals(u.getString("account"))) {
                continue;
            }
            JSONObject org = s.orgs.get(f.getString("orgId"));
            if (org != null && (wanted.isEmpty() || wanted.equals(org.getString("type")))) {
                list.add(info(s, org, u));
            }
        }
        JSONObject out = Functions.ok();
        out.put("orgList", list);
        return out;
    }

    /** [message, child] of an organisation's article by msgId, or null. */
    static JSONObject[] article(Store s, String msgId) {
        for (JSONObject m : s.orgMessages) {
            for (JSONObject c : Store.rows(m.getJSONArray("childList"))) {
                if (c.getString("msgId").equals(msgId)) {
                    return new JSONObject[] { m, c };
                }
            }
        }
        return null;
    }

    /** Newest page first; each page oldest to newest, the app prepends older pages above. */
    private static JSONObject orgMessageList(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject org = org(s, r.p("orgId"));
        List<JSONObject> msgs = new ArrayList<JSONObject>();
        for (JSONObject m : s.orgMessages) {
            if (m.getString("orgId").equals(org.getString("orgId"))) {
                msgs.add(m);
            }
        }
        Collections.sort(msgs, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.getString("time").compareTo(a.getString("time"));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject m : Store.reversed(Store.page(msgs, "id", r))) {
            JSONObject o = new JSONObject(true);
            o.put("id", m.getString("id"));
            o.put("time", m.getString("time"));
            o.put("type", m.getString("type"));
            JSONArray children = new JSONArray();
            for (JSONObject c : Store.rows(m.getJSONArray("childList"))) {
                JSONObject child = c.clone();
                child.put("collected", String.valueOf(Circle.collected(s, u, "1", c.getString("msgId"))));
                children.add(child);
            }
            o.put("childList", children);
            list.add(o);
        }
        JSONObject out = Functions.ok();
        out.put("orgId", org.getString("orgId"));
        out.put("orgName", org.getString("orgName"));
        out.put("belnoviaNo", org.getString("belnoviaNo"));
        out.put("headImage", org.getString("headImage"));
        out.put("account", org.getString("account"));
        out.put("orgMessageList", list);
        return out;
    }

    private static boolean matches(JSONObject org, String key) {
        for (String k : new String[] { "orgName", "belnoviaNo", "explanation", "category", "secondCategoryTag" }) {
            String v = org.getString(k);
            if (v != null && !v.isEmpty() && (v.contains(key) || v.equalsIgnoreCase(key))) {
                return true;
            }
        }
        return false;
    }

    /** A public account as the search and recommendation lists answer it: "id" is the orgId. */
    private static JSONObject publicNum(Store s, JSONObject org, JSONObject viewer, Double lat, Double lon) {
        JSONObject o = new JSONObject(true);
        o.put("id", org.getString("orgId"));
        o.put("account", org.getString("account"));
        o.put("belnoviaNo", org.getString("belnoviaNo"));
        o.put("name", org.getString("orgName"));
        o.put("type", org.getString("type"));
        o.put("headImage", org.getString("headImage"));
        o.put("image", org.getString("headImage"));
        o.put("explanation", org.getString("explanation"));
        o.put("path", org.getString("url") == null ? "" : org.getString("url"));
        o.put("distance", lat == null ? "" : Store.distanceText(km(org, lat, lon)));
        o.put("isFocus", String.valueOf(viewer != null && follow(s, viewer.getString("account"), org.getString("orgId")) != null));
        return o;
    }

    private static double km(JSONObject org, double lat, double lon) {
        return Store.km(lat, lon, org.getDoubleValue("latitude"), org.getDoubleValue("longitude"));
    }

    private static JSONObject searchMpNo(Store s, Req r) {
        JSONObject u = s.caller(r);
        String key = r.p("key").trim();
        if (key.isEmpty()) {
            throw new Fail("请输入搜索内容");
        }
        JSONArray list = new JSONArray();
        for (JSONObject org : s.orgs.values()) {
            if (matches(org, key)) {
                list.add(publicNum(s, org, u, null, null));
            }
        }
        JSONObject out = Functions.ok();
        out.put("userList", list);
        return out;
    }

    /** local: the nearest accounts within the seed's localKm; hot: the most followed. */
    private static JSONObject recommendMpNo(Store s, Req r) {
        final JSONObject u = s.caller(r);
        final Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        double radius = Double.parseDouble(s.setting("localKm"));
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (JSONObject org : s.orgs.values()) {
            if (lat != null && lon != null) {
                double km = km(org, lat, lon);
                if (km <= radius) {
                    JSONObject o = publicNum(s, org, u, lat, lon);
                    o.put("km", km);
                    near.add(o);
                }
            }
        }
        Accounts.sortByKm(near);
        JSONArray local = new JSONArray();
        for (JSONObject o : near.subList(0, Math.min(10, near.size()))) {
            o.remove("km");
            local.add(o);
        }
        final Store st = s;
        List<JSONObject> all = new ArrayList<JSONObject>(s.orgs.values());
        Collections.sort(all, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int fa = followers(st, a.getString("orgId")) + a.getIntValue("hot");
                int fb = followers(st, b.getString("orgId")) + b.getIntValue("hot");
                return fb - fa;
            }
        });
        JSONArray hot = new JSONArray();
        for (JSONObject org : all.subList(0, Math.min(10, all.size()))) {
            hot.add(publicNum(s, org, u, lat, lon));
        }
        JSONObject out = Functions.ok();
        out.put("local", local);
        out.put("hot", hot);
        return out;
    }

    /** The service search (searchById type 2): organisations whose name, category or text has the key. */
    static JSONObject searchServices(Store s, Req r) {
        s.caller(r);
        String key = r.p("key").trim();
        if (key.isEmpty()) {
            throw new Fail("请输入搜索内容");
        }
        Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject org : s.orgs.values()) {
            if (matches(org, key)) {
                found.add(listed(org, lat, lon));
            }
        }
        if (lat != null && lon != null) {
            Accounts.sortByKm(found);
        }
        return Accounts.userList(found);
    }

    /** An organisation in the nearby and search lists: "id" is the orgId. */
    private static JSONObject listed(JSONObject org, Double lat, Double lon) {
        JSONObject o = new JSONObject(true);
        o.put("id", org.getString("orgId"));
        o.put("account", org.getString("account"));
        o.put("belnoviaNo", org.getString("belnoviaNo"));
        o.put("name", org.getString("orgName"));
        o.put("type", org.getString("type"));
        o.put("headImage", org.getString("headImage"));
        o.put("sex", "");
        o.put("path", org.getString("url") == null ? "" : org.getString("url"));
        o.put("secondCategoryTag", org.getString("secondCategoryTag"));
        o.put("district", org.getString("district"));
        o.put("phone", org.getString("tel"));
        o.put("latlngAt", org.getString("latitude") + "," + org.getString("longitude"));
        if (lat != null && lon != null) {
            double km = km(org, lat, lon);
            o.put("km", km);
            o.put("distance", Store.distanceText(km));
        } else {
            o.put("distance", "");
        }
        return o;
    }

    /**
     * searchNearby for organisations: those in categoryTag (a category or one of its children, or
     * the one-stop service category or subcategory of the seed's serviceTag, serviceSubTag) within
     * the seed's nearbyKm of the position given, nearest first.
     */
    static JSONObject nearbyOrgs(Store s, Req r) {
        s.caller(r);
        Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        String tag = r.p("categoryTag");
        double radius = Double.parseDouble(s.setting("nearbyKm"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject org : s.orgs.values()) {
            if ((tag.isEmpty() || tag.equals(org.getString("categoryTag")) || tag.equals(org.getString("secondCategoryId"))
                    || tag.equals(org.getString("serviceTag")) || tag.equals(org.getString("serviceSubTag")))
                    && (lat == null || lon == null || km(org, lat, lon) <= radius)) {
                found.add(listed(org, lat, lon));
            }
        }
        if (lat != null && lon != null) {
            Accounts.sortByKm(found);
        }
        return Accounts.userList(Store.page(found, "id", r));
    }

    private static JSONObject moreCategoryList(Store s, Req r) {
        s.caller(r);
        JSONArray list = new JSONArray();
        for (JSONObject c : Store.rows(s.seed.getJSONArray("categories"))) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.getString("id"));
            o.put("title", c.getString("title"));
            o.put("logo", c.getString("logo"));
            list.add(o);
        }
        JSONObject out = Functions.ok();
        out.put("categoryList", list);
        return out;
    }

    private static JSONObject getCategoryTag(Store s, Req r) {
        JSONObject out = Functions.ok();
        out.put("categories", s.seed.getJSONArray("categories"));
        return out;
    }

    private static JSONObject hotWordSearch(Store s, Req r) {
        JSONObject out = Functions.ok();
        out.put("data", s.seed.getJSONArray("hotWords"));
        return out;
    }

    /** The keywords in a spoken sentence: the hot words and category titles it names, else the sentence itself. */
    private static JSONObject voiceAnalysis(Store s, Req r) {
        String text = r.p("sdVoice").replaceAll("[\\p{Punct}，。！？、；：“”‘’\\s]", "");
        if (text.isEmpty()) {
            throw new Fail("没有识别到内容");
        }
        List<String> words = new ArrayList<String>();
        for (Object w : s.seed.getJSONArray("hotWords")) {
            words.add(w.toString());
        }
        for (JSONObject c : Store.rows(s.seed.getJSONArray("categories"))) {
            for (JSONObject child : Store.rows(c.getJSONArray("childCategory"))) {
                words.add(child.getString("title"));
            }
            words.add(c.getString("title"));
        }
        JSONArray data = new JSONArray();
        for (String w : words) {
            if (text.contains(w) && !data.contains(w)) {
                data.add(w);
            }
        }
        if (data.isEmpty()) {
            data.add(text);
        }
        JSONObject out = Functions.ok();
        out.put("data", data);
        return out;
    }

    /** The dictionary text of a type; an empty value when the caller's copy is current. */
    private static JSONObject updateDic(Store s, Req r) {
        JSONObject dic = s.seed.getJSONObject("dictionary").getJSONObject(r.p("type"));
        if (dic == null) {
            throw new Fail("字典类型不存在");
        }
        JSONObject out = Functions.ok();
        out.put("type", r.p("type"));
        out.put("versionCode", dic.getString("versionCode"));
        out.put("value", dic.getString("versionCode").equals(r.p("versionCode")) ? "" : dic.getString("value"));
        return out;
    }

    private static JSONObject checkVersion(Store s, Req r) {
        JSONObject v = s.seed.getJSONObject("version");
        JSONObject out = Functions.ok();
        out.put("versionCode", v.getString("versionCode"));
        out.put("url", v.getString("url"));
        out.put("desc", v.getString("desc"));
        return out;
    }

    /** The guide images (start pages) valid now. */
    private static JSONObject getLoading(Store s, Req r) {
        JSONArray data = new JSONArray();
        String now = Store.fmt(System.currentTimeMillis());
        for (JSONObject g : Store.rows(s.seed.getJSONArray("guideImages"))) {
            if (g.getString("startTime").compareTo(now) <= 0 && g.getString("endTime").compareTo(now) >= 0) {
                data.add(g);
            }
        }
        JSONObject out = Functions.ok();
        out.put("data", data);
        return out;
    }
}

// The replacement of the app's backend for tests and runs: the supply and demand market. A post's
// categories are the seeded categories whose title its text names; a post is recommended to the
// owners of posts of the other kind (supply/demand) that share a category and a region.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Market {

    static final String DELETED = "该供需已被删除";

    static JSONObject call(Store s, String fn, Req r) {
        switch (fn) {
        case "releaseSupplyDemand": return release(s, r);
        case "getSupplyDemands": return getSupplyDemands(s, r);
        case "getMySupplyDemands": return getMySupplyDemands(s, r);
        case "getSupplyDemandSysRecommends": return sysRecommends(s, r);
        case "getSupplyDemandResponses": return responses(s, r);
        case "addSupplyDemandResponse": return addResponse(s, r);
        case "deleteSupplyDemand": return delete(s, r);
        case "reportSupplyDemand": return report(s, r);
        default: return null;
        }
    }

    private static JSONObject sd(Store s, String sdid) {
        for (JSONObject x : s.supplyDemands) {
            if (x.getString("id").equals(sdid)) {
                return x;
            }
        }
        throw new Fail(DELETED);
    }

    /** The ids of the seeded categories (and their parents) whose title the text names. */
    private static Set<String> categories(Store s, String text) {
        Set<String> ids = new HashSet<String>();
        for (JSONObject c : Store.rows(s.seed.getJSONArray("categories"))) {
            if (text.contains(c.getString("title"))) {
                ids.add(c.getString("id"));
            }
            for (JSONObject child : Store.rows(c.getJSONArray("childCategory"))) {
                if (text.contains(child.getString("title"))) {
                    ids.add(child.getString("id"));
                    ids.add(c.getString("id"));
                }
            }
        }
        return ids;
    }

    private static boolean regionsMeet(String a, String b) {
        return Store.inRegion(a, b) || Store.inRegion(b, a);
    }

    /** Another user's enabled post of the other kind, in a shared category and region. */
    private static boolean matches(Store s, JSONObject a, JSONObject b) {
        if (a.getString("userId").equals(b.getString("userId")) || a.getString("type").equals(b.getString("type"))
                || !"ENABLED".equals(b.getString("status")) || !regionsMeet(a.getString("area"), b.getString("area"))) {
            return false;
        }
        Set<String> shared = categories(s, a.getString("msg"));
        shared.retainAll(categories(s, b.getString("msg")));
        return !shared.isEmpty();
    }

    /** One entry per user whose post matches this one (their latest matching post). */
    private static List<JSONObject> recommendations(Store s, JSONObject post) {
        Map<String, JSONObject> byUser = new LinkedHashMap<String, JSONObject>();
        for (JSONObject other : Store.reversed(s.supplyDemands)) {
            if (matches(s, post, other) && !byUser.containsKey(other.getString("userId"))) {
                byUser.put(other.getString("userId"), commend(s, other.getString("userId"), other.getString("areaName"),
                        other.getLongValue("at"), other.getString("id")));
            }
        }
        return new ArrayList<JSONObject>(byUser.values());
    }

    private static JSONObject commend(Store s, String account, String areaName, long at, String sdid) {
        JSONObject u = s.user(account);
        JSONObject o = new JSONObject(true);
        o.put("userId", account);
        o.put("name", u == null ? "" : u.getString("name"));
        o.put("headImg", u == null ? "" : u.getString("headImage"));
        o.put("areaName", areaName == null ? "" : areaName);
        o.put("memberType", u == null ? "" : u.getString("memberType"));
        o.put("orgId", u == null ? "" : u.getString("orgId"));
        o.put("time", Store.fmt(at));
        o.put("sdid", sdid);
        return o;
    }

    private static List<JSONObject> responsesOf(Store s, String sdid) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject rep : s.sdResponses) {
            if (rep.getString("sdid").equals(sdid)) {
                l.add(rep);
            }
        }
        return l;
    }

    private static JSONObject view(Store s, JSONObject p, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        JSONObject u = s.user(p.getString("userId"));
        boolean own = viewer != null && viewer.getString("account").equals(p.getString("userId"));
        o.put("id", p.getString("id"));
        o.put("userId", p.getString("userId"));
        o.put("name", u == null ? "" : u.getString("name"));
        o.put("headImg", u == null ? "" : u.getString("headImage"));
        o.put("memberType", u == null ? "" : u.getString("memberType"));
        o.put("orgId", u == null ? "" : u.getString("orgId"));
        o.put("time", Store.fmt(p.getLongValue("at")));
        o.put("type", p.getString("type"));
        o.put("area", p.getString("area"));
        o.put("areaName", p.getString("areaName"));
        o.put("phoneStatus", p.getIntValue("phoneStatus"));
        o.put("phone", own || p.getIntValue("phoneStatus") == 1 ? p.getString("phone") : "");
        o.put("msg", p.getString("msg"));
        o.put("voice", "");
        o.put("imgs", p.getJSONArray("imgs"));
        o.put("status", p.getString("status"));
        o.put("removeMsg", p.getString("removeMsg"));
        o.put("costStatus", p.getString("costStatus"));
        o.put("repCount", responsesOf(s, p.getString("id")).size());
        o.put("sysRecommendCount", recommendations(s, p).size());
        o.put("categoryCode", String.join(",", categories(s, p.getString("msg"))));
        o.put("asyncFlag", p.getString("asyncFlag"));
        return o;
    }

    private static JSONObject list(Store s, List<JSONObject> posts, Req r, JSONObject viewer) {
        JSONArray a = new JSONArray();
        for (JSONObject p : Store.page(posts, "id", r)) {
            a.add(view(s, p, viewer));
        }
        JSONObject out = Functions.ok();
        out.put("supplyDemandList", a);
        return out;
    }

    private static JSONObject release(Store s, Req r) {
        JSONObject u = s.caller(r);
        String type = r.p("type");
        if (!"supply".equals(type) && !"demand".equals(type)) {
            throw new Fail("请选择供求类型");
        }
        if (r.p("msg").trim().isEmpty()) {
            throw new Fail("请输入内容");
        }
        JSONObject p = new JSONObject(true);
        p.put("id", s.newId());
        p.put("userId", u.getString("account"));
        p.put("type", type);
        p.put("area", r.p("area").isEmpty() ? "100000" : r.p("area"));
        p.put("areaName", r.p("suarea"));
        p.put("phone", r.p("phone"));
        p.put("phoneStatus", "0".equals(r.p("phoneStatus")) ? 0 : 1);
        p.put("msg", r.p("msg"));
        p.put("imgs", new JSONArray(new ArrayList<Object>(Store.urls(r.p("image")))));
        p.put("status", "ENABLED");
        p.put("removeMsg", "");
        p.put("costStatus", "");
        p.put("asyncFlag", r.p("asyncFlag"));
        p.put("longitude", r.dbl("longitude"));
        p.put("latitude", r.dbl("latitude"));
        p.put("at", System.currentTimeMillis());
        s.supplyDemands.add(p);
        s.award(u, "releaseSupplyDemand");
        JSONObject out = Functions.ok();
        out.put("sdid", p.getString("id"));
        out.put("asyncFlag", r.p("asyncFlag"));
        return out;
    }

    /** The market: enabled posts, newest first, by type, category and region ("100000" = everywhere). */
    private static JSONObject getSupplyDemands(Store s, Req r) {
        JSONObject u = s.caller(r);
        String type = r.p("type"), category = r.p("categoryCode"), area = r.p("area");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : Store.reversed(s.supplyDemands)) {
            if ("ENABLED".equals(p.getString("status")) && (type.isEmpty() || type.equals(p.getString("type")))
                    && (category.isEmpty() || categories(s, p.getString("msg")).contains(category))
                    && Store.inRegion(p.getString("area"), area)) {
                found.add(p);
            }
        }
        return list(s, found, r, u);
    }

    private static boolean responded(Store s, JSONObject p, String account) {
        for (JSONObject rep : responsesOf(s, p.getString("id"))) {
            if (rep.getString("userId").equals(account)) {
                return true;
            }
        }
        return false;
    }

    private static boolean recommendedTo(Store s, JSONObject p, String account) {
        for (JSONObject rec : recommendations(s, p)) {
            if (rec.getString("userId").equals(account)) {
                return true;
            }
        }
        return false;
    }

    /** sdTag myself: mine; responsed: others' posts I responded to; recommend: recommended to me; all: each of these. */
    private static JSONObject getMySupplyDemands(Store s, Req r) {
        JSONObject u = s.user(r.p("id"));
        if (u == null) {
            throw new Fail("该用户不存在");
        }
        String me = u.getString("account"), tag = r.p("sdTag");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : Store.reversed(s.supplyDemands)) {
            boolean mine = p.getString("userId").equals(me);
            boolean resp = !mine && responded(s, p, me);
            boolean rec = !mine && "ENABLED".equals(p.getString("status")) && recommendedTo(s, p, me);
            if ("myself".equals(tag) ? mine : "responsed".equals(tag) ? resp : "recommend".equals(tag) ? rec
                    : (mine || resp || rec)) {
                found.add(p);
            }
        }
        return list(s, found, r, u);
    }

    private static JSONObject sysRecommends(Store s, Req r) {
        s.caller(r);
        JSONObject out = Functions.ok();
        out.put("sysRecommends", recommendations(s, sd(s, r.p("sdid"))));
        return out;
    }

    private static JSONObject responses(Store s, Req r) {
        s.caller(r);
        JSONObject p = sd(s, r.p("sdid"));
        JSONArray a = new JSONArray();
        for (JSONObject rep : responsesOf(s, p.getString("id"))) {
            JSONObject u = s.user(rep.getString("userId"));
            a.add(commend(s, rep.getString("userId"), u == null ? "" : u.getString("area"), rep.getLongValue("at"),
                    p.getString("id")));
        }
        JSONObject out = Functions.ok();
        out.put("reponses", a);
        return out;
    }

    /** userId is the party talking to the post's owner (the caller when absent). */
    private static JSONObject addResponse(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject p = sd(s, r.p("sdid"));
        String who = s.user(r.p("userId")) != null ? r.p("userId") : u.getString("account");
        if (who.equals(p.getString("userId"))) {
            return Functions.ok();
        }
        for (JSONObject rep : responsesOf(s, p.getString("id"))) {
            if (rep.getString("userId").equals(who)) {
                rep.put("at", System.currentTimeMillis());
                return Functions.ok();
            }
        }
        JSONObject rep = new JSONObject(true);
        rep.put("sdid", p.getString("id"));
        rep.put("userId", who);
        rep.put("at", System.currentTimeMillis());
        s.sdResponses.add(rep);
        return Functions.ok();
    }

    private static JSONObject delete(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject p = sd(s, r.p("sdid"));
        if (!p.getString("userId").equals(u.getString("account"))) {
            throw new Fail("只能删除自己发布的供需");
        }
        s.supplyDemands.remove(p);
        Accounts.removeAll(s.sdResponses, "sdid", p.getString("id"));
        return Functions.ok("删除成功");
    }

    private static JSONObject report(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject p = sd(s, r.p("sdid"));
        Accounts.report(s, u, "supplyDemand", p.getString("id"), "举报");
        return Functions.ok("举报成功");
    }
}

// The replacement of the app's backend for tests and runs: accounts (captcha, register, login,
// password, phone), the profile and its settings, points, position, and contacts and friends.
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Accounts {

    static JSONObject call(Store s, String fn, Req r) {
        switch (fn) {
        case "getCaptcha": return getCaptcha(s, r);
        case "checkCaptcha": return checkCaptcha(s, r);
        case "register": return register(s, r);
        case "login": return login(s, r);
        case "logout": return logout(s, r);
        case "resetPsw": return resetPsw(s, r);
        case "mobileBind": return mobileBind(s, r);
        case "userInfo": return userInfo(s, r);
        case "membership": return membership(s, r);
        case "changeUserInfo": return changeUserInfo(s, r);
        case "setting": return setting(s, r);
        case "certicationPersonal": return certicationPersonal(s, r);
        case "feedback": return feedback(s, r);
        case "searchScore": return searchScore(s, r);
        case "searchScoreList": return searchScoreList(s, r);
        case "uploadGps": return uploadGps(s, r);
        case "getCoordinateInfo": return getCoordinateInfo(s, r);
        case "contactList": return contactList(s, r);
        case "clearNewContactList": return clearNewContactList(s, r);
        case "acceptFriend": return acceptFriend(s, r);
        case "batchAcceptFriend": return batchAcceptFriend(s, r);
        case "deleteFriend": return deleteFriend(s, r, r.p("type"));
        case "deleteContact": return deleteFriend(s, r, "1");
        case "shieldingContact": return deleteFriend(s, r, "2");
        case "changeRemark": return changeRemark(s, r);
        case "reportSb": return reportSb(s, r);
        case "uploadContact": return uploadContact(s, r);
        case "invite": return invite(s, r);
        case "uploadImage":
        case "uploadImg": return uploadImage(s, r);
        case "searchById": return "2".equals(r.p("type")) ? Orgs.searchServices(s, r) : searchUsers(s, r);
        case "searchNearby": return "1".equals(r.p("orgType")) ? nearbyPeople(s, r) : Orgs.nearbyOrgs(s, r);
        case "shake": return shake(s, r);
        default: return null;
        }
    }

    // --- captcha, register, login ----------------------------------------------------------------

    private static JSONObject getCaptcha(Store s, Req r) {
        String phone = r.p("account").trim();
        String type = r.p("type");
        if (phone.isEmpty()) {
            throw new Fail("请输入手机号码");
        }
        JSONObject u = s.userByMobile(phone);
        if (("1".equals(type) || "3".equals(type)) && u != null) {
            throw new Fail("1".equals(type) ? "该手机号已注册" : "该手机号已被绑定");
        }
        if ("2".equals(type) && u == null) {
            throw new Fail("该手机号未注册");
        }
        String code = s.digits(6);
        s.captchas.put(phone + "|" + type, code);
        s.lastCaptcha.put(phone, code);
        JSONObject out = Functions.ok();
        out.put("captcha", code);
        return out;
    }

    private static void checkCode(Store s, String phone, String type, String code) {
        String issued = s.captchas.get(phone + "|" + type);
        if (issued == null) {
            throw new Fail("请先获取验证码");
        }
        if (!issued.equals(code.trim())) {
            throw new Fail("验证码错误");
        }
    }

    private static JSONObject checkCaptcha(Store s, Req r) {
        checkCode(s, r.p("account").trim(), r.p("type"), r.p("captcha"));
        return Functions.ok();
    }

    private static JSONObject register(Store s, Req r) {
        String phone = r.p("account").trim();
        String password = r.p("password");
        if (phone.isEmpty()) {
            throw new Fail("请输入手机号码");
        }
        if (password.isEmpty()) {
            throw new Fail("请输入密码");
        }
        if (s.userByMobile(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        checkCode(s, phone, "1", r.p("captcha"));
        s.captchas.remove(phone + "|1");
        JSONObject u = new JSONObject(true);
        String account = s.newId();
        u.put("account", account);
        u.put("id", "");
        u.put("mobile", phone);
        u.put("password", password);
        String nick = r.p("nickName").trim();
        u.put("name", nick.isEmpty() ? "用户" + phone.substring(Math.max(0, phone.length() - 4)) : nick);
        List<String> img = Store.urls(r.p("image"));
        u.put("headImage", img.isEmpty() ? "" : img.get(0));
        u.put("sex", r.p("sex"));
        u.put("area", "");
        u.put("areaCode", "");
        u.put("signature", "");
        u.put("email", "");
        u.put("job", "");
        u.put("type", "4");
        u.put("auditStatus", "0");
        u.put("memberType", "1");
        u.put("orgId", "");
        u.put("orgName", "");
        u.put("addMeVerify", true);
        u.put("searchMe", true);
        u.put("acceptBroadcast", true);
        u.put("coverImage", "");
        u.put("hxPwd", s.randomText(12));
        u.put("blacklist", new JSONArray());
        u.put("createdAt", System.currentTimeMillis());
        Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        if (lon != null && lat != null) {
            setPosition(s, u, lon, lat);
            JSONObject area = s.areaNear(lat, lon);
            if (area != null) {
                u.put("areaCode", area.getString("longcode"));
                u.put("area", areaName(area, area.getString("longcode")));
            }
        }
        s.users.put(account, u);
        s.award(u, "register");
        return Functions.ok();
    }

    private static JSONObject login(Store s, Req r) {
        JSONObject u = s.findUser(r.p("account").trim());
        if (u == null) {
            throw new Fail("账号不存在");
        }
        if (!u.getString("password").equals(r.p("password"))) {
            throw new Fail("密码错误");
        }
        String token = s.randomText(32);
        s.tokens.put(token, u.getString("account"));
        String today = Store.fmt(System.currentTimeMillis()).substring(0, 10);
        if (!today.equals(u.getString("lastLoginDay"))) {
            u.put("lastLoginDay", today);
            s.award(u, "login");
        }
        JSONObject out = Functions.ok();
        out.put("token", token);
        out.put("userInfo", s.profile(u, u));
        out.put("newContactList", friendList(s, u));
        out.put("time", Store.fmt(System.currentTimeMillis()));
        return out;
    }

    private static JSONObject logout(Store s, Req r) {
        s.caller(r);
        s.tokens.remove(r.p("token"));
        s.tokens.remove(r.p("account"));
        return Functions.ok();
    }

    private static JSONObject resetPsw(Store s, Req r) {
        JSONObject u = s.findUser(r.p("account").trim());
        if (u == null) {
            throw new Fail("账号不存在");
        }
        String password = r.p("password");
        if (password.isEmpty()) {
            throw new Fail("请输入新密码");
        }
        if (!r.p("captcha").isEmpty()) {
            checkCode(s, u.getString("mobile"), "2", r.p("captcha"));
            s.captchas.remove(u.getString("mobile") + "|2");
        } else if (!u.getString("password").equals(r.p("oldPassword"))) {
            throw new Fail("原密码错误");
        }
        u.put("password", password);
        return Functions.ok();
    }

    private static JSONObject mobileBind(Store s, Req r) {
        JSONObject u = s.caller(r);
        String phone = r.p("newMobile").trim();
        if (phone.isEmpty()) {
            throw new Fail("请输入手机号码");
        }
        JSONObject other = s.userByMobile(phone);
        if (other != null && other != u) {
            throw new Fail("该手机号已被绑定");
        }
        checkCode(s, phone, "3", r.p("captcha"));
        s.captchas.remove(phone + "|3");
        u.put("mobile", phone);
        return Functions.ok();
    }

    // --- profile ---------------------------------------------------------------------------------

    private static JSONObject userInfo(Store s, Req r) {
        JSONObject me = s.caller(r);
        JSONObject u = "1".equals(r.p("type")) && r.p("id").isEmpty() ? me : s.findUser(r.p("id").trim());
        if (u == null) {
            // an organisation's chat account (or orgId): its profile names the organisation
            for (JSONObject org : s.orgs.values()) {
                if (org.getString("account").equals(r.p("id")) || org.getString("orgId").equals(r.p("id"))) {
                    JSONObject out = Functions.ok();
                    out.put("userInfo", orgProfile(org));
                    return out;
                }
            }
            throw new Fail("该用户不存在");
        }
        JSONObject info = s.profile(u, me);
        List<String> images = new ArrayList<String>();
        for (JSONObject n : Store.reversed(s.news)) {
            if (n.getString("author").equals(u.getString("account"))) {
                for (Object url : n.getJSONArray("images")) {
                    if (images.size() < 3) {
                        images.add(url.toString());
                    }
                }
            }
        }
        info.put("images", Store.imageList(images));
        JSONObject out = Functions.ok();
        out.put("userInfo", info);
        return out;
    }

    private static JSONObject orgProfile(JSONObject org) {
        JSONObject o = new JSONObject(true);
        o.put("id", org.getString("belnoviaNo"));
        o.put("account", org.getString("account"));
        o.put("belnoviaNo", org.getString("belnoviaNo"));
        o.put("name", org.getString("orgName"));
        o.put("headImage", org.getString("headImage"));
        o.put("image", org.getString("headImage"));
        o.put("area", org.getString("area"));
        o.put("signature", org.getString("explanation"));
        o.put("type", org.getString("type"));
        o.put("orgId", org.getString("orgId"));
        o.put("orgName", org.getString("orgName"));
        o.put("sex", "");
        o.put("remark", "");
        o.put("isMyFriend", "0");
        o.put("addMeVerify", false);
        o.put("images", new JSONArray());
        return o;
    }

    private static JSONObject membership(Store s, Req r) {
        JSONObject me = s.caller(r);
        JSONObject u = r.p("id").isEmpty() ? me : s.findUser(r.p("id"));
        if (u == null) {
            throw new Fail("该用户不存在");
        }
        JSONObject out = Functions.ok();
        out.put("type", u.getString("type"));
        out.put("auditStatus", u.getString("auditStatus"));
        out.put("memberType", u.getString("memberType"));
        return out;
    }

    static String areaName(JSONObject area, String code) {
        String prefix = Store.regionPrefix(code);
        StringBuilder sb = new StringBuilder(area.getString("province"));
        if (prefix.length() >= 4 && !area.getString("city").equals(area.getString("province"))) {
            sb.append(' ').append(area.getString("city"));
        }
        if (prefix.length() == 6) {
            sb.append(' ').append(area.getString("district"));
        }
        return sb.toString();
    }

    private static JSONObject changeUserInfo(Store s, Req r) {
        JSONObject u = s.caller(r);
        String value = r.p("value");
        String reason = "";
        switch (r.p("code")) {
        case "1": {
            List<String> urls = Store.urls(value);
            if (urls.isEmpty()) {
                throw new Fail("头像上传失败");
            }
            u.put("headImage", urls.get(0));
            reason = urls.get(0); // the app takes the new head image from the reason
            break;
        }
        case "2":
            if (value.trim().isEmpty()) {
                throw new Fail("昵称不能为空");
            }
            u.put("name", value.trim());
            break;
        case "3":
            u.put("job", value);
            break;
        case "4":
            u.put("signature", value);
            break;
        case "5": {
            u.put("areaCode", value);
            JSONObject area = s.areaByCode(value);
            if (area != null) {
                u.put("area", areaName(area, value));
            }
            break;
        }
        case "6":
            u.put("email", value);
            break;
        case "7":
            if (!"1".equals(value) && !"2".equals(value)) {
                throw new Fail("请选择性别");
            }
            u.put("sex", value);
            break;
        case "8":
            if (!u.getString("id").isEmpty()) {
                throw new Fail("号码只能设置一次");
            }
            if (!value.matches("[A-Za-z0-9]{4,20}")) {
                throw new Fail("请输入4-20位 英文或数字组合！");
            }
            if (s.userByHandle(value) != null) {
                throw new Fail("该号码已被使用");
            }
            u.put("id", value);
            break;
        default:
            throw new Fail("参数错误");
        }
        JSONObject out = Functions.ok(reason);
        out.put("errorCode", "");
        out.put("timeSpan", "");
        return out;
    }

    private static JSONObject setting(Store s, Req r) {
        JSONObject u = s.caller(r);
        String key;
        switch (r.p("type")) {
        case "1": key = "addMeVerify"; break;
        case "2": key = "searchMe"; break;
        case "3": key = "acceptBroadcast"; break;
        default: throw new Fail("参数错误");
        }
        u.put(key, Boolean.parseBoolean(r.p("value")));
        return Functions.ok();
    }

    private static JSONObject certicationPersonal(Store s, Req r) {
        JSONObject u = s.caller(r);
        if (r.p("name").trim().isEmpty()) {
            throw new Fail("请填写真实姓名");
        }
        if (r.p("idNum").trim().isEmpty()) {
            throw new Fail("请填写证件号码");
        }
        JSONObject c = new JSONObject(true);
        c.put("owner", u.getString("account"));
        for (String k : new String[] { "name", "credentialType", "idNum", "sex", "birthday" }) {
            c.put(k, r.p(k));
        }
        c.put("idNumImg", Store.urls(r.p("idNumImg")));
        c.put("at", System.currentTimeMillis());
        s.certifications.add(c);
        u.put("auditStatus", "1");
        return Functions.ok("认证申请已提交，请等待审核");
    }

    private static JSONObject feedback(Store s, Req r) {
        JSONObject u = s.caller(r);
        if (r.p("content").trim().isEmpty()) {
            throw new Fail("请输入反馈内容");
        }
        JSONObject f = new JSONObject(true);
        f.put("owner", u.getString("account"));
        f.put("email", r.p("email"));
        f.put("content", r.p("content"));
        f.put("at", System.currentTimeMillis());
        s.feedbacks.add(f);
        return Functions.ok("感谢您的反馈");
    }

    private static List<JSONObject> ledger(Store s, JSONObject u) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject e : Store.reversed(s.scoreLog)) {
            if (e.getString("owner").equals(u.getString("account"))) {
                l.add(e);
            }
        }
        return l;
    }

    private static JSONObject searchScore(Store s, Req r) {
        JSONObject u = s.caller(r);
        int sum = 0, spent = 0;
        for (JSONObject e : ledger(s, u)) {
            int v = e.getIntValue("score");
            sum += v;
            if (v < 0) {
                spent -= v;
            }
        }
        JSONObject out = Functions.ok();
        out.put("score", String.valueOf(sum));
        out.put("scoreSpend", String.valueOf(spent));
        return out;
    }

    private static JSONObject searchScoreList(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONArray list = new JSONArray();
        for (JSONObject e : Store.page(ledger(s, u), "id", r)) {
            JSONObject o = new JSONObject(true);
            o.put("id", e.getString("id"));
            o.put("time", Store.fmt(e.getLongValue("at")));
            o.put("score", e.getString("score"));
            o.put("reason", e.getString("reason"));
            list.add(o);
        }
        JSONObject out = Functions.ok();
        out.put("scoreList", list);
        return out;
    }

    // --- position --------------------------------------------------------------------------------

    static void setPosition(Store s, JSONObject u, double lon, double lat) {
        u.put("longitude", lon);
        u.put("latitude", lat);
        u.put("gpsAt", System.currentTimeMillis());
    }

    private static JSONObject uploadGps(Store s, Req r) {
        JSONObject u = s.caller(r);
        Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        if (lon == null || lat == null) {
            throw new Fail("位置信息无效");
        }
        setPosition(s, u, lon, lat);
        JSONObject out = Functions.ok();
        out.put("timeSpan", s.setting("gpsTimeSpan"));
        out.put("errorCode", "");
        return out;
    }

    private static JSONObject getCoordinateInfo(Store s, Req r) {
        s.caller(r);
        Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        if (lon == null || lat == null) {
            throw new Fail("无法获取位置信息");
        }
        JSONObject a = s.areaNear(lat, lon);
        if (a == null) {
            throw new Fail("无法获取位置信息");
        }
        JSONObject out = Functions.ok();
        for (String k : new String[] { "province", "city", "district", "longcode", "street", "streetNumber" }) {
            out.put(k, a.getString(k) == null ? "" : a.getString(k));
        }
        return out;
    }

    // --- contacts --------------------------------------------------------------------------------

    private static JSONArray friendList(Store s, JSONObject u) {
        JSONArray a = new JSONArray();
        for (String acc : s.friendsOf(u.getString("account"))) {
            a.add(s.listUser(s.user(acc), u));
        }
        return a;
    }

    private static JSONObject contactList(Store s, Req r) {
        JSONObject u = s.caller(r);
        String me = u.getString("account");
        JSONObject out = Functions.ok();
        if ("1".equals(r.p("type"))) {
            out.put("newContactList", friendList(s, u));
        } else if ("5".equals(r.p("type"))) {
            Long cleared = s.newContactsClearedAt.get(me);
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject q : Store.reversed(s.friendRequests)) {
                boolean from = q.getString("from").equals(me), to = q.getString("to").equals(me);
                if ((from || to) && (cleared == null || q.getLongValue("at") > cleared)) {
                    mine.add(q);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject q : Store.page(mine, "requestId", r)) {
                boolean from = q.getString("from").equals(me);
                JSONObject other = s.user(from ? q.getString("to") : q.getString("from"));
                JSONObject o = s.listUser(other, u);
                String status = q.getString("status");
                o.put("msg", q.getString("msg"));
                o.put("type", "accepted".equals(status) ? "4" : "rejected".equals(status) ? "3" : from ? "1" : "2");
                o.put("state", "accepted".equals(status) ? "state_accept" : "rejected".equals(status) ? "state_reject" : "");
                o.put("time", Store.fmt(q.getLongValue("at")));
                o.put("requestId", q.getString("requestId"));
                list.add(o);
            }
            out.put("newContactList", list);
            // the app sends this back to clearNewContactList; it keeps its own fallback in ms too
            out.put("time", String.valueOf(System.currentTimeMillis()));
        } else {
            throw new Fail("参数错误");
        }
        return out;
    }

    private static JSONObject clearNewContactList(Store s, Req r) {
        JSONObject u = s.caller(r);
        String t = r.p("time").trim();
        long at;
        if (t.matches("\\d+")) {
            at = Long.parseLong(t);
        } else {
            at = Store.parseTime(t);
            if (at == 0) {
                at = System.currentTimeMillis();
            }
        }
        s.newContactsClearedAt.put(u.getString("account"), at);
        return Functions.ok();
    }

    private static JSONObject pendingRequest(Store s, String from, String to) {
        for (JSONObject q : s.friendRequests) {
            if (q.getString("from").equals(from) && q.getString("to").equals(to) && "pending".equals(q.getString("status"))) {
                return q;
            }
        }
        return null;
    }

    private static JSONObject newRequest(Store s, String from, String to, String msg, String status) {
        JSONObject q = new JSONObject(true);
        q.put("requestId", s.newId());
        q.put("from", from);
        q.put("to", to);
        q.put("msg", msg);
        q.put("status", status);
        q.put("at", System.currentTimeMillis());
        s.friendRequests.add(q);
        return q;
    }

    /** type 1 asks (or adds at once when the other needs no verification), 2 accepts, 3 rejects. */
    private static String answerFriend(Store s, JSONObject u, String id, String type, String msg) {
        JSONObject other = s.findUser(id);
        if (other == null) {
            throw new Fail("该用户不存在");
        }
        String me = u.getString("account"), them = other.getString("account");
        if (me.equals(them)) {
            throw new Fail("不能添加自己为好友");
        }
        if ("1".equals(type)) {
            if (s.isFriend(me, them)) {
                return "对方已经是您的好友";
            }
            JSONObject theirs = pendingRequest(s, them, me);
            if (theirs != null || !other.getBooleanValue("addMeVerify")) {
                if (theirs != null) {
                    theirs.put("status", "accepted");
                    theirs.put("at", System.currentTimeMillis());
                } else {
                    newRequest(s, me, them, msg, "accepted");
                }
                s.makeFriends(me, them);
                return "已添加为好友";
            }
            JSONObject mine = pendingRequest(s, me, them);
            if (mine != null) {
                mine.put("msg", msg);
                mine.put("at", System.currentTimeMillis());
            } else {
                newRequest(s, me, them, msg, "pending");
            }
            return "好友请求已发送";
        }
        if ("2".equals(type) || "3".equals(type)) {
            JSONObject q = pendingRequest(s, them, me);
            if (q == null) {
                throw new Fail("该好友请求已处理或不存在");
            }
            // "at" stays the asking time: a list cleared after it was shown stays cleared
            q.put("status", "2".equals(type) ? "accepted" : "rejected");
            if ("2".equals(type)) {
                s.makeFriends(me, them);
            }
            return "2".equals(type) ? "已添加为好友" : "已拒绝";
        }
        throw new Fail("参数错误");
    }

    private static JSONObject acceptFriend(Store s, Req r) {
        JSONObject u = s.caller(r);
        String reason = answerFriend(s, u, r.p("id"), r.p("type"), r.p("msg"));
        JSONObject out = Functions.ok(reason);
        out.put("userInfo", s.profile(s.findUser(r.p("id")), u));
        return out;
    }

    private static JSONObject batchAcceptFriend(Store s, Req r) {
        JSONObject u = s.caller(r);
        for (String id : r.p("id").split(",")) {
            if (!id.trim().isEmpty()) {
                answerFriend(s, u, id.trim(), r.p("type"), "");
            }
        }
        return Functions.ok();
    }

    /** type 1 deletes the friend, 2 puts the user on my blacklist, 3 takes them off it. */
    private static JSONObject deleteFriend(Store s, Req r, String type) {
        JSONObject u = s.caller(r);
        JSONObject other = s.findUser(r.p("id"));
        if (other == null) {
            throw new Fail("该用户不存在");
        }
        String me = u.getString("account"), them = other.getString("account");
        JSONArray black = u.getJSONArray("blacklist");
        switch (type) {
        case "1":
            s.unfriend(me, them);
            s.remarks.remove(me + "|" + them);
            break;
        case "2":
            if (!black.contains(them)) {
                black.add(them);
            }
            break;
        case "3":
            black.remove(them);
            break;
        default:
            throw new Fail("参数错误");
        }
        JSONObject out = Functions.ok();
        out.put("userInfo", s.profile(other, u));
        return out;
    }

    private static JSONObject changeRemark(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject other = s.findUser(r.p("id"));
        if (other == null) {
            throw new Fail("该用户不存在");
        }
        String key = u.getString("account") + "|" + other.getString("account");
        if (r.p("remark").trim().isEmpty()) {
            s.remarks.remove(key);
        } else {
            s.remarks.put(key, r.p("remark").trim());
        }
        return Functions.ok();
    }

    static void report(Store s, JSONObject u, String kind, String target, String content) {
        if (content.trim().isEmpty()) {
            throw new Fail("请选择举报原因");
        }
        JSONObject rep = new JSONObject(true);
        rep.put("kind", kind);
        rep.put("owner", u.getString("account"));
        rep.put("target", target);
        rep.put("content", content);
        rep.put("at", System.currentTimeMillis());
        s.reports.add(rep);
    }

    private static JSONObject reportSb(Store s, Req r) {
        JSONObject u = s.caller(r);
        if (r.p("id").isEmpty()) {
            throw new Fail("举报对象不存在");
        }
        report(s, u, s.findUser(r.p("id")) != null ? "user" : "message", r.p("id"), r.p("content"));
        return Functions.ok("举报成功");
    }

    private static JSONObject uploadContact(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONArray in;
        try {
            in = JSON.parseArray(r.p("contactList"));
        } catch (RuntimeException e) {
            throw new Fail("通讯录格式错误");
        }
        JSONArray list = new JSONArray();
        if (in != null) {
            for (Object item : in) {
                JSONObject c = (JSONObject) item;
                String phone = c.getString("phone") == null ? "" : c.getString("phone").replaceAll("[^0-9]", "");
                if (phone.startsWith("86") && phone.length() == 13) {
                    phone = phone.substring(2);
                }
                if (phone.isEmpty() || phone.equals(u.getString("mobile"))) {
                    continue;
                }
                JSONObject book = new JSONObject(true);
                book.put("owner", u.getString("account"));
                book.put("name", c.getString("name"));
                book.put("phone", phone);
                s.phoneBooks.add(book);
                JSONObject other = s.userByMobile(phone);
                JSONObject o = new JSONObject(true);
                o.put("id", other == null ? phone : other.getString("account"));
                o.put("name", c.getString("name"));
                o.put("phone", c.getString("phone"));
                o.put("sortKey", c.getString("sortKey"));
                o.put("headImage", other == null ? "" : other.getString("headImage"));
                o.put("nickName", other == null ? "" : other.getString("name"));
                o.put("state", other == null ? "1" : s.isFriend(u.getString("account"), other.getString("account")) ? "3" : "2");
                list.add(o);
            }
        }
        JSONObject out = Functions.ok();
        out.put("contactList", list);
        return out;
    }

    private static JSONObject invite(Store s, Req r) {
        JSONObject u = s.caller(r);
        if (r.p("inviteeNumber").trim().isEmpty()) {
            throw new Fail("请选择邀请的号码");
        }
        JSONObject i = new JSONObject(true);
        i.put("owner", u.getString("account"));
        i.put("phone", r.p("inviteeNumber").trim());
        i.put("at", System.currentTimeMillis());
        s.invites.add(i);
        return Functions.ok();
    }

    /** The older picture upload (multipart image1..image4 to /qy): stores them like /adoss does. */
    private static JSONObject uploadImage(Store s, Req r) {
        s.caller(r);
        JSONArray urls = new JSONArray();
        for (Server.Part p : r.files) {
            urls.add(s.saveFile("image", p.filename, p.contentType, p.data));
        }
        if (urls.isEmpty()) {
            throw new Fail("没有上传文件");
        }
        JSONObject out = Functions.ok();
        out.put("msgUrl", urls.get(0));
        out.put("urls", urls);
        return out;
    }

    // --- finding people --------------------------------------------------------------------------

    private static JSONObject searchUsers(Store s, Req r) {
        JSONObject me = s.caller(r);
        String key = r.p("key").trim();
        if (key.isEmpty()) {
            throw new Fail("请输入搜索内容");
        }
        JSONArray list = new JSONArray();
        for (JSONObject u : s.users.values()) {
            if (u == me || !u.getBooleanValue("searchMe")) {
                continue;
            }
            if (key.equalsIgnoreCase(u.getString("id")) || key.equals(u.getString("mobile"))
                    || key.equals(u.getString("account")) || u.getString("name").contains(key)) {
                list.add(s.listUser(u, me));
            }
        }
        JSONObject out = Functions.ok();
        out.put("userList", list);
        return out;
    }

    private static JSONObject nearbyPeople(Store s, Req r) {
        JSONObject me = s.caller(r);
        Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        if (lon == null || lat == null) {
            throw new Fail("无法获取位置信息");
        }
        setPosition(s, me, lon, lat);
        String sex = "W".equals(r.p("type")) ? "2" : "M".equals(r.p("type")) ? "1" : "";
        double radius = Double.parseDouble(s.setting("nearbyKm"));
        final List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject u : s.users.values()) {
            if (u == me || u.get("latitude") == null || !u.getBooleanValue("searchMe")) {
                continue;
            }
            if (!sex.isEmpty() && !sex.equals(u.getString("sex"))) {
                continue;
            }
            addIfNear(s, found, u, me, lat, lon, radius);
        }
        sortByKm(found);
        JSONArray list = new JSONArray();
        for (JSONObject o : Store.page(found, "id", r)) {
            o.remove("km");
            list.add(o);
        }
        JSONObject out = Functions.ok();
        out.put("userList", list);
        return out;
    }

    /** Adds u, as the nearby lists show a user, when it is within radius km of lat, lon. */
    private static void addIfNear(Store s, List<JSONObject> found, JSONObject u, JSONObject me, double lat,
            double lon, double radius) {
        double km = Store.km(lat, lon, u.getDoubleValue("latitude"), u.getDoubleValue("longitude"));
        if (km <= radius) {
            JSONObject o = s.listUser(u, me);
            o.put("km", km);
            o.put("distance", Store.distanceText(km));
            o.put("job", u.getString("job"));
            o.put("district", u.getString("area"));
            o.put("latlngAt", u.getDoubleValue("latitude") + "," + u.getDoubleValue("longitude"));
            found.add(o);
        }
    }

    /**
     * The caller shakes now where it is: the others who shook within the seed's shakeSeconds and
     * nearbyKm of it, nearest first.
     */
    private static JSONObject shake(Store s, Req r) {
        JSONObject me = s.caller(r);
        Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        if (lon == null || lat == null) {
            throw new Fail("无法获取位置信息");
        }
        setPosition(s, me, lon, lat);
        long now = System.currentTimeMillis();
        me.put("shakeAt", now);
        long since = now - 1000 * Long.parseLong(s.setting("shakeSeconds"));
        double radius = Double.parseDouble(s.setting("nearbyKm"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject u : s.users.values()) {
            if (u != me && u.getLongValue("shakeAt") >= since) {
                addIfNear(s, found, u, me, lat, lon, radius);
            }
        }
        sortByKm(found);
        return userList(found);
    }

    /** {"userList": rows} without the rows' sort key km. */
    static JSONObject userList(List<JSONObject> rows) {
        JSONArray list = new JSONArray();
        for (JSONObject o : rows) {
            o.remove("km");
            list.add(o);
        }
        JSONObject out = Functions.ok();
        out.put("userList", list);
        return out;
    }

    static void sortByKm(List<JSONObject> l) {
        java.util.Collections.sort(l, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.getDoubleValue("km"), b.getDoubleValue("km"));
            }
        });
    }

    static void removeAll(List<JSONObject> l, String key, String value) {
        for (Iterator<JSONObject> it = l.iterator(); it.hasNext();) {
            if (value.equals(it.next().getString(key))) {
                it.remove();
            }
        }
    }
}

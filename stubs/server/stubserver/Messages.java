// The replacement of the app's backend for tests and runs: area messages (sent to the users in the
// sender's city), their replies, and groups (member profiles, notification settings, and the older
// server-side groups, which are seeded).
package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Messages {

    static JSONObject call(Store s, String fn, Req r) {
        switch (fn) {
        case "sendMsg": return sendMsg(s, r);
        case "robotSendMsg": return robotSendMsg(s, r);
        case "robotReceiveMsg":
        case "messageToMe": return messageToMe(s, r);
        case "messageDetail": return messageDetail(s, r);
        case "replyMsg": return replyMsg(s, r);
        case "historyReply": return historyReply(s, r);
        case "deleteMsg": return deleteMsg(s, r);
        case "deleteReceiveMsg": return markReceived(s, r, s.hiddenAreaMsgs);
        case "readReceiveMsg": return markReceived(s, r, s.readAreaMsgs);
        case "reportMsg": return reportMsg(s, r);
        case "groupMemberListByUid": return groupMemberListByUid(s, r);
        case "getMemberGroupNotificationSettings": return groupSettings(s, r);
        case "groupNotificationSetting": return groupNotificationSetting(s, r);
        case "groupList": return groupList(s, r);
        case "groupMemberMsgList":
        case "groupMemberList": return groupInfo(s, r);
        case "groupTwoCodeScan": return joinGroup(s, r);
        case "exitGroup": return exitGroup(s, r);
        case "delGroup": return delGroup(s, r);
        case "deleteMemberFromGroup": return deleteMemberFromGroup(s, r);
        case "sendMsgToGroup": return sendMsgToGroup(s, r);
        default: return null;
        }
    }

    // --- area messages ---------------------------------------------------------------------------

    static JSONObject areaMsg(Store s, String msgId) {
        for (JSONObject m : s.areaMsgs) {
            if (m.getString("msgId").equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject existing(Store s, String msgId) {
        JSONObject m = areaMsg(s, msgId);
        if (m == null) {
            throw new Fail("该消息已被删除");
        }
        return m;
    }

    private static boolean outDate(Store s, JSONObject m) {
        long hours = Long.parseLong(s.setting("areaMsgValidHours"));
        return System.currentTimeMillis() > m.getLongValue("at") + hours * 3600 * 1000;
    }

    /** A message reaches the users (other than the sender) who accept broadcasts and are in its city. */
    private static boolean reaches(Store s, JSONObject m, JSONObject u) {
        if (u.getString("account").equals(m.getString("author")) || !u.getBooleanValue("acceptBroadcast")) {
            return false;
        }
        String area = m.getString("area");
        String city = area.length() == 6 ? area.substring(0, 4) + "00" : area;
        return Store.inRegion(s.userAreaCode(u), city);
    }

    private static JSONObject sendMsg(Store s, Req r) {
        JSONObject u = s.caller(r);
        if (r.p("content").trim().isEmpty()) {
            throw new Fail("请输入内容");
        }
        Double lon = r.dbl("longitude"), lat = r.dbl("latitude");
        String area = r.p("area");
        JSONObject place = area.isEmpty() ? null : s.areaByCode(area);
        if (area.isEmpty() && lon != null && lat != null) {
            place = s.areaNear(lat, lon);
            area = place == null ? "" : place.getString("longcode");
        }
        if (area.isEmpty()) {
            throw new Fail("无法获取位置信息");
        }
        JSONObject m = new JSONObject(true);
        m.put("msgId", s.newId());
        m.put("author", u.getString("account"));
        m.put("content", r.p("content"));
        m.put("area", area);
        m.put("areaName", place == null ? "" : place.getString("province") + "|" + place.getString("city") + "|"
                + place.getString("district"));
        m.put("longitude", lon);
        m.put("latitude", lat);
        m.put("images", new JSONArray());
        m.put("at", System.currentTimeMillis());
        s.areaMsgs.add(m);
        int n = 0;
        for (JSONObject other : s.users.values()) {
            if (reaches(s, m, other)) {
                n++;
            }
        }
        return Functions.ok("已发送给附近的" + n + "位用户");
    }

    private static JSONObject item(Store s, JSONObject m, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        o.put("msgId", m.getString("msgId"));
        s.putAuthor(o, m.getString("author"), viewer);
        o.put("userId", m.getString("author"));
        o.put("content", m.getString("content"));
        o.put("msg", m.getString("content"));
        o.put("time", Store.fmt(m.getLongValue("at")));
        o.put("area", m.getString("areaName"));
        o.put("outDate", outDate(s, m));
        o.put("readed", s.readAreaMsgs.contains(viewer.getString("account") + "|" + m.getString("msgId")) ? "1" : "0");
        int replies = 0;
        for (JSONObject rep : s.replies) {
            if (rep.getString("msgId").equals(m.getString("msgId"))) {
                replies++;
            }
        }
        o.put("replyCount", String.valueOf(replies));
        return o;
    }

    private static JSONObject robotSendMsg(Store s, Req r) {
        JSONObject u = s.caller(r);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject m : Store.reversed(s.areaMsgs)) {
            if (m.getString("author").equals(u.getString("account"))) {
                mine.add(m);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : Store.page(mine, "msgId", r)) {
            list.add(item(s, m, u));
        }
        JSONObject out = Functions.ok();
        out.put("msgList", list);
        return out;
    }

    private static JSONObject messageToMe(Store s, Req r) {
        JSONObject u = s.caller(r);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject m : Store.reversed(s.areaMsgs)) {
            if (reaches(s, m, u) && !s.hiddenAreaMsgs.contains(u.getString("account") + "|" + m.getString("msgId"))) {
                mine.add(m);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : Store.page(mine, "msgId", r)) {
            list.add(item(s, m, u));
        }
        JSONObject out = Functions.ok();
        out.put("msgList", list);
        return out;
    }

    private static JSONObject messageDetail(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject m = existing(s, r.p("msgId"));
        s.readAreaMsgs.add(u.getString("account") + "|" + m.getString("msgId"));
        JSONObject info = item(s, m, u);
        JSONObject author = s.user(m.getString("author"));
        info.put("belnoviaNo", author == null ? "" : author.getString("id"));
        List<String> images = new ArrayList<String>();
        for (Object url : m.getJSONArray("images")) {
            images.add(url.toString());
        }
        info.put("images", Store.imageList(images));
        info.put("collected", Circle.collected(s, u, "2", m.getString("msgId")));
        JSONObject out = Functions.ok();
        out.put("msgInfo", info);
        return out;
    }

    private static JSONObject replyMsg(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject m = existing(s, r.p("msgId"));
        if (outDate(s, m)) {
            throw new Fail("该消息已过期");
        }
        if (r.p("replyContent").trim().isEmpty()) {
            throw new Fail("请输入回复内容");
        }
        JSONObject rep = new JSONObject(true);
        rep.put("replyId", s.newId());
        rep.put("msgId", m.getString("msgId"));
        rep.put("author", u.getString("account"));
        rep.put("replyContent", r.p("replyContent"));
        rep.put("at", System.currentTimeMillis());
        s.replies.add(rep);
        return Functions.ok("回复成功");
    }

    /** The sender sees every reply to the message, anyone else their own. */
    private static JSONObject historyReply(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject m = existing(s, r.p("msgId"));
        boolean sender = m.getString("author").equals(u.getString("account"));
        JSONArray list = new JSONArray();
        for (JSONObject rep : Store.reversed(s.replies)) {
            if (rep.getString("msgId").equals(m.getString("msgId"))
                    && (sender || rep.getString("author").equals(u.getString("account")))) {
                JSONObject o = new JSONObject(true);
                s.putAuthor(o, rep.getString("author"), u);
                o.put("replyContent", rep.getString("replyContent"));
                o.put("replyTime", Store.fmt(rep.getLongValue("at")));
                list.add(o);
            }
        }
        JSONObject out = Functions.ok();
        out.put("historyReplyList", list);
        return out;
    }

    private static JSONObject deleteMsg(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject m = existing(s, r.p("msgId"));
        if (!m.getString("author").equals(u.getString("account"))) {
            throw new Fail("只能删除自己的消息");
        }
        s.areaMsgs.remove(m);
        Accounts.removeAll(s.replies, "msgId", m.getString("msgId"));
        return Functions.ok();
    }

    private static JSONObject markReceived(Store s, Req r, java.util.Set<String> set) {
        JSONObject u = s.caller(r);
        JSONObject m = existing(s, r.p("msgId"));
        set.add(u.getString("account") + "|" + m.getString("msgId"));
        return Functions.ok();
    }

    private static JSONObject reportMsg(Store s, Req r) {
        JSONObject u = s.caller(r);
        existing(s, r.p("msgId"));
        Accounts.report(s, u, "areaMessage", r.p("msgId"), r.p("content"));
        return Functions.ok("举报成功");
    }

    // --- groups ----------------------------------------------------------------------------------

    /** The profiles of the given accounts, in the order given (an organisation's chat account too). */
    private static JSONObject groupMemberListByUid(Store s, Req r) {
        JSONObject viewer = s.caller(r);
        JSONArray list = new JSONArray();
        for (String id : r.p("ids").split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            list.add(member(s, id, viewer));
        }
        JSONObject out = Functions.ok();
        out.put("groupMemberList", list);
        return out;
    }

    private static JSONObject member(Store s, String id, JSONObject viewer) {
        JSONObject u = s.user(id);
        if (u != null) {
            return s.listUser(u, viewer);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", id);
        o.put("headImage", "");
        o.put("image", "");
        for (JSONObject org : s.orgs.values()) {
            if (org.getString("account").equals(id)) {
                o.put("name", org.getString("orgName"));
                o.put("headImage", org.getString("headImage"));
                o.put("image", org.getString("headImage"));
            }
        }
        return o;
    }

    private static JSONObject groupSettings(Store s, Req r) {
        JSONObject u = s.caller(r);
        String prefix = u.getString("account") + "|";
        JSONArray data = new JSONArray();
        for (String key : s.groupSettings.keySet()) {
            if (key.startsWith(prefix)) {
                JSONObject o = new JSONObject(true);
                o.put("groupId", key.substring(prefix.length()));
                o.put("notification", s.groupSettings.get(key));
                data.add(o);
            }
        }
        JSONObject out = Functions.ok();
        out.put("data", data);
        return out;
    }

    private static JSONObject groupNotificationSetting(Store s, Req r) {
        JSONObject u = s.caller(r);
        if (r.p("groupId").isEmpty()) {
            throw new Fail("群组不存在");
        }
        s.groupSettings.put(u.getString("account") + "|" + r.p("groupId"), r.p("groupNotification"));
        return Functions.ok();
    }

    private static JSONObject group(Store s, String groupId) {
        JSONObject g = s.groups.get(groupId);
        if (g == null) {
            throw new Fail("该群组不存在");
        }
        return g;
    }

    private static JSONObject groupView(Store s, JSONObject g, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        String groupId = g.getString("groupId");
        o.put("groupId", groupId);
        o.put("groupName", g.getString("groupName"));
        o.put("groupOwnerId", g.getString("groupOwnerId"));
        o.put("desc", g.getString("desc"));
        o.put("ispublic", g.getString("ispublic"));
        JSONArray members = g.getJSONArray("members");
        o.put("count", String.valueOf(members.size()));
        o.put("modifiedtime", Store.fmt(g.getLongValue("modifiedAt")));
        String n = viewer == null ? null : s.groupSettings.get(viewer.getString("account") + "|" + groupId);
        o.put("notification", n == null ? "1" : n);
        o.put("twoImg", s.qrUrl("{\"groupInfo\":{\"app\":\"belnovia\",\"groupId\":\"" + groupId + "\"}}"));
        JSONArray list = new JSONArray();
        for (Object id : members) {
            list.add(member(s, id.toString(), viewer));
        }
        o.put("groupMemberList", list);
        return o;
    }

    private static JSONObject groupList(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONArray list = new JSONArray();
        for (JSONObject g : s.groups.values()) {
            if (g.getJSONArray("members").contains(u.getString("account"))) {
                list.add(groupView(s, g, u));
            }
        }
        JSONObject out = Functions.ok();
        out.put("groupList", list);
        return out;
    }

    private static JSONObject groupInfo(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject out = Functions.ok();
        out.putAll(groupView(s, group(s, r.p("groupId")), u));
        return out;
    }

    /** Scanning a group's code joins it. */
    private static JSONObject joinGroup(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject g = group(s, r.p("groupId"));
        JSONArray members = g.getJSONArray("members");
        if (!members.contains(u.getString("account"))) {
            members.add(u.getString("account"));
            g.put("modifiedAt", System.currentTimeMillis());
        }
        return Functions.ok("已加入群组");
    }

    private static JSONObject exitGroup(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject g = group(s, r.p("groupId"));
        if (g.getString("groupOwnerId").equals(u.getString("account"))) {
            throw new Fail("群主不能退出群组");
        }
        if (!g.getJSONArray("members").remove(u.getString("account"))) {
            throw new Fail("您不在该群组中");
        }
        g.put("modifiedAt", System.currentTimeMillis());
        return Functions.ok();
    }

    private static JSONObject delGroup(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject g = group(s, r.p("groupId"));
        if (!g.getString("groupOwnerId").equals(u.getString("account"))) {
            throw new Fail("只有群主可以解散群组");
        }
        s.groups.remove(g.getString("groupId"));
        return Functions.ok();
    }

    private static JSONObject deleteMemberFromGroup(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject g = group(s, r.p("groupId"));
        if (!g.getString("groupOwnerId").equals(u.getString("account"))) {
            throw new Fail("只有群主可以移除成员");
        }
        for (String id : r.p("id").split(",")) {
            g.getJSONArray("members").remove(id.trim());
        }
        g.put("modifiedAt", System.currentTimeMillis());
        return Functions.ok();
    }

    /** The app sends no account with this one, so the message is kept without a sender. */
    private static JSONObject sendMsgToGroup(Store s, Req r) {
        JSONObject g = group(s, r.p("groupId"));
        if (r.p("content").isEmpty()) {
            throw new Fail("消息内容不能为空");
        }
        JSONObject m = new JSONObject(true);
        m.put("groupId", g.getString("groupId"));
        JSONObject sender = s.callerOrNull(r);
        m.put("sender", sender == null ? "" : sender.getString("account"));
        m.put("type", r.p("type"));
        m.put("content", r.p("content"));
        m.put("audioLength", r.p("audioLength"));
        m.put("at", System.currentTimeMillis());
        s.groupMsgs.add(m);
        g.put("modifiedAt", m.getLongValue("at"));
        return Functions.ok();
    }
}

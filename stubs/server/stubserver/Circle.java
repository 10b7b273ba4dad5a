// The replacement of the app's backend for tests and runs: the friend circle (posts, shares,
// comments, likes, covers) and the favourites list.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Circle {

    static JSONObject call(Store s, String fn, Req r) {
        switch (fn) {
        case "homeFriends": return homeFriends(s, r);
        case "homePage": return homePage(s, r);
        case "sendNews": return sendNews(s, r);
        case "shareToFriends": return shareToFriends(s, r);
        case "newsDetail": return newsDetail(s, r);
        case "comment": return comment(s, r);
        case "goodPoint": return goodPoint(s, r);
        case "deleteNews": return deleteNews(s, r);
        case "changeCoverImage": return changeCoverImage(s, r);
        case "messageFavourite": return messageFavourite(s, r);
        case "myFavourite": return myFavourite(s, r);
        default: return null;
        }
    }

    static JSONObject post(Store s, String newsId) {
        for (JSONObject n : s.news) {
            if (n.getString("newsId").equals(newsId)) {
                return n;
            }
        }
        return null;
    }

    private static JSONObject existing(Store s, String newsId) {
        JSONObject n = post(s, newsId);
        if (n == null) {
            throw new Fail("该动态已被删除");
        }
        return n;
    }

    private static boolean liked(Store s, String newsId, String account) {
        for (JSONObject l : s.likes) {
            if (l.getString("newsId").equals(newsId) && l.getString("author").equals(account)) {
                return true;
            }
        }
        return false;
    }

    static boolean collected(Store s, JSONObject viewer, String type, String msgId) {
        return favourite(s, viewer.getString("account"), type, msgId) != null;
    }

    private static JSONArray commentList(Store s, String newsId, JSONObject viewer) {
        JSONArray a = new JSONArray();
        for (JSONObject c : s.comments) {
            if (c.getString("newsId").equals(newsId)) {
                JSONObject o = new JSONObject(true);
                o.put("commentId", c.getString("commentId"));
                o.put("newsId", newsId);
                s.putAuthor(o, c.getString("author"), viewer);
                o.put("comment", c.getString("comment"));
                o.put("atToId", c.getString("atToId"));
                o.put("atToName", c.getString("atToName"));
                o.put("time", Store.fmt(c.getLongValue("at")));
                a.add(o);
            }
        }
        return a;
    }

    private static JSONArray goodPointList(Store s, String newsId, JSONObject viewer) {
        JSONArray a = new JSONArray();
        for (JSONObject l : s.likes) {
            if (l.getString("newsId").equals(newsId)) {
                JSONObject o = new JSONObject(true);
                s.putAuthor(o, l.getString("author"), viewer);
                o.put("time", Store.fmt(l.getLongValue("at")));
                a.add(o);
            }
        }
        return a;
    }

    /** A post as the circle lists, the detail and one user's page answer it. */
    private static JSONObject view(Store s, JSONObject n, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        String newsId = n.getString("newsId");
        o.put("newsId", newsId);
        s.putAuthor(o, n.getString("author"), viewer);
        o.put("time", Store.fmt(n.getLongValue("at")));
        o.put("type", n.getString("type"));
        o.put("news", n.getString("content"));
        List<String> images = new ArrayList<String>();
        for (Object u : n.getJSONArray("images")) {
            images.add(u.toString());
        }
        o.put("newsImages", Store.imageList(images));
        for (String k : new String[] { "msgId", "msgUrl", "msgLogoUrl", "orgId", "shareTips" }) {
            o.put(k, n.getString(k) == null ? "" : n.getString(k));
        }
        boolean good = liked(s, newsId, viewer.getString("account"));
        o.put("goodPointed", String.valueOf(good));
        o.put("isGoodPoint", String.valueOf(good));
        o.put("goodPointList", goodPointList(s, newsId, viewer));
        o.put("commentList", commentList(s, newsId, viewer));
        o.put("collected", String.valueOf(collected(s, viewer, "4", newsId)));
        return o;
    }

    private static JSONArray views(Store s, List<JSONObject> posts, JSONObject viewer) {
        JSONArray a = new JSONArray();
        for (JSONObject n : posts) {
            a.add(view(s, n, viewer));
        }
        return a;
    }

    private static JSONObject homeFriends(Store s, Req r) {
        JSONObject u = s.caller(r);
        String me = u.getString("account");
        List<JSONObject> visible = new ArrayList<JSONObject>();
        for (JSONObject n : Store.reversed(s.news)) {
            String author = n.getString("author");
            if (author.equals(me) || s.isFriend(me, author)) {
                visible.add(n);
            }
        }
        JSONObject out = Functions.ok();
        out.put("coverImage", u.getString("coverImage"));
        out.put("headImage", u.getString("headImage"));
        out.put("newsList", views(s, Store.page(visible, "newsId", r), u));
        return out;
    }

    private static JSONObject homePage(Store s, Req r) {
        JSONObject me = s.caller(r);
        JSONObject u = "1".equals(r.p("type")) || r.p("id").isEmpty() ? me : s.findUser(r.p("id"));
        if (u == null) {
            throw new Fail("该用户不存在");
        }
        List<JSONObject> own = new ArrayList<JSONObject>();
        for (JSONObject n : Store.reversed(s.news)) {
            if (n.getString("author").equals(u.getString("account"))) {
                own.add(n);
            }
        }
        JSONObject out = Functions.ok();
        out.put("id", u.getString("account"));
        out.put("name", u.getString("name"));
        out.put("headImage", u.getString("headImage"));
        out.put("coverImage", u.getString("coverImage"));
        out.put("newsList", views(s, Store.page(own, "newsId", r), me));
        return out;
    }

    private static JSONObject newPost(Store s, JSONObject u, String type, String content, List<String> images) {
        JSONObject n = new JSONObject(true);
        n.put("newsId", s.newId());
        n.put("author", u.getString("account"));
        n.put("type", type);
        n.put("content", content);
        n.put("images", new JSONArray(new ArrayList<Object>(images)));
        n.put("at", System.currentTimeMillis());
        s.news.add(n);
        return n;
    }

    private static JSONObject sendNews(Store s, Req r) {
        JSONObject u = s.caller(r);
        List<String> images = Store.urls(r.p("image"));
        if (r.p("content").trim().isEmpty() && images.isEmpty()) {
            throw new Fail("请输入内容");
        }
        JSONObject n = newPost(s, u, "1", r.p("content"), images);
        s.award(u, "sendNews");
        JSONObject out = Functions.ok();
        out.put("newsId", n.getString("newsId"));
        out.put("time", Store.fmt(n.getLongValue("at")));
        return out;
    }

    private static JSONObject shareToFriends(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject[] found = Orgs.article(s, r.p("newsId"));
        if (found == null) {
            throw new Fail("该文章不存在");
        }
        JSONObject article = found[1];
        JSONObject n = newPost(s, u, "2", article.getString("title"), new ArrayList<String>());
        n.put("msgId", article.getString("msgId"));
        n.put("msgUrl", article.getString("contentUrl"));
        n.put("msgLogoUrl", article.getString("image"));
        n.put("orgId", found[0].getString("orgId"));
        n.put("shareTips", r.p("comment"));
        JSONObject out = Functions.ok();
        out.put("newsId", n.getString("newsId"));
        out.put("msgUrl", n.getString("msgUrl"));
        out.put("time", Store.fmt(n.getLongValue("at")));
        return out;
    }

    private static JSONObject newsDetail(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject n = post(s, r.p("newsId"));
        JSONObject out = Functions.ok();
        if (n == null) {
            // a deleted post: the circle-news lists show it as deleted
            out.put("newsId", r.p("newsId"));
            out.put("news", "");
            out.put("newsImages", new JSONArray());
            out.put("commentList", new JSONArray());
            out.put("goodPointList", new JSONArray());
            return out;
        }
        out.putAll(view(s, n, u));
        return out;
    }

    private static JSONObject comment(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject n = existing(s, r.p("newsId"));
        if (r.p("commentContent").trim().isEmpty()) {
            throw new Fail("评论内容不能为空");
        }
        JSONObject c = new JSONObject(true);
        c.put("commentId", s.newId());
        c.put("newsId", n.getString("newsId"));
        c.put("author", u.getString("account"));
        c.put("comment", r.p("commentContent"));
        c.put("atToId", r.p("atToId"));
        c.put("atToName", r.p("atToName"));
        c.put("at", System.currentTimeMillis());
        s.comments.add(c);
        JSONObject out = Functions.ok();
        out.put("commentId", c.getString("commentId"));
        out.put("newsId", n.getString("newsId"));
        out.put("commentList", commentList(s, n.getString("newsId"), u));
        return out;
    }

    private static JSONObject goodPoint(Store s, Req r) {
        JSONObject u = s.caller(r);
        JSONObject n = existing(s, r.p("newsId"));
        if (!liked(s, n.getString("newsId"), u.getString("account"))) {
            JSONObject l = new JSONObject(true);
            l.put("newsId", n.getString("newsId"));
            l.put("author", u.getString("account"));
            l.put("at", System.currentTimeMillis());
            s.likes.add(l);
        }
        JSONObject out = Functions.ok();
        out.put("goodPointList", goodPointList(s, n.getString("newsId"), u));
        out.put("isGoodPoint", "true");
        return out;
    }

    /** type 1 deletes my post newsId, type 2 deletes comment commentId (mine, or on my post). */
    private static JSONObject deleteNews(Store s, Req r) {
        JSONObject u = s.caller(r);
        String me = u.getString("account");
        if ("1".equals(r.p("type"))) {
            JSONObject n = existing(s, r.p("newsId"));
            if (!n.getString("author").equals(me)) {
                throw new Fail("只能删除自己的动态");
            }
            s.news.remove(n);
            Accounts.removeAll(s.comments, "newsId", n.getString("newsId"));
            Accounts.removeAll(s.likes, "newsId", n.getString("newsId"));
        } else if ("2".equals(r.p("type"))) {
            JSONObject c = null;
            for (JSONObject x : s.comments) {
                if (x.getString("commentId").equals(r.p("commentId"))) {
                    c = x;
                }
            }
            if (c == null) {
                throw new Fail("该评论已被删除");
            }
            JSONObject n = post(s, c.getString("newsId"));
            if (!c.getString("author").equals(me) && (n == null || !n.getString("author").equals(me))) {
                throw new Fail("只能删除自己的评论");
            }
            s.comments.remove(c);
        } else {
            throw new Fail("参数错误");
        }
        return Functions.ok();
    }

    private static JSONObject changeCoverImage(Store s, Req r) {
        JSONObject u = s.caller(r);
        List<String> urls = Store.urls(r.p("coverImage"));
        if (urls.isEmpty()) {
            throw new Fail("封面上传失败");
        }
        u.put("coverImage", urls.get(0));
        JSONObject out = Functions.ok();
        out.put("coverImage", urls.get(0));
        return out;
    }

    // --- favourites: type 1 an organisation's article, 2 an area message, 4 a circle post --------

    static JSONObject favourite(Store s, String owner, String type, String msgId) {
        for (JSONObject f : s.favourites) {
            if (f.getString("owner").equals(owner) && f.getString("msgId").equals(msgId)
                    && (type.isEmpty() || f.getString("type").equals(type))) {
                return f;
            }
        }
        return null;
    }

    private static JSONObject messageFavourite(Store s, Req r) {
        JSONObject u = s.caller(r);
        String type = r.p("type"), msgId = r.p("msgId"), owner = u.getString("account");
        if ("2".equals(r.p("option"))) {
            JSONObject f = favourite(s, owner, type, msgId);
            if (f == null) {
                throw new Fail("该收藏已取消");
            }
            s.favourites.remove(f);
            return Functions.ok("已取消收藏");
        }
        boolean exists = "1".equals(type) ? Orgs.article(s, msgId) != null
                : "2".equals(type) ? Messages.areaMsg(s, msgId) != null
                : "4".equals(type) && post(s, msgId) != null;
        if (!exists) {
            throw new Fail("收藏的内容不存在");
        }
        if (favourite(s, owner, type, msgId) == null) {
            JSONObject f = new JSONObject(true);
            f.put("id", s.newId());
            f.put("owner", owner);
            f.put("type", type);
            f.put("msgId", msgId);
            f.put("at", System.currentTimeMillis());
            s.favourites.add(f);
        }
        return Functions.ok("收藏成功");
    }

    private static JSONObject myFavourite(Store s, Req r) {
        JSONObject u = s.caller(r);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject f : Store.reversed(s.favourites)) {
            if (f.getString("owner").equals(u.getString("account"))) {
                mine.add(f);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject f : Store.page(mine, "id", r)) {
            JSONObject o = new JSONObject(true);
            String type = f.getString("type"), msgId = f.getString("msgId");
            o.put("id", f.getString("id"));
            o.put("type", type);
            o.put("msgId", msgId);
            o.put("time", Store.fmt(f.getLongValue("at")));
            o.put("title", "");
            o.put("content", "");
            o.put("contentUrl", "");
            o.put("image", "");
            o.put("name", "");
            o.put("headImage", "");
            o.put("images", new JSONArray());
            if ("1".equals(type)) {
                JSONObject[] a = Orgs.article(s, msgId);
                if (a != null) {
                    o.put("title", a[1].getString("title"));
                    o.put("content", a[1].getString("summary"));
                    o.put("contentUrl", a[1].getString("contentUrl"));
                    o.put("image", a[1].getString("image"));
                    JSONObject org = s.orgs.get(a[0].getString("orgId"));
                    o.put("name", org == null ? "" : org.getString("orgName"));
                    o.put("headImage", org == null ? "" : org.getString("headImage"));
                }
            } else if ("2".equals(type)) {
                JSONObject m = Messages.areaMsg(s, msgId);
                if (m != null) {
                    s.putAuthor(o, m.getString("author"), u);
                    o.put("id", f.getString("id"));
                    o.put("userId", m.getString("author"));
                    o.put("content", m.getString("content"));
                }
            } else if ("4".equals(type)) {
                JSONObject n = post(s, msgId);
                if (n != null) {
                    s.putAuthor(o, n.getString("author"), u);
                    o.put("id", f.getString("id"));
                    o.put("userId", n.getString("author"));
                    o.put("content", n.getString("content"));
                    o.put("newsId", msgId);
                    List<String> images = new ArrayList<String>();
                    for (Object url : n.getJSONArray("images")) {
                        images.add(url.toString());
                    }
                    o.put("images", Store.imageList(images));
                    o.put("contentUrl", n.getString("msgUrl") == null ? "" : n.getString("msgUrl"));
                }
            }
            list.add(o);
        }
        JSONObject out = Functions.ok();
        out.put("list", list);
        return out;
    }
}

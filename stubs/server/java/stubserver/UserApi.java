// Part of the stand-in for the app's own servers (see StubServer): the Mine tab, user pages,
// follows and user lists, messages, and the app update check.
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonObject;

import java.util.*;

class UserApi extends Api {
    UserApi(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("/user.php", "Mine", this::mine);
        server.on("/user.php", "Admin.Reported", this::reported);
        server.on("/user.php", "home", this::home);
        server.on("/user.php", "Relation.Follow", r -> relation(r, true));
        server.on("/user.php", "Relation.UnFollow", r -> relation(r, false));
        server.on("/user.php", "Relation.FansList", r -> {
            Store.User u = target(r, "id");
            return users(st.fansOf(u.id), r, API, "/user.php", "Relation.FansList", "id", u.id);
        });
        server.on("/user.php", "Relation.FollowList", r -> {
            Store.User u = target(r, "id");
            return users(st.followsOf(u.id), r, API, "/user.php", "Relation.FollowList", "id", u.id);
        });
        server.on("/user.php", "Message.List", this::conversations);
        server.on("/user.php", "Message.Dialog", this::dialog);
        server.on("/user.php", "Message.Send", this::send);
        server.on("/user.php", "Message.Del", r -> {
            Store.User me = r.needUser();
            int peer = target(r, "target").id;
            for (Store.Message m : st.messages) {
                if (between(m, me.id, peer)) m.hidden.add(me.id);
            }
            return true;
        });
        server.on("/user.php", "Message.Clear", r -> {
            Store.User me = r.needUser();
            for (Store.Message m : st.messages) {
                if (m.from == me.id || m.to == me.id) m.hidden.add(me.id);
            }
            return true;
        });
        server.on("/json.php", "DownApp.Check", this::updateCheck);
    }

    private static Map<String, Object> label(String name, String targetUri, Integer notify) {
        return obj("name", name, "targetUri", targetUri, "notifyNum", notify);
    }

    static String h5(String action, Object... pairs) {
        return link(VIDEOAPP, "/h5/page.php", action, pairs);
    }

    /** MinePOJO: the items of the Mine tab, with the signed-in user and the unread count. */
    private Object mine(Req r) {
        Store.User u = r.user;
        Map<String, Object> m = obj("isValidUser", u != null,
                "activity", label("活动", route("html", h5("Activity")), null),
                "feedback", label("意见反馈", route("html", h5("Feedback")), null));
        if (u == null) return m;
        m.put("user", obj("uid", String.valueOf(u.id), "avatar", img(u.avatar), "gender", u.gender, "nickname", u.nickname, "slogan", u.slogan));
        m.put("home", label("我的主页", route("user/home", homeApi(u.id)), null));
        m.put("like", label("我的喜欢", route("user/like", link(VIDEOAPP, "/user.php", "Like.List", "uid", u.id)), null));
        m.put("message", label("我的消息", route("message", link(API, "/user.php", "Message.List")), st.unread(u.id)));
        if (u.admin) m.put("administrators", label("管理", route("admin/home", link(API, "/user.php", "Admin.Reported")), null));
        return m;
    }

    /** VideoListPOJO for an administrator: the reported videos, the latest report first. */
    private Object reported(Req r) throws StubServer.ApiError {
        if (!r.needUser().admin) throw fail(403, "只有管理员可以查看");
        List<Store.Video> all = new ArrayList<>();
        for (int i = st.reports.size() - 1; i >= 0; i--) {
            Store.Video v = st.video((String) st.reports.get(i).get("video"));
            if (v != null && !all.contains(v)) all.add(v);
        }
        return grid(all, r, API, "/user.php", "Admin.Reported");
    }

    /** MineHomePOJO: the header and the tabs of a user page. */
    private Object home(Req r) throws StubServer.ApiError {
        Store.User u = target(r, "id");
        Store.User me = r.user;
        Map<String, Object> header = obj("cover", image(u.cover, 720, 400), "user", user(u, me),
                "follow", obj("url", link(API, "/user.php", "Relation.FollowList", "id", u.id)),
                "fans", obj("url", link(API, "/user.php", "Relation.FansList", "id", u.id)),
                "message", me != null && me.id != u.id && !u.system ? obj("url", dialogApi(u.id)) : null);
        List<Object> tabs = new ArrayList<>();
        tabs.add(obj("title", "作品", "type", "MINE_VIDEO", "url", link(VIDEOAPP, "/user.php", "Works.List", "uid", u.id)));
        tabs.add(obj("title", "喜欢", "type", "GRID", "url", link(VIDEOAPP, "/user.php", "Like.List", "uid", u.id)));
        tabs.add(obj("title", "资料", "type", "HTML", "url", h5("Profile", "id", u.id)));
        return obj("header", header, "tabs", tabs);
    }

    private Object relation(Req r, boolean follow) throws StubServer.ApiError {
        Store.User me = r.needUser();
        Store.User u = target(r, "id");
        if (u.id == me.id) throw fail(400, "不能关注自己");
        if (follow) {
            st.following.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(u.id);
        } else if (st.following.containsKey(me.id)) {
            st.following.get(me.id).remove(u.id);
        }
        return true;
    }

    // ---- messages ----

    private static boolean between(Store.Message m, int a, int b) {
        return (m.from == a && m.to == b) || (m.from == b && m.to == a);
    }

    private static String preview(Store.Message m) {
        if ("image".equals(m.type)) return "[图片]";
        if ("notice".equals(m.type) && m.data != null && m.data.has("title")) return m.data.get("title").getAsString();
        return m.message == null ? "" : m.message.replaceAll("<[^>]*>", "");
    }

    /** MessagePOJO: one row a peer, latest first, with its unread count and delete link. */
    private Object conversations(Req r) throws StubServer.ApiError {
        Store.User me = r.needUser();
        Map<Integer, Store.Message> last = new LinkedHashMap<>();
        for (Store.Message m : st.messages) {
            if ((m.from == me.id || m.to == me.id) && !m.hidden.contains(me.id)) last.put(m.from == me.id ? m.to : m.from, m);
        }
        List<Map.Entry<Integer, Store.Message>> rows = new ArrayList<>(last.entrySet());
        rows.sort(Comparator.comparingLong((Map.Entry<Integer, Store.Message> e) -> e.getValue().id).reversed());
        Page<Map.Entry<Integer, Store.Message>> p = page(rows, r, 20, API, "/user.php", "Message.List");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Store.Message> e : p.items) {
            Store.User peer = st.users.get(e.getKey());
            int count = 0;
            for (Store.Message m : st.messages) {
                if (m.from == peer.id && m.unreadFor(me.id)) count++;
            }
            list.add(obj("id", "user:" + peer.id, "type", peer.system ? "system" : "user",
                    "delApi", link(API, "/user.php", "Message.Del", "target", "user:" + peer.id),
                    "targetUri", route("message/dialog", dialogApi(peer.id)), "message", preview(e.getValue()),
                    "lastTime", e.getValue().time, "count", count, "author", author(peer)));
        }
        return obj("list", list, "menu", rows.isEmpty() ? null : obj("delApi", link(API, "/user.php", "Message.Clear")),
                "meta", p.meta);
    }

    /**
     * DialogPOJO: the latest 10 messages with the peer `target` (oldest first), or the 10 before
     * `before`, or those after `after`; meta.prev pages back, meta.next asks for newer ones. What
     * the reader receives is marked read.
     */
    private Object dialog(Req r) throws StubServer.ApiError {
        Store.User me = r.needUser();
        Store.User peer = target(r, "target");
        List<Store.Message> conv = new ArrayList<>();
        for (Store.Message m : st.messages) {
            if (between(m, me.id, peer.id) && !m.hidden.contains(me.id)) conv.add(m);
        }
        long after = r.intParam("after", -1), before = r.intParam("before", -1);
        List<Store.Message> pick = new ArrayList<>();
        if (after >= 0) {
            for (Store.Message m : conv) {
                if (m.id > after && pick.size() < 10) pick.add(m);
            }
        } else {
            List<Store.Message> older = new ArrayList<>();
            for (Store.Message m : conv) {
                if (before < 0 || m.id < before) older.add(m);
            }
            pick.addAll(older.subList(Math.max(0, older.size() - 10), older.size()));
        }
        for (Store.Message m : pick) {
            if (m.to == me.id) m.read = true;
        }
        List<Object> list = new ArrayList<>();
        for (Store.Message m : pick) {
            int at = conv.indexOf(m);
            if (at == 0 || m.time - conv.get(at - 1).time >= 600) list.add(obj("type", "timeline", "timestamp", m.time, "direction", 0));
            list.add(item(m, me));
        }
        long newest = pick.isEmpty() ? Math.max(after, conv.isEmpty() ? 0 : conv.get(conv.size() - 1).id) : pick.get(pick.size() - 1).id;
        boolean hasOlder = !pick.isEmpty() && conv.indexOf(pick.get(0)) > 0;
        String target = "user:" + peer.id;
        return obj("target", author(peer), "mine", author(me), "menu", obj("disable", peer.system), "list", list,
                "meta", obj("prev", hasOlder ? link(API, "/user.php", "Message.Dialog", "target", target, "before", pick.get(0).id) : null,
                        "next", link(API, "/user.php", "Message.Dialog", "target", target, "after", newest),
                        "total", conv.size()));
    }

    /** DialogItem, with the notice (DialogNoticeItem) or info (DialogInfoItem) card in `data`. */
    private Map<String, Object> item(Store.Message m, Store.User me) {
        Store.User from = st.users.get(m.from);
        Map<String, Object> it = obj("id", m.id, "type", m.type, "message", m.message, "timestamp", m.time,
                "author", author(from), "direction", m.from == me.id ? 1 : 0);
        if ("image".equals(m.type)) {
            boolean gif = m.img.endsWith(".gif");
            it.put("img", obj("url", img(m.img), "source", img(m.img), "width", 240, "height", 240, "format", gif ? "gif" : "png", "autoPlay", gif));
        }
        JsonObject d = m.data;
        if ("notice".equals(m.type) && d != null) {
            String uri = d.has("topic") ? route("topic", topicApi(d.get("topic").getAsString())) : null;
            it.put("data", obj("id", str(d, "id"), "title", str(d, "title"), "desc", str(d, "desc"), "more", str(d, "more"),
                    "cover", d.has("cover") ? image(str(d, "cover"), 720, 360) : null, "targetUri", uri));
            it.put("targetUri", uri);
        } else if ("info".equals(m.type) && d != null) {
            Store.User actor = d.has("user") ? st.users.get(d.get("user").getAsInt()) : null;
            Store.Video v = d.has("video") ? st.video(d.get("video").getAsString()) : null;
            if (actor != null) it.put("author", author(actor));
            if (v != null) {
                it.put("data", obj("ctxTitle", v.desc, "ctxIcon", img(v.cover), "ctxDesc", "共 <b>" + st.likeCount(v.id) + "</b> 个赞",
                        "targetUri", route("play", playApi(v.id))));
            }
        }
        return it;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : null;
    }

    /** Keeps a message to `target`: the form field `message`, or the multipart file `image`. */
    private Object send(Req r) throws StubServer.ApiError {
        Store.User me = r.needUser();
        Store.User peer = target(r, "target");
        if (peer.id == me.id || peer.system) throw fail(400, "不能给这个用户发消息");
        Store.Message m = new Store.Message();
        Req.Part image = r.parts.get("image");
        if (image != null && image.body.length > 0) {
            m.type = "image";
            m.img = st.saveUpload(image, "message");
            m.message = "[图片]";
        } else {
            String text = r.param("message");
            if (text == null || text.trim().isEmpty()) throw fail(400, "消息不能为空");
            m.type = "text";
            m.message = text;
        }
        m.id = st.nextMessage++;
        m.from = me.id;
        m.to = peer.id;
        m.time = System.currentTimeMillis() / 1000;
        m.read = false;
        st.messages.add(m);
        return true;
    }

    // ---- update ----

    /** DownAppPOJO of the version the server holds (the app compares version_code with its own). */
    private Object updateCheck(Req r) {
        Store.App a = st.seed.app;
        return obj("AppName", r.param("packagename"), "type", a.type, "url", API + "/files/" + a.file, "md5", st.md5(a.file),
                "version_name", a.version_name, "version_code", a.version_code,
                "file", a.file.substring(a.file.lastIndexOf('/') + 1), "ctime", st.started - a.ago,
                "notification", a.notification, "markets", a.markets, "third", a.third);
    }
}

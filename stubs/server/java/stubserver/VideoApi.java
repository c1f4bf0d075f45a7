// Part of the stand-in for the app's own servers (see StubServer): home feeds and grids, the
// player's play info, on-screen comments, likes and menu actions, topics, search and the upload of
// a made video.
package stubserver;

import static stubserver.StubServer.*;

import java.util.*;

class VideoApi extends Api {
    VideoApi(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("/json.php", "Home.Feed", r -> feed(r, 11, st.visible(null), "Home.Feed"));
        server.on("/json.php", "Home.Follow", this::follow);
        server.on("/json.php", "Home.Local", this::local);
        server.on("/user.php", "Video.Hot", r -> grid(byViews(st.visible(null)), r, VIDEOAPP, "/user.php", "Video.Hot"));
        server.on("/user.php", "Works.List", this::works);
        server.on("/user.php", "Like.List", this::liked);
        server.on("/json.php", "Video.Info", this::playInfo);
        server.on("/json.php", "Danmaku.List", this::danmakuList);
        server.on("/json.php", "Danmaku.Send", this::danmakuSend);
        server.on("/user.php", "Video.Like.Add", r -> like(r, true));
        server.on("/user.php", "Video.Like.Del", r -> like(r, false));
        server.on("/user.php", "Video.Public", r -> setPublic(r, true));
        server.on("/user.php", "Video.Private", r -> setPublic(r, false));
        server.on("/user.php", "Video.Del", this::delete);
        server.on("/user.php", "Video.Accuse", this::accuse);
        server.on("/user.php", "Video.Join", this::join);
        server.on("/user.php", "Video.Join.Cancel", r -> {
            own(r).topic = null;
            return true;
        });
        server.on("/user.php", "Video.ViewUser", r -> {
            Store.Video v = video(r);
            List<Store.User> list = new ArrayList<>();
            for (int id : st.viewers.getOrDefault(v.id, new LinkedList<>())) list.add(st.users.get(id));
            return users(list, r, API, "/user.php", "Video.ViewUser", "id", v.id);
        });
        server.on("/user.php", "Video.LikeUser", r -> {
            Store.Video v = video(r);
            return users(st.likersOf(v.id), r, API, "/user.php", "Video.LikeUser", "id", v.id);
        });
        server.on("/json.php", "Search.Topic", this::searchTopic);
        server.on("/json.php", "Search.User", this::searchUser);
        server.on("/json.php", "Topic.Detail", this::topicDetail);
        server.on("/json.php", "Topic.Suggest", this::suggest);
        server.on("/user.php", "Works.Upload", this::upload);
    }

    private static List<Store.Video> byViews(List<Store.Video> list) {
        List<Store.Video> r = new ArrayList<>(list);
        r.sort(Comparator.comparingInt((Store.Video v) -> v.pageview).reversed());
        return r;
    }

    // ---- home channels ----

    /** HomeCardPOJO. */
    private Map<String, Object> card(Store.Video v, int showType, Integer distance) {
        return obj("id", v.id, "ctime", v.ctime, "showType", showType, "video", VIDEOAPP + "/files/" + v.file,
                "cover", cover(v), "topic", topicRef(v), "author", user(st.users.get(v.uid), null),
                "likeNum", st.likeCount(v.id), "distance", distance, "operation", v.operation,
                "targetUri", route("play", playApi(v.id)));
    }

    /** StaggeredPOJO: the page's cards; the feed's first page also has the top topic as a LIST_TOP card. */
    private Map<String, Object> feed(Req r, int showType, List<Store.Video> all, String action) {
        Page<Store.Video> p = page(all, r, 6, VIDEOAPP, "/json.php", action);
        List<Object> list = new ArrayList<>();
        for (Store.Video v : p.items) list.add(card(v, showType, null));
        List<Object> cards = new ArrayList<>();
        if (showType == 11 && r.intParam("page", 1) == 1) {
            Store.Topic top = st.topics.values().stream().max(Comparator.comparingInt(t -> st.topicVideoCount(t.id))).orElse(null);
            Store.Video first = top == null ? null : all.stream().filter(v -> top.id.equals(v.topic)).findFirst().orElse(null);
            if (first != null) {
                cards.add(obj("type", "LIST_TOP", "data", obj("id", top.id,
                        "header", obj("title", top.name, "desc", top.desc, "label", "热门"),
                        "cover", image(first.cover, 720, 360), "targetUri", route("topic", topicApi(top.id)))));
            }
        }
        return obj("list", list, "cards", cards, "meta", p.meta);
    }

    private Object follow(Req r) throws StubServer.ApiError {
        Store.User me = r.needUser();
        List<Store.Video> all = new ArrayList<>();
        for (Store.Video v : st.visible(me)) {
            if (v.isPublic() && st.follows(me.id, v.uid)) all.add(v);
        }
        Map<String, Object> m = feed(r, 12, all, "Home.Follow");
        m.put("listHeader", obj("title", "关注", "desc", "你关注了 " + st.followsOf(me.id).size() + " 人", "label", all.size() + " 个作品"));
        return m;
    }

    /** Nearby videos, nearest first, with their distance in metres from `lat`/`lng` (or the seed's centre). */
    private Object local(Req r) {
        double lat = num(r.param("lat"), st.seed.local.get("lat")), lng = num(r.param("lng"), st.seed.local.get("lng"));
        List<Store.Video> all = new ArrayList<>();
        for (Store.Video v : st.visible(null)) {
            if (v.lat != 0 || v.lng != 0) all.add(v);
        }
        all.sort(Comparator.comparingDouble(v -> metres(lat, lng, v.lat, v.lng)));
        Page<Store.Video> p = page(all, r, 6, VIDEOAPP, "/json.php", "Home.Local", "lat", r.param("lat"), "lng", r.param("lng"));
        List<Object> list = new ArrayList<>();
        for (Store.Video v : p.items) list.add(card(v, 13, (int) Math.round(metres(lat, lng, v.lat, v.lng))));
        return obj("list", list, "meta", p.meta);
    }

    private static double num(String s, double dflt) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Store.User userParam(Req r) throws StubServer.ApiError {
        return target(r, r.param("uid") != null ? "uid" : "id");
    }

    private Object works(Req r) throws StubServer.ApiError {
        Store.User u = userParam(r);
        List<Store.Video> all = new ArrayList<>();
        for (Store.Video v : st.visible(r.user)) {
            if (v.uid == u.id) all.add(v);
        }
        return grid(all, r, VIDEOAPP, "/user.php", "Works.List", "uid", u.id);
    }

    private Object liked(Req r) throws StubServer.ApiError {
        Store.User u = userParam(r);
        List<String> ids = new ArrayList<>(st.likes.getOrDefault(u.id, new java.util.LinkedHashSet<>()));
        java.util.Collections.reverse(ids);
        List<Store.Video> all = new ArrayList<>();
        List<Store.Video> visible = st.visible(r.user);
        for (String id : ids) {
            Store.Video v = st.video(id);
            if (v != null && visible.contains(v)) all.add(v);
        }
        return grid(all, r, VIDEOAPP, "/user.php", "Like.List", "uid", u.id);
    }

    // ---- the player ----

    /** The video of `id` that the request may see. */
    private Store.Video video(Req r) throws StubServer.ApiError {
        Store.Video v = st.video(r.param("id"));
        if (v == null || !(v.isPublic() || (r.user != null && r.user.id == v.uid))) throw fail(404, "视频不存在或已删除");
        return v;
    }

    /** The video of `id`, which must be the signed-in user's own. */
    private Store.Video own(Req r) throws StubServer.ApiError {
        Store.User me = r.needUser();
        Store.Video v = video(r);
        if (v.uid != me.id) throw fail(403, "只能修改自己的作品");
        return v;
    }

    /** PlayInfoPOJO; each call counts a view (and the signed-in viewer). */
    private Object playInfo(Req r) throws StubServer.ApiError {
        Store.Video v = video(r);
        Store.User me = r.user;
        v.pageview++;
        if (me != null && me.id != v.uid) {
            LinkedList<Integer> w = st.viewers.computeIfAbsent(v.id, k -> new LinkedList<>());
            w.remove((Integer) me.id);
            w.addFirst(me.id);
            while (w.size() > 100) w.removeLast();
        }
        Map<String, Object> video = obj("id", v.id, "uid", v.uid, "author", user(st.users.get(v.uid), me),
                "video", VIDEOAPP + "/files/" + v.file, "cover", cover(v), "desc", v.desc, "ctime", v.ctime,
                "ext_info", obj("width", v.width, "height", v.height, "duration", v.duration,
                        "filesize", (int) st.size(v.file), "frames", (int) (v.duration * 25)),
                "pageview", v.pageview, "likeNum", st.likeCount(v.id), "isLike", me != null && st.liked(me.id, v.id),
                "likeUserApi", link(API, "/user.php", "Video.LikeUser", "id", v.id),
                "viewUserApi", link(API, "/user.php", "Video.ViewUser", "id", v.id),
                "share", obj("url", UserApi.h5("Share", "id", v.id)));
        Map<String, Object> menu = obj("share", obj("todo", UserApi.h5("Share", "id", v.id)),
                "accuse", obj("todo", link(API, "/user.php", "Video.Accuse", "id", v.id)));
        if (me != null && me.id == v.uid) {
            menu.remove("accuse");
            menu.put("publicly", obj("status", v.isPublic() ? 1 : 0, "todo", link(API, "/user.php", "Video.Public", "id", v.id),
                    "cancel", link(API, "/user.php", "Video.Private", "id", v.id)));
            menu.put("del", obj("todo", link(API, "/user.php", "Video.Del", "id", v.id)));
            menu.put("join", obj("status", v.topic == null ? 0 : 1, "todo", link(API, "/user.php", "Video.Join", "id", v.id),
                    "cancel", link(API, "/user.php", "Video.Join.Cancel", "id", v.id)));
        } else if (me != null) {
            menu.put("follow", obj("status", st.follows(me.id, v.uid) ? 1 : 0,
                    "todo", link(API, "/user.php", "Relation.Follow", "id", v.uid),
                    "cancel", link(API, "/user.php", "Relation.UnFollow", "id", v.uid)));
        }
        return obj("video", video, "menu", menu, "danmaku", obj(
                "get", link(VIDEOAPP, "/json.php", "Danmaku.List", "id", v.id),
                "send", link(VIDEOAPP, "/json.php", "Danmaku.Send", "id", v.id)));
    }

    /** DanmakuInfoPOJO: the video's on-screen comments by time. */
    private Object danmakuList(Req r) throws StubServer.ApiError {
        Store.Video v = video(r);
        List<Object> list = new ArrayList<>();
        st.danmaku.stream().filter(d -> d.video.equals(v.id)).sorted(Comparator.comparingLong(d -> d.time))
                .forEach(d -> list.add(obj("desc", d.desc, "uid", String.valueOf(d.uid), "currentTime", d.time)));
        return obj("list", list, "meta", obj("start", 0, "limit", list.size(), "page", 1, "pages", 1, "total", list.size()));
    }

    /** Keeps a comment sent with `desc` at `current_time` (ms); anonymous ones too, as the app sends them. */
    private Object danmakuSend(Req r) throws StubServer.ApiError {
        Store.Video v = video(r);
        String desc = r.param("desc");
        if (desc == null || desc.trim().isEmpty()) throw fail(400, "请输入内容");
        Store.Danmaku d = new Store.Danmaku();
        d.video = v.id;
        d.desc = desc;
        d.uid = r.user == null ? 0 : r.user.id;
        d.time = r.intParam("current_time", 0);
        st.danmaku.add(d);
        return true;
    }

    private Object like(Req r, boolean add) throws StubServer.ApiError {
        Store.User me = r.needUser();
        Store.Video v = video(r);
        Set<String> mine = st.likes.computeIfAbsent(me.id, k -> new java.util.LinkedHashSet<>());
        if (add) {
            mine.add(v.id);
        } else {
            mine.remove(v.id);
        }
        return true;
    }

    private Object setPublic(Req r, boolean open) throws StubServer.ApiError {
        own(r).open = open;
        return true;
    }

    /** Deletes a video (its owner, or an admin) with its likes and comments. */
    private Object delete(Req r) throws StubServer.ApiError {
        Store.User me = r.needUser();
        Store.Video v = st.video(r.param("id"));
        if (v == null) throw fail(404, "视频不存在或已删除");
        if (v.uid != me.id && !me.admin) throw fail(403, "只能删除自己的作品");
        st.videos.remove(v);
        for (Set<String> s : st.likes.values()) s.remove(v.id);
        st.danmaku.removeIf(d -> d.video.equals(v.id));
        st.viewers.remove(v.id);
        return true;
    }

    private Object accuse(Req r) throws StubServer.ApiError {
        Store.Video v = video(r);
        st.reports.add(obj("video", v.id, "uid", r.user == null ? 0 : r.user.id, "time", System.currentTimeMillis() / 1000));
        return true;
    }

    /** Joins the owner's video to the topic named by `join` (made when new). */
    private Object join(Req r) throws StubServer.ApiError {
        Store.Video v = own(r);
        String name = r.param("join");
        if (name == null || name.trim().isEmpty()) throw fail(400, "请输入兴趣站名称");
        v.topic = topicNamed(name).id;
        return true;
    }

    private Store.Topic topicNamed(String name) {
        Store.Topic t = st.topicByName(name);
        if (t == null) {
            t = new Store.Topic();
            t.id = "t" + st.nextTopic++;
            t.name = name.trim();
            t.desc = "";
            st.topics.put(t.id, t);
        }
        return t;
    }

    // ---- topics and search ----

    private Map<String, Object> topicRow(Store.Topic t) {
        int n = st.topicVideoCount(t.id);
        return obj("id", t.id, "name", t.name, "desc", n + " 个作品", "targetUri", route("topic", topicApi(t.id)));
    }

    /** SearchResultPOJO of topics: the hot ones, or those whose name or description has `keyword`. */
    private Object searchTopic(Req r) {
        String k = r.param("keyword");
        List<Store.Topic> all = new ArrayList<>();
        for (Store.Topic t : hotTopics()) {
            if (k == null || contains(t.name, k) || contains(t.desc, k)) all.add(t);
        }
        Page<Store.Topic> p = page(all, r, 20, SEARCH, "/json.php", "Search.Topic", "keyword", k);
        List<Object> list = new ArrayList<>();
        for (Store.Topic t : p.items) list.add(topicRow(t));
        return obj("list", list, "meta", p.meta);
    }

    /** SearchResultPOJO of users: the most followed, or those whose name has `keyword`. */
    private Object searchUser(Req r) {
        String k = r.param("keyword");
        List<Store.User> all = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            if (!u.system && (k == null || contains(u.nickname, k) || contains(u.username, k))) all.add(u);
        }
        all.sort(Comparator.comparingInt((Store.User u) -> st.fansOf(u.id).size()).reversed());
        Page<Store.User> p = page(all, r, 20, SEARCH, "/json.php", "Search.User", "keyword", k);
        List<Object> list = new ArrayList<>();
        for (Store.User u : p.items) {
            Map<String, Object> row = user(u, r.user);
            row.put("name", u.nickname);
            list.add(row);
        }
        return obj("list", list, "meta", p.meta);
    }

    /** TopicDetailPOJO: header, a page of the topic's videos, meta. */
    private Object topicDetail(Req r) throws StubServer.ApiError {
        Store.Topic t = st.topics.get(r.param("id"));
        if (t == null) throw fail(404, "兴趣站不存在");
        List<Store.Video> all = new ArrayList<>();
        for (Store.Video v : st.visible(null)) {
            if (t.id.equals(v.topic)) all.add(v);
        }
        Page<Store.Video> p = page(all, r, 6, SEARCH, "/json.php", "Topic.Detail", "id", t.id);
        List<Object> list = new ArrayList<>();
        for (Store.Video v : p.items) list.add(obj("id", v.id, "cover", cover(v), "targetUri", route("play", playApi(v.id))));
        return obj("header", obj("id", t.id, "name", t.name, "title", all.size() + " 个作品", "desc", t.desc),
                "list", list, "meta", p.meta);
    }

    /** SuggestWordListPOJO: topics whose name has `keyword`, the keyword itself first when it names none. */
    private Object suggest(Req r) {
        String k = r.param("keyword");
        List<Object> list = new ArrayList<>();
        if (k != null && st.topicByName(k) == null) list.add(obj("name", k.trim(), "desc", "新建兴趣站"));
        for (Store.Topic t : hotTopics()) {
            if (k == null || contains(t.name, k)) list.add(obj("name", t.name, "desc", st.topicVideoCount(t.id) + " 个作品"));
        }
        return obj("list", list.size() > 10 ? list.subList(0, 10) : list);
    }

    // ---- upload ----

    /**
     * Keeps a made video (multipart `video` and `cover`, fields desc/location/operation/share, and
     * `join`, the topic named when one was already chosen); answers its join URL.
     */
    private Object upload(Req r) throws StubServer.ApiError {
        Store.User me = r.needUser();
        Req.Part file = r.parts.get("video"), thumb = r.parts.get("cover");
        if (file == null || file.filename == null || file.body.length == 0) throw fail(400, "缺少视频文件");
        if (thumb == null || thumb.filename == null || thumb.body.length == 0) throw fail(400, "缺少封面");
        Store.Video v = new Store.Video();
        v.id = "v" + st.nextVideo++;
        v.uid = me.id;
        v.desc = r.param("desc", "");
        v.location = r.param("location", "");
        v.operation = r.param("operation", "Record");
        v.file = st.saveUpload(file, "video");
        v.cover = st.saveUpload(thumb, "cover");
        v.width = 540;
        v.height = 960;
        v.ctime = System.currentTimeMillis() / 1000;
        String topic = r.param("join");
        if (topic != null) v.topic = topicNamed(topic).id;
        st.videos.add(0, v);
        return obj("id", v.id, "join", link(API, "/user.php", "Video.Join", "id", v.id), "desc", v.desc,
                "location", v.location, "operation", v.operation, "share", r.param("share", ""),
                "topic", topic, "video", UPLOAD + "/files/" + v.file);
    }
}

// Part of the stand-in for the app's own servers (see StubServer): what the endpoint files share,
// the links the answers carry and the shapes of users, videos and list pages as the app's POJOs
// read them (UserPOJO, MessagePOJO.Author, UniversalImagePOJO, VideoListPOJO, ApiListMetaPOJO).
package stubserver;

import static stubserver.StubServer.*;

import java.util.*;

abstract class Api {
    final StubServer server;
    final Store st;

    Api(StubServer server) {
        this.server = server;
        this.st = server.store;
    }

    abstract void register();

    static StubServer.ApiError fail(int code, String message) {
        return new StubServer.ApiError(code, message);
    }

    /** The user a request parameter names ("1001" or "user:1001"), or the refusal. */
    Store.User target(Req r, String param) throws StubServer.ApiError {
        Store.User u = st.user(r.param(param));
        if (u == null) throw fail(404, "用户不存在");
        return u;
    }

    /** The topics, the most videos first. */
    List<Store.Topic> hotTopics() {
        List<Store.Topic> all = new ArrayList<>(st.topics.values());
        all.sort(Comparator.comparingInt((Store.Topic t) -> st.topicVideoCount(t.id)).reversed());
        return all;
    }

    // ---- links ----

    static String homeApi(int uid) {
        return link(API, "/user.php", "home", "id", uid);
    }

    static String playApi(String vid) {
        return link(VIDEOAPP, "/json.php", "Video.Info", "id", vid);
    }

    static String topicApi(String tid) {
        return link(SEARCH, "/json.php", "Topic.Detail", "id", tid);
    }

    static String dialogApi(int peer) {
        return link(API, "/user.php", "Message.Dialog", "target", "user:" + peer);
    }

    // ---- shapes ----

    /** 0 none, 1 the user follows the viewer, 2 the viewer follows the user, 3 both. */
    int relation(Store.User viewer, Store.User u) {
        if (viewer == null) return 0;
        return (st.follows(viewer.id, u.id) ? 2 : 0) + (st.follows(u.id, viewer.id) ? 1 : 0);
    }

    /** UserPOJO. */
    Map<String, Object> user(Store.User u, Store.User viewer) {
        return obj("uid", u.id, "nickname", u.nickname, "gender", u.gender, "avatar", img(u.avatar),
                "slogan", u.slogan, "followNum", st.followsOf(u.id).size(), "fansNum", st.fansOf(u.id).size(),
                "relation", relation(viewer, u), "targetUri", route("user/home", homeApi(u.id)));
    }

    /** MessagePOJO.Author. */
    Map<String, Object> author(Store.User u) {
        return obj("identity", "user:" + u.id, "nickname", u.nickname, "avatar", img(u.avatar), "label", u.label,
                "targetUri", u.system ? null : route("user/home", homeApi(u.id)));
    }

    /** UniversalImagePOJO of a picture with its size. */
    static Map<String, Object> image(String pic, int w, int h) {
        boolean colour = pic != null && pic.matches("[0-9a-f]{6}");
        return obj("url", img(pic), "width", w, "height", h, "color", colour ? pic : null,
                "format", colour || pic == null ? "png" : pic.substring(pic.lastIndexOf('.') + 1).toLowerCase());
    }

    static Map<String, Object> cover(Store.Video v) {
        return image(v.cover, v.width, v.height);
    }

    Map<String, Object> topicRef(Store.Video v) {
        Store.Topic t = v.topic == null ? null : st.topics.get(v.topic);
        return t == null ? null : obj("name", t.name, "targetUri", route("topic", topicApi(t.id)));
    }

    /** VideoListPOJO.VideoListItem. */
    static Map<String, Object> gridItem(Store.Video v) {
        return obj("id", v.id, "desc", v.desc, "span", 0, "targetUri", route("play", playApi(v.id)),
                "operation", v.operation, "cover", cover(v));
    }

    /** One page of a list: its items and ApiListMetaPOJO (next/prev are absolute links). */
    static class Page<T> {
        List<T> items;
        Map<String, Object> meta;
    }

    /**
     * Pages by the request's `page` (from 1) and `num`; the links repeat the endpoint with the given
     * pairs and the page number.
     */
    static <T> Page<T> page(List<T> all, Req r, int num, String host, String path, String action, Object... pairs) {
        int page = Math.max(1, r.intParam("page", 1));
        String asked = r.param("num");
        num = Math.max(1, Math.min(50, r.intParam("num", num)));
        int pages = Math.max(1, (all.size() + num - 1) / num);
        int from = Math.min(all.size(), (page - 1) * num);
        Page<T> p = new Page<>();
        p.items = new ArrayList<>(all.subList(from, Math.min(all.size(), from + num)));
        Object[] next = withPage(pairs, page + 1, asked == null ? null : num);
        Object[] prev = withPage(pairs, page - 1, asked == null ? null : num);
        p.meta = obj("next", page < pages ? link(host, path, action, next) : null,
                "prev", page > 1 ? link(host, path, action, prev) : null,
                "start", from, "limit", num, "page", page, "pages", pages, "total", all.size());
        return p;
    }

    private static Object[] withPage(Object[] pairs, int page, Integer num) {
        Object[] r = new Object[pairs.length + 4];
        System.arraycopy(pairs, 0, r, 0, pairs.length);
        r[pairs.length] = "page";
        r[pairs.length + 1] = page;
        r[pairs.length + 2] = "num";
        r[pairs.length + 3] = num;
        return r;
    }

    /** Page of a video grid (VideoListPOJO). */
    static Map<String, Object> grid(List<Store.Video> all, Req r, String host, String path, String action, Object... pairs) {
        Page<Store.Video> p = page(all, r, 6, host, path, action, pairs);
        List<Object> list = new ArrayList<>();
        for (Store.Video v : p.items) list.add(gridItem(v));
        return obj("meta", p.meta, "list", list);
    }

    /** Page of users (MineFriendsListPOJO, each row a UserPOJO). */
    Map<String, Object> users(List<Store.User> all, Req r, String host, String path, String action, Object... pairs) {
        Page<Store.User> p = page(all, r, 6, host, path, action, pairs);
        List<Object> list = new ArrayList<>();
        for (Store.User u : p.items) list.add(user(u, r.user));
        return obj("list", list, "meta", p.meta);
    }

    static boolean contains(String hay, String needle) {
        return hay != null && hay.toLowerCase().contains(needle.toLowerCase());
    }
}

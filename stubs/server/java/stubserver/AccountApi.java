// Part of the stand-in for the app's own servers (see StubServer): sign-in (own account, QQ,
// WeChat, Weibo), the profile and its changes, the password, the regions list, and the web pages
// (web channel, activity, feedback, user profile tab, admin, share, register and password pages).
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.*;

class AccountApi extends Api {
    private static final String[] GENDERS = {"保密", "男", "女"};
    private static final String[] COLOURS = {"e57373", "64b5f6", "81c784", "ffb74d", "ba68c8", "4db6ac", "f06292"};

    AccountApi(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("/user.php", "Accounts.Login.Jalmelio", this::login);
        server.on("/user.php", "Accounts.Login.QQ", r -> social(r, "qq", r.param("openid"), r.param("access_token")));
        server.on("/user.php", "Accounts.Login.Weibo", r -> social(r, "weibo", r.param("openid"), r.param("access_token")));
        // the WeChat stand-in's one-time code is "<openid>.<nonce>": the account is bound to the openid
        server.on("/user.php", "Accounts.Login.Wechat", r -> social(r, "wechat", r.param("code", "").split("\\.")[0], r.param("code")));
        server.on("/user.php", "Accounts.Profile.Get", r -> profile(r.needUser()));
        server.on("/user.php", "Accounts.Profile.Modify", this::modify);
        // Password.Modify answers true only when changePassword throws nothing; any failed check
        // surfaces as that call's ApiError.
        server.on("/accounts.php", "Password.Modify", r -> {
            changePassword(r.needUser(), r.param("password_old"), r.param("password_new"));
            return true;
        });
        server.on("/json.php", "User.Misc.Location", r -> st.seed.regions);
        // Each *.Front page builds a form whose hidden do field names the action registered next
        // to it, so submitting Register.Front lands in registerPage and Password.Front in
        // passwordPage.
        server.on("/h5/accounts.php", "Register.Front", r -> html("注册", form("Register", "username", "用户名", "password", "密码", "nickname", "昵称")));
        server.on("/h5/accounts.php", "Register", this::registerPage);
        server.on("/h5/accounts.php", "Password.Front", r -> html("修改密码", form("Password", "username", "用户名", "password_old", "原密码", "password_new", "新密码")));
        server.on("/h5/accounts.php", "Password", this::passwordPage);
        server.on("/h5/page.php", "Topics", this::topicsPage);
        server.on("/h5/page.php", "Activity", this::activityPage);
        server.on("/h5/page.php", "Feedback", r -> html("意见反馈", "<form action='page.php'><input type='hidden' name='do' value='Feedback.Submit'>"
                + "<textarea name='content'></textarea><button type='submit'>提交</button></form>"));
        server.on("/h5/page.php", "Feedback.Submit", this::feedbackPage);
        server.on("/h5/page.php", "Profile", this::profilePage);
        server.on("/h5/page.php", "Admin", this::adminPage);
        server.on("/h5/page.php", "Share", this::sharePage);
    }

    /** UserAuthInfo with a new token. */
    private Map<String, Object> signIn(Store.User u, String type) {
        // Each sign-in issues a new token through st.newToken; msgCount is the user's unread count
        // at that moment.
        return obj("token", st.newToken(u), "user", obj("id", u.id, "nickname", u.nickname, "avatar", img(u.avatar)),
                "loginType", type, "msgCount", st.unread(u.id));
    }

    /**
     * Linear scan with exact, case-sensitive matching; social accounts also carry a username (such
     * as qq_7), so they can be found here too.
     */
    private Store.User byName(String name) {
        for (Store.User u : st.users.values()) {
            if (u.username != null && u.username.equals(name)) return u;
        }
        return null;
    }

    private Object login(Req r) throws StubServer.ApiError {
        // Only the username is trimmed; the password must match exactly, and accounts with a null
        // password (made by social sign-in) can never sign in this way.
        String name = r.param("username"), password = r.param("password");
        if (name == null || password == null) throw fail(400, "请输入用户名和密码");
        Store.User u = byName(name.trim());
        if (u == null || u.password == null || !u.password.equals(password)) throw fail(401, "用户名或密码错误");
        return signIn(u, "mx");
    }

    /** Sign-in with what a platform's SDK returned: the account bound to that id, made on first use. */
    private Object social(Req r, String type, String openid, String token) throws StubServer.ApiError {
        if (openid == null || token == null) throw fail(400, "授权信息不完整");
        // The first user whose id field for this platform equals the openid wins; any type other
        // than qq or weibo is matched against the wechat field.
        for (Store.User u : st.users.values()) {
            String bound = "qq".equals(type) ? u.qq : "weibo".equals(type) ? u.weibo : u.wechat;
            if (openid.equals(bound)) return signIn(u, type);
        }
        // Example: with st.nextUser at 7, a first QQ sign-in makes user 7 with username qq_7 and
        // nickname QQ用户7, since newUser appends the id when there is no password.
        Store.User u = newUser(type + "_" + st.nextUser, null, "qq".equals(type) ? "QQ用户" : "weibo".equals(type) ? "微博用户" : "微信用户");
        if ("qq".equals(type)) {
            u.qq = openid;
            try {
                // userInfo is optional JSON from the QQ SDK; a missing or malformed value, or a
                // non-string field, throws a RuntimeException that is caught below, so some fields
                // may already be set when it stops.
                JsonObject info = new JsonParser().parse(r.param("userInfo", "{}")).getAsJsonObject();
                if (info.has("nickname") && !info.get("nickname").getAsString().isEmpty()) u.nickname = info.get("nickname").getAsString();
                // Gender strings other than 男 or 女 map to 0, the first entry of GENDERS.
                if (info.has("gender")) u.gender = "男".equals(info.get("gender").getAsString()) ? 1 : "女".equals(info.get("gender").getAsString()) ? 2 : 0;
            } catch (RuntimeException e) {
                // no usable user info: the defaults stay
            }
        } else if ("weibo".equals(type)) {
            u.weibo = openid;
        } else {
            u.wechat = openid;
        }
        return signIn(u, type);
    }

    private Store.User newUser(String username, String password, String nickname) {
        Store.User u = new Store.User();
        // nextUser is read, then incremented, so ids are handed out in order and never reused
        // while the store lives.
        u.id = st.nextUser++;
        u.username = username;
        u.password = password;
        u.nickname = nickname + (password == null ? u.id : "");
        // Colours are picked by id so they vary between users; example: id 7 gives avatar
        // COLOURS[0] and cover COLOURS[10 % 7 = 3].
        u.avatar = COLOURS[u.id % COLOURS.length];
        u.cover = COLOURS[(u.id + 3) % COLOURS.length];
        u.slogan = "";
        st.users.put(u.id, u);
        return u;
    }

    /** UserProfile. */
    private Object profile(Store.User u) {
        // With a province but no city, the address is the province followed by a trailing space;
        // with no province it is null.
        String address = u.province == null ? null : u.province + " " + (u.city == null ? "" : u.city);
        // The gender is clamped into 0..2 before indexing, so an out-of-range value such as 5
        // shows as GENDERS[2] instead of throwing.
        return obj("uid", u.id, "nickname", u.nickname, "avatar", img(u.avatar), "thumb", img(u.cover),
                "gender", GENDERS[Math.max(0, Math.min(2, u.gender))], "birthday", u.birthday, "province", u.province,
                "city", u.city, "address", address, "slogan", u.slogan, "phone", u.phone);
    }

    /** Changes the profile: the multipart `avatar` or `thumb` image, or the fields in the query. */
    private Object modify(Req r) throws StubServer.ApiError {
        Store.User u = r.needUser();
        Req.Part avatar = r.parts.get("avatar"), thumb = r.parts.get("thumb");
        // An image upload returns early and ignores every query field; if both parts are sent,
        // only avatar is saved.
        if (avatar != null || thumb != null) {
            Req.Part p = avatar != null ? avatar : thumb;
            if (p.body.length == 0) throw fail(400, "图片是空的");
            String file = st.saveUpload(p, avatar != null ? "avatar" : "thumb");
            if (avatar != null) u.avatar = file;
            else u.cover = file;
            return true;
        }
        String gender = r.param("gender"), birthday = r.param("birthday"), address = r.param("address");
        String slogan = r.param("slogan"), nickname = r.param("nickname");
        // Every field is validated before any is written, so one bad value leaves the whole
        // profile unchanged.
        if (gender != null && !gender.matches("[012]")) throw fail(400, "性别不对");
        if (birthday != null && !birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw fail(400, "生日格式不对");
        if (nickname != null && (nickname.trim().isEmpty() || nickname.trim().length() > 20)) throw fail(400, "昵称须为1到20个字");
        if (slogan != null && slogan.length() > 60) throw fail(400, "签名太长了");
        if (gender != null) u.gender = Integer.parseInt(gender);
        if (birthday != null) u.birthday = birthday;
        if (address != null) {
            // Splits on the first run of whitespace only; example: "广东 广州 天河" gives province 广东
            // and city 广州 天河, and a single word gives an empty city.
            String[] pc = address.trim().split("\\s+", 2);
            u.province = pc[0];
            u.city = pc.length > 1 ? pc[1] : "";
        }
        // A slogan of exactly "<>" clears it to the empty string.
        if (slogan != null) u.slogan = "<>".equals(slogan) ? "" : slogan;
        if (nickname != null) u.nickname = nickname.trim();
        return true;
    }

    private void changePassword(Store.User u, String old, String fresh) throws StubServer.ApiError {
        // The checks run in this order, so a social account is refused before the other arguments
        // are looked at.
        if (u.password == null) throw fail(400, "第三方登录的账号没有密码");
        if (old == null || fresh == null) throw fail(400, "请输入原密码和新密码");
        if (!u.password.equals(old)) throw fail(400, "原密码错误");
        if (fresh.length() < 6) throw fail(400, "新密码至少6位");
        u.password = fresh;
    }

    // ---- web pages ----

    static StubServer.Raw html(String title, String body) {
        // The title is escaped here, but body is inserted as it is, so callers must escape any
        // user text they put in it.
        return new StubServer.Raw("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width'><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>");
    }

    /** A page that reports to the app through its JS bridge `app` (toast of a length, then close), when there is one. */
    private static StubServer.Raw done(String title, String message, boolean ok) {
        // Outside the app's web view, window.app is undefined and the page only shows the message;
        // inside it, a toast is shown and the page closes only when ok is true.
        return html(title, "<p>" + esc(message) + "</p><script>if(window.app){app.showToast('" + esc(message) + "',0);"
                + (ok ? "app.exit();" : "") + "}</script>");
    }

    static String esc(String s) {
        // & is replaced first so that the entities added by the later replacements are not escaped
        // again.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static String form(String action, String... fields) {
        // fields holds name and label pairs; example: ("username", "用户名", "password", "密码") gives
        // two inputs, the second masked because its name starts with password, and an odd trailing
        // entry is skipped by the loop bound.
        StringBuilder b = new StringBuilder("<form action='accounts.php'><input type='hidden' name='do' value='" + action + "'>");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            b.append("<p>").append(fields[i + 1]).append(" <input name='").append(fields[i]).append("'")
                    .append(fields[i].startsWith("password") ? " type='password'" : "").append("></p>");
        }
        return b.append("<button type='submit'>提交</button></form>").toString();
    }

    private Object registerPage(Req r) {
        String name = r.param("username"), password = r.param("password"), nickname = r.param("nickname");
        // The username must be 3 to 20 ASCII letters, digits or underscores, checked before the
        // duplicate lookup and the password length.
        if (name == null || !name.matches("[A-Za-z0-9_]{3,20}")) return done("注册", "用户名须为3到20个字母、数字或下划线", false);
        if (byName(name) != null) return done("注册", "用户名已被使用", false);
        if (password == null || password.length() < 6) return done("注册", "密码至少6位", false);
        // A blank or missing nickname falls back to the username; because a password is given,
        // newUser adds no id suffix.
        newUser(name, password, nickname == null || nickname.trim().isEmpty() ? name : nickname.trim());
        return done("注册", "注册成功，请登录", true);
    }

    private Object passwordPage(Req r) {
        // No token is needed: the account is chosen by the submitted username, and the old
        // password is the only proof checked.
        Store.User u = byName(r.param("username", ""));
        if (u == null) return done("修改密码", "用户不存在", false);
        try {
            changePassword(u, r.param("password_old"), r.param("password_new"));
        } catch (StubServer.ApiError e) {
            // ApiError messages from changePassword become the page text instead of an error
            // response.
            return done("修改密码", e.getMessage(), false);
        }
        return done("修改密码", "密码已修改", true);
    }

    private String topicList(List<Store.Topic> topics) {
        StringBuilder b = new StringBuilder("<ul>");
        for (Store.Topic t : topics) {
            // Each topic links to its in-app route and shows its name, its video count and its
            // escaped description.
            b.append("<li><a href='").append(esc(route("topic", topicApi(t.id)))).append("'>").append(esc(t.name))
                    .append("</a> ").append(st.topicVideoCount(t.id)).append(" 个作品 ").append(esc(t.desc)).append("</li>");
        }
        return b.append("</ul>").toString();
    }

    private Object topicsPage(Req r) {
        return html("兴趣站", topicList(hotTopics()));
    }

    /** This week's most liked videos and the busiest topics. */
    private Object activityPage(Req r) {
        List<Store.Video> week = new ArrayList<>();
        for (Store.Video v : st.visible(null)) {
            // The window is 7 * 86400 = 604800 seconds back from st.started, the store's start
            // time, not from the time of the request.
            if (st.started - v.ctime < 7 * 86400) week.add(v);
        }
        // Sorted by like count, highest first; the comparator subtracts counts, which is fine for
        // counts that stay far below int range.
        week.sort((a, b) -> st.likeCount(b.id) - st.likeCount(a.id));
        StringBuilder b = new StringBuilder("<p>本周最受欢迎</p><ol>");
        // subList is bounded by the list size, so fewer than five recent videos, or none, still
        // render.
        for (Store.Video v : week.subList(0, Math.min(5, week.size()))) {
            b.append("<li><a href='").append(esc(route("play", playApi(v.id)))).append("'>").append(esc(v.desc)).append("</a> ")
                    .append(st.likeCount(v.id)).append(" 赞</li>");
        }
        List<Store.Topic> all = hotTopics();
        return html("活动", b.append("</ol><p>热门兴趣站</p>").append(topicList(all.subList(0, Math.min(3, all.size())))).toString());
    }

    private Object feedbackPage(Req r) {
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) return done("意见反馈", "请填写反馈内容", false);
        // Anonymous feedback is stored with uid 0; the time is in seconds since the epoch.
        st.feedback.add(obj("uid", r.user == null ? 0 : r.user.id, "content", content.trim(), "time", System.currentTimeMillis() / 1000));
        return done("意见反馈", "谢谢你的反馈", true);
    }

    private Object profilePage(Req r) throws StubServer.ApiError {
        // Only videos visible to an anonymous viewer (st.visible(null)) are counted as works, and
        // their likes are summed.
        Store.User u = target(r, "id");
        int works = 0, likes = 0;
        for (Store.Video v : st.visible(null)) {
            if (v.uid == u.id) {
                works++;
                likes += st.likeCount(v.id);
            }
        }
        return html(u.nickname, "<p>" + esc(u.slogan) + "</p><p>性别 " + GENDERS[Math.max(0, Math.min(2, u.gender))] + "</p><p>地区 "
                + esc(u.province == null ? "" : u.province + " " + u.city) + "</p><p>" + works + " 个作品，共 " + likes
                + " 个赞</p><p>" + st.fansOf(u.id).size() + " 粉丝，" + st.followsOf(u.id).size() + " 关注</p>");
    }

    /** Reports and feedback, for an admin's token only. */
    private Object adminPage(Req r) {
        // A missing or non-admin token gets a normal page asking for an admin sign-in, not an
        // error status.
        if (r.user == null || !r.user.admin) return html("管理", "<p>请用管理员账号登录</p>");
        StringBuilder b = new StringBuilder("<p>举报</p><ul>");
        for (Map<String, Object> m : st.reports) {
            Store.Video v = st.video((String) m.get("video"));
            // A report whose video no longer exists shows as (已删除) followed by the stored video id
            // instead of a link.
            b.append("<li>").append(v == null ? "(已删除) " + m.get("video") : "<a href='" + esc(route("play", playApi(v.id))) + "'>" + esc(v.desc) + "</a>")
                    .append(" 举报人 ").append(m.get("uid")).append("</li>");
        }
        b.append("</ul><p>意见反馈</p><ul>");
        for (Map<String, Object> m : st.feedback) b.append("<li>").append(esc((String) m.get("content"))).append(" (").append(m.get("uid")).append(")</li>");
        return html("管理", b.append("</ul>").toString());
    }

    private Object sharePage(Req r) throws StubServer.ApiError {
        Store.Video v = st.video(r.param("id"));
        // Missing, unknown and non-public videos all give the same 404, so the page does not tell
        // them apart.
        if (v == null || !v.isPublic()) throw fail(404, "视频不存在或已删除");
        Store.User u = st.users.get(v.uid);
        return html(u.nickname + "的视频", "<p>" + esc(v.desc) + "</p><img src='" + esc(img(v.cover)) + "' width='240'><p>"
                + v.pageview + " 观看，" + st.likeCount(v.id) + " 赞</p>");
    }
}

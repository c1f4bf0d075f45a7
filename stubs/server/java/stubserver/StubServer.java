// Stand-in for the app's own servers (the hosts ending in .example: api, videoapp, search, auth,
// mobile, music-api, upload, img), which can't be had. One small HTTP server on 127.0.0.1 answers
// every endpoint the app calls, computed from the seed data in stubs/server/data.json and the
// request (state changes are kept in memory until reset()). The app reaches it through
// the system property example.server (e.g. http://127.0.0.1:PORT): each request for a .example
// host is sent there with its path and query kept, so routing here is by path and the `do`
// parameter; URLs put into answers use the .example hosts again.
//
// Run it: in-process from tests or the start command with StubServer.start(0) (url() gives the
// address), or alone from the project root:
//   javac -cp GSON_JAR -d /tmp/srv $(find stubs/server/java -name '*.java')
//   java -cp /tmp/srv:GSON_JAR stubserver.StubServer 8080
// Files (placeholder PNGs, a placeholder video, short mp3 songs with .lrc lyrics, sticker and font
// packages, the update package) are served from stubs/server/files with Content-Length and Range
// (and slowly with ?rate=BYTES_A_SECOND).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final String API = "https://api.example", VIDEOAPP = "https://videoapp.example",
            SEARCH = "https://search.example", AUTH = "https://auth.example", MOBILE = "http://mobile.example",
            MUSIC = "https://music-api.example", UPLOAD = "https://upload.example", IMG = "https://img.example";
    /** Scheme of the app's router links: only their path and `url` query are read (BaseActivity.openUri). */
    static final String ROUTE = "jalmelio://video/";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An endpoint: gives the `data` of the envelope, or a {@link Raw} answer. */
    interface Route {
        Object handle(Req r) throws ApiError;
    }

    /** A refusal, answered as the envelope with this code and message. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer that is not the JSON envelope (the web pages). */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, String body) {
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, job -> {
        Thread t = new Thread(job, "stubserver");
        t.setDaemon(true);
        return t;
    });
    final Path home;
    final Store store;

    private StubServer(int port) throws IOException {
        home = findHome();
        store = new Store(home);
        new VideoApi(this).register();
        new UserApi(this).register();
        new AccountApi(this).register();
        new ToolApi(this).register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    private static StubServer shared;

    /** The one server of a test run (the tests' runner and the start command share it). */
    public static synchronized StubServer shared() {
        if (shared == null) shared = start(0);
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Reloads the seed data: every change made through the endpoints is dropped. */
    public void reset() {
        synchronized (store) {
            store.load();
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + s.url());
    }

    private static Path findHome() {
        String prop = System.getProperty("stubserver.home");
        if (prop != null) return Paths.get(prop);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            if (Files.exists(p.resolve("stubs/server/data.json"))) return p.resolve("stubs/server");
        }
        throw new IllegalStateException("stubs/server/data.json not found (set -Dstubserver.home)");
    }

    /** Registers an endpoint by its path and `do` value (null for a path without `do`). */
    void on(String path, String action, Route route) {
        routes.put(path + "#" + action, route);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.matches("/[0-9a-f]{40}")) {
                serveFile(ex, path);
                return;
            }
            Req r = new Req(ex);
            Route route = routes.get(path + "#" + r.param("do"));
            Object data;
            int code = 200;
            String message = "ok";
            if (route == null) {
                code = 404;
                message = "没有这个接口: " + path + "?do=" + r.param("do");
                data = null;
            } else {
                try {
                    synchronized (store) {
                        r.user = store.userByToken(r.param("token"));
                        data = route.handle(r);
                    }
                } catch (ApiError e) {
                    code = e.code;
                    message = e.getMessage();
                    data = null;
                }
            }
            if (data instanceof Raw) {
                send(ex, 200, ((Raw) data).type, ((Raw) data).body);
                return;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("code", code);
            env.put("data", data);
            env.put("message", message);
            send(ex, route == null ? 404 : 200, "application/json; charset=utf-8",
                    GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** Serves a file with its length; a Range asks for part of it (206 with Content-Range). */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path f = path.matches("/[0-9a-f]{40}") ? home.resolve("files/img/90a4ae.png") : store.file(path.substring("/files/".length()));
        if (f == null || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long len = Files.size(f), start = 0, end = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", contentType(f.getFileName().toString()));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        // `rate` (bytes a second) sends the file as slowly as a slow network, so a download can be seen part way
        Matcher rm = Pattern.compile("(?:^|&)rate=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
        int rate = rm.find() ? Math.max(10, Integer.parseInt(rm.group(1))) : 0;
        try (InputStream in = Files.newInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skip(start);
            byte[] buf = new byte[rate > 0 ? rate / 10 : 8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
                if (rate > 0) {
                    out.flush();
                    Thread.sleep(100);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the connection part way (a stopped download)
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".lrc")) return "text/plain; charset=utf-8";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- helpers shared by the endpoint files ----

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** host + path + "?do=" + action, then name/value pairs (null values left out). */
    static String link(String host, String path, String action, Object... pairs) {
        StringBuilder b = new StringBuilder(host).append(path).append("?do=").append(action);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) b.append('&').append(pairs[i]).append('=').append(enc(String.valueOf(pairs[i + 1])));
        }
        return b.toString();
    }

    /** A router link (path e.g. "play", "user/home") carrying an API url. */
    static String route(String path, String url) {
        return ROUTE + path + (url == null ? "" : "?url=" + enc(url));
    }

    /** URL of a stored picture: a colour name gives its placeholder PNG, else a file path. */
    static String img(String pic) {
        if (pic == null) return null;
        return pic.matches("[0-9a-f]{6}") ? IMG + "/files/img/" + pic + ".png" : IMG + "/files/" + pic;
    }

    /** Map from name/value pairs, null values left out (so the app's defaults apply). */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}

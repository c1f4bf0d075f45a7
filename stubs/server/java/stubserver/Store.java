// Part of the stand-in for the app's own servers (see StubServer): the data, seeded from
// stubs/server/data.json, and what the endpoints change in it (kept in memory; uploads in a
// temporary folder).
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.*;
import java.util.stream.Collectors;

class Store {
    static class User {
        int id, gender;
        String username, password, nickname, avatar, cover, birthday, province, city, slogan, phone, label;
        boolean admin, system;
        String qq, weibo, wechat;
    }

    static class Video {
        String id, desc, cover, file, topic, operation, location;
        int uid, width, height, pageview;
        float duration;
        long ago, ctime;
        @SerializedName("public")
        Boolean open;
        double lat, lng;

        boolean isPublic() {
            return open == null || open;
        }
    }

    static class Topic { String id, name, desc; }

    static class Danmaku { String video, desc; int uid; long time; }

    static class Message {
        long id, ago, time;
        int from, to;
        String type, message, img;
        JsonObject data;
        Boolean read;
        Set<Integer> hidden = new HashSet<>();

        boolean unreadFor(int uid) {
            return to == uid && read != null && !read && !hidden.contains(uid);
        }
    }

    static class Song { String id, name, artist, file, lrc; List<String> tabs; int chorus; }

    static class Tab { String id, name; }

    static class Pack { long pid; String name, icon; }

    static class App { String version_name, type, notification, markets, file; int version_code; boolean third; long ago; }

    static class City { int cid; String name; }

    static class Region { int pid; String name; List<City> citys; }

    static class Seed {
        List<User> users;
        List<Topic> topics;
        List<Video> videos;
        List<int[]> follows;
        List<Object[]> likes, views;
        List<Danmaku> danmaku;
        List<Message> messages;
        MusicSeed music;
        Map<String, List<Pack>> decorate;
        App app;
        Map<String, Double> local;
        List<Region> regions;
    }

    static class MusicSeed { List<Tab> tabs; List<Song> songs; }

    private final Path home;
    private Path uploads;
    long started;
    Seed seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<Video> videos = new ArrayList<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final List<Danmaku> danmaku = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    /** uid to the uids it follows. */
    final Map<Integer, Set<Integer>> following = new HashMap<>();
    /** uid to the videos it liked, oldest first. */
    final Map<Integer, LinkedHashSet<String>> likes = new HashMap<>();
    /** video id to its signed-in viewers, latest first. */
    final Map<String, LinkedList<Integer>> viewers = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> md5s = new HashMap<>();
    int nextUser, nextVideo, nextTopic;
    long nextMessage;

    Store(Path home) {
        this.home = home;
        load();
    }

    void load() {
        try (Reader in = Files.newBufferedReader(home.resolve("data.json"), StandardCharsets.UTF_8)) {
            seed = StubServer.GSON.fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Seed s = seed; // parsed afresh on each load, so the endpoints may change it
        started = System.currentTimeMillis() / 1000;
        for (Collection<?> c : List.of(videos, danmaku, messages, reports, feedback)) c.clear();
        for (Map<?, ?> m : List.of(users, topics, following, likes, viewers, tokens)) m.clear();
        dropUploads();
        for (User u : s.users) users.put(u.id, u);
        for (Topic t : s.topics) topics.put(t.id, t);
        for (Video v : s.videos) {
            v.ctime = started - v.ago;
            if (v.file == null) v.file = "video/sample.mp4";
            videos.add(v);
        }
        videos.sort(Comparator.comparingLong((Video v) -> v.ctime).reversed());
        for (int[] f : s.follows) following.computeIfAbsent(f[0], k -> new LinkedHashSet<>()).add(f[1]);
        for (Object[] l : s.likes) likes.computeIfAbsent(((Number) l[0]).intValue(), k -> new LinkedHashSet<>()).add((String) l[1]);
        for (Object[] w : s.views) viewers.computeIfAbsent((String) w[1], k -> new LinkedList<>()).addFirst(((Number) w[0]).intValue());
        danmaku.addAll(s.danmaku);
        s.messages.sort(Comparator.comparingLong((Message m) -> -m.ago));
        nextMessage = 1;
        for (Message m : s.messages) {
            m.id = nextMessage++;
            m.time = started - m.ago;
            if (m.type == null) m.type = "text";
            if (m.read == null) m.read = true;
            messages.add(m);
        }
        nextUser = users.keySet().stream().mapToInt(i -> i).max().orElse(1000) + 1;
        nextVideo = videos.size() + 1;
        while (video("v" + nextVideo) != null) nextVideo++;
        nextTopic = topics.size() + 1;
        while (topics.containsKey("t" + nextTopic)) nextTopic++;
    }

    /** Deletes the files uploaded since the last load. */
    void dropUploads() {
        if (uploads == null) return;
        try (var walk = Files.walk(uploads)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.deleteIfExists(p);
        } catch (IOException e) {
            // a leftover temporary file is harmless
        }
        uploads = null;
    }

    /** Keeps an uploaded file; gives its path under /files/. */
    String saveUpload(Req.Part part, String kind) {
        try {
            if (uploads == null) uploads = Files.createTempDirectory("stubserver-uploads");
            String name = part.filename == null ? "" : part.filename;
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".bin";
            if (!ext.matches("\\.[A-Za-z0-9]{1,5}")) ext = ".bin";
            String file = kind + "-" + UUID.randomUUID().toString().substring(0, 8) + ext.toLowerCase();
            Files.write(uploads.resolve(file), part.body);
            return "upload/" + file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A served file by its path under /files/ (uploads included); null outside the folders. */
    Path file(String rel) {
        if (rel.contains("..")) return null;
        if (rel.startsWith("upload/")) {
            Path u = uploads;
            return u == null ? null : u.resolve(rel.substring("upload/".length()));
        }
        return home.resolve("files").resolve(rel);
    }

    /** MD5 (lower-case hex) of a served file, computed from the file. */
    String md5(String rel) {
        return md5s.computeIfAbsent(rel, r -> {
            try {
                byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file(r)));
                StringBuilder b = new StringBuilder();
                for (byte x : d) b.append(String.format("%02x", x));
                return b.toString();
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    long size(String rel) {
        try {
            return Files.size(file(rel));
        } catch (IOException e) {
            return 0;
        }
    }

    // ---- look-ups ----

    User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    User user(String id) {
        try {
            return id == null ? null : users.get(Integer.parseInt(id.replace("user:", "").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Video video(String id) {
        for (Video v : videos) {
            if (v.id.equals(id)) return v;
        }
        return null;
    }

    boolean follows(int a, int b) {
        Set<Integer> s = following.get(a);
        return s != null && s.contains(b);
    }

    List<User> fansOf(int uid) {
        List<User> r = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : following.entrySet()) {
            if (e.getValue().contains(uid) && users.containsKey(e.getKey())) r.add(users.get(e.getKey()));
        }
        return r;
    }

    List<User> followsOf(int uid) {
        List<User> r = new ArrayList<>();
        for (int id : following.getOrDefault(uid, Set.of())) {
            if (users.containsKey(id)) r.add(users.get(id));
        }
        return r;
    }

    boolean liked(int uid, String vid) {
        return likes.getOrDefault(uid, new LinkedHashSet<>()).contains(vid);
    }

    int likeCount(String vid) {
        int n = 0;
        for (Set<String> s : likes.values()) {
            if (s.contains(vid)) n++;
        }
        return n;
    }

    List<User> likersOf(String vid) {
        List<User> r = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashSet<String>> e : likes.entrySet()) {
            if (e.getValue().contains(vid) && users.containsKey(e.getKey())) r.add(users.get(e.getKey()));
        }
        return r;
    }

    /** Videos the viewer may see: public ones, and the viewer's own. */
    List<Video> visible(User viewer) {
        List<Video> r = new ArrayList<>();
        for (Video v : videos) {
            if (v.isPublic() || (viewer != null && viewer.id == v.uid)) r.add(v);
        }
        return r;
    }

    int unread(int uid) {
        int n = 0;
        for (Message m : messages) {
            if (m.unreadFor(uid)) n++;
        }
        return n;
    }

    Topic topicByName(String name) {
        for (Topic t : topics.values()) {
            if (t.name.equalsIgnoreCase(name.trim())) return t;
        }
        return null;
    }

    int topicVideoCount(String tid) {
        int n = 0;
        for (Video v : videos) {
            if (tid.equals(v.topic) && v.isPublic()) n++;
        }
        return n;
    }
}

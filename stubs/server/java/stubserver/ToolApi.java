// Part of the stand-in for the app's own servers (see StubServer): the editor's caption font and
// animation sticker packages, and music (search, the online tabs and their lists).
package stubserver;

import static stubserver.StubServer.*;

import java.util.*;

class ToolApi extends Api {
    ToolApi(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("/tool.php", "Decorate.Tools", this::decorate);
        server.on("/tool.php", "Music.Search", this::search);
        server.on("/tool.php", "Music.Tabs", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Tab t : st.seed.music.tabs) {
                list.add(obj("id", t.id, "name", t.name, "title", t.name, "api", link(MUSIC, "/tool.php", "Music.List", "tab", t.id)));
            }
            return obj("list", list);
        });
        server.on("/tool.php", "Music.List", this::tab);
    }

    /**
     * A page of `classify` (font or animation) packages: each with its icon, its zip file (one top
     * folder holding config.json, icon.png and the font or the frames) and the zip's MD5.
     */
    private Object decorate(Req r) throws StubServer.ApiError {
        String kind = r.param("classify");
        List<Store.Pack> all = kind == null ? null : st.seed.decorate.get(kind);
        if (all == null) throw fail(400, "未知的分类: " + kind);
        Page<Store.Pack> p = page(all, r, 10, API, "/tool.php", "Decorate.Tools", "classify", kind);
        List<Object> list = new ArrayList<>();
        for (Store.Pack k : p.items) {
            String file = "decorate/" + kind + "_" + k.pid + ".zip";
            list.add(obj("pid", k.pid, "pname", k.name, "picon", img(k.icon), "md5", st.md5(file),
                    "purl", API + "/files/" + file, "size", st.size(file)));
        }
        p.meta.put("listVer", st.started * 1000);
        return obj("meta", p.meta, "list", list);
    }

    /** MusicPOJO. */
    private Object song(Store.Song s) {
        return obj("id", s.id, "name", s.name, "artist", s.artist, "file", MUSIC + "/files/" + s.file,
                "lrc", MUSIC + "/files/" + s.lrc, "chorus", s.chorus, "size", st.size(s.file));
    }

    private Object songs(List<Store.Song> all, Req r, String action, Object... pairs) {
        Page<Store.Song> p = page(all, r, 4, MUSIC, "/tool.php", action, pairs);
        List<Object> list = new ArrayList<>();
        for (Store.Song s : p.items) list.add(song(s));
        return obj("list", list, "meta", p.meta);
    }

    /** MusicListPOJO of the songs whose name or artist has `keyword` (all songs without one). */
    private Object search(Req r) {
        String k = r.param("keyword");
        List<Store.Song> all = new ArrayList<>();
        for (Store.Song s : st.seed.music.songs) {
            if (k == null || contains(s.name, k) || contains(s.artist, k)) all.add(s);
        }
        return songs(all, r, "Music.Search", "keyword", k);
    }

    private Object tab(Req r) throws StubServer.ApiError {
        String tab = r.param("tab");
        List<Store.Song> all = new ArrayList<>();
        for (Store.Song s : st.seed.music.songs) {
            if (s.tabs.contains(tab)) all.add(s);
        }
        if (all.isEmpty()) throw fail(404, "没有这个分类");
        return songs(all, r, "Music.List", "tab", tab);
    }
}

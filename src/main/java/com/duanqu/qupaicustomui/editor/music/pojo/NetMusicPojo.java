package com.duanqu.qupaicustomui.editor.music.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The tabs of online music; each tab's songs come from its api URL.
 */
public class NetMusicPojo {
    public List<MusicTabPojo> list;

    public static class MusicTabPojo implements Serializable {
        public String name;
        public String api;
    }
}

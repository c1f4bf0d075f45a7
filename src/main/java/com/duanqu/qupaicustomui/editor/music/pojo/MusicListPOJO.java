package com.duanqu.qupaicustomui.editor.music.pojo;

import java.util.List;

/**
 * One page of songs; meta.next is the URL of the next page (empty on the last page).
 */
public class MusicListPOJO {
    public List<MusicPOJO> list;
    public Meta meta = new Meta();

    public static class Meta {
        public String next;
    }
}

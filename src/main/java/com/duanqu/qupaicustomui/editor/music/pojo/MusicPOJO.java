package com.duanqu.qupaicustomui.editor.music.pojo;

import java.io.Serializable;

/**
 * One song, online (file and lrc are URLs) or on the device (file is a path).
 */
public class MusicPOJO implements Serializable {
    public String id;
    public String name;
    public String artist;
    /** The audio file: a URL, or a path for local music. */
    public String file;
    /** The lyrics (LRC) URL; null when there are none. */
    public String lrc;
    /** Where the chorus starts, in seconds (0 = from the start). */
    public int chorus;
}

package com.duanqu.qupaicustomui.editor.music.impl;

/**
 * One line of lyrics and when it starts.
 */
public class LrcRow implements Comparable<LrcRow> {
    /** The time tag as written, e.g. "01:02.50". */
    public String strTime;
    /** Start time in ms. */
    public long time;
    public String content;

    public LrcRow(String strTime, long time, String content) {
        this.strTime = strTime;
        this.time = time;
        this.content = content;
    }

    @Override
    public int compareTo(LrcRow another) {
        return time < another.time ? -1 : (time == another.time ? 0 : 1);
    }

    @Override
    public String toString() {
        return "[" + strTime + "]" + content;
    }
}

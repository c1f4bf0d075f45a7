package com.duanqu.qupaicustomui.editor.music.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text: lines with one or more time tags "[mm:ss]", "[mm:ss.xx]" or "[mm:ss.xxx]";
 * other tags ([ti:...], [ar:...]) and untimed lines are skipped.
 */
public class DefaultLrcBuilder {

    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /** The rows by time; empty for null or untimed text. */
    public List<LrcRow> getLrcRows(String lrc) {
        List<LrcRow> rows = new ArrayList<>();
        if (lrc == null) {
            return rows;
        }
        for (String line : lrc.split("\\r?\\n|\\r")) {
            Matcher m = TAG.matcher(line);
            List<String[]> tags = new ArrayList<>();
            int end = 0;
            while (m.find() && m.start() == end) {
                tags.add(new String[]{m.group(0), m.group(1), m.group(2), m.group(3)});
                end = m.end();
            }
            if (tags.isEmpty()) {
                continue;
            }
            String content = line.substring(end).trim();
            for (String[] t : tags) {
                long ms = Long.parseLong(t[1]) * 60000L + Long.parseLong(t[2]) * 1000L;
                if (t[3] != null) {
                    String frac = t[3];
                    long f = Long.parseLong(frac);
                    ms += frac.length() == 1 ? f * 100 : frac.length() == 2 ? f * 10 : f;
                }
                String str = t[0].substring(1, t[0].length() - 1);
                rows.add(new LrcRow(str, ms, content));
            }
        }
        Collections.sort(rows);
        return rows;
    }
}

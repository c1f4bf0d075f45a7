/*
 * Checks that DefaultLrcBuilder turns LRC text into rows sorted by milliseconds, one row for each
 * time tag. Metadata tags and lines with no time are dropped, and null input gives an empty list.
 */
package com.duanqu.qupaicustomui.editor.music.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DefaultLrcBuilderTest {

    @Test
    public void timedLinesAreRowsByTimeEachTagOneRowOtherTagsAndUntimedLinesAreSkipped() {
        // The lines are split on \r\n, \n and a lone \r. The fraction is read as decimal seconds:
        // 00:01.20 gives 1200 and 01:02.345 gives 62345.
        List<LrcRow> rows = new DefaultLrcBuilder().getLrcRows(
                "[ti:晨光]\r\n[00:03.5]三\n[00:01.20][01:02.345]一\rno time\n[00:02] 二 [00:09]\n[00:04]\n");
        List<String> read = new ArrayList<>();
        for (LrcRow row : rows) {
            read.add(row.time + " " + row.content);
        }
        // A tag that is not at the start stays in the content.
        assertEquals("[1200 一, 2000 二 [00:09], 3500 三, 4000 , 62345 一]", read.toString());
        assertEquals("[00:03.5]三", rows.get(2).toString());
        assertTrue(new DefaultLrcBuilder().getLrcRows(null).isEmpty());
    }
}

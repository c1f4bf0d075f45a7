package com.duanqu.qupaicustomui.editor.music.impl;

/**
 * Hears the lyric the user dragged the lyric view to.
 */
public interface ILrcViewListener {

    void onLrcSeeked(int newPosition, LrcRow row);
}

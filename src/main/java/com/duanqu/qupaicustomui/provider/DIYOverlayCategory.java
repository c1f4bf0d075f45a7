/*
 * Holds one category's id and name with its resource list, as plain public fields and no logic.
 */
package com.duanqu.qupaicustomui.provider;

import com.duanqu.qupaicustomui.editor.VideoEditResources;

import java.util.List;

/**
 * A category of sticker resources.
 */
public class DIYOverlayCategory {
    public long id;
    public String name;
    public List<VideoEditResources> list;
}

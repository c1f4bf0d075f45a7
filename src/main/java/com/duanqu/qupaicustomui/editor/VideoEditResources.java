package com.duanqu.qupaicustomui.editor;

/**
 * One stored resource of the editor (a cut song, a downloaded package or a bundled filter): a row
 * of the resources database and an element of the resources lists.
 */
public class VideoEditResources {

    public long id;
    public String name;
    /** Asset type: 1 overlay package, 3 music, 4 filter. */
    public int type;
    public long categoryId;
    public String category;
    public String icon;
    /** Local folder of the resource's content. */
    public String localPath;
    public String resourceUrl;

    public long getId() {
        return id;
    }
}

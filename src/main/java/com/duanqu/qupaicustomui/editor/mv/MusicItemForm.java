/*
 * A plain holder for a music resource record: a numeric id, a display name, a type id and the
 * music's URL string. Fields are read and written only through their getters and setters, and they
 * stay 0 or null until set.
 */
package com.duanqu.qupaicustomui.editor.mv;

/**
 * A cut song to be stored as a music resource.
 */
public class MusicItemForm {

    private long id;
    private String name;
    private int typeId;
    private String musicUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }
}

package com.duanqu.qupaicustomui.editor.music.cut;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Title and artist of an audio file, from the MediaStore; a file the MediaStore does not know
 * gets its file name (without extension) as title and an empty artist.
 */
public class SongMetadataReader {

    public String mTitle;
    public String mArtist = "";

    public SongMetadataReader(Activity activity, String filename) {
        String name = new File(filename).getName();
        int dot = name.lastIndexOf('.');
        mTitle = dot > 0 ? name.substring(0, dot) : name;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                    MediaStore.Audio.Media.DATA + " = ?", new String[]{filename}, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getString(0) != null) {
                    mTitle = cursor.getString(0);
                }
                if (cursor.getString(1) != null) {
                    mArtist = cursor.getString(1);
                }
            }
        } catch (RuntimeException e) {
            // no media provider: keep the file name
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

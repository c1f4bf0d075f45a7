/*
 * Queries the MediaStore's external audio table for rows flagged as music and turns each row into
 * a MusicPOJO whose file is the path on the device. One shared loader is kept, bound to a
 * ContentResolver. instance() builds a new loader whenever it is called with a resolver other than
 * the one the current loader holds.
 */
package com.duanqu.qupaicustomui.editor.music.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.duanqu.qupaicustomui.editor.music.pojo.MusicPOJO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's songs from the MediaStore.
 */
public class MusicLoaderUtils {

    private static MusicLoaderUtils instance;

    private final ContentResolver resolver;

    private MusicLoaderUtils(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public static synchronized MusicLoaderUtils instance(ContentResolver resolver) {
        // The resolvers are compared by reference. Calling with resolver A and then B builds a
        // loader for B; calling with A again afterwards builds yet another one.
        if (instance == null || instance.resolver != resolver) {
            instance = new MusicLoaderUtils(resolver);
        }
        return instance;
    }

    /** The songs (music rows) of external storage, by title. */
    public List<MusicPOJO> getMusicList() {
        List<MusicPOJO> list = new ArrayList<>();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // A query that yields no cursor gives an empty list, not null.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                MusicPOJO music = new MusicPOJO();
                // Column indexes follow the projection order: 0 is the id, 1 the title, 2 the
                // artist and 3 the DATA path.
                music.id = String.valueOf(cursor.getLong(0));
                music.name = cursor.getString(1);
                music.artist = cursor.getString(2);
                music.file = cursor.getString(3);
                music.chorus = 0;
                // Rows with no DATA path are dropped, so every returned song has a non-null file.
                if (music.file != null) {
                    list.add(music);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

/*
 * Builds the fixed folder paths under external storage that the music pages save into, and reads
 * or writes whole text files as UTF-8. The two helpers are independent of each other. Each one
 * opens its stream, closes it in a finally block and reports failure by returning null or false
 * instead of throwing. The folder constants are worked out once, when the class loads, so they
 * hold the external storage path as it was at that moment.
 */
package com.duanqu.qupaicustomui.editor.music.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Folders of the music pages and small text file helpers. The download folders end with "/".
 */
public class FileUtils {

    /**
     * Environment is asked once, at class load; all five folder constants below are built from
     * this value.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videomusic";

    public static final String MUSIC_FILE_FOLDER = ROOT + "/music/";
    public static final String MUSIC_TEMP_FILE_FOLDER = ROOT + "/music/temp/";
    public static final String LRC_FILE_FOLDER = ROOT + "/lrc/";
    public static final String LRC_TEMP_FILE_FOLDER = ROOT + "/lrc/temp/";
    /**
     * Unlike the download folders, this one has no trailing slash, so a file name must be joined
     * to it with a separator.
     */
    public static final String MUSIC_CUT_FILE_FOLDER = ROOT + "/cut";

    /** The file's text (UTF-8, lines kept), or null when it cannot be read. */
    public static String readFileByPath(String path) {
        if (path == null) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips the line terminator, so each line gets '\n' back. A file with text
            // therefore always comes back ending in a newline, even if it had none, and an empty
            // file gives "".
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Writes content (UTF-8) to path, replacing the file; false when it cannot. */
    public static boolean createNewFile(String path, String content) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are created first, so a path inside a download folder can be
        // written before that folder exists. The mkdirs result is not checked; if it fails, the
        // FileOutputStream below throws and the method returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A null content still creates the file, or truncates it to zero bytes, and returns
            // true.
            if (content != null) {
                out.write(content.getBytes("UTF-8"));
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

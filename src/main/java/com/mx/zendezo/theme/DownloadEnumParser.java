/*
 * Turns status and module names stored as text back into the FileState and ModuleType constants
 * they spell, so that rows holding those names can be rebuilt as typed values. Each method
 * compares the text exactly, letter case included, against a fixed set of names. Empty, null or
 * unmatched text gives null. ThemeDao extends this class and calls both methods while reading
 * rows.
 */
package com.mx.zendezo.theme;

import android.text.TextUtils;

import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;

public class DownloadEnumParser {
    private final static String TAG = DownloadEnumParser.class.getName();

    /**
     * Maps a name such as "STATUS_DOWNLOAD_PAUSE" to FileState.STATUS_DOWNLOAD_PAUSE; any other
     * spelling, for example "status_download_pause", leaves state null and returns null.
     */
    public FileState toFileState(String value) {
        FileState state = null;
        // The empty check comes first because a switch on a null String throws
        // NullPointerException; with it, both null and "" simply return null.
        if (!TextUtils.isEmpty(value)) {
            switch (value) {
                case "STATUS_DOWNLOAD_UNKNOW":
                    state = FileState.STATUS_DOWNLOAD_UNKNOW;
                    break;
                case "STATUS_DOWNLOAD_PENDING":
                    state = FileState.STATUS_DOWNLOAD_PENDING;
                    break;
                case "STATUS_DOWNLOAD_START":
                    state = FileState.STATUS_DOWNLOAD_START;
                    break;
                case "STATUS_DOWNLOAD_PROGRESS":
                    state = FileState.STATUS_DOWNLOAD_PROGRESS;
                    break;
                case "STATUS_DOWNLOAD_PAUSE":
                    state = FileState.STATUS_DOWNLOAD_PAUSE;
                    break;
                case "STATUS_DOWNLOAD_RESUME":
                    state = FileState.STATUS_DOWNLOAD_RESUME;
                    break;
                case "STATUS_DOWNLOAD_STOP":
                    state = FileState.STATUS_DOWNLOAD_STOP;
                    break;
                case "STATUS_DOWNLOAD_FAIL":
                    state = FileState.STATUS_DOWNLOAD_FAIL;
                    break;
                case "STATUS_DOWNLOAD_SUCCESS":
                    state = FileState.STATUS_DOWNLOAD_SUCCESS;
                    break;
                case "STATUS_WAIT_INSTALL":
                    state = FileState.STATUS_WAIT_INSTALL;
                    break;
                case "STATUS_INSTALLED":
                    state = FileState.STATUS_INSTALLED;
                    break;
            }
        }
        return state;
    }

    /**
     * Same scheme for module types: "MODULE_THEME" gives ModuleType.MODULE_THEME, and text outside
     * the four case labels, or empty text, gives null.
     */
    public ModuleType toModuleType(String value) {
        ModuleType type = null;
        if (!TextUtils.isEmpty(value)) {
            switch (value) {
                case "MODULE_PLUGIN":
                    type = ModuleType.MODULE_PLUGIN;
                    break;
                case "MODULE_AD":
                    type = ModuleType.MODULE_AD;
                    break;
                case "MODULE_THEME":
                    type = ModuleType.MODULE_THEME;
                    break;
                case "MODULE_OTHER":
                    type = ModuleType.MODULE_OTHER;
                    break;
            }
        }
        return type;
    }

}

package com.mx.zendezo.entity;

/**
 * 下载状态。The names are stored as text in table_theme_local (toString() is the name) and read
 * back by DownloadEnumParser.
 */
public enum FileState {
    STATUS_DOWNLOAD_UNKNOW,
    STATUS_DOWNLOAD_PENDING,
    STATUS_DOWNLOAD_START,
    STATUS_DOWNLOAD_PROGRESS,
    STATUS_DOWNLOAD_PAUSE,
    STATUS_DOWNLOAD_RESUME,
    STATUS_DOWNLOAD_STOP,
    STATUS_DOWNLOAD_FAIL,
    STATUS_DOWNLOAD_SUCCESS,
    STATUS_WAIT_INSTALL,
    STATUS_INSTALLED
}

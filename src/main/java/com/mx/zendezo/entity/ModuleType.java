package com.mx.zendezo.entity;

/**
 * 下载所属模块：决定保存目录、文件名和是否保存到数据库。DownloadService counts its limit per type.
 */
public enum ModuleType {
    MODULE_PLUGIN,
    MODULE_AD,
    MODULE_THEME,
    MODULE_OTHER
}

/*
 * An AD-module entity whose APK name is its file name.
 */
package com.mx.zendezo.entity;

/**
 * 聚合APP（广告）下载实体，保存在juhe apk目录。
 */
public class ADEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * APK文件名：调用方设置的名称
     */
    public String getApkName() {
        return getFileName();
    }
}

/*
 * Extends the download entity with theme metadata, all held as plain fields. The inherited id
 * serves as the theme's category id and as its file name. of turns any entity into the row type
 * stored in table_theme_local. A ThemeEntity passes through unchanged. Any other entity has its
 * download fields copied into a new ThemeEntity, and that row's theme fields stay null or false.
 */
package com.mx.zendezo.entity;

/**
 * 主题下载实体，保存在table_theme_local。
 */
public class ThemeEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String packageName; // 主题包名
    private String themeTag; // 主题标签
    /**
     * Kept as text, like isView and isDelete below; this class does not interpret their values.
     */
    private String haveApkInstall; // 是否已安装主题apk
    private String isView; // 是否已查看
    private String lastModified; // 最后修改时间
    private String isDelete; // 是否已删除
    /**
     * False unless set.
     */
    private boolean coverDownload; // 是否覆盖已下载的文件
    private String author; // 作者
    private String downNum; // 下载次数
    private String grade; // 评分
    private String thumbUrl1; // 缩略图
    private String thumbUrl2; // 缩略图
    private String preview1; // 预览图
    private String preview2; // 预览图
    private String preview3; // 预览图

    /**
     * 保存到table_theme_local的那一行：主题本身，或其他模块的下载（分类id即任务id，
     * 数据库按它更新、删除和查总大小）。
     */
    public static ThemeEntity of(BaseEntity entity) {
        // Returns the same object, so changes made to the row also change the caller's entity.
        if (entity instanceof ThemeEntity) {
            return (ThemeEntity) entity;
        }
        // A null entity fails at the first getter below with NullPointerException. errorMessage
        // and unzipEnabled are not copied, so in a new row they are null and false.
        ThemeEntity row = new ThemeEntity();
        row.setId(entity.getId());
        row.setFileName(entity.getFileName());
        row.setFilePath(entity.getFilePath());
        row.setTempPath(entity.getTempPath());
        row.setFilePathFolder(entity.getFilePathFolder());
        row.setTempPathFolder(entity.getTempPathFolder());
        row.setFileType(entity.getFileType());
        row.setModuleType(entity.getModuleType());
        row.setDownloadUrl(entity.getDownloadUrl());
        row.setFileStatus(entity.getFileStatus());
        row.setOpenFile(entity.isOpenFile());
        row.setRequestTime(entity.getRequestTime());
        row.setNotification(entity.isNotification());
        row.setProgressSize(entity.getProgressSize());
        row.setTotalSize(entity.getTotalSize());
        // Copies the text through the String overload, so no number conversion happens.
        row.setCreateTime(entity.getCreateTime());
        return row;
    }

    /**
     * 主题文件名：分类id。DownloadTask looks up the stored total size by the file name as
     * theme_cateid, so the two must be the same.
     */
    public String getThemeFileName() {
        // An id of "123" gives the file name "123".
        return getId();
    }

    /** 主题分类id：即id，一个键，数据库按它存、更新和删除。 */
    public String getThemeCateId() {
        return getId();
    }

    /**
     * Writes id, so setThemeCateId("7") also makes getId return "7" and getNotificationId return
     * 55.
     */
    public void setThemeCateId(String themeCateId) {
        setId(themeCateId);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getThemeTag() {
        return themeTag;
    }

    public void setThemeTag(String themeTag) {
        this.themeTag = themeTag;
    }

    public String getHaveApkInstall() {
        return haveApkInstall;
    }

    public void setHaveApkInstall(String haveApkInstall) {
        this.haveApkInstall = haveApkInstall;
    }

    public String getIsView() {
        return isView;
    }

    public void setIsView(String isView) {
        this.isView = isView;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isCoverDownload() {
        return coverDownload;
    }

    public void setCoverDownload(boolean coverDownload) {
        this.coverDownload = coverDownload;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDownNum() {
        return downNum;
    }

    public void setDownNum(String downNum) {
        this.downNum = downNum;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getThumbUrl1() {
        return thumbUrl1;
    }

    public void setThumbUrl1(String thumbUrl1) {
        this.thumbUrl1 = thumbUrl1;
    }

    public String getThumbUrl2() {
        return thumbUrl2;
    }

    public void setThumbUrl2(String thumbUrl2) {
        this.thumbUrl2 = thumbUrl2;
    }

    public String getPreview1() {
        return preview1;
    }

    public void setPreview1(String preview1) {
        this.preview1 = preview1;
    }

    public String getPreview2() {
        return preview2;
    }

    public void setPreview2(String preview2) {
        this.preview2 = preview2;
    }

    public String getPreview3() {
        return preview3;
    }

    public void setPreview3(String preview3) {
        this.preview3 = preview3;
    }
}

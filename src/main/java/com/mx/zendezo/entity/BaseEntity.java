/*
 * Holds everything about one download as a Serializable, Cloneable bag of fields. Several setters
 * and getters are aliases for the same private field. The state and the sizes are volatile, so
 * each read sees the latest write, although a read followed by a write is not atomic. getStatus,
 * getNotificationId and setCreateTime(long) derive their values from other fields. copy gives a
 * shallow snapshot for broadcasts.
 */
package com.mx.zendezo.entity;

import java.io.Serializable;

/**
 * 下载实体：一个下载任务的全部信息，随Intent在调用方、DownloadService和BroadcastControl之间传递。
 * Callers set some fields under other names than the download code reads them by; each group
 * of names below is one field (e.g. setKey/setDownloadId/getId, setUrl/getDownloadUrl,
 * setExtension/setFileExtension/getFileType,
 * setSavePath/setSaveFolder/getSaveDir/setFilePathFolder/getDirPath).
 */
public class BaseEntity implements Serializable, Cloneable {

    /**
     * A fixed UID, so deserialization checks this number instead of one computed from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;

    private String id;                  // 任务id
    private String downloadUrl;         // 下载地址
    private ModuleType moduleType;      // 所属模块
    private String fileType;            // 文件后缀，如".apk"
    private String fileName;            // 文件名，DownloadTasks按模块重新设置
    private String filePath;            // 下载完成的文件
    private String tempPath;            // 下载中的临时文件
    private String filePathFolder;      // 文件目录：调用方指定的保存目录，或DownloadTasks按模块定的目录；随数据库保存，续传时仍用它
    private String tempPathFolder;      // 临时文件目录
    private volatile FileState fileState; // 下载状态，工作线程和主线程都读写
    private volatile long progressSize; // 已下载大小
    private volatile long totalSize;    // 文件总大小
    /**
     * True by default, so notifications show unless setNotification(false),
     * setNotifyEnabled(false) or setSilent(true) is called.
     */
    private boolean notification = true; // 是否显示通知栏进度
    private boolean openFile;           // 下载完成后是否打开（安装）文件
    private boolean unzipEnabled;       // 下载完成后是否解压
    private String errorMessage;        // 失败原因
    private long requestTime;           // 请求下载的时间
    private String createTime;          // 创建时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Writes id, the same field as setId and setDownloadId.
     */
    public void setKey(String key) {
        this.id = key;
    }

    public void setDownloadId(String downloadId) {
        this.id = downloadId;
    }

    public String getUrl() {
        return downloadUrl;
    }

    /**
     * getUrl and getDownloadUrl both read this field.
     */
    public void setUrl(String url) {
        this.downloadUrl = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Writes the same field as setFileType and setFileExtension.
     */
    public void setExtension(String extension) {
        this.fileType = extension;
    }

    public void setFileExtension(String extension) {
        this.fileType = extension;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Writes fileName, the same field as setFileName.
     */
    public void setName(String name) {
        this.fileName = name;
    }

    public String getSaveDir() {
        return filePathFolder;
    }

    /**
     * setSavePath and setSaveFolder write filePathFolder, which getSaveDir, getFilePathFolder and
     * getDirPath all read.
     */
    public void setSavePath(String savePath) {
        this.filePathFolder = savePath;
    }

    public void setSaveFolder(String saveFolder) {
        this.filePathFolder = saveFolder;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** 下载完成后临时文件移到这里 */
    public String getTargetPath() {
        // Reads filePath, the same field as getFilePath.
        return filePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    /**
     * Reads tempPath, the same field as getTempPath.
     */
    public String getCacheFilePath() {
        return tempPath;
    }

    public String getFilePathFolder() {
        return filePathFolder;
    }

    public void setFilePathFolder(String filePathFolder) {
        this.filePathFolder = filePathFolder;
    }

    public String getDirPath() {
        return filePathFolder;
    }

    public String getTempPathFolder() {
        return tempPathFolder;
    }

    public void setTempPathFolder(String tempPathFolder) {
        this.tempPathFolder = tempPathFolder;
    }

    public void setTempFolder(String tempFolder) {
        this.tempPathFolder = tempFolder;
    }

    public String getCacheDirPath() {
        return tempPathFolder;
    }

    public FileState getState() {
        return fileState;
    }

    /**
     * setState, setFileState and setFileStatus all write the one volatile fileState.
     */
    public void setState(FileState state) {
        this.fileState = state;
    }

    public FileState getFileState() {
        return fileState;
    }

    public void setFileState(FileState fileState) {
        this.fileState = fileState;
    }

    public FileState getFileStatus() {
        return fileState;
    }

    public void setFileStatus(FileState fileStatus) {
        this.fileState = fileStatus;
    }

    /**
     * The state's name, e.g. "STATUS_DOWNLOAD_PAUSE"; null when no state is set.
     */
    public String getStatus() {
        return fileState == null ? null : fileState.name();
    }

    public long getCurrentSize() {
        return progressSize;
    }

    /**
     * Writes progressSize, the same field as setProgressSize.
     */
    public void setCurrentSize(long currentSize) {
        this.progressSize = currentSize;
    }

    public long getProgressSize() {
        return progressSize;
    }

    public void setProgressSize(long progressSize) {
        this.progressSize = progressSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notification = notifyEnabled;
    }

    /** 静默下载：不显示通知栏 */
    public void setSilent(boolean silent) {
        // Inverted: setSilent(true) stores notification = false.
        this.notification = !silent;
    }

    public boolean isOpenFile() {
        return openFile;
    }

    public void setOpenFile(boolean openFile) {
        this.openFile = openFile;
    }

    /**
     * Writes openFile, the same field as setOpenFile.
     */
    public void setAutoInstall(boolean autoInstall) {
        this.openFile = autoInstall;
    }

    public void setUnzipEnabled(boolean unzipEnabled) {
        this.unzipEnabled = unzipEnabled;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateTime(long createTime) {
        // The long is stored as its decimal text, e.g. 42 becomes "42", so getCreateTime always
        // returns a String.
        this.createTime = String.valueOf(createTime);
    }

    /**
     * 通知栏id：每个任务一个，由任务id得出
     */
    public int getNotificationId() {
        // A null id gives 0. Equal ids always give the same number, so a task keeps reusing its
        // notification. Different ids can hash alike and would then share one. For example, "a"
        // gives 97.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * 此刻的副本（同一个类）：广播带的是发送时的状态，与系统传递Intent时一样
     */
    public BaseEntity copy() {
        try {
            // Object.clone keeps the runtime class and copies every field shallowly. The Strings
            // and enum values it copies are immutable, so the copy does not change when the worker
            // later updates the original's state or sizes.
            return (BaseEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; it is wrapped so that copy
            // declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Registers existing image and video files with the Android media database so gallery apps can
 * list them, either by broadcasting a media-scanner request or by inserting a row through the
 * ContentResolver. Each public register method first calls checkAndMakeFile with createFlag true,
 * which returns true only when the path already exists; otherwise it creates directories at that
 * path and nothing is registered. The insert methods share initCommonContentValues for name,
 * timestamps, path and size, then add type-specific columns. isSDCardAvailable reports whether
 * external storage is mounted.
 */
package com.duanqu.qupaicustomui.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 将视频保存到系统图库
 */
public class SaveVideoToMediaUtils {

    /**
     * 调用系统扫描多媒体文件，即时更新多媒体数据库
     * @param context
     * @param path 文件保存的路径
     */
    public static void scanIntoMediaStore(Context context, final String path) {
        // Proceeds only for a path that already exists; a missing path is turned into directories
        // and skipped.
        if(checkAndMakeFile(path,true)){
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, null);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 初始化 ContentValues
     * @param f 保存文件
     * @return 初始化好的ContentValues
     */
    private static ContentValues initCommonContentValues(File f) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, f.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        // These two columns count seconds; DATE_TAKEN counts milliseconds.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // Stores the absolute path, so the row points at the file where it sits on disk.
        values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        // Size in bytes, read from the file at call time.
        values.put(MediaStore.MediaColumns.SIZE, f.length());

        return values;
    }

    /**
     * 将图片文件插入系统图库
     *
     * <p>添加保存在多媒体数据库里，图库应用可以即时的检索到该图片</p>
     *
     * @param context
     * @param path 要插入的图片路径
     */
    public static void insertImageToMediaStore(Context context,final String path,
                                               long createTime) {
        if(checkAndMakeFile(path,true)){
            // A createTime of 0 means none was given, so the current time in milliseconds is used,
            // matching the unit of DATE_TAKEN.
            if(createTime==0){
                createTime=System.currentTimeMillis();
            }
            final File f = new File(path);
            final ContentValues values = initCommonContentValues(f);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, createTime);
            // Orientation 0 marks the image as needing no rotation.
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

            context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        }
    }


    /**
     * 将视频文件插入系统图库
     *
     * <p>添加保存在多媒体数据库里，图库应用可以即时的检索到该视频</p>
     *
     * @param context
     * @param path 要插入的视频路径
     */
    public static void insertVideoToMediaStore(Context context,final String path,
                                               long createTime, long duration) {
        if(checkAndMakeFile(path,true)){
            if(createTime==0){
                createTime=System.currentTimeMillis();
            }
            final File f = new File(path);
            final ContentValues values = initCommonContentValues(f);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, createTime);
            // The duration is stored as passed, with no unit conversion.
            values.put(MediaStore.Video.Media.DURATION, duration);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4");

            context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values);
            // After the insert, a scan broadcast for the same file lets the media scanner fill in
            // or refresh its metadata.
            Uri uri = Uri.fromFile(f);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }

    /**
     * 判断创建文件夹
     * @param filePath
     * @param createFlag
     */
    public static boolean checkAndMakeFile(String filePath,boolean createFlag) {
        boolean ret = false;
        // A null path returns false without touching the file system.
        if (filePath != null) {
            File file = new File(filePath);
            if (createFlag) {
                if (!file.exists()) {
                    // The result of mkdirs is ignored, so ret stays false even when the
                    // directories are created.
                    file.mkdirs();
                } else {
                    ret = true;
                }
            } else {
                // With createFlag false this is a plain existence check.
                ret = file.exists();
            }
        }
        return ret;
    }

    /**
     * SD卡是否挂载
     * @return <b>True</b> 挂载可用，<br><b>False</b> 卸载不可用
     */
    public static boolean isSDCardAvailable(){
        // Only the MEDIA_MOUNTED state counts as available; a read-only mount returns false.
        if(Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }
}

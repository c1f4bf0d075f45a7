/*
 * Process-wide cache that scans one folder at a time for subfolders and .3gp/.mp4 files and turns
 * them into list items. getVideosObservable runs the scan on the Rx io scheduler and delivers
 * results on the Android main thread. A folder's non-empty result is stored under its path and
 * reused by later subscriptions. An empty or unreadable folder is reported through onError and is
 * not stored. For each video the scan writes a thumbnail JPEG, reads the duration, and formats the
 * modification date and file size.
 */
package com.duanqu.qupaicustomui.photolib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;

public class VideoFilesDataCache {
    /**
     * Created lazily by get(), which checks for null again inside a lock on the class object so
     * concurrent first callers share one instance.
     */
    static VideoFilesDataCache mVideoFilesDataCache=null;
    /**
     * Keyed by the folder path exactly as passed in; a stored list is returned as-is on later
     * requests for that key.
     */
    private Map<String, List<MediaBase>> videoFilesDataCaches=new HashMap<String, List<MediaBase>>();
    public static VideoFilesDataCache get(){
        if(mVideoFilesDataCache==null)
            synchronized (VideoFilesDataCache.class) {
                if(mVideoFilesDataCache==null)
                    mVideoFilesDataCache=new VideoFilesDataCache();
            }
        return mVideoFilesDataCache;
    }
    /**
     * The first list stored for a key wins and later calls for it are ignored. The class lock is
     * re-entrant, so calling this inside getVideosObservable's lock is fine.
     */
    private void cacheVideos(String key, List<MediaBase> list){
        synchronized (VideoFilesDataCache.class){
            if(!videoFilesDataCaches.containsKey(key))
                videoFilesDataCaches.put(key,list);
        }
    }
    public void cleanUp(){
        videoFilesDataCaches.clear();
        videoFilesDataCaches=null;
        mVideoFilesDataCache=null;
    }
    public Observable<List<MediaBase>> getVideosObservable(final String path){
        // The body runs once per subscription, so each refresh performs its own lookup or scan.
        return Observable.create(new Observable.OnSubscribe<List<MediaBase>>() {
            @Override
            public void call(final Subscriber<? super List<MediaBase>> subscriber) {
                // Skips all work if the subscriber has already gone away.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                // Lookup, scan and delivery all hold the class lock, so scans for different
                // folders run one at a time.
                synchronized (VideoFilesDataCache.class) {
                    if (videoFilesDataCaches.containsKey(path)) {
                        subscriber.onNext(videoFilesDataCaches.get(path));
                    } else {
                        List<MediaBase> data = getVideosFromPath(path);
                        // A null list or a zero-size list ends in onError. For example, a folder
                        // holding only hidden subfolders and no videos yields an empty list.
                        if (data != null && data.size() > 0) {
                            cacheVideos(path, data);
                            subscriber.onNext(data);
                        } else
                            subscriber.onError(new IllegalStateException("empty data"));
                    }
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Returns null when the path is empty, storage is not mounted, or listFiles gives null or no
     * entries. Otherwise it returns a list that may still be empty.
     */
    private List<MediaBase> getVideosFromPath(String dirPath) {
        List<MediaBase> videoList = null;
        if (!TextUtils.isEmpty(dirPath) && canUseSdCard()) {
            File dir = new File(dirPath);
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                videoList = new ArrayList<MediaBase>();
                for (File f : files) {
                    // Dot-prefixed directories are skipped. Other directories become folder items,
                    // with DCIM given a fixed display name.
                    if (f.isDirectory() && !f.getName().startsWith(".")) {
                        MediaFolderItem bean = new MediaFolderItem();
                        bean.setName( f.getName().equals("DCIM")? "相册":f.getName());
                        bean.setPath(f.getAbsolutePath());
                        videoList.add(bean);
                    } else if (f.getName().toLowerCase().endsWith(".3gp")
                            || f.getName().toLowerCase().endsWith(".mp4")) {// 判断扩展名
                        // The extension check is case-insensitive, so CLIP.MP4 matches. A
                        // directory with such a name takes the folder branch first.
                        MediaItem bean = new MediaItem();
                        bean.setName(f.getName());
                        bean.setData(f.getAbsolutePath());

                        // Returns null when no frame can be decoded, leaving the item's image URL
                        // unset.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);//获取缩略图
                        if (bitmap != null) {
                            // Each thumbnail gets a file named by the current milliseconds in the
                            // thumbnail directory.
                            File cacheFile = saveImage(ConfigUtils.createThumbnailPath(),bitmap);
                            bean.setImageUrl(cacheFile.getAbsolutePath());
                        }
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(f.getAbsolutePath());
                            // The duration metadata is a millisecond string. If it is null or
                            // non-numeric, parseLong throws and the catch leaves the duration
                            // unset.
                            bean.setDuration(Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));//视频时长
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Release is attempted whether or not the duration read succeeded.
                            mmr.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Duration, date or size failures are only logged, so the item is
                            // still added without that field.
                            bean.setFileTime(longToString(f.lastModified(), "yyyy年MM月dd日"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            bean.setSizeString(formatFileSize(getFileSizes(f)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        videoList.add(bean);
                        // Orders items by name with a locale-aware Collator, so folders and videos
                        // are mixed alphabetically rather than grouped.
                        Collections.sort(videoList, new ShortcutNameComparator());
                    }
                }
            }
        }
        return videoList;
    }
    private boolean canUseSdCard() {
        try {
            // Only MEDIA_MOUNTED counts. Read-only or missing storage makes the scan return null.
            return Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static class ShortcutNameComparator implements Comparator<MediaBase> {
        /**
         * Uses the default locale's collation rules.
         */
        private Collator mCollator = Collator.getInstance();

        ShortcutNameComparator() {
        }

        public final int compare(MediaBase a, MediaBase b) {
            String sa = a.getName();
            String sb = b.getName();
            return this.mCollator.compare(sa, sb);
        }
    }

    /**
     * Creates only the last directory level if it is missing. The bitmap is recycled in finally,
     * so the caller must not use it after this returns.
     */
    public File saveImage(File fileDir, Bitmap bmp) {
        if (!fileDir.exists())
            fileDir.mkdir();
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(fileDir, fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
        return file;
    }
    /**
     * @param size 获得文件大小的byte数，然后转换为KB、MB或者GB，如不足1KB则为多少byte
     */
    public String formatFileSize(long size) {
        // "#.00" always prints two decimals and drops a leading zero. For example, 1536 becomes
        // 1.50K, 500 becomes 500.00B, and 0 becomes .00B.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // The thresholds are 1024, 1024² and 1024³ bytes, each picking the largest unit whose
        // value is at least 1.
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Reads the size through available() on a fresh stream. A missing file is created empty and
     * reported as 0.
     */
    public long getFileSizes(File f) throws IOException {
        long size = 0;
        if (f.exists()){
            FileInputStream fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }else{
            f.createNewFile();
        }
        return size;
    }
    /**
     * Formats the time with the pattern, parses that back into a Date, and formats it again,
     * giving the same text as formatting once.
     */
    public static String longToString(long currentTime, String formatType) throws ParseException {
        Date date = longToDate(currentTime, formatType);
        return dateToString(date, formatType);
    }

    public static Date longToDate(long currentTime, String formatType) throws ParseException {
        Date dateOld = new Date(currentTime);
        String sDateTime = dateToString(dateOld, formatType);
        return stringToDate(sDateTime, formatType);
    }

    public static String dateToString(Date data, String formatType) {
        // Builds a new formatter on each call, using the default locale and time zone.
        return new SimpleDateFormat(formatType).format(data);
    }
    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        return formatter.parse(strTime);
    }

}

/*
 * Loads thumbnails for video files into ImageViews through three levels: an in-memory LRU cache
 * keyed by the video path, then a JPEG on disk named by the MD5 of the path, then a micro
 * thumbnail generated from the video and saved to that JPEG. downloadImage tags the view with the
 * path and either shows a cached bitmap at once or starts a background task. The task does the
 * disk or video work and, back on the main thread, sets the bitmap only if the view's tag still
 * equals its path. clearCache tears down the cache, tasks and default icon and drops the shared
 * instance, so the next get builds a fresh loader.
 */
package com.duanqu.qupaicustomui.photolib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.xutils.common.util.MD5;
import com.jalmelio.sdk.imageloader.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * @Description: 加载视频缩略图
 */

public class VideoThumbnailLoader {

    /**
     * Budget and entry sizes are both in bytes. For a 96x96 ARGB_8888 bitmap, sizeOf gives 384 row
     * bytes * 96 = 36864.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    static VideoThumbnailLoader instance;
    /**
     * Returned by showCacheBitmap when no thumbnail can be made, but never put in the cache, so a
     * later request for that path tries again.
     */
    Bitmap defaultIcon = null; // 默认图片
    boolean isScrolling=false;
    /**
     * Holds every task started by downloadImage so cancelAllTasks can cancel them. Entries are
     * removed only when that method clears the set.
     */
    private HashSet<VideoBitmapAsyncTask> mDownloadBitmapAsyncTaskHashSet;

    /**
     * The Context is used only when the instance is first built, to decode the default icon. Later
     * calls return the existing instance and ignore their argument.
     */
    public static VideoThumbnailLoader get(Context context) {
        if (instance == null) {
            synchronized (VideoThumbnailLoader.class) {
                if (instance == null)
                    instance =
                            new VideoThumbnailLoader(context);
            }
        }
        return instance;
    }

    public VideoThumbnailLoader(Context context) {

        // 给LruCache分配1/8
        int maxMemory = (int) Runtime.getRuntime().maxMemory(); // 取得系统分配JVM虚拟机最大可用的运行内存空间
        // Example: maxMemory of 268435456 bytes gives a cache budget of 33554432 bytes.
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight(); // 计算指定一个Bitmap位图对象的大小
            }

        };

        defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mz_ic_list_movie_small);
        mDownloadBitmapAsyncTaskHashSet = new HashSet<>();
    }

    /**
     * <p>
     * 添加图片到 mMemoryCache lrucache 中
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored for a key is kept and later ones for the same key are dropped.
        // Null bitmaps are never stored. Read once: clearCache may drop the cache while a task is
        // still decoding.
        LruCache<String, Bitmap> cache = mMemoryCache;
        if (cache != null && cache.get(key) == null && bitmap != null)
            cache.put(key, bitmap);
    }

    /**
     * <p>
     * 从 mMemoryCache lrucache 获取图片数据
     */
    private Bitmap getBitmapFromMemCache(String key) {

        // After clearCache the field is null and this throws. downloadImage catches the exception
        // and logs it.
        return mMemoryCache.get(key);

    }

    /**
     * <p>
     * 显示图片的主入口
     * @param path 视频路径
     * @param imageview 显示的ImageView
     */
    public void downloadImage(String path, ImageView imageview) {

        try {
            // The tag is set before anything else, so a task still running for an earlier path on
            // this reused view finds a different tag and leaves the view alone.
            imageview.setTag(path);
            if (getBitmapFromMemCache(path) != null) {
                imageview.setImageBitmap(getBitmapFromMemCache(path));
            } else {
                VideoBitmapAsyncTask mDownloadBitmapAsyncTask = new VideoBitmapAsyncTask(
                        imageview, path);
                // From Honeycomb on, plain execute runs tasks one at a time. The thread pool
                // executor lets several thumbnails load at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mDownloadBitmapAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mDownloadBitmapAsyncTask.execute();
                }
                // Each cache miss starts a new task, even when one is already running for the same
                // path.
                mDownloadBitmapAsyncTaskHashSet.add(mDownloadBitmapAsyncTask);

            }

        } catch (Exception e) {
            Logger.log(e);

        }

    }


    /**
     * <p>
     * 异步加载图片并显示
     */

    private class VideoBitmapAsyncTask extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Weak, so a pending task does not keep a scrolled-away view alive.
         */
        WeakReference<ImageView> weakReference;
        String path;

        public VideoBitmapAsyncTask(ImageView imageview, String path) {
            weakReference = new WeakReference<ImageView>(imageview);
            this.path = path;
        }

        /**
         * 加载图片
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            // A task cancelled before its work begins returns null without touching disk or video.
            if (isCancelled())
                return null;
            return showCacheBitmap(this.path);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (weakReference != null) {
                // Drops the view reference once cancelled. onPostExecute is not called for a
                // cancelled task.
                weakReference.clear();
                weakReference = null;
            }
        }

        /*
         * 已取消
         */
        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
            if (weakReference != null) {
                weakReference.clear();
                weakReference = null;
            }
        }

        /**
         * 通过 tag 来显示特定的 imgeview
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (!isCancelled() && bitmap != null && weakReference != null
                    && weakReference.get() != null && weakReference.get() != null
                    && weakReference.get().getTag() != null

                    ) {
                // Example: task started for path A, view reused and tagged B; A differs from B, so
                // the bitmap is not shown here but stays cached for A.
                if (path.equals(weakReference.get().getTag())
                        && bitmap != null
                        && !bitmap.isRecycled()
                        ) {
                    weakReference.get().setImageBitmap(bitmap);

                }
            }
        }
    }

    /**
     * <p>
     *  显示缓存的BITMAP
     * @param path 视频URL
     */
    private Bitmap showCacheBitmap(String path) {

        Bitmap bitmap = getBitmapFromVideo(path);
        if (bitmap != null) {
            addBitmapToMemoryCache(path, bitmap);
        } else {
            bitmap = defaultIcon;
        }
        return bitmap;
    }

    /**
     * <p>
     * 从本地缓存文件或者视频加载图片
     */
    private Bitmap getBitmapFromVideo(String path) {


        Bitmap bitmap;
        File f = new File(ConfigUtils.createThumbnailPath(),
                MD5.md5(path) + ".jpg");

        // A zero-length file counts as missing, so the thumbnail is generated again and the file
        // rewritten.
        if (f.exists() && f.length() > 0) {
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        } else {
            // Returns null when no frame can be extracted. Nothing is saved in that case, so the
            // next request retries.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bitmap != null) {
                saveImage(ConfigUtils.createThumbnailPath(),
                        MD5.md5(path) + ".jpg", bitmap);
            }

        }
        return bitmap;
    }


    private void saveImage(File dir, String name, Bitmap bitmap) {

        if (!dir.exists()) {
            // mkdir creates only the last directory level; the parent must already exist.
            dir.mkdir();
        }

        File imgFile = new File(dir, name);

        // 写图片到SD卡
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
            // Written as a JPEG at full quality, so a later decodeFile of this name loads it
            // instead of decoding the video.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only sets the flag; running tasks are not stopped.
     */
    public void cancel() {
        this.isScrolling=true;
    }
    public void onTouchUp(){
        this.isScrolling=false;
    }

    /**
     * <p>
     * 清除缓存的数据并取消所有任务
     */
    public void clearCache() {
        // Evicts every entry, then nulls the field. addBitmapToMemoryCache then skips storing, and
        // getBitmapFromMemCache throws.
        if (mMemoryCache != null) {
            if (mMemoryCache.size() > 0) {
                mMemoryCache.evictAll();

            }
            mMemoryCache = null;
        }

        cancelAllTasks();
        // Recycled here, so tasks that fail after this return null and leave their views
        // unchanged.
        if (defaultIcon != null && !defaultIcon.isRecycled()) {
            defaultIcon.recycle();
            defaultIcon = null;
        }
        instance = null;
    }
    /**
     * <p>
     * 取消所有的任务
     */
    private void cancelAllTasks() {
        if (mDownloadBitmapAsyncTaskHashSet != null) {
            for (VideoBitmapAsyncTask task : mDownloadBitmapAsyncTaskHashSet) {
                // cancel(true) interrupts a running worker. A task not yet started sees
                // isCancelled and returns null.
                task.cancel(true);
            }
            mDownloadBitmapAsyncTaskHashSet.clear();
        }
    }

}

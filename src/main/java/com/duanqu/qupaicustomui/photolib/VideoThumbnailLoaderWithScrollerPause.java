/*
 * Same cache, disk and video pipeline as the plain thumbnail loader, with three additions. A map
 * keeps at most one task per path, and a repeated request just retargets that task to the newest
 * view. A pause gate makes workers wait on a shared lock while scrolling; cancel or pause set the
 * flag, and onTouchUp or resume clear it and wake the workers. cancelAllTasks sets a cancel-all
 * flag, wakes every waiter so it returns null, interrupts each tracked task and empties the map.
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

import com.duanqu.qupaicustomui.xutils.common.util.MD5;
import com.jalmelio.sdk.imageloader.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 加载视频缩略图
 */

public class VideoThumbnailLoaderWithScrollerPause {

    private LruCache<String, Bitmap> mMemoryCache;
    static VideoThumbnailLoaderWithScrollerPause instance;
    /**
     * Not assigned by the constructor. When it is null, a failed thumbnail yields null and
     * onPostExecute leaves the view unchanged.
     */
    Bitmap defaultIcon = null; // 默认图片
    boolean isScrolling=false;
    /**
     * Gate checked by workers inside pauseTaskLock. It is set by pause and cancelAllTasks and
     * cleared only by resume.
     */
    private boolean pauseTask=false;
    /**
     * Set only by cancelAllTasks and never reset on this instance. Workers woken from the gate
     * return null when they see it.
     */
    private boolean cancelAllTask = false;
    /**
     * Maps each path to its one in-flight task. An entry is removed in onPostExecute or when
     * cancelAllTasks clears the map. A cancelled task never reaches onPostExecute and so never
     * removes its own entry.
     */
    private Map<String, VideoBitmapAsyncTask> mTaskByPath;
    /**
     * Monitor for wait and notifyAll on the pause gate. resume and cancelAllTasks notify while
     * holding it, so a worker between its check and its wait cannot miss the signal.
     */
    private final Object pauseTaskLock = new Object();

    public static VideoThumbnailLoaderWithScrollerPause get(Context context) {
        if (instance == null) {
            synchronized (VideoThumbnailLoaderWithScrollerPause.class) {
                if (instance == null)
                    instance =
                            new VideoThumbnailLoaderWithScrollerPause(context);
            }
        }
        return instance;
    }

    public VideoThumbnailLoaderWithScrollerPause(Context context) {

        // 给LruCache分配1/8
        int maxMemory = (int) Runtime.getRuntime().maxMemory(); // 取得系统分配JVM虚拟机最大可用的运行内存空间
        // Same budget as the plain loader: one eighth of the VM's maximum heap, in bytes.
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight(); // 计算指定一个Bitmap位图对象的大小
            }

        };
        mTaskByPath = new HashMap<>();
    }

    /**
     * <p>
     * 添加图片到 mMemoryCache lrucache 中
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Read once: clearCache may drop the cache while a task is still decoding.
        LruCache<String, Bitmap> cache = mMemoryCache;
        if (cache != null && cache.get(key) == null && bitmap != null)
            cache.put(key, bitmap);
    }

    /**
     * <p>
     * 从 mMemoryCache lrucache 获取图片数据
     */
    private Bitmap getBitmapFromMemCache(String key) {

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
            // Setting the tag first lets an older task for another path, bound to this reused
            // view, see the mismatch and skip it.
            imageview.setTag(path);
            if (getBitmapFromMemCache(path) != null) {
                imageview.setImageBitmap(getBitmapFromMemCache(path));
            }
            else if (!mTaskByPath.containsKey(path)) {
                VideoBitmapAsyncTask mDownloadBitmapAsyncTask = new VideoBitmapAsyncTask(
                        imageview, path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mDownloadBitmapAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mDownloadBitmapAsyncTask.execute();
                }
                mTaskByPath.put(path, mDownloadBitmapAsyncTask);

            }
            else{
                // 同一路径的任务已在执行, 只更新目标ImageView
                VideoBitmapAsyncTask mDownloadBitmapAsyncTask= mTaskByPath.get(path);
                if(mDownloadBitmapAsyncTask!=null){
                    // Null only if the map holds a null value for this path, which put never
                    // stores here.
                    mDownloadBitmapAsyncTask.update(imageview);
                }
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

        WeakReference<ImageView> weakReference;
        String path;

        public VideoBitmapAsyncTask(ImageView imageview, String path) {
            weakReference = new WeakReference<ImageView>(imageview);
            this.path = path;
        }

        /**
         * 加载图片, 暂停时等待恢复
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // A while loop rather than an if re-checks pauseTask after every wakeup. It ends when
            // resume clears the flag or cancel(true) interrupts the thread. The interrupt is
            // caught below, and the loop then sees isCancelled.
            synchronized (pauseTaskLock) {
                while (pauseTask && !isCancelled()) {
                    try {
                        pauseTaskLock.wait();
                        if (cancelAllTask) {
                            return null;
                        }
                    } catch (Throwable e) {
                    }
                }
            }
            // Cancellation is read once here and passed on, so a task cancelled while paused skips
            // both disk and video work.
            return showCacheBitmap(this.path,isCancelled());
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (weakReference != null) {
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
            // Done: a later request for this path starts a new task.
            mTaskByPath.remove(path);
            if (!isCancelled() && bitmap != null && weakReference != null
                    && weakReference.get() != null && weakReference.get() != null
                    && weakReference.get().getTag() != null

                    ) {
                // The tag match stops a bitmap for one path from landing on a view reused for
                // another.
                if (path.equals(weakReference.get().getTag())
                        && bitmap != null
                        && !bitmap.isRecycled()
                        ) {
                    weakReference.get().setImageBitmap(bitmap);

                }
            }
        }
        /**
         * Clearing the old reference means the earlier view no longer receives this task's result.
         */
        public void update(ImageView imageView){
            if (weakReference != null) {
                weakReference.clear();
                weakReference = null;
            }
            weakReference=new WeakReference<ImageView>(imageView);
        }
    }

    /**
     * <p>
     *  显示缓存的BITMAP
     * @param path 视频URL
     */
    private Bitmap showCacheBitmap(String path,boolean isCancelled) {

        Bitmap bitmap = getBitmapFromVideo(path,isCancelled);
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
    private Bitmap getBitmapFromVideo(String path,boolean isCancelled) {


        File f;
        Bitmap bitmap=null;
        // Uses the snapshot taken before the call. A cancel that comes later does not stop an
        // extraction already in progress.
        if(!isCancelled) {
            f = new File(ConfigUtils.createThumbnailPath(),
                    MD5.md5(path) + ".jpg");

            if (f.exists() && f.length() > 0) {
                bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            } else {
                if (!isCancelled) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (bitmap != null) {
                        saveImage(ConfigUtils.createThumbnailPath(),
                                MD5.md5(path) + ".jpg", bitmap);
                    }

                }
            }
        }
        return bitmap;
    }


    private void saveImage(File dir, String name, Bitmap bitmap) {

        if (!dir.exists()) {
            dir.mkdir();
        }

        File imgFile = new File(dir, name);

        // 写图片到SD卡
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void cancel() {
        this.isScrolling=true;
        // Scrolling only pauses workers that have not yet passed the gate; tasks already
        // extracting run to completion.
        pause();
    }
    public void onTouchUp(){
        this.isScrolling=false;
        resume();
    }

    /**
     * <p>
     * 清除缓存的数据并取消所有任务
     */
    public void clearCache() {
        if (mMemoryCache != null) {
            if (mMemoryCache.size() > 0) {
                mMemoryCache.evictAll();

            }
            mMemoryCache = null;
        }

        cancelAllTasks();
        if (defaultIcon != null && !defaultIcon.isRecycled()) {
            defaultIcon.recycle();
            defaultIcon = null;
        }
        instance = null;
    }

    public void pause() {
        // No notify is needed here; a worker sees the flag the next time it reaches the gate.
        pauseTask = true;
    }

    public void resume() {
        pauseTask = false;
        // The flag is cleared before notifyAll, so every woken worker fails the loop test and
        // continues.
        synchronized (pauseTaskLock) {
            pauseTaskLock.notifyAll();
        }
    }
    public boolean isPaused(){return pauseTask;}
    /**
     * Reports the loader-wide cancel-all flag, not the state of any one task.
     */
    public boolean isCancelled(){return cancelAllTask;}



    /**
     * <p>
     * 取消所有的任务
     */
    private void cancelAllTasks() {
        // Both flags are set before the notify. A worker woken by it sees cancelAllTask and
        // returns null, not the paused state.
        pauseTask = true;
        cancelAllTask=true;
        synchronized (pauseTaskLock) {
            pauseTaskLock.notifyAll();
        }
        if (mTaskByPath != null) {
            for (VideoBitmapAsyncTask task : mTaskByPath.values()) {
                // cancel(true) interrupts workers blocked in wait. Their loop then sees
                // isCancelled and exits without loading anything.
                task.cancel(true);
            }
            mTaskByPath.clear();
        }
    }

}

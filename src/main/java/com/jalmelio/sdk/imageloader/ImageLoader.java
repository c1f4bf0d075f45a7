/*
 * Loads a bitmap for a view under the key loadType:url. A memory-cache hit is applied at once.
 * Otherwise the view shows its default image and loading state while one of three worker threads
 * produces the bitmap, and the result is posted back to the main thread. The pending map ties each
 * view to the key it last asked for, so a late result is cached but applied only while still
 * wanted. Network images also go through a disk file named by the MD5 of the url.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.jalmelio.netlib.api.TokenInterceptor;
import com.jalmelio.sdk.imageloader.CacheConfig.LoadType;
import com.jalmelio.sdk.imageloader.CacheConfig.ShowType;
import com.jalmelio.sdk.imageloader.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into RecyclingImageViews off the main thread, with a memory cache and a disk cache
 * of downloads under CacheConfig.picturePath. A view recycled for another url before its load ends
 * does not get the old image.
 */
public class ImageLoader {

    /**
     * Capacity is counted in bytes, because sizeOf returns each bitmap's row bytes times its
     * height. With a 64 MB heap limit, the cache holds 8 MB.
     */
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a discarded view be collected while it still has an entry. The worker threads
     * never touch this map; only loadImage and the posted callback do.
     */
    private final Map<RecyclingImageView, String> pending = new WeakHashMap<>();

    private static class InstanceHolder {
        static final ImageLoader instance = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return InstanceHolder.instance;
    }

    private ImageLoader() {
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * url is an http(s) url (NET), a file path (LOCAL, UNINSTALL_APK), a package name
     * (INSTALL_APK) or a resource id (RESOURCE).
     */
    public void loadImage(final RecyclingImageView view, final String url, final LoadType loadType, final ShowType showType) {
        // The load type is part of the key, so the same string loaded as LOCAL and as NET is
        // cached apart.
        final String key = loadType + ":" + url;
        // The key is recorded before the cache check, so a cache hit also overrides an earlier
        // load still running for this view.
        pending.put(view, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            view.applyBitmap(cached, showType);
            view.setLoadedState();
            return;
        }
        view.setLoadingState();
        view.setDefaultImage();
        final Context context = view.getContext().getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Any exception, such as a non-numeric resource id or an unknown package, is
                // logged and becomes a null result, that is, the failed state.
                try {
                    bitmap = load(context, url, loadType);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // The bitmap is cached even when the view has moved on, so a later
                            // request for the same key is a hit.
                            memoryCache.put(key, result);
                        }
                        // A stale result, because the view asked for another key since, leaves the
                        // newer request's entry in place.
                        if (!key.equals(pending.get(view))) {
                            return;
                        }
                        // This entry is cleared so that a duplicate request for the same key,
                        // still running, finds no match and does not apply its bitmap again.
                        pending.remove(view);
                        if (result != null) {
                            view.applyBitmap(result, showType);
                            view.setLoadedState();
                        } else {
                            view.setLoadFailedState();
                        }
                    }
                });
            }
        });
    }

    /**
     * NET and any other type fall through to download. The method returns null when decoding fails
     * or when the archive cannot be parsed.
     */
    private Bitmap load(Context context, String url, LoadType loadType) throws IOException, PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        switch (loadType) {
            case LOCAL:
                return BitmapFactory.decodeFile(url);
            case RESOURCE:
                return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(url));
            case INSTALL_APK:
                return toBitmap(pm.getApplicationIcon(url));
            case UNINSTALL_APK:
                PackageInfo info = pm.getPackageArchiveInfo(url, 0);
                if (info == null) {
                    return null;
                }
                // The archive's own path is set as its source dirs, so loadIcon reads the icon
                // from inside that file.
                info.applicationInfo.sourceDir = url;
                info.applicationInfo.publicSourceDir = url;
                return toBitmap(info.applicationInfo.loadIcon(pm));
            default:
                return download(url);
        }
    }

    private Bitmap download(String url) throws IOException {
        // The disk file is tried first. A file that exists but does not decode is fetched again.
        File file = new File(CacheConfig.picturePath, md5(url));
        if (file.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        // Timeouts are 10 s to connect and 20 s per read.
        HttpURLConnection conn = (HttpURLConnection) new URL(TokenInterceptor.toServer(url)).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        byte[] data;
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            data = out.toByteArray();
        } finally {
            // The disconnect runs even when reading throws; the exception then reaches the catch
            // in loadImage.
            conn.disconnect();
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        file.getParentFile().mkdirs();
        // Only bytes that decode into a bitmap are written, exactly as received, so the cache file
        // keeps the server's encoding.
        if (bitmap != null && file.getParentFile().isDirectory()) {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        }
        return bitmap;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a colour, report -1, so each side is at least
        // 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the disk-cache file name: the MD5 of the UTF-8 url as 32 lowercase hex digits, two
     * per byte. If hashing fails, the url's hashCode in decimal is used instead.
     */
    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(text.hashCode());
        }
    }
}

/*
 * An ImageView that loads its picture through the shared ImageLoader and tracks loading, loaded
 * and failed states. Requests made before the first layout are only recorded; the first onLayout
 * starts the load, so the loader is only ever called on a laid-out view. Repeated requests for the
 * same non-empty URL are ignored, while an empty URL shows the default image or clears the view.
 * applyBitmap shapes a bitmap and can fade it in, and the state setters report results to an
 * optional listener.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.CacheConfig.LoadType;
import com.jalmelio.sdk.imageloader.CacheConfig.ShowType;
import com.jalmelio.sdk.imageloader.utils.Logger;

public class RecyclingImageView extends ImageView {

    private ImageLoader imageLoader;
    private String imageUrl;
    private int defaultImageResId;
    private LoadType loadType;
    private ShowType showType;

    private boolean loading = false;
    private boolean loaded = false;
    private boolean loadFailed = false;
    private boolean fadeIn = false;// 是否通过瞬变显示加载后的图片
    /**
     * Starts true and is cleared only by the first onLayout; while it is true, loadImageInternal
     * ignores every call that does not come from layout.
     */
    private boolean needLayout = true;// 是否需要等待首次layout后再加载

    private ImageLoadListener listener;

    public RecyclingImageView(Context context) {
        super(context);
        initLoader(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoader(context);
    }

    private void initLoader(Context context) {
        imageLoader = ImageLoader.getInstance();
    }

    public void setImageLoadListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    /**
     * 圆角图片默认弧度大小为5
     */
    public void setRoundPixels(int pixels) {
        this.roundPixels = pixels;
    }

    /**
     * 设置是否以透明渐变的方式显示加载后的图片
     */
    public void setFadeInBitmap(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * A resource id of 0 means there is no default, so the view is cleared instead; failures are
     * logged rather than thrown.
     */
    void setDefaultImage() {
        Logger.log("setDefaultImageOrNull");
        try {
            if (defaultImageResId != 0) {
                setImageResource(defaultImageResId);
            } else {
                setImageBitmap(null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * ROUND and ROUND_CORNER replace the bitmap through BitmapUtils, the second using roundPixels
     * (5 unless changed). With fadeIn set, the image fades in from a fully transparent color over
     * 400 ms.
     */
    protected void applyBitmap(Bitmap bitmap, CacheConfig.ShowType showType) {
        if (showType == CacheConfig.ShowType.ROUND) {
            bitmap = BitmapUtils.toRoundBitmap(bitmap);
        } else if (showType == CacheConfig.ShowType.ROUND_CORNER) {
            bitmap = BitmapUtils.toRoundCornerBitmap(bitmap, roundPixels);
        }
        if (fadeIn) {
            // 从透明色渐变到加载后的图片
            BitmapDrawable d = new BitmapDrawable(getContext().getResources(), bitmap);
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(0), d});
            setImageDrawable(td);
            td.startTransition(400);
        } else {
            setImageBitmap(bitmap);
        }
    }

    /**
     * 设置图片URL加载远程图片
     *
     * @param imageUrl 图片URL
     */
    public void setImageUrl(String imageUrl) {
        loadImage(imageUrl, LoadType.NET);
    }

    /**
     * 加载图片
     *
     * @param imageUrl 图片URL、本地文件路径或资源地址
     * @param loadType 图片加载位置
     */
    public void loadImage(String imageUrl, LoadType loadType) {
        loadImageWithType(imageUrl, loadType, ShowType.NORMAL);
    }

    /**
     * 加载图片
     *
     * @param imageUrl 图片URL、本地文件路径或资源地址
     * @param loadType 图片加载位置
     * @param showType 图片展示方式
     */
    public void loadImageWithType(String imageUrl, CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
        Logger.log("setImageUrl url = " + imageUrl + " loadType = " + loadType + " showType = " + showType);
        // The empty check comes first, so an empty URL always goes through and resets the view,
        // while the same non-empty URL is loaded only once. For example, "a" then "a" loads once,
        // but "a" then "" clears. The new type values are kept only when a load goes through.
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(this.imageUrl)) {
            this.imageUrl = imageUrl;
            this.loadType = loadType;
            this.showType = showType;
            loadImageInternal(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs once. For example, loadImageWithType("a", NET, ROUND) before layout stores the
        // fields and returns early, and this first layout then loads "a" with them.
        if (needLayout) {
            needLayout = false;
            loadImageInternal(true);
        }
    }

    private void loadImageInternal(boolean fromLayout) {
        if (!fromLayout && needLayout) {
            Logger.log("loadImageForMe isNeedLayout return");
            return;
        }
        // 如果未设置图片，显示默认图片或清空当前view
        if (TextUtils.isEmpty(imageUrl)) {
            // When called from layout with no URL, the current image is left untouched; only an
            // explicit request clears it.
            if (!fromLayout) {
                setDefaultImage();
            }
            return;
        }
        // Exceptions from the loader are logged, so a bad request does not crash the caller.
        try {
            imageLoader.loadImage(this, imageUrl, loadType, showType);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 状态变化时重绘
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public boolean getIsLoading() {
        return loading;
    }

    public boolean getIsLoad() {
        return loaded;
    }

    public boolean getIsLoadFail() {
        return loadFailed;
    }

    /**
     * Each setter leaves exactly one of the three flags true; the listener hears about success and
     * failure but not about the start of loading.
     */
    protected void setLoadingState() {
        loading = true;
        loaded = false;
        loadFailed = false;
    }

    protected void setLoadedState() {
        loading = false;
        loaded = true;
        loadFailed = false;
        if (listener != null) {
            listener.onLoadSuccess();
        }
    }

    protected void setLoadFailedState() {
        loading = false;
        loaded = false;
        loadFailed = true;
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    public static interface ImageLoadListener {
        public void onLoadSuccess();

        public void onLoadFailed();
    }

    /**
     * Field initializers run before the constructor bodies, so this default of 5 is in place even
     * though the field is declared last.
     */
    private int roundPixels = 5;
}

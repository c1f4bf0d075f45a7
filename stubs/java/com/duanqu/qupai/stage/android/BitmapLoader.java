// Stand-in for the video SDK's BitmapLoader (not served): loads file pictures for a scene. The
// query of a picture URI may ask for a crop and a sample size:
// "file:///p.jpg?W,H,&left=L&top=T&right=R&bottom=B&sample-size=S" (crop in source pixels).
package com.duanqu.qupai.stage.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapLoader implements StageHost.BitmapResolver {

    public BitmapLoader(Context context) {
    }

    @Override
    public Bitmap resolveBitmap(String uriString) {
        Uri uri = Uri.parse(uriString);
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = (int) param(uri, "sample-size", 1);
        options.inSampleSize = Math.max(1, sample);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = 1f / options.inSampleSize;
        int left = (int) (param(uri, "left", 0) * scale);
        int top = (int) (param(uri, "top", 0) * scale);
        int right = (int) (param(uri, "right", bitmap.getWidth() / scale) * scale);
        int bottom = (int) (param(uri, "bottom", bitmap.getHeight() / scale) * scale);
        left = Math.max(0, Math.min(left, bitmap.getWidth() - 1));
        top = Math.max(0, Math.min(top, bitmap.getHeight() - 1));
        right = Math.max(left + 1, Math.min(right, bitmap.getWidth()));
        bottom = Math.max(top + 1, Math.min(bottom, bitmap.getHeight()));
        if (left == 0 && top == 0 && right == bitmap.getWidth() && bottom == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    private static float param(Uri uri, String key, float def) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return def;
        }
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).equals(key)) {
                try {
                    return Float.parseFloat(part.substring(eq + 1));
                } catch (NumberFormatException e) {
                    return def;
                }
            }
        }
        return def;
    }
}

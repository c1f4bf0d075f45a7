// Stand-in for the video SDK's StageHost (not served): gives the render engine the pictures a
// scene names, through the app's bitmap resolvers.
package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class StageHost {

    public interface BitmapResolver {
        /** The picture at uri, or null when this resolver cannot load it. */
        Bitmap resolveBitmap(String uri);
    }

    private final List<BitmapResolver> resolvers;

    private StageHost(List<BitmapResolver> resolvers) {
        this.resolvers = resolvers;
    }

    public Bitmap resolveBitmap(String uri) {
        for (BitmapResolver resolver : resolvers) {
            Bitmap bitmap = resolver.resolveBitmap(uri);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public static class Builder {
        private final List<BitmapResolver> resolvers = new ArrayList<>();

        public Builder addBitmapResolver(BitmapResolver resolver) {
            resolvers.add(resolver);
            return this;
        }

        public StageHost get() {
            return new StageHost(new ArrayList<>(resolvers));
        }
    }
}

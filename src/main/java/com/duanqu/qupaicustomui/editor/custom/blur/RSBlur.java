/*
 * Blurs a bitmap with RenderScript's intrinsic blur. The bitmap is wrapped in an input allocation,
 * blurred into an output of the same type, and copied back, so the given bitmap is changed and
 * then returned. The RenderScript objects created are destroyed in finally whether or not the blur
 * succeeds.
 */
package com.duanqu.qupaicustomui.editor.custom.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blur with RenderScript (API 17 and up); throws RSRuntimeException when RenderScript cannot run,
 * so the caller can fall back to FastBlur.
 */
public class RSBlur {

    /** Blurs bitmap in place (radius up to 25) and returns it. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        // Kept null until created, so finally only destroys what was made before a failure.
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            // Clamped to 1..25, the range the intrinsic accepts: 40 becomes 25 and 0 becomes 1.
            blur.setRadius(Math.max(1, Math.min(radius, 25)));
            blur.forEach(output);
            output.copyTo(bitmap);
        } catch (RSRuntimeException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new RSRuntimeException("RenderScript unavailable: " + e);
        } catch (LinkageError e) {
            throw new RSRuntimeException("RenderScript unavailable: " + e);
        } finally {
            if (blur != null) {
                blur.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (rs != null) {
                rs.destroy();
            }
        }
        return bitmap;
    }
}

// Stand-in for the video SDK's OnRenderChangeListener (not served).
package com.duanqu.qupai.effect;

public interface OnRenderChangeListener {

    void onRenderChange(RenderEditService service);
}

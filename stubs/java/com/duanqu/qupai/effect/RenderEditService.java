// Stand-in for the video SDK's RenderEditService (not served): the editor's render mode (which
// page is edited), the render size and the mix weight of the music against the video's sound.
package com.duanqu.qupai.effect;

import com.duanqu.qupai.project.UIEditorPage;

public class RenderEditService {

    private final EditorService service;
    private UIEditorPage activeRenderMode = UIEditorPage.FILTER_EFFECT;

    RenderEditService(EditorService service) {
        this.service = service;
    }

    public UIEditorPage getActiveRenderMode() {
        return activeRenderMode;
    }

    /** Listeners hear of a change of mode only. */
    public void setActiveRenderMode(UIEditorPage page) {
        if (page != activeRenderMode) {
            activeRenderMode = page;
            service.notifyRenderChange();
        }
    }

    public boolean isRenderReady() {
        return service.isProjectReady();
    }

    public int getRenderRotation() {
        return 0;
    }

    public int getRenderWidth() {
        return service.getProject().getCanvasWidth();
    }

    public int getRenderHeight() {
        return service.getProject().getCanvasHeight();
    }

    /** The player draws each frame at its surface's own size, so it needs no display size. */
    public void setDisplayWidth(int width) {
    }

    public void setDisplayHeight(int height) {
    }

    /** 0 = only the video's sound, 1 = only the music. */
    public float getAudioMixWeight() {
        return service.getProject().getAudioMixWeight();
    }

    public void setAudioMixWeight(float weight) {
        service.getProject().setAudioMixWeight(Math.max(0f, Math.min(1f, weight)));
    }
}

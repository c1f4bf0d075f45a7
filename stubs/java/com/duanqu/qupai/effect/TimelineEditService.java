// Stand-in for the video SDK's timeline service (not served): where the editor's playback is on
// the project's timeline.
package com.duanqu.qupai.effect;

public class TimelineEditService {

    private final EditorService service;

    TimelineEditService(EditorService service) {
        this.service = service;
    }

    /** Playback position in ms. */
    public float getTimelineProgress() {
        return service.getPlayer().getCurrentPosition() * 1000f;
    }

    /** Project length in ms. */
    public float getTimelineDuration() {
        return service.getPlayer().getDuration() * 1000f;
    }
}

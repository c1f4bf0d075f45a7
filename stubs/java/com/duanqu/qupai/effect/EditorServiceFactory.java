// Stand-in for the video SDK's EditorServiceFactory (not served).
package com.duanqu.qupai.effect;

import android.app.Activity;

import com.duanqu.qupai.engine.session.VideoSessionClient;

public class EditorServiceFactory {

    /** The editor engine for the project file at projectPath. */
    public static EditorService getEditService(Activity activity, VideoSessionClient client,
                                               EditorUIConfig config, String projectPath) {
        return new EditorService(activity, client, config, projectPath);
    }
}

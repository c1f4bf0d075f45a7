package com.duanqu.qupaicustomui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.license.LicenseImpl;
import com.duanqu.qupai.license.LicenseType;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupaicustomui.app.QupaiApplication;
import com.duanqu.qupaicustomui.dao.bean.MxVideoPOJO;
import com.duanqu.qupaicustomui.editor.EditorActivity;
import com.duanqu.qupaicustomui.editor.custom.CustomEditorUtils;
import com.duanqu.qupaicustomui.engine.session.VideoSessionClientFactoryImpl;
import com.duanqu.qupaicustomui.utils.SaveVideoToMediaUtils;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.publish.activities.ContributeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's entry points into making videos: the video SDK's licence, the workspace of projects,
 * recording, opening the editor and publishing a made video.
 */
public class QuPaiSdkUtils {

    private static final String TAG = "QuPaiSdkUtils";

    static final int REQUEST_CODE_RECORD = 1;
    static final int REQUEST_CODE_EDIT = 3;

    /** True while the video being edited was recorded (back from the editor returns to the recorder). */
    public static boolean isFromRecord = false;

    /** Asks the video SDK's licence server; the answer is only logged. */
    public static void auth() {
        LicenseType type = LicenseImpl.getInstance(QupaiApplication.getBaseApplication()).checkLicense();
        if (type != LicenseType.normal) {
            Log.w(TAG, "video SDK licence refused: " + type);
        }
    }

    /** The folder of the projects being made (and of the editor's backdrop thumbnail.jpg). */
    public static File getWorkspaceDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "qupai_workspace");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The folder of the made videos and their covers. */
    public static File getVideoOutputDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "video");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Deletes the projects left in the workspace. */
    public static void cleanProjectFiles() {
        File[] files = getWorkspaceDir(QupaiApplication.getBaseApplication()).listFiles();
        if (files != null) {
            for (File f : files) {
                CustomEditorUtils.RecursionDeleteFileFiterExport(f);
            }
        }
    }

    /** Opens the recorder. */
    public static void Home2MediaRecorder(Activity activity) {
        new RecordActivity.Request(new VideoSessionClientFactoryImpl(), null).startForResult(activity, REQUEST_CODE_RECORD);
    }

    /**
     * Stores the project as a new project of the workspace (with the backdrop picture of its first
     * clip) and opens it in the editor; false when it cannot be stored.
     */
    public static boolean openEditor(Activity activity, Project project) {
        File workspace = getWorkspaceDir(activity);
        File projectFile = ProjectUtil.newProjectFile(workspace);
        try {
            ProjectUtil.writeProject(project, projectFile, new JSONSupportImpl());
        } catch (IOException e) {
            Log.e(TAG, "cannot store project", e);
            return false;
        }
        writeThumbnail(project, new File(workspace, "thumbnail.jpg"));
        new EditorActivity.Request(new VideoSessionClientFactoryImpl(), null)
                .setProjectUri(Uri.fromFile(projectFile))
                .startForResult(activity, REQUEST_CODE_EDIT);
        return true;
    }

    private static void writeThumbnail(Project project, File file) {
        file.delete();
        if (project.getClips().isEmpty()) {
            return;
        }
        Project.Clip clip = project.getClips().get(0);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(clip.path);
            frame = retriever.getFrameAtTime(TimeUnit.NANOSECONDS.toMicros(clip.startNano));
        } catch (RuntimeException e) {
            Log.i(TAG, "no frame of " + clip.path);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        } finally {
            frame.recycle();
        }
    }

    /**
     * A video was made: it goes into the gallery, its upload starts (kept until it succeeds) and
     * the page to add it to a topic opens.
     */
    public static void publishVideo(Context context, Project project, String outPath, String[] thumbnails) {
        isFromRecord = false;
        MxVideoPOJO video = new MxVideoPOJO();
        video.mOutputVideoPath = outPath;
        video.mOutputVideoThumbPaths = thumbnails;
        video.index = 0;
        video.mOutputThumbPath = video.getThumbPath();
        SaveVideoToMediaUtils.insertVideoToMediaStore(context, outPath, 0,
                TimeUnit.NANOSECONDS.toMillis(project.getDurationNano()));
        video.Upload(context);
        Intent intent = new Intent(context, ContributeActivity.class);
        intent.putExtra("video", video);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Back to the home page, on the home tab, closing the pages above it. */
    public static void gotoHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("start_home", 10001);
        context.startActivity(intent);
    }
}

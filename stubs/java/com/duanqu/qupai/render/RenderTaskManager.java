// Stand-in for the video SDK's RenderTaskManager (not served): renders are licensed work, so it
// asks the SDK's licence client first and, while the licence is not normal (the licence stand-in
// always refuses), renders nothing and reports the refusal as an error. Otherwise it runs render
// tasks one after the other on a render thread. Each task's progress is mapped to the range given
// with addTask; the listener hears progress, an error (with its message) or the completion (the
// time the run took, in ms) on the main thread.
package com.duanqu.qupai.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.license.LicenseImpl;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.license.LicenseType;

import java.util.ArrayList;
import java.util.List;

public class RenderTaskManager {

    public interface OnRenderTaskListener {
        void onRenderTaskError(LicenseMessage message);

        void onRenderTaskProgress(int progress);

        void onRenderTaskCompletion(long duration);
    }

    private static class Entry {
        RenderTask task;
        int from;
        int to;
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Entry> tasks = new ArrayList<>();
    private OnRenderTaskListener listener;
    private volatile boolean stopped;
    private Thread thread;

    public RenderTaskManager(Context context) {
        this.context = context;
    }

    public void setOnRenderTaskListener(OnRenderTaskListener listener) {
        this.listener = listener;
    }

    /** from and to are the progress values (0 to 100) this task covers. */
    public synchronized void addTask(RenderTask task, int from, int to) {
        Entry e = new Entry();
        e.task = task;
        e.from = from;
        e.to = to;
        tasks.add(e);
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        LicenseType licence = LicenseImpl.getInstance(context).isLicenseCompletion();
        if (licence != LicenseType.normal) {
            postError("licence refused: " + licence);
            return;
        }
        stopped = false;
        final List<Entry> run = new ArrayList<>(tasks);
        thread = new Thread("render") {
            @Override
            public void run() {
                long begin = SystemClock.elapsedRealtime();
                for (final Entry e : run) {
                    if (stopped) {
                        return;
                    }
                    try {
                        e.task.render(new RenderTask.Progress() {
                            @Override
                            public void onProgress(float fraction) {
                                postProgress((int) (e.from + (e.to - e.from) * fraction));
                            }
                        });
                    } catch (Exception ex) {
                        Log.e("RenderTaskManager", "render failed", ex);
                        postError(ex.getMessage() == null ? ex.toString() : ex.getMessage());
                        finishRun();
                        return;
                    }
                }
                if (!stopped) {
                    postCompletion(SystemClock.elapsedRealtime() - begin);
                }
                finishRun();
            }
        };
        thread.start();
    }

    public void stop() {
        stopped = true;
    }

    private synchronized void finishRun() {
        thread = null;
    }

    private void postProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !stopped) {
                    listener.onRenderTaskProgress(progress);
                }
            }
        });
    }

    private void postError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderTaskError(new LicenseMessage(message));
                }
            }
        });
    }

    private void postCompletion(final long duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !stopped) {
                    listener.onRenderTaskCompletion(duration);
                }
            }
        });
    }
}

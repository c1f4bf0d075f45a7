/*
 * Acts on the "tag" extra once in onCreate and then finishes, whatever the tag.
 * "download_complete" opens the file at the given path with a MIME type from MimeTypes.
 * "download_fail" resubmits the serialized entity through DownloadManager with a listener that
 * ignores every event.
 */
package com.mx.zendezo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.util.MimeTypes;

import java.io.File;

/**
 * 通知栏点击的入口，不显示界面。
 * tag "download_complete" + "filePath": 打开（安装）下载好的文件；
 * tag "download_fail" + "data": 重新提交这个下载，仍在下载中的任务不会重复开始。
 */
public class IntentActivity extends Activity {

    private static final String TAG = IntentActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // With no extras the tag is null, no branch matches, and only finish runs.
        String tag = extras == null ? null : extras.getString("tag");
        if ("download_complete".equals(tag)) {
            String filePath = extras.getString("filePath");
            // A file that has been deleted since the notification is skipped without a message.
            if (filePath != null && new File(filePath).exists()) {
                openFile(new File(filePath));
            }
        } else if ("download_fail".equals(tag)) {
            BaseEntity entity = (BaseEntity) extras.getSerializable("data");
            if (entity != null) {
                // getInstance runs first because download uses the static scheduler that only
                // getInstance sets.
                DownloadManager.getInstance(getApplicationContext()).download(getApplicationContext(), entity, new DownloadListener<BaseEntity>() {
                });
            }
        }
        finish();
    }

    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because this activity finishes at once.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), MimeTypes.getMimeType(file));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "没有可以打开此文件的应用：" + file.getPath());
        }
    }
}

package com.duanqu.qupaicustomui.utils;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupaicustomui.editor.VideoEditResources;
import com.duanqu.qupaicustomui.editor.mv.MusicItemForm;
import com.duanqu.qupaicustomui.provider.PackageAssetRepository;

import java.io.File;
import java.io.IOException;

/**
 * Files a music resource: the folder name below unzipFolder (unpacked first from name.zip in
 * zipFolder when that zip exists) becomes the resource's content, and the resource is stored in
 * the resources database under its id and type, replacing an older row.
 */
public class UnzipMusicTask {

    private final long id;
    private final String name;
    private final String zipFolder;
    private final String title;
    private final String unzipFolder;
    private final int type;
    private final long categoryId;
    private final String category;
    private final MusicItemForm form;
    private final String iconUrl;
    private final Context context;

    public UnzipMusicTask(long id, String name, String zipFolder, String title, String unzipFolder,
                          int type, long categoryId, String category, MusicItemForm form,
                          String iconUrl, Context context) {
        this.id = id;
        this.name = name;
        this.zipFolder = zipFolder;
        this.title = title;
        this.unzipFolder = unzipFolder;
        this.type = type;
        this.categoryId = categoryId;
        this.category = category;
        this.form = form;
        this.iconUrl = iconUrl;
        this.context = context;
    }

    /** Returns whether the resource was stored. */
    public boolean handleMusicResource() {
        File dir = new File(unzipFolder, name);
        File zip = new File(zipFolder, name + ".zip");
        if (zip.isFile()) {
            try {
                UnZipFiles.unZipFiles(zip, dir.getPath());
            } catch (IOException e) {
                Log.e("UnzipMusicTask", "cannot unpack " + zip, e);
                return false;
            }
        }
        if (!dir.isDirectory()) {
            return false;
        }
        VideoEditResources row = new VideoEditResources();
        row.id = id;
        row.name = title;
        row.type = type;
        row.categoryId = categoryId;
        row.category = category;
        row.icon = iconUrl;
        row.localPath = dir.getPath();
        row.resourceUrl = form == null ? null : form.getMusicUrl();
        PackageAssetRepository.save(context, row);
        return true;
    }
}

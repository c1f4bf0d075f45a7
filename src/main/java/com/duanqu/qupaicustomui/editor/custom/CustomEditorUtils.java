/*
 * Supplies the sticker and font resource lists for the editor and handles the files of downloaded
 * resource packages. getMxApiStickerData picks a JSON source: the cache, a bundled asset for two
 * first-page URLs, or a network fetch that is then cached. It maps each entry to a VideoEditBean
 * whose path is its download zip and whose pathRoot is its unzip folder, and checkMd5 and
 * unzipFiles then work on those two paths. Other helpers read an asset as text, unzip a bundled
 * asset and delete a file tree.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.duanqu.qupai.effect.asset.CommonUtil;
import com.duanqu.qupaicustomui.app.QupaiApplication;
import com.duanqu.qupaicustomui.editor.download.VideoEditBean;
import com.duanqu.qupaicustomui.utils.MD5Utils;
import com.duanqu.qupaicustomui.utils.UnZipFiles;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jalmelio.netlib.api.ApiClient;
import com.jalmelio.netlib.api.ResultUnwrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 编辑一切工具类
 */
public class CustomEditorUtils {


    /**
     * Reads an asset as UTF-8 and joins its lines with no separator, so line breaks are dropped;
     * for JSON this only removes whitespace.
     */
    public static String getStringFromAssets(String fileName)
            throws IOException {
        AssetManager am = QupaiApplication.getBaseApplication().getResources().getAssets();
        InputStream is = am.open(fileName);
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        String jsonStr = "";
        StringBuilder sb = new StringBuilder(jsonStr);
        String line;
        line = br.readLine();

        while (line != null) {
            sb.append(line);
            line = br.readLine();
        }
        return sb.toString();
    }


    /**
     * 获取贴纸等
     */
    public static Observable<VideoEditListBean> getMxApiStickerData(final String url) {

        //验证缓存
        String cacheJson = JsonCacheFactory.getJson(QupaiApplication.getBaseApplication(), url);
        // When the asset can be read, the first page of the animation and font lists comes from
        // the bundled STICKER_JSON or TEXT_JSON asset, replacing any cached copy. If reading
        // fails, the cached value is kept as it was.
        if(url.endsWith("animation&page=1&num=10")) {
            try {
                cacheJson = getStringFromAssets("STICKER_JSON");
            } catch (IOException e) {

                e.printStackTrace();
            }

        }else if(url.endsWith("font&page=1&num=10")){
            try {
                cacheJson = getStringFromAssets("TEXT_JSON");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only an empty result goes to the network. The unwrapped JSON is cached under the URL
        // before parsing, so later calls for the same URL take the cache branch.
        if (TextUtils.isEmpty(cacheJson)) {
            ApiClient.getInstance();
            return ApiClient
                    .getApiService()
                    .getJson(url)
                    .map(new ResultUnwrapper())
                    .map(new Func1<JsonElement, MXStickerDataBean>() {
                        @Override
                        public MXStickerDataBean call(JsonElement jsonElement) {
                            JsonCacheFactory.cacheJson(QupaiApplication.getBaseApplication(), url, jsonElement.toString());
                            return new Gson().fromJson(jsonElement,
                                    MXStickerDataBean.class);
                        }
                    })
                    .map(new Func1<MXStickerDataBean, VideoEditListBean>() {
                        @Override
                        public VideoEditListBean call(MXStickerDataBean mxStickerDataBean) {
                            VideoEditListBean videoEditListBean = new VideoEditListBean();
                            List<VideoEditBean> temlist = new ArrayList<>();
                            videoEditListBean.setmVideoEditBeans(temlist);
                            videoEditListBean.setmStickerMeta(mxStickerDataBean.getMeta());
                            VideoEditBean temdata;
                            for (MXStickerBean stickerBean: mxStickerDataBean.getList()) {
                                // Each sticker is placed by its pid: pid 42 unzips into
                                // Shop_DIY_42 under the resources unzip folder and downloads to
                                // package_42.zip. The banner and icon URLs are set to that unzip
                                // folder path.
                                File packageDir = getAssetPackageDir(QupaiApplication.getBaseApplication(), stickerBean.getPid());
                                temdata = new VideoEditBean(1,stickerBean.getPid(),stickerBean.getPname(),packageDir.getAbsolutePath(),0,true);
                                temdata.icon = stickerBean.getPicon();
                                temdata.md5 = stickerBean.getMd5();
                                temdata.fonttype = 0;
                                temdata.resourceUrl = stickerBean.getPurl();
                                temdata.path =getDownloadDir(QupaiApplication.getBaseApplication(),stickerBean.getPid());
                                temdata.pathRoot = packageDir.getAbsolutePath();
                                temdata.setRemoteBannerURL(packageDir.getAbsolutePath());
                                temdata.setRemoteIconURL(packageDir.getAbsolutePath());
                                temlist.add(temdata);

                            }
                            return videoEditListBean;
                        }
                    });
        } else {
            return getMxApiStickerDataFromJson(cacheJson);
        }
    }

    /**
     * Parses cached or bundled JSON into the same VideoEditBean list as the network branch, doing
     * the work only when subscribed.
     */
    public static Observable<VideoEditListBean> getMxApiStickerDataFromJson(final String json) {
        return Observable.create(new Observable.OnSubscribe<VideoEditListBean>() {
            @Override
            public void call(Subscriber<? super VideoEditListBean> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    VideoEditListBean videoEditListBean;
                    List<VideoEditBean> temlist;
                    VideoEditBean temdata;
                    MXStickerDataBean videoInfo = new Gson().fromJson(json,
                            MXStickerDataBean.class);

                    // Gson yields null for empty input. In that case the subscriber gets
                    // onCompleted with no item instead of an error.
                    if (null != videoInfo) {
                        videoEditListBean = new VideoEditListBean();
                        temlist = new ArrayList<>();
                        videoEditListBean.setmVideoEditBeans(temlist);
                        videoEditListBean.setmStickerMeta(videoInfo.getMeta());

                        for (MXStickerBean stickerBean : videoInfo.getList()) {
                            File packageDir = getAssetPackageDir(QupaiApplication.getBaseApplication(), stickerBean.getPid());
                            temdata = new VideoEditBean(1,stickerBean.getPid(),stickerBean.getPname(),packageDir.getAbsolutePath(),0,true);
                            temdata.icon = stickerBean.getPicon();
                            temdata.md5 =stickerBean.getMd5();
                            temdata.fonttype = 0;
                            temdata.resourceUrl = stickerBean.getPurl();
                            temdata.path=getDownloadDir(QupaiApplication.getBaseApplication(),stickerBean.getPid());
                            temdata.pathRoot = packageDir.getAbsolutePath();
                            temdata.setRemoteBannerURL(packageDir.getAbsolutePath());
                            temdata.setRemoteIconURL(packageDir.getAbsolutePath());

                            temlist.add(temdata);

                        }
                        subscriber.onNext(videoEditListBean);
                    }
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * 特效资源包解压目录
     */
    private static File getAssetPackageDir(Context ctx, long pkgId) {
        // Creates the unzip root if needed, but not the package folder itself.
        File zipOutPath = CommonUtil.getResourcesUnzipPath(ctx);
        if (!zipOutPath.exists()) {
            zipOutPath.mkdirs();
        }
        return new File(zipOutPath, "Shop_DIY_" + String.valueOf(pkgId));
    }

    /**
     * Uses the result of getResourcesDownloadPath; when that is null, the app's internal downloads
     * folder.
     */
    private static File getDownloadDir(Context ctx, long pkgId) {
        File zipDownloadPath = getResourcesDownloadPath(ctx);
        if (zipDownloadPath == null) {
            zipDownloadPath = new File(ctx.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!zipDownloadPath.exists()) {
            zipDownloadPath.mkdirs();
        }
        return new File(zipDownloadPath, "package_" + String.valueOf(pkgId) + ".zip");
    }

    public static File getResourcesDownloadPath(Context ctx) {
        // Returns null when external storage gives no files directory or that directory does not
        // exist, which sends getDownloadDir to internal storage.
        File resourcesDownloadPath = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (null != resourcesDownloadPath && resourcesDownloadPath.exists()) {
            return resourcesDownloadPath;
        }
        return null;
    }

    public static boolean checkMd5(VideoEditBean videoEditBean) {
        // Compares the downloaded zip at path with the md5 from the resource list, so it belongs
        // after the download and before unzipping.
        return MD5Utils.checkMD5(videoEditBean.path, videoEditBean.md5);
    }

    public static boolean unzipFiles(final VideoEditBean videoEditBean) {
        // Reports only success or failure; an IOException is logged and then dropped.
        boolean unzipFilesTag = true;
        try {

            UnZipFiles.unZipFiles(videoEditBean.path, videoEditBean.pathRoot);
        } catch (IOException e) {
            e.printStackTrace();
            unzipFilesTag = false;
        }
        return unzipFilesTag;


    }

    /**
     * 此方法不考虑Assets中是否有文件
     * @param context
     * @param resourcesName Assets中的资源文件名
     * @param destPath 解压缩得到文件目录
     */
    public static void UnZipFromAsset(Context context, String resourcesName, String destPath){
        File unZipRootFile = new File(destPath);
        ZipInputStream inf = null;
        try {
            inf = new ZipInputStream(context.getAssets().open(resourcesName));
            ZipEntry zipEntry = inf.getNextEntry();
            while (zipEntry != null) {
                // Each entry is written under destPath at its stored relative name. Parent folders
                // are created first, because a zip can list a file before its folder.
                File f = new File(unZipRootFile.getPath() + File.separator + zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    f.mkdir();
                } else {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                    OutputStream out = new FileOutputStream(f);
                    int bytesRead;
                    // Uses a 1 MiB copy buffer per file. The read loop ends at the end of the
                    // entry, when read returns -1.
                    byte[] buf = new byte[1024 * 1024];
                    while((bytesRead = inf.read(buf)) > 0) {
                        out.write(buf, 0, bytesRead);
                    }
                    out.close();
                }
                zipEntry = inf.getNextEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // If the asset could not be opened, inf is still null here, and the resulting
                // NullPointerException is caught by the general catch.
                inf.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    public static void  doCopy() {

    }
    /**
     * 递归删除指定文件或目录
     */
    public static void RecursionDeleteFileFiterExport(File file) {
        // Deletes depth-first: files directly, and directories after their children. A path that
        // is neither a file nor a directory, such as one that does not exist, is left alone, and
        // delete results are not checked.
        if (file.isFile()) {
            file.delete();
            return; // 文件删除成功，结束递归
        } else if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            // listFiles returns null on an I/O error as well as returning an empty array for an
            // empty folder; either way the folder itself is deleted directly.
            if (fileList == null || fileList.length == 0) {
                file.delete(); //子文件列表也为空，则应该删除该路径文件了
                return;
            }
            // 遍历所有子文件
            for (File childFile : fileList) {
                RecursionDeleteFileFiterExport(childFile);
            }
            // 文件夹删除（必须要遍历其下所有内容，所有文件夹内容都删除成功后才能删除自己）
            file.delete();

        }

    }


}

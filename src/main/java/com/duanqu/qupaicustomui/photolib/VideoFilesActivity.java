/*
 * Browses folders under the external storage root, listing subfolders and video files, and opens a
 * tapped video in the trim screen. currentPath holds the folder on screen. Each navigation
 * (tapping a folder, the back key, the title bar's left action, the root label, or refresh(path))
 * changes currentPath and then calls refreshData. refreshData asks the shared VideoFilesDataCache
 * for that folder's items and updates the list, empty message, loading indicator and path bar when
 * the results arrive on the main thread. The cache lasts until onDestroy calls cleanUp.
 */
package com.duanqu.qupaicustomui.photolib;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.engine.session.VideoSessionClientFactoryImpl;
import com.duanqu.qupaicustomui.trim.VideoTrimActivity;

import java.io.File;
import java.util.List;

import rx.Observer;

public class VideoFilesActivity extends FragmentActivity implements IVideoPhotoInterface{

    private FilesRecyclerView mFilesRecyclerView;
    private LoadingLayout mLoadingLayout;
    private TextView tv_empty_msg;
    /**
     * Root of navigation: back and left-click stop moving up here, and the path bar is drawn
     * relative to it.
     */
    private String sdcard;
    /**
     * Folder being shown; refreshData replaces an empty value with the root before loading.
     */
    private String currentPath;
    TextView tv_sdcard;
    TitleBarLayout titleBarLayout;
    FilePathListScrollView mFilePathListScrollView;

    /**
     * Evaluated once per instance and used to gate the window calls that need API 21.
     */
    public final boolean ATLEAST_LOLLIPOP= android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;

    public VideoFilesActivity(){
        // Resolved in the constructor, so both paths are set before onCreate and initView use
        // them.
        sdcard=Environment.getExternalStorageDirectory().getAbsolutePath();//获取根目录
        currentPath=sdcard;
    }
    /**
     * Returns the top view inflated by setContentView, or null if no content has been set yet.
     */
    private View getRootView() {
        return ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Run here rather than in onCreate so the window and its attributes exist when the bar
        // flags are changed.
        setupTransparentSystemBarsForLollipop();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTransparentSystemBarsForLollipop() {
        if (ATLEAST_LOLLIPOP) {
            Window w = getWindow();
            // Lets the content lay out under the status and navigation bars while their size stays
            // stable.
            w.getAttributes().systemUiVisibility |=
                    (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // Translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because
            // the window only honours setStatusBarColor and setNavigationBarColor under those
            // flags.
            w.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));

            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.TRANSPARENT);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_files_activity);
        View root = getRootView();
        // Only a PermeateRootLayout root gets the full-screen layout flags; any other root keeps
        // its default system UI visibility.
        if (root != null && root instanceof PermeateRootLayout) {
            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        initView();
    }
    private void initView(){
        mFilesRecyclerView = (FilesRecyclerView) findViewById(R.id.mRecyclerView);
        titleBarLayout= (TitleBarLayout) findViewById(R.id.titlebar);
        mFilePathListScrollView= (FilePathListScrollView) findViewById(R.id.mHorizontalScrollView);

        tv_sdcard=(TextView) findViewById(R.id.tv_sdcard);
        tv_sdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPath=sdcard;
                refreshData();
            }
        });
        LinearLayoutManager mLinearLayoutManager=new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFilesRecyclerView.setLayoutManager(mLinearLayoutManager);
        
        ((FilesRecyclerView.MergeAdapter)mFilesRecyclerView.getAdapter()).setOnItemClickListener(new FilesRecyclerView.OnCustomItemClickListener(){
            @Override
            public boolean onItemClick(FilesRecyclerView.MergeAdapter parent, int position) {
                MediaBase bean=parent.getItem(position);
                // Folder items navigate in place; video items launch trimming with request code 1,
                // passing the duration narrowed from long to int.
                if(bean instanceof MediaFolderItem){
                    MediaFolderItem data= (MediaFolderItem) bean;
                    currentPath=data.getPath();
                    refreshData();
                }else if(bean instanceof MediaItem){
                    MediaItem item=(MediaItem) bean;
                    new VideoTrimActivity.Request(new VideoSessionClientFactoryImpl(),null)
                            .setPath(item.getData())
                            .setDuration((int) item.getDuration())
                            .startForResult(VideoFilesActivity.this,1);
                }
                // Returning true reports the click as handled for both item kinds.
                return true;
            }
        });

        // Both views are bound before refreshData below, because its callbacks use them.
        mLoadingLayout= (LoadingLayout) findViewById(R.id.mLoadingLayout);
        tv_empty_msg= (TextView) findViewById(R.id.tv_empty_msg);
        titleBarLayout.setShowRight(false);
        refreshData();
    }
    public void refreshData(){
        if(TextUtils.isEmpty(currentPath))
            currentPath=sdcard;
        mLoadingLayout.show();
        // Callbacks run on the main thread. A non-empty folder gives onNext then onCompleted. An
        // empty or unreadable folder gives onError, which also hides the loader and redraws the
        // path bar.
        VideoFilesDataCache.get().getVideosObservable(currentPath).subscribe(new Observer<List<MediaBase>>() {
                    @Override
                    public void onCompleted() {
                        mLoadingLayout.hide();
                        mFilePathListScrollView.refreshPath(sdcard,currentPath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        tv_empty_msg.setVisibility(View.VISIBLE);
                        mLoadingLayout.hide();
                        // Clears the previous folder's items so they are not left under the empty
                        // message.
                        mFilesRecyclerView.cleanData();
                        tv_empty_msg.setText("没有视频");
                        mFilePathListScrollView.refreshPath(sdcard,currentPath);
                    }

                    @Override
                    public void onNext(List<MediaBase> items) {
                        tv_empty_msg.setVisibility(View.GONE);
                        mFilesRecyclerView.setMediaData(items);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below the root, back moves to the parent folder, e.g. root/DCIM/Camera becomes
        // root/DCIM. At the root it falls through to the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK)&&!currentPath.equals(sdcard)){
            File file=new File(currentPath);
            currentPath=file.getParentFile().getAbsolutePath();
            refreshData();
            return true;
        }else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cleanUp() {
        VideoFilesDataCache.get().cleanUp();
    }

    @Override
    public void leftClick() {
        // Same parent-folder step as the back key, but at the root it closes the activity.
        if(!currentPath.equals(sdcard)){
            File file=new File(currentPath);
            currentPath=file.getParentFile().getAbsolutePath();
            refreshData();
        }else
            finish();
    }

    @Override
    public void rightClick() {
    }

    @Override
    public String getRootPath() {
        return sdcard;
    }

    @Override
    public void refresh(String path) {
        // An empty or null path is ignored, so the current folder stays as it is.
        if(!TextUtils.isEmpty(path)){
            currentPath=path;
            refreshData();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared cache, so the next VideoFilesDataCache.get() builds a fresh, empty one.
        cleanUp();
    }
}

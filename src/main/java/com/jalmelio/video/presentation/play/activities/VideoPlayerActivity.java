/*
 * Plays one video full screen. It reads the play info URL from the intent and lays out a preview
 * from an optional parcelled image. It then fetches play info and sizes the video view, preview
 * and bottom bar from the reported width and height before setting the video path with looping on.
 * Pauses are tracked by two flags, one for gestures and one for the lifecycle, and playback
 * restarts only when both are clear and buffering has begun. MediaPlayer callbacks drive the
 * progress bar, the loading view and the control fragment's play state, and PrefsManager flags
 * make each of two hints show once.
 */
package com.jalmelio.video.presentation.play.activities;

import aimoxiu.theme.zg.R;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.duanqu.qupaicustomui.utils.NavigationBarUtils;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.analytics.AnalyticsAgent;
import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.common.view.bubble.BubbleImageView;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.misc.prefs.PrefsManager;
import com.jalmelio.video.presentation.play.danmaku2.DanmakuFragment;
import com.jalmelio.video.presentation.play.pojo.PlayInfoPOJO;
import com.jalmelio.video.presentation.play.views.PlayProgressBar;
import com.jalmelio.video.presentation.play.views.ToastView;
import com.jalmelio.video.presentation.play.views.VideoView;

import rx.Subscriber;
import rx.Subscription;

public class VideoPlayerActivity extends ChannelActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, VideoView.PlayStateListener {

    private boolean gesturePaused = false;
    private boolean lifecyclePaused = false;
    private boolean bufferingStarted = false;

    private PrefsManager playFlags;
    private String videoUrl;
    private PlayInfoPOJO playInfo;
    private Subscription playInfoRequest;
    private int screenWidth, screenHeight;

    private VideoView videoView;
    private View loadingView;
    private DanmakuFragment controlFragment;

    private UniversalImageView backgroundImage;
    private UniversalImageView previewImage;
    private RelativeLayout bottomLayout;
    private ToastView toastView;
    private ImageView toastImage;
    private PlayProgressBar progressBar;
    private RelativeLayout videoLayout;

    @Override
    public void initLayout() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); //设置透明导航栏,虚拟键
        }
        // The "url" extra is the address loadPlayInfo requests play info from.
        videoUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
        }//接不到那么结束掉
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bindViews creates the views and the fragment, and setupPreview sets
        // playFlags and the screen size, which loadPlayInfo's callback and showPlayInfo read.
        super.onCreate(savedInstanceState);
        setSwipeEdgeSize(DisplayUtils.getScreenWidth(this));
        setPageName("/play/");
        setContentView(R.layout.activity_video_player);
        bindViews();
        setupPreview();
        loadPlayInfo();
    }

    @Override
    public void onGestureLeft() {
        // Needs loaded play info with an author, so until the request returns this gesture does
        // nothing.
        if (playInfo != null && playInfo.video.author != null) {
            navigateToTarget(playInfo.video.author);
            overridePendingTransition(R.anim.self_in_left, 0);
            AnalyticsAgent.onEvent(this, "px_play_GestureLeft");
        }
    }

    @Override
    public void onDoubleTap() {
        if (controlFragment != null) {
            controlFragment.onLiked();
            AnalyticsAgent.onEvent(this, "px_play_DoubleTap");
        }
    }

    @Override
    public void onTap() {
        // A tap resumes only if a gesture paused playback, because resumePlayback(true) returns
        // early otherwise; in every case the tap toggles the info view.
        if (videoView != null && !videoView.isPlaying()) {
            resumePlayback(true);
        }
        if (controlFragment != null) {
            controlFragment.toggleInfoView();
        }
    }

    private void loadPlayInfo() {
        // The Subscription is kept so onDestroy can unsubscribe. On error only a toast is shown,
        // showPlayInfo is never called and no video path is set.
        playInfoRequest = RequestHelper.request(videoUrl, PlayInfoPOJO.class).subscribe(new Subscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(VideoPlayerActivity.this, "获取视频失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object obj) {
                onPlayInfoLoaded((PlayInfoPOJO) obj);
            }

            public void onPlayInfoLoaded(PlayInfoPOJO playInfo) {
                showPlayInfo(playInfo);
                // "play_left" defaults to true, so the hint shows on the first successful load and
                // the flag is then stored as false.
                if (playFlags.getBoolean("play_left", true)) {
                    toastView.show();
                    playFlags.putBoolean("play_left", false);
                }

            }
        });

    }

    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.videoview);
        loadingView = findViewById(R.id.loading);
        backgroundImage = (UniversalImageView) findViewById(R.id.play_bg);
        previewImage = (UniversalImageView) findViewById(R.id.play_video_pre);
        bottomLayout = (RelativeLayout) findViewById(R.id.play_bottom);
        toastView = (ToastView) findViewById(R.id.play_toast);
        toastImage = (ImageView) findViewById(R.id.play_toast_img);
        progressBar = (PlayProgressBar) findViewById(R.id.play_pb);
        videoLayout = (RelativeLayout) findViewById(R.id.video_rl);
        videoView.setOnPreparedListener(this);
        videoView.setOnPlayStateListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        controlFragment = new DanmakuFragment();
        // The control fragment is added into R.id.home_page here; the playback methods below send
        // it play states.
        getSupportFragmentManager().beginTransaction().add(R.id.home_page, controlFragment).commit();
    }

    private void setupPreview() {
        // playFlags and the screen size are set here, before any network callback can read them.
        playFlags = PrefsManager.getInstance();
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            UniversalImagePOJO video = bundle.getParcelable("video");
            if (null != video) {
                backgroundImage.setData(video);
                backgroundImage.setImageBlur();
                int w = video.width;
                int h = video.height;
                // The preview is scaled to the screen width, e.g. a 720x1280 image on a 1080-wide
                // screen gives 1080*1280/720 = 1920.
                previewImage.getLayoutParams().height = (int) (screenWidth * (h * 1.0f / w));
                int realHeight = screenHeight;
                if (NavigationBarUtils.hasNavBar(this)) {//虚拟键的顶部位置
                    realHeight = DisplayUtils.getScreenHeight(this)
                            + NavigationBarUtils.getNavigationBarHeight(this);
                    // With a navigation bar the bottom area grows by the bar height. If preview
                    // plus bottom is taller than screen plus bar, the bottom shrinks to just the
                    // bar; if the preview alone is taller than the screen, the bottom is removed.
                    bottomLayout.getLayoutParams().height = bottomLayout.getLayoutParams().height
                            + NavigationBarUtils.getNavigationBarHeight(this);//底部位置固定
                    if (previewImage.getLayoutParams().height + bottomLayout.getLayoutParams().height > DisplayUtils.getScreenHeight(this)
                            + NavigationBarUtils.getNavigationBarHeight(this)) {
                        bottomLayout.getLayoutParams().height = NavigationBarUtils.getNavigationBarHeight(this);
                    }
                    if (previewImage.getLayoutParams().height > DisplayUtils.getScreenHeight(this)) {
                        bottomLayout.getLayoutParams().height = 0;
                    }
                } else {
                    if (previewImage.getLayoutParams().height + bottomLayout.getLayoutParams().height > screenHeight) {
                        bottomLayout.getLayoutParams().height = 0;//若视频高度加上底部高度大于屏幕高度，隐藏底部区域
                    }
                }

                // A preview taller than realHeight is capped and its width recomputed from the
                // aspect ratio, e.g. 1920 capped to 1800 gives width 1800*720/1280 = 1012 after
                // truncation.
                if (previewImage.getLayoutParams().height > realHeight) {//比实际屏幕高，设置最高高度
                    previewImage.getLayoutParams().height = realHeight;
                    previewImage.getLayoutParams().width = (int) (realHeight * (w * 1.0f / h));
                }
                previewImage.setData(video);
            }
        }
    }

    /**
     * 设置预览图，videoview高度
     */
    private void showPlayInfo(PlayInfoPOJO playInfo) {
        this.playInfo = playInfo;
        // The sizes now come from the play info's ext_info, not the parcelled image, so the layout
        // is redone when the server answers.
        int w = playInfo.video.ext_info.width;
        int h = playInfo.video.ext_info.height;
        backgroundImage.setImageUrl(playInfo.video.cover.url);
        backgroundImage.setImageBlur();
        videoView.getLayoutParams().width = screenWidth;
        previewImage.getLayoutParams().width = screenWidth;
        previewImage.getLayoutParams().height = (int) (screenWidth * (h * 1.0f / w));
        videoView.getLayoutParams().height = (int) (screenWidth * (h * 1.0f / w));

        int realHeight = screenHeight;
        // The bottom bar is reset to 60dp before the overflow rules run, so repeated calls start
        // from the same height. Unlike setupPreview, the second nav-bar check compares preview
        // plus bottom with screenHeight alone.
        bottomLayout.getLayoutParams().height = BubbleImageView.dpToPx(this, 60);//dp_60
        if (NavigationBarUtils.hasNavBar(this)) {//虚拟键的顶部位置
            realHeight = screenHeight + NavigationBarUtils.getNavigationBarHeight(this);
            bottomLayout.getLayoutParams().height = bottomLayout.getLayoutParams().height
                    + NavigationBarUtils.getNavigationBarHeight(this);//底部位置固定
            if (previewImage.getLayoutParams().height + bottomLayout.getLayoutParams().height > screenHeight
                    + NavigationBarUtils.getNavigationBarHeight(this)) {
                bottomLayout.getLayoutParams().height = NavigationBarUtils.getNavigationBarHeight(this);
            }
            if (previewImage.getLayoutParams().height + bottomLayout.getLayoutParams().height > screenHeight) {
                bottomLayout.getLayoutParams().height = 0;
            }
        } else {
            if (videoView.getLayoutParams().height + bottomLayout.getLayoutParams().height
                    > screenHeight) {
                bottomLayout.getLayoutParams().height = 0;//若视频高度加上底部高度大于屏幕高度，隐藏底部区域
            }
        }

        // Because of >=, a video exactly as tall as realHeight also takes this branch. The video
        // view and the preview get the same capped size, e.g. realHeight 2000 with a 9:16 video
        // gives width 2000*9/16 = 1125.
        if (videoView.getLayoutParams().height >= realHeight) {
            videoView.getLayoutParams().height = realHeight;
            videoView.getLayoutParams().width = (int) (realHeight * (w * 1.0f / h));
            previewImage.getLayoutParams().height = realHeight;
            previewImage.getLayoutParams().width = (int) (realHeight * (w * 1.0f / h));
        }
        // The container copies the preview's final size, which equals the video view's in both
        // branches above.
        videoLayout.getLayoutParams().height = previewImage.getLayoutParams().height;
        videoLayout.getLayoutParams().width = previewImage.getLayoutParams().width;

        previewImage.setData(playInfo.video.cover);
        videoView.setVisibility(View.VISIBLE);
        if (DisplayUtils.hasJellyBean()) {
            videoView.setBackground(null);
        } else {
            videoView.setBackgroundDrawable(null);
        }
        // Playback is started from onBufferingUpdate, not here.
        videoView.setVideoPath(playInfo.video.video);
        videoView.setLooping(true);

        controlFragment.setVideoInfo(playInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false undoes only a lifecycle pause; a gesture pause stays in effect.
        resumePlayback(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        toastView.hide();
        pausePlayback(false);

    }

    @Override
    protected void onDestroy() {
        // Released before super and then nulled. pausePlayback and resumePlayback check videoView
        // for null. A play info answer still on its way is dropped, as it would fill those views.
        if (playInfoRequest != null) {
            playInfoRequest.unsubscribe();
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void exitPage() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A non-zero "position" extra is returned with result code 102; position 0, or a
            // missing key (getInt defaults to 0), sets no result.
            int position = bundle.getInt("position");
            if (position != 0) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(102, intent);
            }
        }
        super.exitPage();
        overridePendingTransition(0, R.anim.self_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.self_out_right);
    }

    /**默认声音调节**/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys also go to the video view, and super still handles every key, volume
                // keys included.
                videoView.dispatchKeyEvent(event);
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    public void pausePlayback(boolean gesture) {
        // Each pause source sets its own flag, so each must be undone separately; the video pauses
        // even if the other flag was already set.
        if (gesture) {//来自手势暂停
            gesturePaused = true;
        } else {
            lifecyclePaused = true;
        }

        if (videoView != null) {
            videoView.pause();
            controlFragment.setPlayState(3);
        }
    }

    public void resumePlayback(boolean gesture) {
        // Each call clears only the flag for its own source, and returns early when that source
        // never paused.
        if (gesture) {
            if (!gesturePaused) {
                return;
            } else {
                gesturePaused = false;
            }
        } else {
            if (!lifecyclePaused) {
                return;
            } else {
                lifecyclePaused = false;
            }
        }

        // Restarts only when neither flag remains and buffering has begun. Example: after onPause
        // and then a gesture pause, onResume clears the lifecycle flag, but the gesture flag keeps
        // the video paused until a tap.
        if (videoView != null && bufferingStarted && !lifecyclePaused && !gesturePaused) {//播放过发起缓存导致暂停的可以恢复播放
            videoView.start();
            controlFragment.setPlayState(4);
        }
    }

    /**
     * 缓冲进度更新
     **/
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        progressBar.setSecondaryProgress(percent);
        // Every buffering update restarts playback unless a pause flag is set. The first one also
        // shows the video view and sets bufferingStarted, which resumePlayback needs before it
        // restarts playback.
        if (!lifecyclePaused && !gesturePaused) {
            videoView.start();
            if (!bufferingStarted) {
                videoView.setVisibility(View.VISIBLE);
                controlFragment.setPlayState(2);
            }
            bufferingStarted = true;
        }
    }

    /**
     * 视频预加载完成
     **/
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only hides the loading view; starting is left to onBufferingUpdate.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayStateChanged(boolean isPlay) {
    }

    /**
     * 播放错误或无效视频
     **/
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!isFinishing()) {
            Toast.makeText(this, "视频获取异常！", Toast.LENGTH_SHORT).show();
        }
        // Pauses only when more than 10 percent is buffered and the player is in a playback state;
        // returning false reports the error as unhandled.
        if (progressBar != null && progressBar.getSecondaryProgress() > 10 && videoView.isInPlaybackState()) {
            //有缓冲进度且处于播放状态时暂停
            videoView.pause();
            controlFragment.setPlayState(2);
        }
        AnalyticsAgent.onEvent(this, "px_play_error");
        return false;
    }

    /**
     * 播放完毕循环
     **/
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isFinishing()) {
            // "play_right" defaults to true, so the hint shows on a completion only until the flag
            // is stored as false; replay restarts the video in every case.
            if (playFlags.getBoolean("play_right", true)) {
                toastImage.setImageResource(R.mipmap.px_play_toast_left);
                toastView.show();
                playFlags.putBoolean("play_right", false);
            }
            videoView.replay();
            controlFragment.setPlayState(5);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // On buffering start the video is paused, and the next onBufferingUpdate restarts it
            // if no pause flag is set.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isFinishing()) {
                    videoView.pause();
                }
                break;
        }
        return false;
    }

}

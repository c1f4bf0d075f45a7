/*
 * Lets the user choose a stretch of a song as long as the recorded video, previews it with
 * scrolling lyrics, and saves that stretch as a new audio resource for the editor. Each time the
 * activity starts, initData reads the video length and either uses a local song file or downloads
 * the mp3. Once the file is there, loadFromFile decodes it into mSoundFile on a worker thread,
 * beginLrcPlay starts a looping MediaPlayer, and a lyric download may follow. A Timer runs LrcTask
 * every mPalyTimerDuration ms, which moves the lyrics and the right cursor, while the left cursor
 * sets mCutStart; mCutEnd is always mCutStart plus the rounded video length. OK leads through
 * cutMusic to saveRingtone, which writes the frames on another thread, stores them through
 * UnzipMusicTask and returns the database id of the resource.
 */
package com.duanqu.qupaicustomui.editor.music.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.dao.local.database.DBHelper;
import com.duanqu.qupaicustomui.editor.EditorAction;
import com.duanqu.qupaicustomui.editor.VideoEditResources;
import com.duanqu.qupaicustomui.editor.music.cut.SongMetadataReader;
import com.duanqu.qupaicustomui.editor.music.cut.soundfile.CheapSoundFile;
import com.duanqu.qupaicustomui.editor.music.impl.DefaultLrcBuilder;
import com.duanqu.qupaicustomui.editor.music.impl.ILrcViewListener;
import com.duanqu.qupaicustomui.editor.music.impl.LrcRow;
import com.duanqu.qupaicustomui.editor.music.pojo.MusicPOJO;
import com.duanqu.qupaicustomui.editor.music.utils.FileUtils;
import com.duanqu.qupaicustomui.editor.music.utils.SharePreferenceUtils;
import com.duanqu.qupaicustomui.editor.music.utils.StringUtils;
import com.duanqu.qupaicustomui.editor.music.view.LrcView;
import com.duanqu.qupaicustomui.editor.music.view.RangeSeekbar;
import com.duanqu.qupaicustomui.editor.mv.MusicItemForm;
import com.duanqu.qupaicustomui.utils.UnzipMusicTask;
import com.mx.zendezo.DownloadListener;
import com.mx.zendezo.DownloadManager;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.ModuleType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐编辑的activity
 */
public class MusicEditActivity extends AppCompatActivity implements View.OnClickListener, RangeSeekbar.OnCursorChangeListener {
    private static final String TAG = MusicEditActivity.class.getName();
    public static final int FILE_KIND_MUSIC = 0;
    public static final int FILE_KIND_ALARM = 1;
    public static final int FILE_KIND_NOTIFICATION = 2;
    public static final int FILE_KIND_RINGTONE = 3;
    private LrcView mLrcView; //歌词控件
    private TextView mTvCurrentTime, mTvTotalTime; //音乐播放的当前时间和总时长
    private RangeSeekbar mSeekBar;//进度条
    private ImageView mIvPrevious, mIvNext;//上一个和下一个
    private int mPalyTimerDuration = 200;  //播放时间计时间隔，单位是毫秒（ms）
    private Timer mTimer;
    private TimerTask mTask;
    private MediaPlayer mPlayer;
    private TextView mTvTitle;
    private ImageView mIvBack, mIvOK;
    /**
     * Whole seconds, from getDuration() / 1000 with the remainder dropped; it is the divisor in
     * every conversion between seconds and seek bar indexes.
     */
    private int mMusicLength = 0; //歌曲总时长
    /**
     * Set to true at the end of the first LrcTask tick, so the one-time jump to the chorus happens
     * on the second tick.
     */
    private boolean mIsFirstPlay = false;
    private boolean mIsLeftEnable = true;
    /**
     * While true and the song has a nonzero chorus, the first left cursor change jumps to the
     * chorus and ignores the cursor index.
     */
    private boolean mIsFirstCut = true;
    private int mCurrentPosition; //当前时长
    private TextView mTvResult;

    /**
     * Set in onPause and consumed in onResume, which restarts playback from the chorus.
     */
    private boolean mIsReplay = false;//是否重新开始播放
    private Context mContext;
    private String mOutputPath;
    private MusicPOJO mMusicData;
    /**
     * Length of the video in seconds, read from preferences (15 when missing) and later capped at
     * the song length.
     */
    private float mVideoLength;
    /**
     * Bounds of the cut in seconds; each place that sets mCutStart also sets mCutEnd to mCutStart
     * + Math.round(mVideoLength).
     */
    private int mCutStart;
    private int mCutEnd;
    /**
     * Decoded song, assigned by the loader thread; while it is null the conversion helpers below
     * return 0.
     */
    private CheapSoundFile mSoundFile;
    private Handler mHandler;
    private String mFilename;
    private File mFile;
    private String mExtension;
    private String mTitle;
    private String mArtist;
    private ProgressDialog mLoadingDialog;
    private long mLoadingLastUpdateTime;
    private boolean mLoadingKeepGoing;
    private boolean mCanSeekAccurately;
    private int mLastDisplayedStartPos;
    private int mLastDisplayedEndPos;
    /**
     * Cut bounds in the quarter-frame "pixel" scale of secondsToPixels, set by saveRingtone.
     */
    private int mStartPos;
    private int mEndPos;
    private int mMaxPos;
    private String mRecordingFilename;
    private String mMusicId;
    private String mMusicName;
    private String mMusicPath;
    private boolean mIsLocalMusic;
    /**
     * Set only by a finished download; OK refuses to cut a remote song while it is false.
     */
    boolean isDownloadSuccess = false;
    /**
     * Assigned only in downloadMusic, so it stays null for local songs and onStop then deletes
     * nothing.
     */
    private DownloadManager mClient;
    private String mCutMusicPath;
    private String mCutMusicName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_edit);
        mContext = this;
        // Views are found here, before onStart calls initData, because initData already writes to
        // them.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mPlayer.seekTo takes milliseconds while chorus is in seconds, so a chorus of 60 seeks to
        // 60000.
        if (mPlayer != null && mIsReplay) {
            mPlayer.seekTo(mMusicData.chorus * 1000);
            mPlayer.start();
            mIsReplay = false;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        mIsReplay = true;
    }

    /**
     * Called from onStart, so it runs again each time the activity comes back from the stopped
     * state (onStop deleted the download, so the song is fetched again); the player of the last
     * run is released first.
     */
    private void initData() {
        /***读取视频时长*/
        mVideoLength = (float) SharePreferenceUtils.getParam(this, "video_length", 15f);
        mCutStart = 0;
        // With the 15 second default this gives a cut of 0 to 15.
        mCutEnd = mCutStart + Math.round(mVideoLength);
        mRecordingFilename = null;
        // initData runs on each onStart, so the player of the previous run is released before a
        // new one is made.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;


        Intent intent = getIntent();
        mSoundFile = null;
        // The decode thread in loadFromFile posts its result through this handler, which belongs
        // to the main thread.
        mHandler = new Handler();
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // Cancelling the spinner while the song downloads deletes the partial file under the music
        // id.
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mClient.deleteFile(mContext, mMusicId);
            }
        });
        mLoadingDialog.setMessage("加载中...");
        if (intent != null) {
            mMusicData = (MusicPOJO) getIntent().getSerializableExtra("musicInfo");
            mIsLocalMusic = getIntent().getBooleanExtra("isLocal", false);
            if (mMusicData != null) {
                mTvTitle.setText(mMusicData.name);
                // A local song is played straight from its path; no lyrics are fetched, so the
                // message view replaces the lyric view.
                if (mIsLocalMusic) {
                    mMusicId = mMusicData.id;
                    mMusicPath = mMusicData.file;
                    mCutMusicName = mMusicName + "cut";
                    loadFromFile(mContext, mMusicPath);
                    beginLrcPlay(mMusicData.file);
                    mMusicName = mMusicData.name;
                    mLrcView.setVisibility(View.GONE);
                    mTvResult.setVisibility(View.VISIBLE);
                    mTvResult.setText("歌词读取失败!");
                } else {
                    // The spinner stays up until the download listener succeeds or fails.
                    mLoadingDialog.show();
                    downloadMusic(mMusicData);
                }
            }
        }
    }

    //下载歌词
    private void downloadLrc(MusicPOJO musicData) {
        //创建下载管理，获取下载管理单例
        DownloadManager client = DownloadManager.getInstance(this);
        //创建下载实体
        BaseEntity baseEntity = new BaseEntity();
        //设置下载实体信息
        baseEntity.setModuleType(ModuleType.MODULE_OTHER);
        baseEntity.setUrl(musicData.lrc);
        //设置文件后缀
        baseEntity.setFileExtension(".lrc");
        baseEntity.setName(musicData.name);
        baseEntity.setUnzipEnabled(false);
        baseEntity.setNotifyEnabled(false);
        // The "lrc" prefix keeps the lyric download id apart from the music download id, which is
        // mMusicId alone.
        baseEntity.setDownloadId("lrc" + mMusicId);
        baseEntity.setSaveFolder(FileUtils.LRC_FILE_FOLDER);
        baseEntity.setTempFolder(FileUtils.LRC_TEMP_FILE_FOLDER);
        //开始下载
        client.download(this, baseEntity, new DownloadListener<BaseEntity>() {
            private BaseEntity lrcEntity;

            @Override
            public void onData(BaseEntity data) {
                super.onData(data);
                // Stored so onSuccess can read the saved file path, which it has no other way to
                // get.
                lrcEntity = data;
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                try {
                    mLrcView.setVisibility(View.VISIBLE);
                    mTvResult.setVisibility(View.GONE);
                    // Any exception while reading or parsing the lyric file hides the lyric view
                    // and shows the failure text.
                    initLrc(lrcEntity.getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    mLrcView.setVisibility(View.GONE);
                    mTvResult.setVisibility(View.VISIBLE);
                    mTvResult.setText("歌词文件读取失败!");
                }

            }

            @Override
            public void onFailed(String errorInfo) {
                super.onFailed(errorInfo);
                Log.e(TAG, "歌词下载失败：" + errorInfo);
                mLrcView.setVisibility(View.GONE);
                mTvResult.setVisibility(View.VISIBLE);
                mTvResult.setText("歌词读取失败!");
            }
        });
    }

    /***
     * 下载音乐
     */
    private void downloadMusic(MusicPOJO mMusicData) {
        // The numeric part of the id serves as the download id, is parsed as a long when the cut
        // is saved, and names the cut folder.
        mMusicId = StringUtils.getNumFromStr(mMusicData.id);
        //创建下载管理，获取下载管理单例
        mClient = DownloadManager.getInstance(this);
        //创建下载实体
        BaseEntity baseEntity = new BaseEntity();
        //设置下载实体信息
        baseEntity.setModuleType(ModuleType.MODULE_OTHER);
        //设置文件后缀
        baseEntity.setFileExtension(".mp3");
        baseEntity.setUrl(mMusicData.file);
        baseEntity.setName(mMusicData.name);
        baseEntity.setUnzipEnabled(false);
        baseEntity.setNotifyEnabled(false);
        baseEntity.setDownloadId(mMusicId);
        baseEntity.setSaveFolder(FileUtils.MUSIC_FILE_FOLDER);
        baseEntity.setTempFolder(FileUtils.MUSIC_TEMP_FILE_FOLDER);
        //开始下载
        mClient.download(this, baseEntity, new DownloadListener<BaseEntity>() {
            private BaseEntity musicEntity;

            @Override
            public void onData(BaseEntity data) {
                super.onData(data);
                musicEntity = data;
                // These names are filled in before onSuccess uses mMusicPath; mCutMusicName
                // becomes the name of the saved cut.
                mMusicPath = data.getFilePath();
                mMusicName = data.getFileName() + "p";
                mCutMusicName = mMusicName + "cut";
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                isDownloadSuccess = true;
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                // Decoding for the cut and playback both use the downloaded file; lyrics are
                // requested only after both have started.
                loadFromFile(mContext, mMusicPath);
                try {
                    beginLrcPlay(musicEntity.getFilePath());
                    downloadLrc(mMusicData);
                    mLrcView.setVisibility(View.VISIBLE);
                    mTvResult.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLrcView.setVisibility(View.GONE);
                    mTvResult.setVisibility(View.VISIBLE);
                    mTvResult.setText("歌词文件读取失败!");
                }
            }

            @Override
            public void onProgress(long read, long count) {
                super.onProgress(read, count);
                // Whole percent from bytes read; 512 of 2048 bytes shows 25%.
                long percent = 100L * read / count;
                mLoadingDialog.setMessage("加载中 " + percent + "%");
            }

            @Override
            public void onFailed(String errorInfo) {
                super.onFailed(errorInfo);
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                Log.e(TAG, "歌词下载失败：" + errorInfo);
                mLrcView.setVisibility(View.GONE);
                mTvResult.setVisibility(View.VISIBLE);
                mTvResult.setText("歌词读取失败!");
            }
        });
    }


    private void initLrc(String path) {
        // The file is read as text and split into timed rows by DefaultLrcBuilder.
        String lrc = FileUtils.readFileByPath(path);
        List<LrcRow> rows = new DefaultLrcBuilder().getLrcRows(lrc);
        mLrcView.setLrc(rows);
        mLrcView.setListener(new ILrcViewListener() {
            @Override
            public void onLrcSeeked(int newPosition, LrcRow row) {
                if (mPlayer != null) {
                    Log.d(TAG, "onLrcSeeked:" + row.time);
                    // row.time is in milliseconds, which seekTo expects directly.
                    mPlayer.seekTo((int) row.time);
                    // Converts milliseconds to a seek bar index: a row at 30000 ms in a 200 second
                    // song on a bar 1000 long gives 30 / 200 * 1000 = 150.
                    int position = (int) (row.time / 1000f / mMusicLength * mSeekBar.getSeekbarLength());
                    mSeekBar.setLeftSelection(position);
                }
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initView() {
        mLrcView = (LrcView) findViewById(R.id.lrcView);
        mTvCurrentTime = (TextView) findViewById(R.id.currentTime);
        mTvResult = (TextView) findViewById(R.id.tvResult);
        mTvTotalTime = (TextView) findViewById(R.id.totalTime);
        mIvPrevious = (ImageView) findViewById(R.id.iv_previous);
        mIvNext = (ImageView) findViewById(R.id.iv_next);
        mSeekBar = (RangeSeekbar) findViewById(R.id.seekbarProgress);
        // This activity gets both cursor callbacks, which drive seeking and the cut bounds.
        mSeekBar.setOnCursorChangeListener(this);
        mIvPrevious.setOnClickListener(this);
        mIvNext.setOnClickListener(this);

        /***标题布局相关控件*/
        mTvTitle = (TextView) findViewById(R.id.title);
        mIvBack = (ImageView) findViewById(R.id.back);
        mIvOK = (ImageView) findViewById(R.id.ok);
        mTvTitle.setText("音乐编辑");
        mTvTitle.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
        mIvOK.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(this);
        mIvOK.setOnClickListener(this);

        /***默认显示提示文字，隐藏歌词*/
        mTvResult.setVisibility(View.VISIBLE);
        mLrcView.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayer != null) {
            // The player is only paused here; it is released by the next initData or by onDestroy.
            mPlayer.pause();
        }
        if (mLoadingDialog.isShowing() && mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // The downloaded song is removed on stop, so coming back runs initData and fetches it
        // again.
        if (mClient != null)
            mClient.deleteFile(this, mMusicId);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
            if (mTimer != null) {
                // Cancelling the timer stops LrcTask from touching the player after it is
                // released.
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始播放
     *
     * @param path 音乐路径
     */
    public void beginLrcPlay(String path) {
        // A new player each call; an earlier one is released by initData before this runs again.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // The timer is made only when none exists, so a second preparation does not
                    // start a second LrcTask schedule.
                    if (mTimer == null) {
                        mTimer = new Timer();
                        mTask = new LrcTask();
                        mTimer.scheduleAtFixedRate(mTask, 0, mPalyTimerDuration);
                    }
                }
            });
            mPlayer.setLooping(true);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopLrcPlay();
                }
            });
            // prepare() runs on the calling thread, so getDuration below already has the song
            // length.
            mPlayer.prepare();
            mPlayer.start();
            //以秒为单位
            mMusicLength = mPlayer.getDuration() / 1000;

            // Keeps the cut inside the song: a 15 second video with a 10 second song gives a 10
            // second cut.
            mVideoLength = Math.min(mVideoLength, mMusicLength);

            System.out.print("mVideoLength:" + mVideoLength);

            // Formats as mm:ss, for example 215 seconds becomes "03:35"; songs over 99 minutes get
            // more minute digits.
            String min = mMusicLength / 60 + "";
            if (mMusicLength / 60 < 10) {
                min = "0" + mMusicLength / 60;
            }
            String second = mMusicLength % 60 + "";
            if (mMusicLength % 60 < 10) {
                second = "0" + mMusicLength % 60;
            }
            String totalTime = min + ":" + second;
            mTvTotalTime.setText(totalTime);

            // The chorus, in seconds, becomes the default start of the cut when the song data has
            // one.
            if (mMusicData != null && mMusicData.chorus != 0) {
                mCutStart = mMusicData.chorus;
                mCutEnd = mCutStart + Math.round(mVideoLength);
            } else {
                mCutStart = 0;
                mCutEnd = Math.round(mVideoLength);
            }
            // Puts the left cursor at the chorus as a fraction of the bar: chorus 60 in a 200
            // second song on a bar 1000 long gives 300.
            mSeekBar.setLeftSelection((int) ((float) mMusicData.chorus / (float) mMusicLength * (float) (mSeekBar.getSeekbarLength())));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == mIvBack) {
            // Result code 100 with no data tells the caller nothing was chosen.
            setResult(100, null);
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
            }
            ((Activity) mContext).finish();
        }
        if (v == mIvOK) {
            // A remote song whose download never finished has nothing to cut, so the screen closes
            // with the same result as Back.
            if (!isDownloadSuccess && !mIsLocalMusic) {
                Toast.makeText(this, "音频文件损坏", Toast.LENGTH_SHORT).show();
                setResult(100, null);
                ((Activity) mContext).finish();
                return;
            }
            cutMusic();
        }
        if (v == mIvNext) {
            float leftIndex = mSeekBar.getLeftCursorIndex();
            // One second of song expressed in seek bar units, so Next and Previous move the left
            // cursor by about a second.
            float oneStep = mSeekBar.getSeekbarLength() / mMusicLength;
            leftIndex += oneStep;
            if (leftIndex >= mSeekBar.getSeekbarLength()) {
                // Past the end, the cursor is set so the video-long window ends at the bar end; on
                // a bar 1000 long with a step of 5 and a 15 second video that is 925.
                leftIndex = mSeekBar.getSeekbarLength() - oneStep * (float) mVideoLength;
            }
            mSeekBar.setLeftSelection((int) leftIndex);
        } else if (v == mIvPrevious) {
            float leftIndex = mSeekBar.getLeftCursorIndex();
            float oneStep = mSeekBar.getSeekbarLength() / mMusicLength;
            leftIndex -= oneStep;
            // Previous stops at the start of the bar.
            if (leftIndex <= 0) {
                leftIndex = 0;
            }
            mSeekBar.setLeftSelection((int) leftIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back gives the same result and cleanup as the back icon and consumes the key.
            setResult(100, null);
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
            }
            ((Activity) mContext).finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 裁剪音乐
     */
    private void cutMusic() {
        timeFormat(mCutStart);
        timeFormat(mCutEnd);
        // saveRingtone reads mCutStart and mCutEnd as set by the cursor callbacks.
        saveRingtone();
    }

    public void stopLrcPlay() {
        if (mTimer != null) {
            // Nulling the timer lets the onPrepared listener create a fresh one later.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Formats seconds as "00:mm:ss"; 75 becomes "00:01:15".
     */
    private String timeFormat(int time) {
        String min = time / 60 + "";
        if (time / 60 < 10) {
            min = "0" + time / 60;
        }
        String second = time % 60 + "";
        if (time % 60 < 10) {
            second = "0" + time % 60;
        }
        return "00" + ":" + min + ":" + second;
    }

    /**
     * Runs on the Timer thread; it only reads the player there and posts all view changes with
     * runOnUiThread, because views may only be touched on the UI thread.
     */
    class LrcTask extends TimerTask {

        @Override
        public void run() {
            //获取当前进度
            if (mPlayer != null) {
                try {
                    // Position in whole seconds, so the lyrics and cursor move in one-second steps
                    // even though the task runs every 200 ms.
                    final int timePassed = mPlayer.getCurrentPosition() / 1000;
                    String min = timePassed / 60 + "";
                    if (timePassed / 60 < 10) {
                        min = "0" + timePassed / 60;
                    }
                    String second = timePassed % 60 + "";
                    if (timePassed % 60 < 10) {
                        second = "0" + timePassed % 60;
                    }
                    final String currentTime = min + ":" + second;
                    /***更新歌词, seekLrcToTime 接收的是毫秒*/
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //根据播放进度更新歌词
                            mLrcView.seekLrcToTime(timePassed * 1000);
                            // The right cursor follows playback: 50 seconds into a 200 second song
                            // on a bar 1000 long gives 250.
                            mSeekBar.setRightSelection((int) ((double) (timePassed) / (double) mMusicLength * (double) (mSeekBar.getSeekbarLength())));
                            mCurrentPosition = timePassed;
                            // mIsFirstPlay is still false on the first tick, so both cursors jump
                            // to the chorus once, on the second tick, and mIsLeftEnable prevents
                            // repeats.
                            if (mIsFirstPlay && mIsLeftEnable) {
                                //滑动到音乐高潮的位置
                                mSeekBar.setLeftSelection((int) ((float) mMusicData.chorus / (float) mMusicLength * (float) (mSeekBar.getSeekbarLength())));
                                mSeekBar.setRightSelection((int) ((double) (mMusicData.chorus) / (double) mMusicLength * (double) (mSeekBar.getSeekbarLength())));
                                //保证只滑动到高潮的位置一次
                                mIsLeftEnable = false;
                            }
                            mIsFirstPlay = true;
                            mTvCurrentTime.setText(currentTime);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLeftCursorChanged(int leftIndex, String value) {
        // Until the song is loaded (or when its download failed) there is nothing to seek.
        if (mPlayer == null) {
            return;
        }
        // The first change after loading snaps the cut and playback to the chorus instead of the
        // cursor index.
        if (mMusicData != null && mMusicData.chorus != 0 && mIsFirstCut) {
            //当第一次播放时，滑动到音乐高潮的位置。
            mCutStart = mMusicData.chorus;
            mCutEnd = mCutStart + Math.round(mVideoLength);
            mIsFirstCut = false;
            mPlayer.seekTo(mMusicData.chorus * 1000);
        } else {
            // The left index may not pass the bar length minus the video length in bar units; with
            // a bar 1000 long, a 15 second video and a 200 second song the limit is 1000 - 75 =
            // 925.
            if (leftIndex >= (float) mSeekBar.getSeekbarLength() - (mVideoLength * (float) mSeekBar.getSeekbarLength()) / mMusicLength) {
                leftIndex = (int) ((float) mSeekBar.getSeekbarLength() - (mVideoLength * (float) mSeekBar.getSeekbarLength()) / mMusicLength);
                mSeekBar.setLeftSelection(leftIndex);
            }
            float currentPosition = leftIndex / mSeekBar.getSeekbarLength() * mMusicLength;
            // The start is rounded to whole seconds and the end follows at the video length.
            mCutStart = Math.round(currentPosition);
            mCutEnd = mCutStart + Math.round(mVideoLength);
            //毫秒
            mPlayer.seekTo((int) (currentPosition * 1000));
            // The playback cursor is moved to the new start so the preview begins at the cut.
            mSeekBar.setRightSelection(leftIndex);
        }
    }

    @Override
    public void onRightCursorChanged(int rightIndex, String value) {
        // When the last tick reached the cut end, or the right cursor reached the bar end,
        // playback jumps back to the cut start, so the preview loops over the chosen window.
        if (mCurrentPosition >= mCutEnd || rightIndex >= mSeekBar.getSeekbarLength()) {
            mPlayer.seekTo(mCutStart * 1000);
            if (mTimer != null) {
                // The timer is replaced so ticks resume at once from the new position; it is only
                // restarted when it was already running.
                mTimer.cancel();
                mTimer = new Timer();
                mTask = new LrcTask();
                mTimer.scheduleAtFixedRate(mTask, 0, mPalyTimerDuration);
            }
        }
    }


    /**
     * 读取本地音乐文件的相关内容：把音频文件解码成数字信号并保存在内存中
     *
     * @param context  加载被中止时要关闭的界面
     * @param fileName 音频文件路径
     */
    private void loadFromFile(Context context, String fileName) {
        try {
            mFile = new File(fileName);
            // Includes the dot, so "/music/a.mp3" gives ".mp3", which becomes the extension of the
            // saved cut; a path without a dot makes substring throw, which the outer catch logs.
            mExtension = getExtensionFromFilename(fileName);
            SongMetadataReader songMetadataReader = new SongMetadataReader(this, fileName);
            mTitle = songMetadataReader.mTitle;
            mArtist = songMetadataReader.mArtist;

            //异步加载音频文件
            mLoadingLastUpdateTime = System.currentTimeMillis();
            mLoadingKeepGoing = true;
            // The decoder calls back with its progress and keeps going while the callback returns
            // mLoadingKeepGoing; the timestamp is updated at most every 100 ms.
            CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
                public boolean reportProgress(double fractionComplete) {
                    long now = System.currentTimeMillis();
                    if (now - mLoadingLastUpdateTime > 100) {
                        mLoadingLastUpdateTime = now;
                    }
                    return mLoadingKeepGoing;
                }
            };
            mCanSeekAccurately = false;
            final Context myContext = context;
            // Decoding runs off the main thread; mSoundFile is written from this thread and later
            // read by saveRingtone.
            new Thread() {
                public void run() {
                    try {
                        mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), listener);
                        // A null result, like an exception, leaves mSoundFile null, so
                        // saveRingtone later gets zero frames and reports failure.
                        if (mSoundFile == null) {
                            String[] components = mFile.getName().toLowerCase().split("\\.");
                            if (components.length < 2) {
                                return ;
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // When loading continues, the main thread is told through mHandler; otherwise
                    // the activity passed in is finished.
                    if (mLoadingKeepGoing) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                //异步加载成功之后重置显示位置
                                finishOpeningSoundFile();
                            }
                        };
                        mHandler.post(runnable);
                    } else {
                        ((Activity) myContext).finish();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getExtensionFromFilename(String filename) {
        return filename.substring(filename.lastIndexOf('.'), filename.length());
    }

    /**
     * 音频文件加载完成后重置显示位置
     */
    private void finishOpeningSoundFile() {
        // -1 matches no real position, so the next display update counts as changed.
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;
    }

    /**
     * 暂停本地音乐播放
     */
    private synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }


    /**
     * 保存裁剪后的音乐
     */
    private void saveRingtone() {
        System.out.print("mMusicLength:" + mMusicLength);
        // Seconds go to quarter-frame pixels and back before becoming frames; the round trip makes
        // startFrame four times the pixel value, so cuts snap to multiples of four frames, e.g. 60
        // s at 44100 Hz and 1152 samples per frame gives 574 pixels and frame 2296.
        mStartPos = secondsToPixels(mCutStart);
        mEndPos = secondsToPixels(mCutEnd);
        final String outPath = makeRingtoneFilename(mCutMusicName, mExtension);
        if (outPath == null) {
            Toast.makeText(mContext, "裁剪失败!", Toast.LENGTH_SHORT).show();
            finish();
        } else {

            final double startTime = pixelsToSeconds(mStartPos);
            final double endTime = pixelsToSeconds(mEndPos);

            final int startFrame = secondsToFrames(startTime);
            final int endFrame = secondsToFrames(endTime);

            // Zero frames means the song was not decoded or the start and end fell on the same
            // four-frame step.
            if ((endFrame - startFrame) <= 0) {
                Toast.makeText(mContext, "裁剪失败!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // The write and the database work run on a worker thread; the result and finish are
            // also set from it.
            new Thread() {

                public void run() {
                    final File outFile = new File(outPath);
                    try {
                        // Copies endFrame - startFrame frames starting at startFrame into the new
                        // file.
                        mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                        CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
                            public boolean reportProgress(double frac) {
                                return true;
                            }
                        };
                        // The new file is decoded once; an exception there also ends the save
                        // before anything is stored.
                        CheapSoundFile.create(outPath, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    MusicItemForm item = new MusicItemForm();
                    item.setId(Long.parseLong(mMusicId));
                    item.setName(mCutMusicName);
                    item.setTypeId(6);
                    item.setMusicUrl(mMusicData.file);

                    //把分离出来的资源文件进行归档，并保存到数据库
                    UnzipMusicTask unzipMusicTask = new UnzipMusicTask(
                            Long.parseLong(mMusicId),
                            "music_cut_" + mMusicId, FileUtils.MUSIC_CUT_FILE_FOLDER,
                            mMusicData.name,
                            FileUtils.MUSIC_CUT_FILE_FOLDER, 3, 10L, "推荐", item, null, mContext);
                    unzipMusicTask.handleMusicResource();

                    DBHelper dbHelper = new DBHelper<>(mContext);
                    Map<String, Object> map = new HashMap<>();
                    map.put("ID", mMusicId);
                    // The resource is looked up by the music id; only when a row is found does the
                    // screen return its use-music data and close.
                    final VideoEditResources videoEditResources = (VideoEditResources) dbHelper.queryForWhere(VideoEditResources.class, map);
                    if (videoEditResources != null) {
                        Intent intent = new Intent();
                        intent.setData(EditorAction.useMusic(videoEditResources.getId()));
                        setResult(RESULT_OK, intent);
                        if (mPlayer != null) {
                            if (mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                        }
                        ((Activity) mContext).finish();
                    }
                }
            }.start();
            // Shown as soon as the worker thread starts, before the file has been written.
            Toast.makeText(mContext, "裁剪成功!", Toast.LENGTH_SHORT).show();
        }
    }

    public int secondsToFrames(double seconds) {
        // Frames for a time: 10 s at 44100 Hz with 1152 samples per frame is 382.8, rounded to
        // 383.
        return mSoundFile == null ? 0 : (int) (1.0 * seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // A quarter of the frame count, rounded, which makes the pixel scale coarser than frames.
        return mSoundFile == null ? 0 : (int) (0.25 * seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // Inverse of secondsToPixels without rounding.
        return mSoundFile == null ? 0 : (double) pixels * mSoundFile.getSamplesPerFrame() / (mSoundFile.getSampleRate() * 0.25);
    }

    public int millisecsToPixels(int msecs) {
        // Same quarter-frame scale from milliseconds: 1000 ms at 44100 Hz and 1152 samples gives
        // 9.57 + 0.5, so 10.
        return mSoundFile == null ? 0 : (int) (msecs * 1.0 * mSoundFile.getSampleRate() * 0.25 / (1000.0 * mSoundFile.getSamplesPerFrame()) + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return mSoundFile == null ? 0 : (int) (pixels * (1000.0 * mSoundFile.getSamplesPerFrame()) / (mSoundFile.getSampleRate() * 0.25) + 0.5);
    }

    /**
     * 生成裁剪后音频的保存路径，并写入 main.plist
     *
     * @param title
     * @param extension
     * @return
     */
    private String makeRingtoneFilename(CharSequence title, String extension)
    {
        String subdir;
        // One folder per music id, which is the folder UnzipMusicTask is given, so a new cut of
        // the same song replaces the old one.
        subdir = FileUtils.MUSIC_CUT_FILE_FOLDER+ "/music_cut_" + mMusicId;
        File newPath = new File(subdir);
        newPath.mkdirs();
        String filename = "";
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                filename += title.charAt(i);
            }
        }
        // The file name is always "audio" plus the extension; an existing file is deleted first so
        // the write starts empty.
        String path = subdir + "/audio" + extension;
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        String mainPath = subdir + "/main.plist";
        // main.plist sits next to the audio in the same folder and is written with mMusicName.
        FileUtils.createNewFile(mainPath, mMusicName);
        return path;
    }

}

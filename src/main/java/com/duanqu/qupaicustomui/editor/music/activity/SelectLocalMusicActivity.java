/*
 * Lists songs from the device's external audio store so the user can pick one to cut in
 * MusicEditActivity, and forwards the editor's result to this activity's caller. On KitKat and
 * newer, onCreate loads the list on a background thread through MusicLoaderUtils and hands it to
 * the main-thread Handler. On older versions it asks the media scanner to rescan external storage,
 * and ScanSdReceiver rebuilds the list with scanMusic when the scan finishes. Row taps index into
 * musicInfos, which either path fills, and an empty result shows a no-data message in place of the
 * list.
 */
package com.duanqu.qupaicustomui.editor.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.music.adapter.MusicloaderAdapter;
import com.duanqu.qupaicustomui.editor.music.adapter.RecyclerViewClickListener;
import com.duanqu.qupaicustomui.editor.music.pojo.MusicPOJO;
import com.duanqu.qupaicustomui.editor.music.utils.MusicLoaderUtils;
import com.duanqu.qupaicustomui.editor.music.view.RecyclerViewItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectLocalMusicActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView mTvTitle;
    private ImageView mIvBack;

    private RecyclerView mListContainer;
    private LinearLayoutManager mLayoutManager;
    private MusicloaderAdapter mAdapter;
    private TextView mTvNoData;
    private Context mContext;
    /**
     * Rows currently shown; written by the loader thread or by scanMusic, and indexed by row
     * position on tap.
     */
    private List<MusicPOJO> musicInfos;
    /**
     * Static, so one list is shared by every instance of this activity; scanMusic clears and
     * refills it, then points musicInfos at it.
     */
    private static List<MusicPOJO> musicList = new ArrayList<>();
    private AlertDialog.Builder builder;
    private AlertDialog ad;
    private ScanSdReceiver mScanSdReceiver;


    /**
     * Created as a field during construction on the main thread, so its messages are handled there
     * and the loader thread can update views through it. It acts only on message 0, which is sent
     * once loading ends.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == 0){
                if(musicInfos == null || musicInfos.size() == 0){
                    mTvNoData.setVisibility(View.VISIBLE);
                    mListContainer.setVisibility(View.GONE);
                }else{
                    mAdapter.setMusicInfos(musicInfos);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_select_local_music);
        initView();
        sendRefreshBroadcast();
    }

    private void sendRefreshBroadcast() {
        // The scanner's start and finish broadcasts carry a file: URI as their data, and a filter
        // without a data scheme would not match them, which is why the file scheme is added below.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

        // must include following line
        intentFilter.addDataScheme("file");

        mScanSdReceiver = new ScanSdReceiver();
        registerReceiver(mScanSdReceiver,intentFilter);

        // ACTION_MEDIA_MOUNTED is a protected system broadcast from KitKat on, so newer versions
        // read the existing media store directly and do not wait for a rescan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread, and the list reaches the views only through
                    // mHandler.
                    musicInfos = MusicLoaderUtils.instance(getContentResolver()).getMusicList();
                    mHandler.sendEmptyMessage(0);
                }
            }).start();
        } else {
            // This rescan request makes the media scanner send the STARTED and FINISHED broadcasts
            // that ScanSdReceiver handles.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in sendRefreshBroadcast, which onCreate always calls.
        unregisterReceiver(mScanSdReceiver);
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.title);
        mIvBack = (ImageView) findViewById(R.id.back);
        mTvTitle.setText("本地音乐");
        mTvTitle.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);

        mIvBack.setOnClickListener(this);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data_tips);
        mListContainer = (RecyclerView) findViewById(R.id.listContainer);
        mLayoutManager = new LinearLayoutManager(SelectLocalMusicActivity.this);
        mAdapter = new MusicloaderAdapter(SelectLocalMusicActivity.this);

        mListContainer.setAdapter(mAdapter);
        mListContainer.setLayoutManager(mLayoutManager);

        mListContainer.addItemDecoration(new RecyclerViewItemDecoration(getResources().getDrawable(R.drawable.px_recycler_viewline)));
        mListContainer.addOnItemTouchListener(new RecyclerViewClickListener(this, mListContainer, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                Intent intent = new Intent(SelectLocalMusicActivity.this, MusicEditActivity.class);
                // musicInfos is the list the adapter was given, so the tapped position maps to the
                // same song; the editor is told the file is local.
                intent.putExtra("musicInfo", (Serializable) musicInfos.get(position));
                intent.putExtra("isLocal",true);
                ((Activity) mContext).startActivityForResult(intent, 2);
                return true;
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code except 100 is forwarded to the caller as RESULT_OK together with the
        // editor's data, and this screen then closes; a result of 100 keeps the list open.
        if(resultCode != 100){
            this.setResult(RESULT_OK,data);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if(view == mIvBack){
            finish();
        }
    }


    /**
     * Called from onReceive on the main thread after the scanner finishes. It rebuilds the shared
     * musicList from the media store in the store's default sort order, then shows either the list
     * or the no-data message.
     */
    private void scanMusic() {
        musicList.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // getCount bounds the loop, and moveToNext advances one row per pass, starting from before
        // the first row.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); //音乐id
            String title = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));//音乐标题
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));//艺术家
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));//专辑
            long albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));//专辑id
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));//时长
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)); //文件大小
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));//文件路径
            int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));//是否为音乐
            MusicPOJO musicInfo = new MusicPOJO();
            musicInfo.artist = artist;
            musicInfo.file = url;
            musicInfo.chorus = 0;
            musicInfo.name = title;
            musicInfo.id = id+"";
            musicInfo.lrc = null;
            // Integer division drops the remainder, so 59,999 ms gives 0 and the song is skipped,
            // while 60,000 ms gives 1 and it is kept. The suffix test is case-sensitive, so a name
            // ending in .MP3 is skipped.
            if(duration/1000/60 >= 1 && musicInfo.file.endsWith(".mp3") ){ //只保留时长不少于1分钟的mp3文件
                musicList.add(musicInfo);
            }
        }
        cursor.close();
        // musicInfos becomes the static list itself, so the next scan's clear also empties what
        // row taps read.
        musicInfos = musicList;
        if(musicInfos == null || musicInfos.size() == 0){
            mTvNoData.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
            return;
        }
        mAdapter.setMusicInfos(musicInfos);
    }

    /**
     * Shows a message dialog while the media scanner runs and rebuilds the list when the scan
     * finishes.
     */
    class ScanSdReceiver extends BroadcastReceiver {
        private AlertDialog.Builder builder;
        private AlertDialog ad;
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String action = intent.getAction();
                if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                    builder = new AlertDialog.Builder(context);
                    builder.setMessage("扫描本地音乐文件...");
                    ad = builder.create();
                    ad.show();
                }else if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)){
                    // Cancels the dialog that this receiver showed on STARTED; any exception here
                    // or in scanMusic is caught and printed below, so nothing escapes onReceive.
                    ad.cancel();
                    scanMusic();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }


    }
}

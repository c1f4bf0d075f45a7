package com.duanqu.qupaicustomui.editor.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duanqu.qupai.project.Project;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.dao.local.database.DBHelper;
import com.duanqu.qupaicustomui.editor.EditorAction;
import com.duanqu.qupaicustomui.editor.EditorActivity;
import com.duanqu.qupaicustomui.editor.EditorActivityTest;
import com.duanqu.qupaicustomui.editor.VideoEditResources;
import com.duanqu.qupaicustomui.editor.music.cut.soundfile.CheapSoundFile;
import com.duanqu.qupaicustomui.editor.music.pojo.MusicPOJO;
import com.duanqu.qupaicustomui.editor.music.utils.FileUtils;
import com.duanqu.qupaicustomui.editor.music.view.LrcView;
import com.duanqu.qupaicustomui.editor.music.view.RangeSeekbar;
import com.mx.zendezo.DownloadStatics;
import com.mx.zendezo.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MusicPagesTest {

    private EditorActivity editor;
    private Intent toMusic;

    /** The device plays each song as the 6 s it lasts. */
    @Before
    public void device() {
        // MediaInfo(6000, 0) gives every source a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** The editor on a 3 s video, its audio-mix tab, its music row: the online music page. */
    private SelectNetMusicActivity netMusic() throws Exception {
        return netMusic(null);
    }

    /** With `watch` on its fragments from the start, before the tabs can come. */
    private SelectNetMusicActivity netMusic(FragmentManager.FragmentLifecycleCallbacks watch) throws Exception {
        Project project = new Project();
        project.setCanvasSize(480, 480);
        // The 480×480 canvas is set on the project before open. After 100 ms of looper time the
        // audio-mix rows are laid out, so row 1 has a holder to click.
        editor = EditorActivityTest.open(project, 3000);
        editor.findViewById(R.id.tab_effect_audio_mix).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) editor.findViewById(R.id.effect_list_audio_mix)).findViewHolderForAdapterPosition(1).itemView.performClick();
        toMusic = shadowOf(editor).getNextStartedActivity();
        ActivityController<SelectNetMusicActivity> c = Robolectric.buildActivity(SelectNetMusicActivity.class, toMusic);
        // The callbacks are registered before setup() runs onCreate, so they see the pager's
        // fragments from their creation on.
        if (watch != null) c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(watch, false);
        return c.setup().get();
    }

    /** The song list of tab i (its title tapped), once it holds n songs. */
    private static RecyclerView tab(SelectNetMusicActivity net, int i, int n) {
        TabLayout tabs = (TabLayout) net.findViewById(R.id.music_tabs);
        // The tab must exist before it is selected; the tabs can arrive after the page starts.
        assertTrue(AppTestRunner.await(() -> tabs.getTabCount() > i));
        tabs.getTabAt(i).select();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(AppTestRunner.await(() -> {
            // The fragment is looked up by the tag FragmentPagerAdapter gives it,
            // android:switcher:<pager id>:<position>. The wait ends only when its list holds
            // exactly n songs, so later pages arriving are waited for too.
            android.support.v4.app.Fragment f = net.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_pager + ":" + i);
            list[0] = f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.listContainer);
            return list[0] != null && list[0].getAdapter().getItemCount() == n;
        }));
        return list[0];
    }

    private static String names(RecyclerView list) {
        // A 720×5000 exact layout gives every row of the vertical list a holder; the names are
        // joined with single spaces.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            b.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.music_name)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    /** A finger's tap on row i, the list laid out as on the screen. */
    private static void tap(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        // The touch lands 10 px in from the row's left edge, at its vertical middle. A down/up
        // pair goes through the list's own touch handling instead of performClick.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits for the condition, the download service taking the downloads asked for meanwhile. */
    private static boolean fetched(DownloadService service, BooleanSupplier condition) {
        return AppTestRunner.await(() -> {
            DownloadStatics.feed(service);
            return condition.getAsBoolean();
        });
    }

    /**
     * Read when the class first loads, after the runner's constructor has set the property to the
     * server's URL.
     */
    private static final String SERVER = System.getProperty("example.server");

    @After
    public void networkUp() {
        // A test that drops the network may fail before putting it back, so the URL is restored
        // here after every test.
        System.setProperty("example.server", SERVER);
    }

    /** The network goes down as the list shows its first page (so the request for the next one fails). */
    private static void downAtFirstPage(RecyclerView list) {
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                list.getAdapter().unregisterAdapterDataObserver(this);
                System.setProperty("example.server", "http://127.0.0.1:1");
            }
        });
    }

    /** Once a toast tells the error (it may come while the screen starts), the network is back and a scroll of the list brings its next page (n rows). */
    private static boolean nextPageAfterTheError(RecyclerView list, int n) {
        assertTrue(AppTestRunner.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1:1")));
        System.setProperty("example.server", SERVER);
        // dispatchOnScrolled(0, 1) is what a 1 px downward scroll would call, so the list's scroll
        // listeners ask for the next page without a real scroll.
        ReflectionHelpers.callInstanceMethod(list, "dispatchOnScrolled", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1));
        return AppTestRunner.await(() -> list.getAdapter().getItemCount() == n);
    }

    private static MusicPOJO song(Intent toCut) {
        return (MusicPOJO) toCut.getSerializableExtra("musicInfo");
    }

    @Test
    public void aKeywordByEnterOrTheButtonShowsItsSongsPageByPageAndTheCutSongGoesToTheEditor() throws Exception {
        SelectNetMusicActivity net = netMusic();
        net.findViewById(R.id.tv_search).performClick();
        Intent toSearch = shadowOf(net).getNextStartedActivity();
        // a caller's extras without a hint ("desc")
        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class, toSearch.putExtra("tab", 1)).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.edt_search);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.listContainer);
        keyword.setText("风");
        // The field is made the activity's current focus before Enter is sent to it.
        shadowOf(search).setCurrentFocus(keyword);
        downAtFirstPage(list);
        // Enter down and up starts the search: the first page loads, the next page fails with the
        // network down, and after the network is back a scroll brings the list to 5 songs.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(nextPageAfterTheError(list, 5));
        assertEquals("夏日海风 慢慢走 晚安曲 风的歌 微风", names(list));

        keyword.setText("鼓手");
        // A new keyword sent with the button replaces the list with 2 songs.
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("跳跃 城市节拍", names(list));
        // Row 1 is m105: the cutter intent carries its id, its file on music-api.example and
        // isLocal false.
        tap(list, 1);
        Intent toCut = shadowOf(search).getNextStartedActivity();
        assertEquals(MusicEditActivity.class.getName(), toCut.getComponent().getClassName());
        assertEquals("m105", song(toCut).id);
        assertEquals("https://music-api.example/files/music/m105.mp3", song(toCut).file);
        assertFalse(toCut.getBooleanExtra("isLocal", true));
        // Result code 100, which the cutter gives on back (see the device-songs test), leaves the
        // search open; RESULT_OK with a useMusic URI finishes it.
        shadowOf(search).receiveResult(toCut, 100, null);
        assertFalse(search.isFinishing());

        Intent cut = new Intent().setData(EditorAction.useMusic(105));
        shadowOf(search).receiveResult(toCut, Activity.RESULT_OK, cut);
        assertTrue(search.isFinishing());
        // Each page's result is passed down by hand: search to the online page, then to the
        // editor. Each page finishes on RESULT_OK, and the editor shows its weight control only
        // once the song reaches it.
        shadowOf(net).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(net.isFinishing());
        assertEquals(View.GONE, editor.findViewById(R.id.audio_mix_weight_control).getVisibility());
        shadowOf(editor).receiveResult(toMusic, shadowOf(net).getResultCode(), shadowOf(net).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.audio_mix_weight_control).getVisibility());
    }

    @Test
    public void eachTabListsItsSongsPageByPageAndASongOpensTheCutter() throws Exception {
        SelectNetMusicActivity net = netMusic(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle state) {
                // Only tab 0's list gets the network-down observer, so tab 0 shows 4 songs, fails
                // on its next page, and reaches 5 after the error.
                if (f.getTag().endsWith(":0")) downAtFirstPage((RecyclerView) f.getView().findViewById(R.id.listContainer));
            }
        });
        RecyclerView hot = tab(net, 0, 4);
        assertTrue(nextPageAfterTheError(hot, 5));
        TabLayout tabs = (TabLayout) net.findViewById(R.id.music_tabs);
        assertEquals("热门 轻松 节奏", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals("晨光 夏日海风 跳跃 风的歌 微风", names(hot));
        assertEquals("晨光 慢慢走 晚安曲 微风", names(tab(net, 1, 4)));
        RecyclerView beat = tab(net, 2, 2);
        assertEquals("跳跃 城市节拍", names(beat));
        // Row 0 of the third tab opens the cutter with that song's name and its lyrics URL.
        tap(beat, 0);
        Intent toCut = shadowOf(net).getNextStartedActivity();
        assertEquals(MusicEditActivity.class.getName(), toCut.getComponent().getClassName());
        assertEquals("跳跃", song(toCut).name);
        assertEquals("https://music-api.example/files/lrc/m104.lrc", song(toCut).lrc);
        assertFalse(toCut.getBooleanExtra("isLocal", true));
    }

    @Test
    public void theDevicesSongsAreListedAndOneOpensTheCutterAsLocalBackKeepsTheListAndOkCutsIt() throws Exception {
        SelectNetMusicActivity net = netMusic();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "本机的歌");
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "mine.mp3");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // The song is inserted into the MediaStore, and the bytes of the server's m104.mp3 are
        // written through its URI; the file handed to the cutter has that same length, 24137
        // bytes.
        Uri uri = net.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = net.getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(Paths.get("stubs/server/files/music/m104.mp3")));
        }
        net.findViewById(R.id.tv_local_music).performClick();
        Intent toLocal = shadowOf(net).getNextStartedActivity();
        SelectLocalMusicActivity local = Robolectric.buildActivity(SelectLocalMusicActivity.class, toLocal).setup().get();
        RecyclerView list = (RecyclerView) local.findViewById(R.id.listContainer);
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("本机的歌", names(list));
        tap(list, 0);
        Intent toCut = shadowOf(local).getNextStartedActivity();
        assertTrue(toCut.getBooleanExtra("isLocal", false));
        assertEquals(24137, new File(song(toCut).file).length());

        MediaPlayer[] player = new MediaPlayer[1];
        // Every MediaPlayer created is recorded, so player[0] always holds the newest one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        ActivityController<MusicEditActivity> page = Robolectric.buildActivity(MusicEditActivity.class, toCut).setup();
        assertEquals("本机的歌", ((TextView) page.get().findViewById(R.id.title)).getText().toString());
        MediaPlayer first = player[0];
        // Going to the background and back must end the first player and leave a newer one
        // playing; total time shows the 6 s that every source reports.
        page.pause().stop().restart().start().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player[0].isPlaying());
        assertEquals("00:06", ((TextView) page.get().findViewById(R.id.totalTime)).getText().toString());
        // Back ends the cutter with result 100, which the local list ignores.
        page.get().findViewById(R.id.back).performClick();
        assertEquals(100, shadowOf(page.get()).getResultCode());
        shadowOf(local).receiveResult(toCut, 100, null);
        assertFalse(local.isFinishing());
        page.pause().stop().destroy();

        // A second cutter opens on the same intent. Once mSoundFile is loaded, OK finishes it with
        // RESULT_OK and useMusic of the song's numeric id, and the local list takes that on as its
        // own result.
        page = Robolectric.buildActivity(MusicEditActivity.class, toCut).setup();
        MusicEditActivity cut = page.get();
        assertTrue(AppTestRunner.await(() -> ReflectionHelpers.getField(cut, "mSoundFile") != null));
        cut.findViewById(R.id.ok).performClick();
        assertTrue(AppTestRunner.await(cut::isFinishing));
        assertEquals(EditorAction.useMusic(Long.parseLong(song(toCut).id)), shadowOf(cut).getResultIntent().getData());
        shadowOf(local).receiveResult(toCut, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(local).getResultCode());
        page.pause().stop().destroy();
    }

    @Test
    public void belowApi19TheSongsOfAMinuteOrMoreAreListedOnceTheMediaScannerEnds() {
        // Songs of 30, 60 and 90 s; only the 60 s and 90 s ones are expected in the list.
        for (int seconds : new int[]{30, 60, 90}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, seconds + "秒");
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, seconds + ".mp3");
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        ActivityController<SelectLocalMusicActivity> page = Robolectric.buildActivity(SelectLocalMusicActivity.class);
        int sdk = Build.VERSION.SDK_INT;
        // Only create() runs with SDK_INT at 18; the real level is put back in finally, even if
        // create throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            page.create();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        SelectLocalMusicActivity local = page.start().resume().visible().get();
        Uri storage = Uri.parse("file://" + Environment.getExternalStorageDirectory());
        // The media scanner's start and finish broadcasts are sent for the external storage
        // directory, and the list then fills with the two longer songs.
        local.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, storage));
        local.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, storage));
        RecyclerView list = (RecyclerView) local.findViewById(R.id.listContainer);
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("60秒 90秒", names(list));
    }

    @Test
    public void theCutterDownloadsTheSongAndLyricsPlaysThemInALoopAndCutsThePartChosen() throws Exception {
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        SelectNetMusicActivity net = netMusic();
        tap(tab(net, 0, 5), 0);
        Intent toCut = shadowOf(net).getNextStartedActivity();
        ActivityController<MusicEditActivity> page = Robolectric.buildActivity(MusicEditActivity.class, toCut).setup();
        MusicEditActivity cut = page.get();
        // the song, then its lyrics, as the downloads are asked for (a song already on the device is not fetched again)
        DownloadService service = DownloadStatics.service();
        // fetched feeds the download service on every looper round, so the song and its lyrics are
        // fetched as they are asked for; the player must then play, and loop.
        assertTrue(fetched(service, () -> player[0] != null && player[0].isPlaying()));
        assertTrue(player[0].isLooping());
        // the device's player tells it is prepared, after prepare() too
        shadowOf(player[0]).invokePreparedListener();
        LrcView lyrics = (LrcView) cut.findViewById(R.id.lrcView);
        TextView now = (TextView) cut.findViewById(R.id.currentTime);
        RangeSeekbar bar = (RangeSeekbar) cut.findViewById(R.id.seekbarProgress);
        // from the chorus (2 s) with its line; the 3 s part (2 s to 5 s) plays again and again
        assertTrue(fetched(service, () -> "00:02".equals(now.getText().toString()) && lyrics.getCurrentRow() == 2));
        // The left cursor is at 333 on the bar's 0 to 1000 scale, that is 2 s of the 6 s song
        // (2000 / 6000 × 1000).
        assertEquals(333, bar.getLeftCursorIndex());
        assertEquals("00:06", ((TextView) cut.findViewById(R.id.totalTime)).getText().toString());
        // Each second of looper time moves the time and the lyric row together: 2 s to 3 s, then
        // to 5 s two seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(AppTestRunner.await(() -> "00:03".equals(now.getText().toString()) && lyrics.getCurrentRow() == 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(AppTestRunner.await(() -> "00:05".equals(now.getText().toString()) && lyrics.getCurrentRow() == 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At 5 s the 3 s part ends, and playback goes back to its 2 s start.
        assertTrue(AppTestRunner.await(() -> "00:02".equals(now.getText().toString())));

        // one-second steps (1000 / 6 of the bar), held so that 3 s fit before the end; a drag
        View next = cut.findViewById(R.id.iv_next);
        // From 333, next gives 499, about one step of 166. Next again is held at 500 so that a 3 s
        // part still ends by 6 s, and previous gives 333. The touch at x 0 moves the cursor to the
        // start, and next from there gives 166, which is 1 s.
        int[] steps = new int[4];
        next.performClick();
        steps[0] = bar.getLeftCursorIndex();
        next.performClick();
        steps[1] = bar.getLeftCursorIndex();
        cut.findViewById(R.id.iv_previous).performClick();
        steps[2] = bar.getLeftCursorIndex();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 5, 0));
        next.performClick();
        steps[3] = bar.getLeftCursorIndex();
        assertArrayEquals(new int[]{499, 500, 333, 166}, steps);

        assertTrue(AppTestRunner.await(() -> ReflectionHelpers.getField(cut, "mSoundFile") != null));
        cut.findViewById(R.id.ok).performClick();
        // OK, once the sound file is loaded, shows the success toast and finishes with RESULT_OK
        // and useMusic(101).
        assertEquals("裁剪成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestRunner.await(cut::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertEquals(EditorAction.useMusic(101), shadowOf(cut).getResultIntent().getData());
        // 1 s to 4 s, on the cutter's grid of 4 frames (of 1152 samples at 44100 Hz): frames 40 to 152
        File dir = new File(FileUtils.MUSIC_CUT_FILE_FOLDER, "music_cut_101");
        File part = new File(cut.getCacheDir(), "part.mp3");
        // The expected bytes are the same song written from frame 40 for 112 frames, ending at
        // frame 152, compared with the audio.mp3 the cutter left in music_cut_101.
        CheapSoundFile.create("stubs/server/files/music/m101.mp3", null).WriteFile(part, 40, 112);
        assertArrayEquals(Files.readAllBytes(part.toPath()), Files.readAllBytes(new File(dir, "audio.mp3").toPath()));
        Map<String, Object> key = new HashMap<>();
        key.put("id", 101);
        // The cut is also stored as a resource with id 101 and type 3, with the song's name and
        // the cut folder as its local path.
        VideoEditResources row = new DBHelper<VideoEditResources>(cut).queryForWhere(VideoEditResources.class, key);
        assertEquals("晨光 3 " + dir.getPath(), row.name + " " + row.type + " " + row.localPath);
        page.pause().stop().destroy();
    }

    @Test
    public void aSongThatCannotBeDownloadedIsReportedAndLeftWithoutASong() throws Exception {
        MusicPOJO lost = new MusicPOJO();
        lost.id = "m109";
        lost.name = "丢了的歌";
        lost.file = "https://music-api.example/files/music/m109.mp3";
        lost.lrc = "https://music-api.example/files/lrc/m109.lrc";
        // The cutter is opened directly with a song, m109, that the test builds by hand, so no
        // list page is involved.
        Intent toCut = new Intent(RuntimeEnvironment.getApplication(), MusicEditActivity.class).putExtra("musicInfo", lost);
        ActivityController<MusicEditActivity> page = Robolectric.buildActivity(MusicEditActivity.class, toCut).setup();
        MusicEditActivity cut = page.get();
        // feed is called once, right after setup, and must return true, handing over the downloads
        // the page has asked for by then.
        assertTrue(DownloadStatics.feed(DownloadStatics.service()));
        TextView result = (TextView) cut.findViewById(R.id.tvResult);
        assertTrue(AppTestRunner.await(() -> "歌词读取失败!".equals(result.getText().toString())));
        View bar = cut.findViewById(R.id.seekbarProgress);
        long t = SystemClock.uptimeMillis();
        // A touch down at the bar's middle, then OK. Without a sound file, OK shows the
        // damaged-file toast, finishes with result 100, and leaves no music_cut_109 folder.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        cut.findViewById(R.id.ok).performClick();
        assertEquals("音频文件损坏", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());
        assertFalse(new File(FileUtils.MUSIC_CUT_FILE_FOLDER, "music_cut_109").exists());
        page.pause().stop().destroy();
    }
}

/*
 * Shows the device's videos or pictures in a three-column grid; the "type" extra picks which, and
 * video is the default. The MediaStore query runs on an io thread through RxJava, and showItems
 * replaces the grid on the main thread, clearing any picks. In video mode a tap opens
 * VideoTrimActivity, and a successful result closes this page. In picture mode taps pick and
 * unpick up to nine pictures in order. The title's right button then measures the picks and passes
 * them to PhotoComposeTaskImpl, whose callback builds a one-clip Project from the output mp4 and
 * opens the editor. cleanUp, run from onDestroy, stops any compose task and empties both lists.
 */
package com.duanqu.qupaicustomui.photolib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.duanqu.qupai.bean.PhotoModule;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.photo.PhotoComposeCallback;
import com.duanqu.qupai.photo.PhotoComposeTaskImpl;
import com.duanqu.qupai.photo.ReturnCode;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.engine.session.VideoSessionClientFactoryImpl;
import com.duanqu.qupaicustomui.trim.VideoTrimActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extra "type" 1: imports a video: the device's videos (the title's right button browses the
 * folders instead); a video goes to the trimmer. Type 0: makes a picture movie: up to nine
 * pictures are picked in order and composed (PhotoComposeTaskImpl) into a movie for the editor.
 */
public class VideoPhotoMergeActivity extends FragmentActivity implements IVideoPhotoInterface {

    /**
     * Values of the "type" extra; anything other than TYPE_PICTURE behaves as video.
     */
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * Matched in onActivityResult to recognise the trimmer's answer.
     */
    private static final int REQUEST_CODE_TRIM = 1;
    /**
     * onItemClick refuses any pick beyond this count.
     */
    private static final int MAX_PICTURES = 9;
    /**
     * Seconds each picture is shown and seconds of fade; both are passed unchanged to
     * addInputPaths.
     */
    private static final double PICTURE_SECONDS = 3;
    private static final double FADE_SECONDS = 1;

    /**
     * Read once in onCreate; it decides the query, the tap behaviour, the texts and what the right
     * button does.
     */
    private int type;
    /**
     * items is the grid's content. selected holds the picked items of items in pick order, and an
     * item's position in it (plus 1) is the number shown on its tile.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private final List<MediaItem> selected = new ArrayList<>();
    private MediaAdapter adapter;
    private LoadingLayout loadingLayout;
    private TextView emptyView;
    /**
     * Set when a compose is started; cleared when start is refused or in cleanUp, and left set
     * after the compose completes.
     */
    private PhotoComposeTaskImpl composeTask;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_photo_merge);
        // A missing extra gives TYPE_VIDEO.
        type = getIntent().getIntExtra("type", TYPE_VIDEO);
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setTitle(getString(type == TYPE_PICTURE ? R.string.merge_title_picture : R.string.merge_title_video));
        titleBar.setRightText(getString(type == TYPE_PICTURE ? R.string.merge_make_movie : R.string.merge_folders));
        loadingLayout = (LoadingLayout) findViewById(R.id.mLoadingLayout);
        emptyView = (TextView) findViewById(R.id.tv_empty_msg);
        RecyclerView list = (RecyclerView) findViewById(R.id.media_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MediaAdapter();
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // video thumbnails wait while the list moves
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    VideoThumbnailLoaderWithScrollerPause.get(VideoPhotoMergeActivity.this).onTouchUp();
                } else {
                    VideoThumbnailLoaderWithScrollerPause.get(VideoPhotoMergeActivity.this).cancel();
                }
            }
        });
        // refresh ignores its path argument and always queries the whole MediaStore table, so the
        // root path passed here changes nothing.
        refresh(getRootPath());
    }

    @Override
    public String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Reloads the device's videos or pictures. */
    @Override
    public void refresh(String filePath) {
        // The spinner is shown before the background query; onCompleted or onError hides it again.
        loadingLayout.show();
        // RxJava 1 passes an exception thrown inside call to onError, which shows an empty grid
        // instead of crashing.
        Observable.create(new Observable.OnSubscribe<List<MediaItem>>() {
            @Override
            public void call(Subscriber<? super List<MediaItem>> subscriber) {
                // Runs on an io scheduler thread because of subscribeOn; the results arrive on the
                // main thread through observeOn.
                subscriber.onNext(queryMedia());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MediaItem>>() {
                    @Override
                    public void onCompleted() {
                        // onNext is delivered before onCompleted, so the grid is already filled
                        // when the spinner hides.
                        loadingLayout.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.hide();
                        showItems(new ArrayList<MediaItem>());
                    }

                    @Override
                    public void onNext(List<MediaItem> list) {
                        showItems(list);
                    }
                });
    }

    private void showItems(List<MediaItem> list) {
        items.clear();
        items.addAll(list);
        // Picks are dropped on every reload, because they refer to the item objects being
        // replaced.
        selected.clear();
        adapter.notifyDataSetChanged();
        // The empty message's text depends on the mode; it is shown only when no item is left.
        emptyView.setText(type == TYPE_PICTURE ? R.string.merge_no_picture : R.string.merge_no_video);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private List<MediaItem> queryMedia() {
        boolean pictures = type == TYPE_PICTURE;
        List<MediaItem> list = new ArrayList<>();
        // Newest first, by DATE_MODIFIED. Column 0 is the DATA path in both projections, and
        // column 2 is the width for pictures or the duration for videos.
        Cursor c = getContentResolver().query(pictures ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                pictures ? new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT}
                        : new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String path = c.getString(0);
                    // Rows whose path is null, or is not an existing regular file, are skipped.
                    if (path == null || !new File(path).isFile()) {
                        continue;
                    }
                    MediaItem item = new MediaItem();
                    item.setData(path);
                    item.setName(c.getString(1));
                    if (pictures) {
                        // A picture uses its own file as its image; its size comes from the WIDTH
                        // and HEIGHT columns.
                        item.setImageUrl(path);
                        item.setSize(c.getInt(2), c.getInt(3));
                    } else {
                        // The duration comes in milliseconds and is later shown as m:ss on the
                        // tile.
                        item.setDuration(c.getLong(2));
                    }
                    list.add(item);
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    private void onItemClick(MediaItem item) {
        if (type == TYPE_VIDEO) {
            // The duration is cast to int milliseconds for the trimmer. The page closes only when
            // the trimmer returns RESULT_OK, in onActivityResult.
            new VideoTrimActivity.Request(new VideoSessionClientFactoryImpl(), null)
                    .setPath(item.getData())
                    .setDuration((int) item.getDuration())
                    .startForResult(this, REQUEST_CODE_TRIM);
        } else if (selected.contains(item)) {
            // Removing a pick moves every later pick's number down by one. For example, with picks
            // A, B and C, unpicking A makes B number 1 and C number 2; notifyDataSetChanged
            // redraws all the numbers.
            selected.remove(item);
            adapter.notifyDataSetChanged();
        } else if (selected.size() >= MAX_PICTURES) {
            // The tenth pick is refused with a toast naming the maximum; nothing else changes.
            Toast.makeText(this, getString(R.string.merge_max_pictures, MAX_PICTURES), Toast.LENGTH_SHORT).show();
        } else {
            selected.add(item);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void leftClick() {
        finish();
    }

    @Override
    public void rightClick() {
        if (type == TYPE_VIDEO) {
            // Video mode's right button opens the folder browser rather than composing.
            startActivity(new Intent(this, VideoFilesActivity.class));
        } else {
            composePictures();
        }
    }

    private void composePictures() {
        // Composing with no picks only shows a toast.
        if (selected.isEmpty()) {
            Toast.makeText(this, R.string.merge_pick_pictures, Toast.LENGTH_SHORT).show();
            return;
        }
        List<PhotoModule> photos = new ArrayList<>();
        for (MediaItem item : selected) {
            int w = item.getWidth();
            int h = item.getHeight();
            // When MediaStore gave no size, inJustDecodeBounds reads only the size from the file
            // header, without loading the pixels.
            if (w <= 0 || h <= 0) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(item.getData(), bounds);
                w = bounds.outWidth;
                h = bounds.outHeight;
            }
            // Pictures whose size still cannot be read are left out, and the rest keep their pick
            // order.
            if (w > 0 && h > 0) {
                photos.add(new PhotoModule(item.getData(), w, h));
            }
        }
        // When every pick was unreadable, the same toast as for no picks is shown.
        if (photos.isEmpty()) {
            Toast.makeText(this, R.string.merge_pick_pictures, Toast.LENGTH_SHORT).show();
            return;
        }
        // A fresh session client supplies the 480 x 480 canvas used both for composing and for the
        // editor project.
        VideoSessionClient client = new VideoSessionClientFactoryImpl().createSessionClient(this);
        final ProjectOptions options = client.getProjectOptions();
        // The output mp4 goes in the workspace folder, named with the current time in
        // milliseconds.
        final File output = new File(QuPaiSdkUtils.getWorkspaceDir(this), "picture_" + System.currentTimeMillis() + ".mp4");
        composeTask = new PhotoComposeTaskImpl(this, client);
        composeTask.setPhotoComposeCallback(new PhotoComposeCallback() {
            @Override
            public void onProgress(int progress) {
                // The dialog is created only after start() succeeds, so progress that arrives
                // before then is skipped.
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onComplete(long durationMs) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Project project = new Project();
                // The project's canvas matches the composed size, and its single clip covers the
                // whole output, from 0 to durationMs.
                project.setCanvasSize(options.videoWidth, options.videoHeight);
                project.addClip(output.getPath(), 0, durationMs);
                QuPaiSdkUtils.isFromRecord = false;
                // The page stays open when openEditor returns false.
                if (QuPaiSdkUtils.openEditor(VideoPhotoMergeActivity.this, project)) {
                    finish();
                }
            }

            @Override
            public void onError(String message) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The task's error text is put into the refused message and shown for a long time.
                Toast.makeText(VideoPhotoMergeActivity.this, getString(R.string.merge_compose_refused, message), Toast.LENGTH_LONG).show();
            }
        });
        // The photos go in pick order with the target size, output path and the two durations.
        composeTask.addInputPaths(photos, options.videoWidth, options.videoHeight, output.getPath(),
                PICTURE_SECONDS, FADE_SECONDS);
        // A start that does not return SUCCESS shows the code's enum name, and no dialog is
        // created.
        ReturnCode code = composeTask.start();
        if (code != ReturnCode.SUCCESS) {
            Toast.makeText(this, getString(R.string.merge_compose_refused, code.name()), Toast.LENGTH_LONG).show();
            composeTask = null;
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // The dialog cannot be cancelled by the user; onComplete, onError or cleanUp dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.merge_composing));
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful trim closes this page too; every other result goes to the superclass.
        if (requestCode == REQUEST_CODE_TRIM && resultCode == RESULT_OK) {
            // the trimmed video is open in the editor
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Stops a picture movie being made and lets go of the loaded items. */
    @Override
    public void cleanUp() {
        if (composeTask != null) {
            // Stops a compose still running, so its callbacks cannot open the editor after this
            // page is gone.
            composeTask.stop();
            composeTask = null;
        }
        // A dialog still showing is dismissed so its window is not left attached to a destroyed
        // activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        items.clear();
        selected.clear();
    }

    @Override
    protected void onDestroy() {
        // cleanUp runs before super.onDestroy, while the dialog and the task can still be reached.
        cleanUp();
        super.onDestroy();
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {
        @Override
        public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MediaHolder holder, int position) {
            // Final so the click listener below keeps the item bound to this position.
            final MediaItem item = items.get(position);
            if (type == TYPE_VIDEO) {
                VideoThumbnailLoaderWithScrollerPause.get(VideoPhotoMergeActivity.this).downloadImage(item.getData(), holder.image);
                // Milliseconds become m:ss. For example, 125000 ms is 125 s, shown as "2:05".
                long seconds = item.getDuration() / 1000;
                holder.text.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
                holder.text.setVisibility(View.VISIBLE);
            } else {
                Glide.with(VideoPhotoMergeActivity.this).load(new File(item.getData())).centerCrop().into(holder.image);
                // The number on a picked picture is its 1-based pick order; unpicked pictures hide
                // the label.
                int order = selected.indexOf(item);
                holder.text.setText(order < 0 ? "" : String.valueOf(order + 1));
                holder.text.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
            }
            // The activated state marks picked tiles; in video mode selected stays empty, so no
            // video tile is activated.
            holder.itemView.setActivated(selected.contains(item));
            // A new listener on every bind, so a recycled view always acts on the item it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;

        MediaHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.media_image);
            text = (TextView) itemView.findViewById(R.id.media_text);
        }
    }
}

/*
 * onCreate reads the PickerPhotoPOJO options and gets storage access before loadImages fills the
 * grid. onItemClick sends each tap to the camera, the multi-mode selection, the preview screen or
 * straight to deliver. Camera and preview results return through onActivityResult and also end in
 * deliver. When crop or compression is asked, deliver runs process on each path in an AsyncTask
 * before finishWith sets the result and closes. The images and selected lists are shared by the
 * adapter and the click handlers. cameraUri is saved across recreation, so a photo taken while the
 * activity was gone can still be found.
 */
package com.jalmelio.photopickerlib;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.photopickerlib.utils.ScreenUtils;
import com.jalmelio.photopickerlib.view.ImageSelectPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Picker screen: a grid of the device's images (newest first), optionally led by a camera cell.
 * One tap chooses an image (after a preview when enabled); in multi mode taps mark images and
 * "done" chooses them. The chosen images are cropped and compressed when asked, then returned to
 * the caller's onActivityResult as the ArrayList&lt;String&gt; extra "outputList".
 */
public class PhotoPicker extends Activity implements AdapterView.OnItemClickListener {

    /** Request code of startPick. */
    public static final int REQUEST_CODE = 1001;

    /**
     * Codes 1 and 2 come back in onActivityResult and codes 3 and 4 in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PREVIEW = 2;
    private static final int REQUEST_STORAGE_PERMISSION = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 4;
    /**
     * process halves the decode size until the long side is at most twice this, e.g. a 4000 px
     * side gives sample 2 and a 2000 px decode.
     */
    private static final int MAX_SIDE = 1600;

    private PickerPhotoPOJO pojo;
    /**
     * Image paths in query order, newest first; with the camera cell shown, grid position p holds
     * images[p-1].
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Multi-mode picks in tap order; the adapter also reads this list to show check marks.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private ImageAdapter adapter;
    private TextView doneView;
    /**
     * MediaStore row the camera writes into. It is set before the camera starts and cleared once
     * its result is handled.
     */
    private Uri cameraUri;

    public static void open(Activity activity, PickerPhotoPOJO pojo) {
        Intent intent = new Intent(activity, PhotoPicker.class);
        intent.putExtra("pojo", pojo);
        // The caller's own requestCode comes back with the result, so it can tell this picker's
        // answer apart.
        activity.startActivityForResult(intent, pojo.requestCode);
    }

    /**
     * One image, with or without the camera cell, a preview and a square crop.
     */
    public static void startPick(Activity activity, boolean isShowCamera, boolean enablePreview, boolean enableCrop) {
        PickerPhotoPOJO pojo = new PickerPhotoPOJO();
        pojo.isShowCamera = isShowCamera;
        pojo.enablePreview = enablePreview;
        pojo.enableCrop = enableCrop;
        pojo.requestCode = REQUEST_CODE;
        open(activity, pojo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_activity);
        pojo = (PickerPhotoPOJO) getIntent().getSerializableExtra("pojo");
        // An intent without options falls back to the defaults of a new PickerPhotoPOJO.
        if (pojo == null) {
            pojo = new PickerPhotoPOJO();
        }
        if (savedInstanceState != null) {
            // Restores the pending camera row, because the activity may be recreated while the
            // camera app is in front.
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }

        findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneView = (TextView) findViewById(R.id.picker_done);
        doneView.setVisibility(pojo.isMultiMode ? View.VISIBLE : View.GONE);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    // A copy is delivered, so taps made while the background task runs cannot
                    // change the list it reads.
                    deliver(new ArrayList<>(selected));
                }
            }
        });

        GridView grid = (GridView) findViewById(R.id.picker_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        // With read access already granted the grid loads at once; otherwise the grid loads from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; that is enough for the camera request, which asks for
        // one permission.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Images are loaded whatever the answer; a refused read ends in loadImages'
            // SecurityException branch and its toast.
            loadImages();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION && granted) {
            takePhoto();
        }
    }

    private void loadImages() {
        // Clearing first keeps a second load from doubling the list.
        images.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file no longer exists on disk are left out.
                if (path != null && new File(path).isFile()) {
                    images.add(path);
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.photopicker_no_permission, Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The adapter is notified even after a failed query, so the camera cell still shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the camera cell only when isShowCamera is set; without it, position 0 is
        // an image.
        if (pojo.isShowCamera && position == 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        String path = (String) adapter.getItem(position);
        if (pojo.isMultiMode) {
            // remove returns false when the path was not picked, so one tap toggles it, e.g.
            // tapping a picked image unpicks it.
            if (!selected.remove(path)) {
                selected.add(path);
            }
            // The label shows the count, e.g. "done(3)" after three picks, and drops it when none
            // are left.
            doneView.setText(getString(R.string.photopicker_done) + (selected.isEmpty() ? "" : "(" + selected.size() + ")"));
            adapter.notifyDataSetChanged();
        } else if (pojo.enablePreview) {
            Intent intent = new Intent(this, ImageSelectPreviewActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, REQUEST_PREVIEW);
        } else {
            deliver(single(path));
        }
    }

    private void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A row is inserted only when some app can take the picture; otherwise cameraUri stays
        // null and the toast shows.
        if (intent.resolveActivity(getPackageManager()) != null) {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cameraUri == null) {
            Toast.makeText(this, R.string.photopicker_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        // EXTRA_OUTPUT makes the camera write the full image into the inserted row instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && cameraUri != null) {
            // A cancelled capture, or a row without a file path, gives null. The empty row is then
            // deleted so it does not linger in the media store.
            String path = resultCode == RESULT_OK ? pathOf(cameraUri) : null;
            if (path != null) {
                deliver(single(path));
            } else {
                getContentResolver().delete(cameraUri, null, null);
            }
            cameraUri = null;
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            // The preview screen returns the confirmed image under the same "path" extra it was
            // given.
            deliver(single(data.getStringExtra("path")));
        }
    }

    private String pathOf(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            // Null when the row is missing or has no DATA value.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static ArrayList<String> single(String path) {
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        return list;
    }

    /**
     * Crops and compresses off the main thread when asked, then returns the paths.
     */
    private void deliver(final ArrayList<String> paths) {
        // Without crop or compression the original paths go back unchanged and nothing is copied.
        if (!pojo.enableCrop && pojo.compressRatio <= 0) {
            finishWith(paths);
            return;
        }
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> out = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    // The index goes into the output file name, so images processed within the
                    // same millisecond still get distinct names.
                    out.add(process(paths.get(i), i));
                }
                return out;
            }

            @Override
            protected void onPostExecute(ArrayList<String> out) {
                // onPostExecute runs on the main thread, where setting the result and finishing
                // belong.
                finishWith(out);
            }
        }.execute();
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("outputList", paths));
        finish();
    }

    /**
     * Decodes the image at most MAX_SIDE..2*MAX_SIDE on its long side, turns it upright, crops the
     * centre to aspectX:aspectY (1:1 by default) when asked, and writes it as a JPEG of quality
     * compressRatio (90 when unset) into the cache. An image that cannot be read is returned as is.
     */
    private String process(String path, int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, not the pixels, to choose the sample.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Sample doubles while the long side is still over 3200, e.g. 7000 px takes sample 4 and
        // decodes at 1750.
        while (Math.max(options.outWidth, options.outHeight) / sample > 2 * MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // An unreadable image is returned under its own path, without rotation or crop.
            return path;
        }
        try {
            int rotation = 0;
            // Only the three rotation tags are turned; any other orientation value keeps rotation
            // at 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Rotating by 90 or 270 swaps width and height, which the crop below then uses.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            // no orientation tag to apply
        }
        if (pojo.enableCrop) {
            // Keeps the full width and fits the height, or keeps the full height when the width is
            // too great. E.g. 16:9 on 1000x400: height 563 exceeds 400, so the crop is 711x400 at
            // x 144.
            float aspect = pojo.aspectX > 0 && pojo.aspectY > 0 ? pojo.aspectX / (float) pojo.aspectY : 1f;
            int width = bitmap.getWidth();
            int height = Math.round(width / aspect);
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = Math.round(height * aspect);
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        File dir = new File(getCacheDir(), "photopicker");
        // If the folder cannot be made, the write below fails and the original path is returned.
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            // Quality is clamped to 100 and defaults to 90, e.g. compressRatio 150 gives 100 and 0
            // gives 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, pojo.compressRatio > 0 ? Math.min(pojo.compressRatio, 100) : 90, stream);
            return out.getPath();
        } catch (IOException e) {
            return path;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // written already
                }
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {
        /**
         * Each cell is a square a third of the screen width wide.
         */
        private final int cellSize = ScreenUtils.getScreenWidth(PhotoPicker.this) / 3;

        @Override
        public int getCount() {
            // The camera cell adds one to the count of images.
            return images.size() + (pojo.isShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // The camera cell yields null, which getView and onItemClick use to tell it apart from
            // an image.
            return pojo.isShowCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photopicker_item, parent, false);
                // Fixed cell height keeps the rows square whatever the item layout's own height
                // is.
                convertView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
            }
            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.picker_item_image);
            View check = convertView.findViewById(R.id.picker_item_check);
            String path = (String) getItem(position);
            if (path == null) {
                image.setActualImageResource(R.drawable.photopicker_camera);
                check.setVisibility(View.GONE);
            } else {
                // Reusing the old controller and resizing to the cell size keeps each decode at
                // thumbnail size while cells are recycled.
                image.setController(Fresco.newDraweeControllerBuilder()
                        .setOldController(image.getController())
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                                .setResizeOptions(new ResizeOptions(cellSize, cellSize))
                                .build())
                        .build());
                // Check marks follow the selected list; notifyDataSetChanged after each tap
                // redraws them.
                check.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}

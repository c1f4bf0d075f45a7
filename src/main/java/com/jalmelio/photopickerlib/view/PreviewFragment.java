/*
 * Shows one local image file with pinch zoom. newInstance puts the file path in the fragment
 * arguments, and onCreateView decodes that file into a bitmap, lets PhotoViewAttacher handle the
 * zoom gestures and reports taps to the hosting activity.
 */
package com.jalmelio.photopickerlib.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.image.UniversalImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewFragment extends Fragment {


    /**
     * The path is kept under the "path" argument key, which onCreateView reads back, so a fragment
     * the framework recreates from its arguments still finds it.
     */
    public static PreviewFragment newInstance(String path) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        UniversalImageView imageView = (UniversalImageView) view.findViewById(R.id.preview_image);
        imageView.setAutoSize(true);
        // PhotoViewAttacher zooms by the drawable's own size, which Fresco's drawable does not
        // report, so the picture is set as an ordinary bitmap.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString("path")));
        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        // The host must be an ImageSelectPreviewActivity, because the tap handler casts
        // getActivity() to it without checking.
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View tappedView, float x, float y) {
                ((ImageSelectPreviewActivity) getActivity()).onImageTap();
            }
        });
        return view;
    }
}

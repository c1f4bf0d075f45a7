/*
 * Shows a folder path as a horizontal row of clickable segments separated by arrow images. After
 * inflation, the row container is looked up by id. refreshPath removes the root prefix, splits the
 * remainder into segments and rebuilds the row. When the view is attached, a hosting Context that
 * implements IVideoPhotoInterface becomes the listener, and each segment click passes that
 * segment's full path to its refresh method.
 */
package com.duanqu.qupaicustomui.photolib;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupaicustomui.R;
import com.jalmelio.photopickerlib.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePathListScrollView extends HorizontalScrollView  {
    LinearLayout scrollview_containt;
    public FilePathListScrollView(Context context) {
        super(context);
    }

    public FilePathListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilePathListScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
         // Only this method sets the container, so refreshPath works only on a view inflated from
         // a layout holding that child id.
         scrollview_containt= (LinearLayout) findViewById(R.id.scrollview_containt);
    }

    synchronized public void refreshPath(String rootPath, String folderPath ){
        // Clearing first means each call rebuilds the whole row rather than appending to the
        // previous one.
        scrollview_containt.removeAllViews();
        // replaceAll treats rootPath as a regular expression and removes every match, so rootPath
        // "/sdcard" with folderPath "/sdcard/DCIM/Camera" gives "/DCIM/Camera".
        String relativePath = folderPath.replaceAll(rootPath,"");
        System.out.print(relativePath);
        if (!TextUtils.isEmpty(relativePath)) {
            String[] splits = relativePath.split(File.separator);
            int len = relativePath.length();
            if (len > 0) {
                List<String> visualPath = new ArrayList<>();
                for (int i = 0; i < splits.length; i++) {
                    String segment = splits[i];
                    // Splitting "/DCIM/Camera" yields a leading empty string, which is skipped
                    // here, leaving ["DCIM", "Camera"].
                    if (!TextUtils.isEmpty(segment))visualPath.add(segment);
                }
                addView(visualPath, folderPath);
            }
        }
    }

    private void addView(List<String> paths,String fullPath) {
        if (paths != null && paths.size() > 0) {
            for (String path : paths) {
                TextView textview = new TextView(scrollview_containt.getContext());
                textview.setText(path);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity=Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
                textview.setPadding(DensityUtils.dpToPx(getContext(),8),0,DensityUtils.dpToPx(getContext(),8),0);
                // the tag holds the full path up to and including this segment
                int index = fullPath.indexOf(path);
                if(index!=-1)
                    textview.setTag(fullPath.substring(0,index)+path);
                textview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String file_path = v.getTag().toString();
                        mIVideoPhotoInterface.refresh(file_path);
                    }
                });
                // Each segment is followed by an arrow that shares the same centered layout
                // params.
                scrollview_containt.addView(textview,params);
                ImageView arrow = new ImageView(scrollview_containt.getContext());
                arrow.setImageResource(R.drawable.rightarrow);
                scrollview_containt.addView(arrow,params);
            }
        }
    }

    private IVideoPhotoInterface mIVideoPhotoInterface;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener exists only while the view is attached to a Context implementing the
        // interface, and detaching clears it.
        if(getContext() instanceof IVideoPhotoInterface){
            mIVideoPhotoInterface = (IVideoPhotoInterface) getContext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(getContext() instanceof IVideoPhotoInterface){
            mIVideoPhotoInterface = null;
        }
    }
}

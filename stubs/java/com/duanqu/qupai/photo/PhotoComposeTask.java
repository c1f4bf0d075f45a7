// Stand-in for the video SDK's PhotoComposeTask interface (not served): makes a movie of pictures.
package com.duanqu.qupai.photo;

import com.duanqu.qupai.bean.PhotoModule;

import java.util.List;

public interface PhotoComposeTask {

    void addInputPaths(List<PhotoModule> photoList, int width, int height, String outputPath,
                       double continuedTime, double conversionTime);

    ReturnCode start();

    void stop();

    void setPhotoComposeCallback(PhotoComposeCallback callback);
}

// Stand-in for the video SDK's SceneLoader (not served): builds the scene JSON of a picture movie.
package com.duanqu.qupai.scene;

import com.duanqu.qupai.bean.PhotoModule;

import java.util.List;

public interface SceneLoader {

    String getTitle();

    String load(int width, int height, List<PhotoModule> photoList, double continuedTime, double conversionTime);
}

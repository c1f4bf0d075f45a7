/*
 * Groups video-editing resource lists by kind: filters, music, MV, MV music, general resources,
 * fonts, paster categories and paster correspondences. It holds data only and has no methods.
 */
package com.duanqu.qupaicustomui.dao.bean;

import com.duanqu.qupaicustomui.editor.VideoEditResources;
import com.duanqu.qupaicustomui.provider.DIYOverlayCategory;

import java.util.List;

public class ResourcesBean {

    public List<VideoEditResources> filter;
    public List<VideoEditResources> music;
    public List<VideoEditResources> mv;
    public List<DIYOverlayCategory> paster;
    public List<VideoEditResources> mvMusic;
    public List<VideoEditResources> resources;
    public List<VideoEditResources> font;
    public List<ResourceCorrespondence> pasterCorrespondence;

}

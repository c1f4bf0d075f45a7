/*
 * Host callbacks; FilePathListScrollView calls refresh with a clicked segment's full path.
 */
package com.duanqu.qupaicustomui.photolib;

public interface IVideoPhotoInterface {
    public String getRootPath();

    public void refresh(String filePath);

    public void leftClick();

    public void rightClick();

    public void cleanUp();
}

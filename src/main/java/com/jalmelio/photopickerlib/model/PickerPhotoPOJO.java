package com.jalmelio.photopickerlib.model;

import java.io.Serializable;

/**
 * What the picker offers and does with the chosen images.
 */
public class PickerPhotoPOJO implements Serializable {
    /** Crop the chosen image to aspectX:aspectY (1:1 when unset). */
    public boolean enableCrop;
    /** Show a chosen image full screen to confirm it (single mode). */
    public boolean enablePreview;
    /** Choose several images and confirm with "done"; else one tap chooses. */
    public boolean isMultiMode;
    /** The first cell takes a photo with the camera. */
    public boolean isShowCamera;
    public int requestCode;
    /** JPEG quality 1..100 of the image written; 0 returns the chosen files as they are. */
    public int compressRatio;
    public int aspectX;
    public int aspectY;
}

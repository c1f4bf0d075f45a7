package com.jalmelio.photopickerlib;

/**
 * The resource ids the picker's views read, the same ids as in R.
 */
public class ResourceIds {

    public static class Styleable {
        public static final int[] tm_universalimageview = R.styleable.tm_universalimageview;
        public static final int tm_universalimageview_Placeholder = R.styleable.tm_universalimageview_Placeholder;
    }
}

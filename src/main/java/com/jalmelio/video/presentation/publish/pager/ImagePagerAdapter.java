/*
 * Supplies a ViewPager with one ImageView per string in the array, each string parsed as a URI and
 * shown with setImageURI. The pager calls instantiateItem to build and attach a page, and
 * destroyItem to detach it. The returned ImageView is also the page's key, so isViewFromObject
 * compares by identity.
 */
package com.jalmelio.video.presentation.publish.pager;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmelio.video.log.DisplayUtils;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private String[] imageUrls;

    public ImagePagerAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Each page is a third of the screen wide, and its height wraps the image; on a
        // 1080-pixel-wide screen that is 360 pixels.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth()/3, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageURI(Uri.parse(imageUrls[position]));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView);
        return imageView;
    }

}

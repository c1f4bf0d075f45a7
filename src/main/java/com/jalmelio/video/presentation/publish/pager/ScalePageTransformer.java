/*
 * Scales, shifts and fades ViewPager pages by their offset from the center page. A page more than
 * one page away is hidden and held at minScale. Within one page of the center, the scale falls
 * linearly to minScale, and the alpha follows from the scale.
 */
package com.jalmelio.video.presentation.publish.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static float minScale=0.9f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        if (position < -1){
            page.setAlpha(0);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else if(position <= 1) {
            // Shrink and fade pages as they move away from the center
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            // For a 1000x1600 page at scale 0.9, horzMargin is 50 and vertMargin is 80. A left
            // page (position < 0) therefore moves by 50 - 40 = 10, and a right page by -10.
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            // Maps a scale between minScale and 1 onto an alpha between 0.5 and 1. At position
            // 0.05 the scale is 0.95, so alpha is 0.5*0.5+0.5 = 0.75. From |position| 0.1 on, the
            // scale is clamped at 0.9 and alpha stays at 0.5.
            page.setAlpha((scaleFactor-minScale)/(1-minScale)*0.5f+0.5f);
        } else {
            page.setAlpha(0);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        }
    }
}

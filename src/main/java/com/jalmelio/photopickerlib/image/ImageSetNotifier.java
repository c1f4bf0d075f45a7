package com.jalmelio.photopickerlib.image;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

/**
 * Told when a view's final image is set. A clickable view then dims its image while pressed, so
 * a tappable picture shows the touch; setImageUrl removes this again (touch listener and colour
 * filter) before the next image loads. Views that are not clickable keep their own touch handling.
 */
public class ImageSetNotifier {

    public static void notifyImageSet(final UniversalImageView view) {
        if (!view.isClickable()) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.clearColorFilter();
                        break;
                }
                return false;
            }
        });
    }
}

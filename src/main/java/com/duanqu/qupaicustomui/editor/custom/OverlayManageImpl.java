/*
 * Tracks the overlays added to the editor and which one is currently being edited, and drives that
 * overlay's edit state from touch gestures. Each added overlay's edit view gets its own
 * GestureDetector, all feeding one shared listener. A confirmed tap selects the visible overlay
 * under the finger, ends editing on the previous one, and starts editing on the new one after
 * stopping the player. A scroll that begins on the overlay being edited moves it. Most
 * interactions repost a 3-second task that ends editing on the current overlay, while text and
 * time editing cancel it. Touch down, move and up are reported to an optional StickerTouchListem.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.duanqu.qupai.effect.OverlayUIController;
import com.duanqu.qupai.effect.OverlaysManage;
import com.duanqu.qupai.effect.Player;

import java.util.ArrayList;
import java.util.List;

public class OverlayManageImpl implements OverlaysManage {

    private Player player;

    /**
     * Overlay that taps, drags and the timeout act on; null until one is added, and again after it
     * is removed.
     */
    private OverlayUIController currentEdit;

    private StickerTouchListem mStickerTouchListem;

    private List<OverlayUIController> controllers = new ArrayList<>();

    protected OverlayManageImpl(Player player) {
        this.player = player;
    }

    @Override
    public void onOverlayRemoved(OverlayUIController controller) {
        controllers.remove(controller);
        if (controller == currentEdit) {
            currentEdit = null;
        }
    }

    @Override
    public void onOverlayAdded(OverlayUIController controller) {
        controllers.add(controller);
        // The newest overlay always becomes the current one.
        currentEdit = controller;
        View editOverlay = controller.getEditOverlayView();
        // The gestureListener field is initialized at construction, before any overlay can be
        // added, so it is never null here.
        final GestureDetector gesture = new GestureDetector(editOverlay.getContext(),
                gestureListener);
        editOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gesture.onTouchEvent(event);
                // isStickMove is set by onScroll and cleared by onDown, so stickerTouchUp fires
                // only for a gesture that actually dragged.
                if (isStickMove && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mStickerTouchListem != null) {
                    mStickerTouchListem.stickerTouchUp();
                }

                // Returning true keeps the rest of the gesture's events coming to this view.
                return true;
            }
        });
        // Starts the timeout for the new overlay.
        resetEditCompleted();
    }

    @Override
    public void onOverlayTimeEditing(boolean isTimeEditing) {
        if (isTimeEditing) {
            removeEditCallBack();
        } else {
            resetEditCompleted();
        }
    }

    @Override
    public OverlayUIController getCurrentEditOverlay() {
        return currentEdit;
    }

    /**
     * Returns the live list, not a copy.
     */
    protected List<OverlayUIController> getOverlays() {
        return controllers;
    }

    @Override
    public void onOverlayTextEditing(OverlayUIController controller) {
        controller.setTextEditCompleted(false);
        removeEditCallBack();

    }

    private final MyOnGestureListener gestureListener = new MyOnGestureListener();

    @Override
    public void onOverlayTransform(OverlayUIController controller) {
        resetEditCompleted();
    }

    @Override
    public void onOverlayEditStart() {

    }

    @Override
    public void onOverlayEditCompleted() {

    }

    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        float mPosX;
        float mPosY;

        /**
         * Set again on every onDown: true only when the current overlay is in edit mode and the
         * touch landed on its content.
         */
        boolean shouldDrag = true;

        boolean shouldDrag() {
            return shouldDrag;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.d("MOVE", "onDoubleTapEvent");
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("MOVE", "onSingleTapConfirmed");
            Log.d("MOVE", "onSingleTapUp");
            // A tap that was not on the overlay being edited picks the first visible overlay, in
            // insertion order, whose content holds the point.
            if (!shouldDrag) {

                boolean isShouldHidden = true;
                for (OverlayUIController controller : controllers) {
                    if (controller.isVisible()
                            && controller.contentContains(e.getX(), e.getY())) {
                        isShouldHidden = false;
                        if (currentEdit != null && currentEdit != controller
                                && !currentEdit.isEditCompleted()) {
                            currentEdit.editTimeCompleted();
                        }
                        currentEdit = controller;
                        // isEditCompleted means the overlay is not in edit mode, so the tap starts
                        // editing it and stops playback.
                        if (controller.isEditCompleted()) {
                            player.stop();
                            controller.editTimeStart();

                        }
                        break;
                    }
                }
                // A tap on empty space ends editing of the current overlay.
                if (isShouldHidden) {
                    if (currentEdit != null && !currentEdit.isEditCompleted()) {
                        currentEdit.editTimeCompleted();
                    }
                }
                if (mStickerTouchListem != null) {
                    mStickerTouchListem.stickerTouchDown();
                }

            } else {
                // A tap on the overlay being edited moves to another overlay covering the same
                // point if one is found. If editing had already ended, the tap restarts it.
                if (!currentEdit.isEditCompleted()) {
                    for (OverlayUIController controller : controllers) {
                        if (controller.isVisible()
                                && controller.contentContains(e.getX(), e.getY())) {
                            if (controller != currentEdit) {
                                currentEdit.editTimeCompleted();
                                currentEdit = controller;
                                if (controller.isEditCompleted()) {
                                    player.stop();
                                    controller.editTimeStart();

                                }
                                break;
                            }
                        }
                    }
                } else {
                    player.stop();

                    currentEdit.editTimeStart();
                }
            }
            // Every confirmed tap restarts the 3-second timeout.
            resetEditCompleted();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.d("MOVE", "onShowPress");
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (shouldDrag()) {
                isStickMove = true;
                // onDown zeroes both positions, so the first scroll of a gesture starts from the
                // down event. Example: down at (100,200) and a scroll to (110,205) give
                // moveContent(10,5), and later moves use the last position.
                if (mPosX == 0 || mPosY == 0) {
                    mPosX = e1.getX();
                    mPosY = e1.getY();
                }
                float x = e2.getX();
                float y = e2.getY();

                currentEdit.moveContent(x - mPosX, y - mPosY);
                mPosX = x;
                mPosY = y;
                if (mStickerTouchListem != null) {
                    mStickerTouchListem.stickerMove();
                }
            }
            Log.d("MOVE", "onScroll shouldDrag : " + shouldDrag + " x : " + mPosX + " y : " + mPosY + " dx : " + distanceX + " dy : " + distanceY);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("MOVE", "onLongPress");
            resetEditCompleted();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("MOVE", "onFling");

            return false;
        }

        /**
         * Returns false; the detector still produces tap and scroll callbacks because the touch
         * listener consumes the event.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            isStickMove = false;
            Log.d("MOVE", "onDown (" + e.getX() + " : " + e.getY() + ")");
            if (currentEdit != null) {
                // 仅当当前贴纸处于编辑状态且触摸点落在贴纸上时才拖动
                shouldDrag = !currentEdit.isEditCompleted()
                        && currentEdit.contentContains(e.getX(), e.getY());
            } else {
                shouldDrag = false;
            }
            // Clears the drag origin so the next onScroll takes it from the down event.
            mPosX = 0;
            mPosY = 0;
            return false;
        }
    }

    boolean isStickMove = false;

    /**
     * Removing before posting keeps at most one pending timeout for the current overlay's view.
     */
    private void resetEditCompleted() {
        removeEditCallBack();
        postEditCallBack();

    }

    private final Runnable completedEditImage = new Runnable() {
        @Override
        public void run() {
            if (currentEdit != null && !currentEdit.isEditCompleted()) {
                currentEdit.editTimeCompleted();
            }
        }
    };

    private void postEditCallBack() {
        if (currentEdit != null) {
            // Posted on the current overlay's view, so it runs on the UI thread after 3000 ms.
            currentEdit.getEditOverlayView().postDelayed(completedEditImage, 3000);
        }
    }

    private void removeEditCallBack() {
        if (currentEdit != null) {
            currentEdit.getEditOverlayView().removeCallbacks(completedEditImage);
        }
    }

    public interface StickerTouchListem {
        void activePage(int type);

        void stickerTouchDown();

        void stickerTouchUp();

        void stickerMove();
    }


    public void setStickerTouchListem(StickerTouchListem mStickerTouchListem) {
        this.mStickerTouchListem = mStickerTouchListem;
    }
}

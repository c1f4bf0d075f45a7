// Stand-in for the video SDK's OverlaysManage (not served): the app's side of overlay editing; the
// engine reports each overlay's life and edits to it.
package com.duanqu.qupai.effect;

public interface OverlaysManage {

    void onOverlayRemoved(OverlayUIController controller);

    void onOverlayAdded(OverlayUIController controller);

    void onOverlayTimeEditing(boolean isTimeEditing);

    OverlayUIController getCurrentEditOverlay();

    void onOverlayTextEditing(OverlayUIController controller);

    void onOverlayTransform(OverlayUIController controller);

    void onOverlayEditStart();

    void onOverlayEditCompleted();
}

package com.duanqu.qupaicustomui.editor.custom.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The editor's bottom panel. Its first child is the handle, which always shows. Position 0: open;
 * 1: moved out of the way while a sticker is dragged; 2: closed down to the handle. target()
 * opens or closes it; the listener hears each new position.
 */
public class PanelBottonLayout extends LinearLayout {

    public interface SelcetListem {
        void selcet(int position);
    }

    public static final int POSITION_OPEN = 0;
    public static final int POSITION_HIDDEN = 1;
    public static final int POSITION_CLOSED = 2;

    private static final long ANIMATION_MS = 200;

    private SelcetListem listener;
    private int position = POSITION_OPEN;

    public PanelBottonLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PanelBottonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSelcetListem(SelcetListem listener) {
        this.listener = listener;
    }

    /** Opens a closed panel, closes an open one. */
    public void target() {
        moveTo(position == POSITION_OPEN ? POSITION_CLOSED : POSITION_OPEN);
    }

    /** A sticker is dragged: an open panel gets out of the way. */
    public void stickerMove() {
        if (position == POSITION_OPEN) {
            moveTo(POSITION_HIDDEN);
        }
    }

    /** The sticker was let go: a panel that got out of the way opens again. */
    public void stickerTouchUp() {
        if (position == POSITION_HIDDEN) {
            moveTo(POSITION_OPEN);
        }
    }

    private void moveTo(int newPosition) {
        position = newPosition;
        float y;
        if (newPosition == POSITION_OPEN) {
            y = 0;
        } else if (newPosition == POSITION_HIDDEN) {
            y = getHeight();
        } else {
            View handle = getChildCount() > 0 ? getChildAt(0) : null;
            y = getHeight() - (handle == null ? 0 : handle.getHeight());
        }
        animate().translationY(y).setDuration(ANIMATION_MS).start();
        if (listener != null) {
            listener.selcet(newPosition);
        }
    }
}

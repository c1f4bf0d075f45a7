// Stand-in for the video SDK's OverlayUIController (not served): one caption or sticker on the
// preview. Its edit view fills the overlay layout and holds the content (text or picture), which
// can be moved; while it is being edited the content shows a frame.
package com.duanqu.qupai.effect;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.project.Project;

public class OverlayUIController {

    private final EffectService owner;
    private final Project.Overlay record;
    private final FrameLayout editView;
    private final View content;
    private boolean editing;

    OverlayUIController(EffectService owner, ViewGroup layout, Project.Overlay record,
                        Typeface typeface, Bitmap picture, boolean editing) {
        this.owner = owner;
        this.record = record;
        this.editing = editing;
        editView = new FrameLayout(layout.getContext());
        layout.addView(editView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (picture == null) {
            TextView text = new TextView(layout.getContext());
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            text.setShadowLayer(2, 1, 1, Color.BLACK);
            if (typeface != null) {
                text.setTypeface(typeface);
            }
            text.setText(record.text);
            content = text;
        } else {
            ImageView image = new ImageView(layout.getContext());
            image.setImageBitmap(picture);
            content = image;
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                layout.getResources().getDisplayMetrics());
        content.setPadding(pad, pad, pad, pad);
        editView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.setTranslationX(record.x);
        content.setTranslationY(record.y);
        showFrame();
    }

    public View getEditOverlayView() {
        return editView;
    }

    public boolean isText() {
        return content instanceof TextView;
    }

    public String getText() {
        return record.text;
    }

    public void setText(String text) {
        record.text = text;
        if (content instanceof TextView) {
            ((TextView) content).setText(text);
        }
    }

    /** The text is edited by the app's own dialog; the stand-in draws the same either way. */
    public void setTextEditCompleted(boolean completed) {
    }

    public boolean isVisible() {
        return editView.getVisibility() == View.VISIBLE && content.getVisibility() == View.VISIBLE;
    }

    /** x and y in the edit view's coordinates. */
    public boolean contentContains(float x, float y) {
        float left = content.getLeft() + content.getTranslationX();
        float top = content.getTop() + content.getTranslationY();
        return x >= left && x < left + content.getWidth() && y >= top && y < top + content.getHeight();
    }

    public boolean isEditCompleted() {
        return !editing;
    }

    public void editTimeStart() {
        editing = true;
        showFrame();
        owner.onOverlayEditStart(this);
    }

    public void editTimeCompleted() {
        editing = false;
        showFrame();
        owner.onOverlayEditCompleted(this);
    }

    public void moveContent(float dx, float dy) {
        content.setTranslationX(content.getTranslationX() + dx);
        content.setTranslationY(content.getTranslationY() + dy);
        record.x = content.getTranslationX();
        record.y = content.getTranslationY();
        owner.onOverlayTransform(this);
    }

    /** Overlays take touches only on the overlay pages. */
    void setEditable(boolean editable) {
        editView.setEnabled(editable);
    }

    AssetID getAssetID() {
        return new AssetID(record.assetType, record.assetId);
    }

    private void showFrame() {
        if (editing) {
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.TRANSPARENT);
            frame.setStroke(2, Color.WHITE, 8, 6);
            content.setBackgroundDrawable(frame);
        } else {
            content.setBackgroundDrawable(null);
        }
    }
}

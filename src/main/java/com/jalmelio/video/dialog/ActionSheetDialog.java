/*
 * Builder methods queue items and dividers into one list and return the dialog for chaining.
 * showSheet then turns that list into a vertical layout, makes the window span the width at the
 * bottom of the screen, and shows it. Each row's click handler reads the listener field at tap
 * time, so whichever listener is set then decides. Builder calls made after showSheet do not
 * change a sheet already built.
 */
package com.jalmelio.video.dialog;

import aimoxiu.theme.zg.R;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of actions at the bottom of the screen, built in the order items and dividers are added.
 * A tap on an item asks the listener; the sheet closes when the listener returns true (or when
 * there is no listener).
 */
public class ActionSheetDialog extends Dialog {

    private final Context context;
    /**
     * Holds both ActionItem and Divider objects in insertion order; showSheet treats every entry
     * that is not a Divider as an ActionItem.
     */
    private final List<Object> entries = new ArrayList<Object>();
    /**
     * A color resource id; 0, the default, leaves the sheet without a background color of its own.
     */
    private int backgroundColorRes;
    private ActionListener listener;

    public ActionSheetDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    public ActionSheetDialog setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    /**
     * @param id    the index the listener gets back from ActionItem.getIndex()
     * @param badge shows the "new" badge beside the title
     */
    public ActionSheetDialog addItem(int id, String title, boolean badge) {
        entries.add(new ActionItem(id, title, badge));
        return this;
    }

    /**
     * @param height the divider's height in px
     */
    public ActionSheetDialog addDivider(int height, int color) {
        entries.add(new Divider(height, color));
        return this;
    }

    public ActionSheetDialog setOnActionListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void showSheet() {
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        if (backgroundColorRes != 0) {
            // Resolves the resource to a color value first, because setBackgroundColor takes a
            // color, not a resource id.
            sheet.setBackgroundColor(context.getResources().getColor(backgroundColorRes));
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Object entry : entries) {
            if (entry instanceof Divider) {
                View line = new View(context);
                line.setBackgroundColor(((Divider) entry).color);
                // A full-width line whose height is the divider's pixel value as given, with no
                // density conversion.
                sheet.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((Divider) entry).height));
            } else {
                final ActionItem item = (ActionItem) entry;
                // Inflating against the sheet without attaching lets the row keep the layout
                // params from its XML; the row is added below once filled in.
                View row = inflater.inflate(R.layout.tm_action_sheet_item, sheet, false);
                ((TextView) row.findViewById(R.id.actionTitle)).setText(item.title);
                // GONE rather than INVISIBLE, so a row without a badge does not reserve the
                // badge's space.
                row.findViewById(R.id.actionBadge).setVisibility(item.badge ? View.VISIBLE : View.GONE);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener closes the sheet on every tap; otherwise a false return
                        // keeps it open.
                        if (listener == null || listener.onAction(item)) {
                            dismiss();
                        }
                    }
                });
                sheet.addView(row);
            }
        }
        // Requested before setContentView, since the platform accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(sheet);
        Window window = getWindow();
        // Width MATCH_PARENT and gravity BOTTOM pin the sheet across the bottom edge of the
        // screen; the changed attributes take effect through setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        show();
    }

    public interface ActionListener {
        /**
         * @return true when the sheet should close
         */
        boolean onAction(ActionItem actionItem);
    }

    public static class ActionItem {
        private final int index;
        private final String title;
        private final boolean badge;

        ActionItem(int index, String title, boolean badge) {
            this.index = index;
            this.title = title;
            this.badge = badge;
        }

        public int getIndex() {
            return index;
        }
    }

    private static class Divider {
        final int height;
        final int color;

        Divider(int height, int color) {
            this.height = height;
            this.color = color;
        }
    }
}

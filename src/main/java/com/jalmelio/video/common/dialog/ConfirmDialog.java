/*
 * Modal two-button confirmation dialog. The constructor inflates its layout, sizes and centres the
 * window, fills the header and button labels from a DialogContent, and sends both button clicks to
 * one ConfirmDialogListener. Neither button dismisses the dialog, so the listener gets the dialog
 * to close it. Touches outside do not cancel it, but the back key can still cancel it by Dialog's
 * default without either callback running.
 */
package com.jalmelio.video.common.dialog;

import aimoxiu.theme.zg.R;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private LinearLayout confirmButton;
    private LinearLayout cancelButton;
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context, DialogContent content, ConfirmDialogListener listener) {
        super(context, R.style.TMShowDialog);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.tm_common_dialog_style_one, null);
        this.listener = listener;
        this.setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Width is 80% of the screen width, and height is also taken from the width: 31% when the
        // screen height is exactly 1800 px, 38% otherwise. E.g. a 1080 px wide screen gives 864 by
        // 410 px, or 864 by 334 px at height 1800.
        lp.width = (int) (dm.widthPixels * .8); // 宽度
        if (dm.heightPixels == 1800){
            lp.height = (int) (dm.widthPixels * .31);
        } else {
            lp.height = (int) (dm.widthPixels * .38);
        }
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        this.setCanceledOnTouchOutside(false);

        confirmButton = (LinearLayout) contentView.findViewById(R.id.confirm);
        cancelButton = (LinearLayout) contentView.findViewById(R.id.cancel);

        TextView headText = (TextView) contentView.findViewById(R.id.header_text);
        TextView confirmText = (TextView) contentView.findViewById(R.id.confirm_text);
        TextView cancelText = (TextView) contentView.findViewById(R.id.cancel_text);

        headText.setGravity(Gravity.CENTER);
        headText.setIncludeFontPadding(false);
        headText.setText(content.headerText);
        confirmText.setText(content.confirmText);
        cancelText.setText(content.cancelText);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler, so the click is dispatched by view id; the listener
        // must be non-null or a click throws.
        if (view.getId() == R.id.confirm) {
            listener.onConfirm(ConfirmDialog.this);
        } else if (view.getId() == R.id.cancel) {
            listener.onCancel(ConfirmDialog.this);
        }
    }

    public interface ConfirmDialogListener {
        void onConfirm(ConfirmDialog dialog);

        void onCancel(ConfirmDialog dialog);
    }
}

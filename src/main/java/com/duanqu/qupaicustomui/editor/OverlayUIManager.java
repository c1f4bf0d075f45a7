/*
 * Adds a text prompt to the overlay tracking of OverlayManageImpl. When a caption enters text
 * editing, playback stops and a dialog shows the current text. Either button ends the edit through
 * finishTextEditing, which marks the text edit completed and restarts the auto-complete timer by
 * way of onOverlayTransform.
 */
package com.duanqu.qupaicustomui.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OverlayUIController;
import com.duanqu.qupai.effect.Player;
import com.duanqu.qupaicustomui.editor.custom.OverlayManageImpl;

/**
 * The editor's overlay manager: besides moving and finishing overlays (OverlayManageImpl), it
 * asks for the text of a caption when the caption's text is to be edited.
 */
public class OverlayUIManager extends OverlayManageImpl {

    private final Activity activity;
    private final Player player;

    public OverlayUIManager(Activity activity, AssetRepository repository, EffectService effectService, Player player) {
        super(player);
        this.activity = activity;
        this.player = player;
    }

    @Override
    public void onOverlayTextEditing(final OverlayUIController controller) {
        // Runs first so the pending auto-complete cannot close the overlay while the dialog is
        // open.
        super.onOverlayTextEditing(controller);
        player.stop();
        final EditText input = new EditText(activity);
        input.setSingleLine(false);
        input.setText(controller.getText());
        // Places the cursor after the existing text.
        input.setSelection(input.getText().length());
        // The dialog cannot be dismissed by back or by an outside touch, so the edit ends only
        // through one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("输入文字")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        // Blank input keeps the previous text; for example, two spaces trim to
                        // empty and leave the caption unchanged.
                        if (!TextUtils.isEmpty(text)) {
                            controller.setText(text);
                        }
                        finishTextEditing(controller);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishTextEditing(controller);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void finishTextEditing(OverlayUIController controller) {
        controller.setTextEditCompleted(true);
        // restarts the overlay's 3 s edit time
        onOverlayTransform(controller);
    }
}

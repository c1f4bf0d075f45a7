package com.jalmelio.video.presentation.message.view;

import aimoxiu.theme.zg.R;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.video.api.MineApi;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.common.contract.TargetNavigator;
import com.jalmelio.video.presentation.message.callbacks.DialogListController;
import com.jalmelio.video.presentation.message.callbacks.ResultListener;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.DialogPOJO;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;

import rx.Subscriber;

/**
 * Input bar under a conversation. It sends text or images and reports each row's progress to the
 * list through updateItemStatus.
 */
public class DialogBottomMenu extends LinearLayout implements ResultListener {

    protected Context context;

    protected DialogListController dialogList;

    protected TargetNavigator toaster;

    private EditText inputText;

    private TextView submitButton;

    private DialogPOJO.MenuConfig menuConfig;

    private ImageView pictureButton;

    private MessagePOJO.Author target;

    private LinearLayout pictureSelectLayout;

    public DialogBottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.toaster = BaseActivity.findRouter(context);
    }

    public DialogBottomMenu(Context context) {
        this(context, null);
    }

    public void setDialogList(DialogListController dialogList) {
        this.dialogList = dialogList;
    }

    /**
     * Only target, the other side of the conversation, is kept, and sends use
     * target.getIdentity(). bind must therefore run before any send, or target is null.
     */
    public void bind(DialogPOJO.MenuConfig menuConfig, MessagePOJO.Author target, MessagePOJO.Author mine) {
        this.menuConfig = menuConfig;
        this.target = target;
    }

    /**
     * Gets the new item's row position from dialogList, then takes the same path a retry uses.
     */
    public void sendText(String text) {
        DialogItem item = DialogItem.newTextSendItem(text);
        int position = dialogList.addItemAtTop(item);
        resendText(text, position);
    }

    /**
     * Also the retry entry for failed text rows. The status codes passed to updateItemStatus match
     * DialogItem: 1 loading here, 0 OK on completion, 2 fail on error.
     */
    @Override
    public void resendText(String text, int position) {
        // 更新为发送中状态
        dialogList.updateItemStatus(position, DialogItem.STATUS_LOADING);
        MineApi.sendMessage(target.getIdentity(), text)
                .subscribe(new SendSubscriber(position));
    }

    public void sendImage(String image) {
        DialogItem item = DialogItem.newImageSendItem(image);
        int position = dialogList.addItemAtTop(item);
        resendImage(image, position);
    }

    /**
     * Image counterpart of resendText. path is the local file path, which the retry icon in
     * DialogItemImageView also passes back.
     */
    @Override
    public void resendImage(String path, int position) {
        // 更新为发送中状态
        dialogList.updateItemStatus(position, DialogItem.STATUS_LOADING);
        MineApi.uploadImage(target.getIdentity(), path)
                .subscribe(new SendSubscriber(position));
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        pictureButton = (ImageView) this.findViewById(R.id.editorImageBtn);
        inputText = (EditText) this.findViewById(R.id.editorTextInput);
        pictureSelectLayout = (LinearLayout) this.findViewById(R.id.ll_select_pictur);
        // The cursor stays hidden until the field is tapped; the click listener below shows it.
        inputText.setCursorVisible(false);
        submitButton = (TextView) this.findViewById(R.id.editorSubmit);
        bindListeners();
    }

    private void bindListeners() {
        pictureSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Casts context to Activity, so this view must be inflated with an Activity
                // context or the cast throws ClassCastException.
                com.jalmelio.photopickerlib.PhotoPicker.startPick((Activity) context, true, true, false);
            }
        });
        inputText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.setCursorVisible(true);
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputText.getText().toString();
                // Empty input sends nothing. The field is cleared only after sendText has started
                // the request.
                if (TextUtils.isEmpty(text)) {
                    // 什么都不干
                } else {
                    sendText(text);
                    inputText.setText("");
                }
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }

    /**
     * Maps the request lifecycle onto the row's status. Completion sets 0, and an error shows the
     * message through showMessage and sets 2. The Boolean from onNext does not affect the status.
     */
    private class SendSubscriber extends Subscriber<Boolean> {
        @Override
        public void onNext(Boolean result) {
            this.onResult(result);
        }

        int position;

        public SendSubscriber(int position) {
            this.position = position;
        }

        public void onCompleted() {
            dialogList.updateItemStatus(position, DialogItem.STATUS_OK);
        }

        public void onError(Throwable e) {
            toaster.showMessage("消息发送失败:" + e.getMessage());
            dialogList.updateItemStatus(position, DialogItem.STATUS_FAIL);
        }

        public void onResult(Boolean result) {
        }
    }
}

/*
 * Base for conversation fragments: it listens for push broadcasts with the action
 * "com.jalmelio.pushlib.message" between onStart and onStop. Each user message that was not
 * already notified and that names both a target and a type is passed to onUserMessage, which
 * subclasses override. After its activity is created, it registers itself with a DialogActivity
 * host so that picked images reach onImagesSelected. That method sends a single chosen image
 * through the bottom menu. bindViews wires the load-status and content views and starts with the
 * bottom menu hidden.
 */
package com.jalmelio.video.presentation.message.fragments;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.jalmelio.pushlib.PushMessage;
import com.jalmelio.pushlib.PushMessageReceiver;
import com.jalmelio.video.common.NetErrAndLoadView;
import com.jalmelio.video.common.fragment.BaseLoadFragment;
import com.jalmelio.video.log.LogUtils;
import com.jalmelio.video.misc.push.PushMessageContent;
import com.jalmelio.video.presentation.message.activities.DialogActivity;
import com.jalmelio.video.presentation.message.view.DialogBottomMenu;

import java.util.ArrayList;

public class DialogBaseFragment extends BaseLoadFragment {
  protected DialogBottomMenu bottomMenu;
  protected PushMessageReceiver pushReceiver = new PushMessageReceiver() {
    @Override
    protected void onPushMessage(Context context, PushMessage message) {
      super.onPushMessage(context, message);

      Log.i("MX","onReceivePushMessage"+new Gson().toJson(message));

      PushMessageContent content = message.parseContent(PushMessageContent.class);
      // Pushes already shown as notifications are skipped; only content whose type is
      // "user_message" goes on to the data check.
      if (!message.getNotified() && content != null && content.type.equals("user_message")) {
        PushMessageContent.UserMessage data = content.getData(PushMessageContent.UserMessage.class);

        if (data != null && data.target != null && data.type != null) {
          onUserMessage(data);
        }

      }
    }
  };
  private static final String TAG = DialogBaseFragment.class.getName();

  /**
   * Always returns a DialogListFragment, with type and url passed through as its arguments.
   */
  public static DialogBaseFragment createFragment(String type, String url) {
    return DialogListFragment.newInstance(type, url);
  }

  protected void onUserMessage(PushMessageContent.UserMessage message) {

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getActivity() instanceof DialogActivity) {
      ((DialogActivity) getActivity()).setDialogFragment(this);
    }
  }

  @Override public void onStart() {
    super.onStart();

    IntentFilter filter = new IntentFilter("com.jalmelio.pushlib.message");
    // Paired with the unregister in onStop, so the receiver is active only while the fragment is
    // started.
    getActivity().registerReceiver(pushReceiver, filter);
  }

  @Override public void onStop() {
    super.onStop();

    getActivity().unregisterReceiver(pushReceiver);
  }

  public void onImagesSelected(ArrayList<String> images) {
    LogUtils.debug(TAG,"onImageSelected"+images);
    // Only a selection of exactly one path is sent; empty lists and multi-image lists are ignored.
    if (bottomMenu != null && images != null && images.size() == 1) {
      LogUtils.debug(TAG,"onImageSelected exec");
      bottomMenu.sendImage(images.get(0));
    }
  }

  protected void bindViews(View view) {
    setLoadView((NetErrAndLoadView) view.findViewById(R.id.netErrAndLoad));
    bindContentView(view.findViewById(R.id.mainView), this);

    bottomMenu = ((DialogBottomMenu) view.findViewById(R.id.buttonMenu));
    // Stays hidden until a subclass decides from loaded data whether to show it.
    bottomMenu.setVisibility(View.GONE);
  }
}

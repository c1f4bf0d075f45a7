/*
 * Hosts one conversation screen: onCreate binds the toolbar title view, then reads the "type" and
 * "url" extras from the launching intent and places the fragment built from them into the
 * container. The fragment registers itself back through setDialogFragment, so image-picker results
 * arriving in onActivityResult can be forwarded to it as a list of paths. Title changes are
 * mirrored into the toolbar text.
 */
package com.jalmelio.video.presentation.message.activities;

import aimoxiu.theme.zg.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.presentation.message.fragments.DialogBaseFragment;

public class DialogActivity extends ChannelActivity {
  private TextView titleView;
  /**
   * Set by the fragment once its activity is created; while it is null, picker results are
   * dropped.
   */
  public DialogBaseFragment dialogFragment;

  @Override
  public void initLayout() {
    setContentView(R.layout.tm_message_dialog_activity);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bindViews();
    loadDialogFragment();
  }

  public void setDialogFragment(DialogBaseFragment fragment) {
    dialogFragment = fragment;
  }

  private void loadDialogFragment() {
    Intent intent = getIntent();

    String url = intent.getStringExtra("url");
    DialogBaseFragment frag = DialogBaseFragment.createFragment(intent.getStringExtra("type"), url);

    if (frag == null) {
      showMessage("错误的类型");
    } else {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      transaction.replace(R.id.fragmentContainer, frag);
      transaction.commit();
    }
  }

  private void bindViews() {
    titleView = (TextView) findViewById(R.id.toolbarTitle);
  }

  @Override
  protected void onTitleChanged(CharSequence title, int color) {
    super.onTitleChanged(title, color);
    titleView.setText(title);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null) {
      Bundle bundle = data.getExtras();

      if (bundle != null && dialogFragment != null) {
        // Only the "outputList" string list from the result extras is passed on; the request and
        // result codes are not checked.
        dialogFragment.onImagesSelected(bundle.getStringArrayList("outputList"));
      }
    }
  }
}

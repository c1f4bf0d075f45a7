/*
 * Shows the user's message list fetched from the intent's "url" extra, and resets the stored
 * unread count to zero on each load. The response fills the adapter, picks between the no-data tip
 * and the list, and decides whether the toolbar menu for clearing all messages is shown. Tapping
 * that menu opens a confirm dialog whose onConfirm calls the delete API and reloads the list on
 * success. A new intent replaces the old one and also reloads. Row taps go to the row view's own
 * click handler, and deleteMessage removes a single row once its request succeeds.
 */
package com.jalmelio.video.presentation.message.activities;

import aimoxiu.theme.zg.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.common.NetErrAndLoadView;
import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.common.dialog.ConfirmDialog;
import com.jalmelio.video.common.dialog.ConfirmDialog.ConfirmDialogListener;
import com.jalmelio.video.common.dialog.DialogContent;
import com.jalmelio.video.common.swipe.RefreshLayout;
import com.jalmelio.video.common.view.adapter.DividerItemDecoration;
import com.jalmelio.video.log.GestureItemTouchListener;
import com.jalmelio.video.presentation.message.adapter.MessageListAdapter;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;
import com.jalmelio.video.presentation.message.view.MessageItemView;

import rx.Subscriber;

public class MessageActivity extends ChannelActivity implements ConfirmDialogListener, RefreshLayout.RefreshListener {
  private MessageListAdapter adapter;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private RefreshLayout refreshLayout;
  private String nextUrl;
  /**
   * Delete endpoint from the last response's menu; setupMenu assigns it only when delApi is
   * non-empty and never clears it, so it keeps its value when a later response hides the menu.
   */
  private String deleteUrl;
  private TextView menuView;

  @Override
  public void initLayout() {
    setContentView(R.layout.tm_message_activity);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setPageName("/mine/message/");

    super.onCreate(savedInstanceState);
    bindViews();
    setupList();
    loadMessages();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // setIntent comes first so that loadMessages reads the url extra from the new intent rather
    // than from the one that created the activity.
    setIntent(intent);
    loadMessages();
  }

  @Override
  public void onRefresh() {
    // No request is made here: the refresh only ends through refreshWithMessage, and the list
    // stays as it was.
    refreshLayout.refreshWithMessage(false, "找到了（｡ò ∀ ó｡）", 500);
  }

  private void loadMessages() {
    String url = getIntent().getStringExtra("url");

    // The count is reset before the request starts, so it reaches zero even if the request fails.
    AuthHelper.setMsgCount(this, 0);
    RequestHelper.request(url, MessagePOJO.class).subscribe(new Subscriber() {
      @Override
      public void onNext(Object o) {
        onMessagesLoaded((MessagePOJO) o);
      }

      @Override
      public void onCompleted() {}

      @Override
      public void onError(Throwable e) {
        // A failure shows its text in the same status slot (2) that is used for the no-data tip.
        onChildUpdated(2, e.getMessage());
      }

      public void onMessagesLoaded(MessagePOJO result) {
        // A missing or empty list shows the no-data tip through onChildUpdated(2, ...). Otherwise
        // onChildRemoved(1) is called. A missing response then empties the list and hides the menu.
        if (result == null || result.list == null || result.list.size() == 0) {
          onChildUpdated(2, getResources().getString(R.string.tm_page_no_data_tips));
        } else {
          onChildRemoved(1);
        }
        adapter.setData(result == null ? null : result.list);
        setupMenu(result == null ? null : result.menu);
        // nextUrl keeps its old value when the response carries no meta.
        if (result != null && result.meta != null) {
          nextUrl = result.meta.next;
        }
      }
    });
  }

  private void setupMenu(final MessagePOJO.MenuConfig menu) {
    // The menu is shown only when the response names a non-empty delete API; a null response or a
    // missing menu hides it.
    if (menu != null && !TextUtils.isEmpty(menu.delApi)) {
      menuView.setVisibility(View.VISIBLE);
      deleteUrl = menu.delApi;
      menuView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          DialogContent content = new DialogContent();
          content.cancelText = "取消";
          content.confirmText = "确定";
          content.headerText = "您确认要清空消息么？";
          new ConfirmDialog(MessageActivity.this, content, MessageActivity.this).show();
        }
      });
    } else {
      menuView.setVisibility(View.GONE);
    }
  }

  private void bindViews() {
    initComponentView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));
    this.refreshLayout = ((RefreshLayout) findViewById(R.id.mainView));
    bindContent(this.refreshLayout, this);
    this.recyclerView = ((RecyclerView) findViewById(R.id.listContainer));
    menuView = (TextView) findViewById(R.id.toolbarMenu);
  }

  private void setupList() {
    refreshLayout.setOnRefreshListener(this);
    adapter = new MessageListAdapter(this);
    this.layoutManager = new LinearLayoutManager(this);

    this.recyclerView.setAdapter(adapter);
    this.recyclerView.setLayoutManager(layoutManager);
    this.recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

    this.recyclerView.addOnItemTouchListener(new GestureItemTouchListener(this, this.recyclerView, new GestureItemTouchListener.ItemClickListener() {
      @Override
      public void onItemLongPress(View childView, int position) {}

      @Override
      public boolean onItemClick(View childView, int position) {
        ((MessageItemView) childView).onClick(childView);
        return true;
      }
    }));
  }

  /**
   * position is fixed when the request starts; the row at that index is removed only after the
   * server answers, and the list is not reloaded.
   */
  public void deleteMessage(final int position, String url) {
    RequestHelper.request(url, Boolean.class).subscribe(new Subscriber() {
      @Override
      public void onNext(Object o) {
        showMessage("刪除成功");
        adapter.removeItem(position);
      }

      @Override
      public void onCompleted() {}

      @Override
      public void onError(Throwable e) {
        showMessage("error:" + e.getMessage());
      }
    });
  }

  @Override
  public void onConfirm(ConfirmDialog dialog) {
    if (!TextUtils.isEmpty(deleteUrl)) {
      RequestHelper.request(deleteUrl, Boolean.class).subscribe(new Subscriber() {
        @Override
        public void onNext(Object o) {
          showMessage("清空成功");
          // A successful clear reloads from the intent url rather than emptying the adapter
          // locally.
          loadMessages();
        }

        @Override
        public void onCompleted() {
          // The dialog closes on completion or error, so it stays open while the request runs; if
          // deleteUrl is empty, nothing is sent and the dialog stays open.
          dialog.dismiss();
        }

        @Override
        public void onError(Throwable e) {
          showMessage("error:" + e.getMessage());
          dialog.dismiss();
        }
      });
    }
  }

  @Override
  public void onCancel(ConfirmDialog dialog) {
    dialog.dismiss();
  }
}

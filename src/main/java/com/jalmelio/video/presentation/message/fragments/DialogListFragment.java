/*
 * Shows one conversation as a reverse-laid-out list and pages it in both directions. onCreateView
 * reads the "type" and "target" arguments, builds the views and the list, and loads the first page
 * from the target url. That page sets the author, the title, the bottom menu and the prevUrl and
 * nextUrl cursors. Scrolling to the list's end appends older items from prevUrl, and a matching
 * push inserts newer items from nextUrl at position 0. Every page is reversed before it reaches
 * the adapter, and the bottom menu uses this fragment as its DialogListController.
 */
package com.jalmelio.video.presentation.message.fragments;

import aimoxiu.theme.zg.R;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.duanqu.qupaicustomui.utils.RecycleViewScrollHelper;
import com.google.gson.Gson;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.misc.push.PushMessageContent;
import com.jalmelio.video.presentation.message.adapter.MessageAdapter;
import com.jalmelio.video.presentation.message.callbacks.DialogListController;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.DialogPOJO;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;

import java.util.Collections;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;

public class DialogListFragment extends DialogBaseFragment implements DialogListController {
  private String targetUrl;
  /**
   * Cursor for older items; an empty value means nothing older is left, and loadOlder sets it to
   * "" when a page comes back empty.
   */
  private String prevUrl;
  /**
   * Cursor for newer items, replaced after each non-empty newer page.
   */
  private String nextUrl;
  private String messageType;
  private RecyclerView listView;
  private FrameLayout frameView;
  private LinearLayoutManager layoutManager;
  private MessageAdapter adapter;
  /**
   * The other party of the conversation, taken from the first page; it is null until that page
   * arrives.
   */
  private MessagePOJO.Author author;
  /**
   * Guards against starting a second older-page request while one is running. It is cleared on
   * completion or error, or at once when there is no prevUrl.
   */
  private boolean loading = false;

  public static DialogListFragment newInstance(String type, String target) {
    DialogListFragment listFragment = new DialogListFragment();
    Bundle bundle = new Bundle();
    bundle.putString("type", type);
    bundle.putString("target", target);
    listFragment.setArguments(bundle);
    return listFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    messageType = bundle.getString("type");
    targetUrl = bundle.getString("target");
    View view = inflater.inflate(R.layout.tm_message_fragment_base, container, false);
    bindViews(view);
    setupList();
    loadFirstPage();
    return view;
  }

  @Override
  public void notifyChild(int index) {
    // Index 0 re-runs the first-page load; all other indexes are ignored.
    if (index == 0) {
      loadFirstPage();
    }
  }

  @Override
  public int addItemAtTop(DialogItem item) {
    return adapter.addItemAtTop(item);
  }

  @Override
  public void updateItemStatus(int position, int status) {
    adapter.updateItemStatus(position, status);
  }

  @Override
  protected void onUserMessage(PushMessageContent.UserMessage message) {
    Log.i("MX", "onReceivePushMessage" + new Gson().toJson(message));
    // A push applies only when "type:target" matches the open conversation's identity, compared
    // ignoring case. For example, type "user" and target "42" give "user:42". author is set by the
    // first page load; until it has come, no push applies.
    if (author != null && (message.type + ":" + message.target).equalsIgnoreCase(author.getIdentity())) {
      loadLatest();
      // Each matching push lowers the stored message count by one, whether or not the load that
      // follows succeeds.
      AuthHelper.addMsgCount(getContext(),-1);
    }
  }

  public void loadLatest() {
    if (!TextUtils.isEmpty(nextUrl)) {
      requestDialog(nextUrl).map(new Func1() {
        @Override
        public Object call(Object object) {
          // Reversed before reaching the adapter, as in the other two loads; the reversed layout
          // draws position 0 at the bottom.
          return reverseList((DialogPOJO) object);
        }

        public DialogPOJO reverseList(DialogPOJO result) {
          Collections.reverse(result.list);
          return result;
        }
      }).subscribe(new Subscriber() {
        @Override
        public void onCompleted() {}

        @Override
        public void onNext(Object o) {
          onDialogLoaded((DialogPOJO) o);
        }

        @Override
        public void onError(Throwable e) {
          BaseActivity.findRouter(getContext()).showMessage(e.getMessage());
        }

        public void onDialogLoaded(DialogPOJO result) {
          // An empty or meta-less page leaves nextUrl unchanged, so the same url is requested
          // again on the next matching push.
          if (result.meta != null && result.list.size() > 0) {
            adapter.insertItems(0, result.list);
            nextUrl = result.meta.next;
            // Position 0 is drawn at the bottom in the reversed layout, and the new items were
            // inserted there.
            listView.smoothScrollToPosition(0);
          }
        }
      });
    }
  }

  public void loadOlder() {
    loading = true;
    if (TextUtils.isEmpty(prevUrl)) {
      adapter.setFooterVisible(false);
      loading = false;
    } else {
      requestDialog(prevUrl).map(new Func1() {
        @Override
        public Object call(Object object) {
          return reverseList((DialogPOJO) object);
        }

        public DialogPOJO reverseList(DialogPOJO result) {
          Collections.reverse(result.list);
          return result;
        }
      }).subscribe(new Subscriber() {
        @Override
        public void onCompleted() {
          loading = false;
        }

        @Override
        public void onNext(Object o) {
          onDialogLoaded((DialogPOJO) o);
        }

        @Override
        public void onError(Throwable e) {
          loading = false;
        }

        public void onDialogLoaded(DialogPOJO result) {
          if (result.meta != null && result.list.size() > 0) {
            // A non-empty page with an empty prev hides the footer but is still appended.
            if (TextUtils.isEmpty(result.meta.prev)) {
              adapter.setFooterVisible(false);
            }
            adapter.appendItems(result.list);
            prevUrl = result.meta.prev;
          } else {
            // An empty or meta-less page ends paging: prevUrl is cleared, so later scrolls no
            // longer show the footer.
            prevUrl = "";
            adapter.setFooterVisible(false);
          }
        }
      });
    }
  }

  private Observable<DialogPOJO> requestDialog(String url) {
    // Returns null for a null url. Only loadFirstPage checks for this; the other callers test the
    // url for emptiness first.
    return url == null ? null : RequestHelper.request(url, DialogPOJO.class);
  }

  private void loadFirstPage() {
    Observable<DialogPOJO> request = requestDialog(targetUrl);
    if (request != null) {
      request.map(new Func1() {
        @Override
        public Object call(Object object) {
          return reverseList((DialogPOJO) object);
        }

        public DialogPOJO reverseList(DialogPOJO result) {
          Collections.reverse(result.list);
          return result;
        }
      }).subscribe(new Subscriber() {
        @Override
        public void onNext(Object o) {
          onDialogLoaded((DialogPOJO) o);
        }

        @Override
        public void onCompleted() {
          // Completion removes the loading state through onChildRemoved(1); a failure shows the
          // error text in slot 2 instead.
          onChildRemoved(1);
        }

        @Override
        public void onError(Throwable e) {
          onChildUpdated(2, e.getMessage());
        }

        public void onDialogLoaded(DialogPOJO result) {
          bottomMenu.bind(result.menu, result.target, result.mine);
          adapter.setDialog(result.list, result.target, result.mine);
          author = result.target;
          getActivity().setTitle(author.getNickname());
          // A menu flagged disable hides the input bar; a missing menu leaves it visible.
          if (result.menu != null && result.menu.disable) {
            bottomMenu.setVisibility(View.GONE);
          } else {
            bottomMenu.setVisibility(View.VISIBLE);
          }
          if (result.meta != null) {
            prevUrl = result.meta.prev;
            nextUrl = result.meta.next;
          }
        }
      });
    }
  }

  @Override
  protected void bindViews(View view) {
    super.bindViews(view);
    this.frameView = ((FrameLayout) view.findViewById(R.id.mainView));
    this.listView = ((RecyclerView) view.findViewById(R.id.listContainer));
  }

  private void updateScrollState() {
    // Re-evaluated on every global layout: stack-from-end is on only while the content scrolls in
    // neither direction, and off once it can scroll.
    if (!ViewCompat.canScrollVertically(listView, 1) && !ViewCompat.canScrollVertically(listView, -1)) {
      layoutManager.setStackFromEnd(true);
    } else {
      layoutManager.setStackFromEnd(false);
    }
  }

  private void setupList() {
    // bottomMenu must already be bound, so bindViews has to run before setupList, as it does in
    // onCreateView.
    adapter = new MessageAdapter(getActivity(), bottomMenu);
    layoutManager = new LinearLayoutManager(getActivity());
    ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
    listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        updateScrollState();
      }
    });
    layoutManager.setStackFromEnd(true);
    layoutManager.setReverseLayout(true);
    listView.setAdapter(adapter);
    listView.setLayoutManager(layoutManager);
    listView.addOnScrollListener(new RecycleViewScrollHelper(new RecycleViewScrollHelper.OnScrollPositionChangedListener() {
      @Override
      public void onScrollToTop() {
      }

      @Override
      public void onScrollToBottom() {
        // Reaching the end shows the footer when an older page exists, then starts loadOlder
        // unless a load is already running.
        if (!TextUtils.isEmpty(prevUrl)) {
          adapter.setFooterVisible(true);
        }
        if (adapter != null && adapter.isFooterVisible() && !loading) {
          loadOlder();
        }
      }

      @Override
      public void onScrollToUnknown(boolean firstPopulated, boolean lastPopulated) {}

      @Override
      public void scroll() {
        // Any scroll also reveals the footer, with a refresh, while older items remain and the
        // footer is hidden.
        if (adapter != null && !adapter.isFooterVisible() && !TextUtils.isEmpty(prevUrl)) {
          adapter.setFooterVisibleAndRefresh(true);
        }

      }
    }));
    bottomMenu.setDialogList(this);
  }
}

/*
 * Shows a video's danmaku comments over the player and lets the user type and send new ones. The
 * host activity drives it through setPlayState, whose codes fetch the list, prepare, pause,
 * resume, rewind or release the DanmakuView. setVideoInfo sizes the view to the video's aspect
 * ratio and, together with the view's b() callback, starts the first fetch while playState is
 * still 0. Fetched items pass through the DanmakuHelper into the view, and sent ones are added
 * locally and then reported. A keyboard-watching root layout shows and hides the input panel:
 * showing the keyboard pauses playback, and hiding the panel resumes it.
 */
package com.jalmelio.video.presentation.play.danmaku2;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupaicustomui.utils.NavigationBarUtils;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;
import com.jalmelio.video.presentation.play.danmaku.DanmakuHelper;
import com.jalmelio.video.presentation.play.pojo.DanmakuInfoPOJO;
import com.jalmelio.video.presentation.play.pojo.DanmakuPOJO;
import com.jalmelio.video.presentation.play.pojo.PlayInfoPOJO;
import com.jalmelio.video.presentation.play.views.DanmakuInfoView;
import com.jalmelio.video.presentation.play.views.HeartbeatView;
import com.jalmelio.video.presentation.play.views.KeyboardDetectorRelativeLayout;

import java.util.HashMap;

import master.flame.danmaku.a.c;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.d;
import master.flame.danmaku.danmaku.model.android.i;
import master.flame.danmaku.danmaku.model.m;
import master.flame.danmaku.ui.widget.DanmakuView;

import rx.Subscriber;
import rx.Subscription;

public class DanmakuFragment extends Fragment implements View.OnClickListener, DanmakuInfoView.DanmakuInfoListener {

    /**
     * Used to pause and resume playback around the input panel and the menu; set in onAttach.
     */
    private VideoPlayerActivity activity;

    /**
     * 软键盘弹出检测布局
     */
    private KeyboardDetectorRelativeLayout rootLayout;

    /**
     * 弹幕输入框容器
     */
    private RelativeLayout danmakuRoot;

    /**
     * 弹幕显示区域
     */
    private DanmakuView danmakuView;

    /**
     * 弹幕显示的相对布局
     */
    private RelativeLayout danmakuRl;
    /**
     * 弹幕控制层
     */
    private DanmakuInfoView danmakuInfoView;
    /**
     * 点赞
     */
    private HeartbeatView likeView;

    /**
     * 底部布局
     */
    private RelativeLayout bottomLayout;
    /**
     * 弹幕配置
     */
    private DanmakuContext danmakuContext;

    /**
     * 弹幕编辑框
     */
    private EditText danmakuText;

    /**
     * 发送弹幕按钮
     */
    private TextView sendButton;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 弹幕解析器
     */
    private master.flame.danmaku.danmaku.a.a_2 parser = new master.flame.danmaku.danmaku.a.a_2() {
        @Override
        protected m a() {
            return new d();
        }
    };

    /**
     * 创建弹幕的工具
     */
    private DanmakuHelper factory;

    /**
     * Null until setVideoInfo; fetchDanmakuList and sendDanmaku read its danmaku URLs, so neither
     * may run before it is set.
     */
    private PlayInfoPOJO playInfo;


    /**
     * 是否加载弹幕
     */
    private boolean danmakuLoaded;

    /**
     * Latest list request, kept so onDestroy can cut it off.
     */
    private Subscription danmakuListRequest;

    /**
     * Codes: 1 fetches the list, 2 prepares or restarts, 3 pauses, 4 resumes, 5 rewinds to 0 and 6
     * releases the view. Any other value is only stored. Codes 2, 4 and 5 also close the keyboard,
     * and through hideInputPanel that resumes playback.
     */
    public void setPlayState(int playState) {
        // Stored before acting, so playState is no longer 0 by the time code 1 runs, and neither
        // setVideoInfo nor the b() callback can start another first fetch.
        this.playState = playState;
        switch (playState) {
            case 1:
                reloadDanmaku();
                break;

            case 2:
                prepareDanmaku();

                hideKeyboard();
                break;

            case 3:
                pauseDanmaku();
                break;

            case 4:
                resumeDanmaku();

                hideKeyboard();
                break;

            case 5:
                seekDanmakuToStart();
                hideKeyboard();
                break;
            case 6:
                releaseDanmaku();
                break;
            default:
                break;
        }
    }

    private void reloadDanmaku() {
        // Cleared so that the next code 2 takes the first-time branch in prepareDanmaku for the
        // new list.
        danmakuLoaded = false;
        fetchDanmakuList();
    }

    private void prepareDanmaku() {
        // The first call after a fetch runs l() once. Later calls resume and rewind to 0 instead,
        // but only while g() and j() both return true.
        if (danmakuView != null && !danmakuLoaded) {
            danmakuLoaded = true;
            danmakuView.l();
        }else if(danmakuView != null && danmakuView.g()  && danmakuView.j()){
            resumeDanmaku();
            seekDanmakuToStart();
        }
    }

    private void pauseDanmaku() {
        // Pause needs j() false and resume needs j() true, so for a given view state at most one
        // of them acts.
        if (danmakuView != null && danmakuView.g() && !danmakuView.j()) {
            danmakuView.h();
        }
    }

    private void resumeDanmaku() {
        if (danmakuView != null && danmakuView.g() && danmakuView.j()) {
            danmakuView.i();
        }
    }

    private void seekDanmakuToStart() {
        if (danmakuView != null && danmakuView.g()) {
            danmakuView.a(0L);
        }
    }

    private void releaseDanmaku() {
        // The null checks in the helpers above let setPlayState keep being called after release;
        // once this nulls the field, they all skip their work.
        if (danmakuView != null) {
            danmakuView.e();
            danmakuView = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before initDanmaku, which calls methods on the danmakuView found
        // there.
        View view = inflater.inflate(R.layout.fragment_danmaku, container, false);
        bindViews(view);
        initDanmaku();
        return view;
    }

    /**
     * 设置视频信息
     */
    public void setVideoInfo(PlayInfoPOJO playInfo) {
        this.playInfo = playInfo;
        // Starts the first fetch when g() is true and nothing has been requested yet; otherwise
        // the view's b() callback does it, since playInfo is now set.
        if (danmakuView.g() && playState == 0)
            setPlayState(1);

        int videoWidth = playInfo.video.ext_info.width;
        int videoHeight = playInfo.video.ext_info.height;

        danmakuRl.getLayoutParams().width = DisplayUtils.getScreenWidth(getActivity());
        // Keeps the video's aspect at full screen width: a 720x1280 video on a 1080-wide screen
        // gives (1280/720)*1080 = 1920. A width of 0 with a nonzero height gives an infinite
        // float, which the int cast turns into Integer.MAX_VALUE, and the maxHeight clamp below
        // then cuts that down.
        danmakuView.getLayoutParams().height = (int) ((videoHeight * 1.0f / videoWidth) * DisplayUtils.getScreenWidth(getActivity()));
        int maxHeight=DisplayUtils.getScreenHeight(getActivity());
        /************判断手机屏幕高度是否能容纳弹幕区域，如果不能容纳，则弹幕选区容纳不下的部分设为不可见，******************/

        //底部操作区域，可能包括底部的操作引导线
        bottomLayout.getLayoutParams().height= DisplayUtils.dpToPx(60);

        /*****判断是否有底部虚拟导航键，如果有，视频区域也要加上虚拟导航键高度，并给bottomLayout加上虚拟导航键高度********/
        if(NavigationBarUtils.hasNavBar(getActivity())){
            // With a navigation bar the usable height includes the bar. Example: screen 1920, bar
            // 144, dpToPx(60) returning 180 and a 1920 view. maxHeight becomes 2064 and bottom
            // becomes 324; 1920+324 > 2064 cuts bottom to 144, and 1920+144 > 1920 then cuts it to
            // 0.
            maxHeight=DisplayUtils.getScreenHeight(getActivity())+NavigationBarUtils.getNavigationBarHeight(getActivity());
            bottomLayout.getLayoutParams().height=bottomLayout.getLayoutParams().height+NavigationBarUtils.getNavigationBarHeight(getActivity());
            if((danmakuView.getLayoutParams().height+bottomLayout.getLayoutParams().height)>(DisplayUtils.getScreenHeight(getActivity())+NavigationBarUtils.getNavigationBarHeight(getActivity()))){
                bottomLayout.getLayoutParams().height=NavigationBarUtils.getNavigationBarHeight(getActivity());
            }
            if((danmakuView.getLayoutParams().height+bottomLayout.getLayoutParams().height)>(DisplayUtils.getScreenHeight(getActivity()))){
                bottomLayout.getLayoutParams().height=0;
            }
        }else{
            // Without a bar the bottom area is either its full 60dp or 0: a 1920 view on a 1920
            // screen overflows with any nonzero bottom, so the bottom becomes 0.
            if((danmakuView.getLayoutParams().height+bottomLayout.getLayoutParams().height)>(DisplayUtils.getScreenHeight(getActivity()))){
                bottomLayout.getLayoutParams().height=0;
            }
        }
        // The view never gets taller than maxHeight. The bottom bar was shrunk first, so it
        // gives way before the view does.
        if(danmakuView.getLayoutParams().height>=maxHeight){
            danmakuView.getLayoutParams().height=maxHeight;
        }
        danmakuInfoView.setVideoData(playInfo);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast means only a VideoPlayerActivity can host this fragment; any other host throws
        // ClassCastException here.
        activity = (VideoPlayerActivity) context;
    }

    private void initDanmaku() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 5); // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        danmakuContext = DanmakuContext.a();
        danmakuContext.a(2, new float[]{
                3f}).a(false).b(0.8f).a(1.0f)
                .a(new i(), null)
                .a(maxLinesPair) // 设置最大显示行数
                .b(overlappingEnablePair);
        // The same parser instance goes to the helper here and to the view in a(parser,
        // danmakuContext) below.
        factory = new DanmakuHelper(getActivity(), danmakuContext, parser);
        danmakuView.setCallback(new c.a_2() {
            @Override
            public void a(master.flame.danmaku.danmaku.model.f timer) {

            }

            @Override
            public void a() {

            }

            @Override
            public void a(master.flame.danmaku.danmaku.model.d danmaku) {

            }

            // Only b() of the four callbacks does anything: it starts the first fetch once video
            // info has arrived, provided no play state has been set yet.
            @Override
            public void b() {
                if (playInfo != null && playState == 0) {
                    setPlayState(1);
                }
            }
        });
        danmakuView.a(parser, danmakuContext);
        danmakuView.a(true);
    }


    private void bindViews(View view) {
        rootLayout = (KeyboardDetectorRelativeLayout) view.findViewById(R.id.root);
        danmakuRoot = (RelativeLayout) view.findViewById(R.id.danmaku_root);
        danmakuView = (DanmakuView) view.findViewById(R.id.danmaku_view);
        danmakuInfoView = (DanmakuInfoView) view.findViewById(R.id.play_danmaku_info);
        sendButton = (TextView) view.findViewById(R.id.danmaku_send);
        backButton = (ImageView) view.findViewById(R.id.danmaku_back);
        likeView = (HeartbeatView)view.findViewById(R.id.px_play_like);
        bottomLayout=(RelativeLayout)view.findViewById(R.id.play_bottom);
        danmakuRl=(RelativeLayout)view.findViewById(R.id.danmaku_rl);

        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        danmakuText = (EditText) view.findViewById(R.id.danmaku_text);
        danmakuText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Returns true for every action, so the editor handles none of them itself; only
                // the send action posts the text.
                if (id == EditorInfo.IME_ACTION_SEND) {
                    sendDanmaku();
                }
                return true;
            }
        });

        danmakuInfoView.setDanmakuInfoListener(this);

        rootLayout.setOnSoftKeyboardListener(new KeyboardDetectorRelativeLayout.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int actualKeyboardHeight) {
                // The keyboard height passed in is unused; the panel takes its padding from the
                // stored "size" preference instead.
                showInputPanel();
            }

            @Override
            public void onKeyboardHidden() {
                hideInputPanel();
            }
        });

        // The panel starts hidden and becomes visible only through onKeyboardShown.
        danmakuRoot.setVisibility(View.GONE);
        danmakuText.addTextChangedListener(new InputTextWatcher());
    }

    private boolean infoVisible;

    public void toggleInfoView() {
        if (danmakuInfoView != null) {
            // Starts false, so the first call shows the description and each later call flips it.
            infoVisible = !infoVisible;
            danmakuInfoView.setScanDescVisible(infoVisible);
        }
    }

    /**
     * Stays 0 until the first setPlayState call; setVideoInfo and the b() callback fetch only
     * while it is 0.
     */
    private int playState = 0;

    private void addDanmaku(String content, long time,boolean isMine) {
        // Needs a live danmakuView, so it must not run after code 6 has released it.
        master.flame.danmaku.danmaku.model.d danmaku = factory.createDanmaku(content,time,isMine);
        danmakuView.a(danmaku);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A list still on its way is dropped: it would add to the released view.
        if (danmakuListRequest != null) {
            danmakuListRequest.unsubscribe();
        }
        // Code 6 releases the view and nulls the field, and it runs only after the request above
        // has been cut off.
        setPlayState(6);
    }

    /**
     * 获取弹幕列表
     */
    private void fetchDanmakuList() {
        // Each call replaces the stored subscription, and onDestroy sees only the most recent one.
        // The URL comes from playInfo, which must be set.
        danmakuListRequest = RequestHelper.request(playInfo.danmaku.get, DanmakuInfoPOJO.class).subscribe(new Subscriber<DanmakuInfoPOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(),"弹幕获取失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(DanmakuInfoPOJO danmakuInfoPOJO) {
                addDanmakuList(danmakuInfoPOJO);
            }

            /**
             * 加载弹幕列表
             */
            public void addDanmakuList(DanmakuInfoPOJO danmakuInfoPOJO) {
                // Each item goes in at its own currentTime and is marked as not the user's; an
                // empty list adds nothing.
                for (DanmakuPOJO danmaku : danmakuInfoPOJO.list) {
                    addDanmaku(danmaku.desc, danmaku.currentTime,false);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            sendDanmaku();
        } else if (view == backButton) {
            // Back throws away the draft, then closes the keyboard, which also hides the panel and
            // resumes playback.
            danmakuText.setText("");
            hideKeyboard();
        }
    }

    /**
     * 发送新的弹幕
     */
    private void sendDanmaku() {
        String text = danmakuText.getText().toString();
        // Only a truly empty string is refused. Whitespace-only text is sent, even though
        // afterTextChanged trims it and shows the button in its normal color.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getActivity(),"请输入内容",Toast.LENGTH_SHORT).show();
            return;
        }

        // The new comment appears at once and is marked as the user's; the report is a separate
        // call, and getCurrentTime is read again for it.
        addDanmaku(text, danmakuView.getCurrentTime(),true);
        DanmakuHelper.reportDanmaku(playInfo.danmaku.send,text,danmakuView.getCurrentTime());
        danmakuText.setText("");
        hideKeyboard();
    }


    @Override
    public void onDanmakuClick() {
        // Opening the keyboard pauses playback; the layout's onKeyboardShown then shows the panel.
        showKeyboard();
    }

    @Override
    public void onMenuOpen() {
        activity.pausePlayback(true);
    }

    @Override
    public void onDanmakuVisibilityChanged(boolean visible) {
        if (visible) {
            danmakuView.m();
        } else {
            danmakuView.n();
        }
    }

    /**
     * 点赞
     */
    @Override
    public void onLiked() {
        // The heart animation plays only when the info view exists, right after it has been marked
        // liked.
        if(danmakuInfoView!=null){
            danmakuInfoView.setLiked(true);
            if(likeView!=null){
                likeView.beat();
            }
        }
    }

    class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimmed, so text of spaces alone leaves the button in its normal color.
            String s = danmakuText.getText().toString().trim();
            if (s.length() > 0) {
                sendButton.setTextColor(getActivity().getResources().getColor(R.color.play_danmaku_send_fouch));
            } else {
                sendButton.setTextColor(getActivity().getResources().getColor(R.color.play_danmaku_send_normal));
            }
        }
    }

    private void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard closes whichever view has focus; the
        // panel is hidden afterwards even if no keyboard was open.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }

        hideInputPanel();
    }

    private void showKeyboard() {
        // Playback is paused before the keyboard is forced open; hideInputPanel is where it
        // resumes.
        activity.pausePlayback(true);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 显示输入框
     */
    public void showInputPanel() {
        // Stored keyboard size, read from the "in_put" preferences, or 0 if nothing has been
        // saved.
        int inPutSize = getActivity().getSharedPreferences("in_put",Context.MODE_PRIVATE).getInt("size",0);
        danmakuRoot.getLayoutParams().height= DisplayUtils.dpToPx(50);
        danmakuRoot.setVisibility(View.VISIBLE);
        danmakuRoot.setFocusable(true);
        danmakuRoot.requestFocus();
        // Height is reset to 50dp on each show, so repeated shows don't pile up. Example with 50dp
        // = 150px and size 800: 150 <= 800, so the height becomes 950 and the bottom padding 800.
        // With the default of 0, nothing is added.
        if(danmakuRoot.getLayoutParams().height<=inPutSize){
            danmakuRoot.getLayoutParams().height=danmakuRoot.getLayoutParams().height+inPutSize;
            danmakuRoot.setPadding(0,0,0,inPutSize);//占位，让键盘不会挡住输入框
        }
    }

    /**
     * 隐藏输入框
     */
    public void hideInputPanel() {
        int inPutSize = getActivity().getSharedPreferences("in_put",Context.MODE_PRIVATE).getInt("size",0);
        // Reverses the show step: 950 > 800 brings the height back to 150 and clears the padding.
        // With size 0, 150 > 0 subtracts nothing.
        if(danmakuRoot.getLayoutParams().height>inPutSize){
            danmakuRoot.getLayoutParams().height=danmakuRoot.getLayoutParams().height-inPutSize;
            danmakuRoot.setPadding(0,0,0,0);
        }
        danmakuRoot.clearFocus();
        danmakuRoot.setVisibility(View.GONE);
        // Resumes playback on every call, so each keyboard close ends the pause that showKeyboard
        // or onMenuOpen began.
        activity.resumePlayback(true);
    }
}

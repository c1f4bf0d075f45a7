/*
 * Hosts the video editing screen: it builds an editor service from the project path carried in the
 * launching request, binds its player to a surface, and wires four chooser lists to a tab group.
 * Choosing a tab sets the service's render mode and switches the active edit part in the shared
 * EditorSession. The service reports render changes back through onRenderChange, which re-syncs
 * the checked tab with the service's active mode and restarts or parks playback. Results from
 * pages started here arrive as action URIs that EditorAction parses and hands to the private
 * executor, which switches tabs, scrolls lists or applies assets. Lifecycle callbacks are
 * forwarded to the service, the session, the repository client and the action parser in a fixed
 * order, and the isResume flag limits playback changes to the resumed window.
 */
package com.duanqu.qupaicustomui.editor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.effect.EditorService;
import com.duanqu.qupai.effect.EditorServiceFactory;
import com.duanqu.qupai.effect.EditorUIConfig;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.Player;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupai.engine.session.PageRequest;
import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.widget.control.TabGroup;
import com.duanqu.qupai.widget.control.TabbedViewStackBinding;
import com.duanqu.qupai.widget.control.ViewStack;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.RecordActivity;
import com.duanqu.qupaicustomui.editor.custom.BlurringView;
import com.duanqu.qupaicustomui.editor.custom.EditRootLayout;
import com.duanqu.qupaicustomui.editor.custom.OverlayManageImpl;
import com.duanqu.qupaicustomui.editor.custom.VideoScaleLayout;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadBitmapFactory;
import com.duanqu.qupaicustomui.editor.custom.panel.PanelBottonLayout;
import com.duanqu.qupaicustomui.editor.music.utils.SharePreferenceUtils;
import com.duanqu.qupaicustomui.engine.session.VideoSessionClientFactoryImpl;
import com.duanqu.qupaicustomui.render.RenderProgressActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 视频编辑Activity
 * 混音
 * 滤镜
 * 特效
 * mv
 */
public class EditorActivity extends FragmentActivity implements View.OnClickListener, OnRenderChangeListener {
    private static final String TAG = "VideoEditor";
    private TimelineBar timelineBar;
    BlurringView mBlurringView;
    private TextView mBtnNext;
    private ImageView mBtnBack;
    EffectService overlayEffectService;
    private Player _Player;
    private SurfaceView _DisplaySurface;
    /**
     * True only between onResume and onPause; onRenderChange checks it so that outside that window
     * it only syncs the tab and leaves playback alone.
     */
    private boolean isResume;
    private TabGroup tab_group;
    /**
     * Used as the request code for both the record page and the render page; onActivityResult
     * handles results for it by running the returned action.
     */
    static final int REQUEST_CODE_PICK_MUSIC = 2;
    static final int REQUEST_CODE_CONFIRM_ACTION = 5;
    private VideoSessionClient _SessionClient;
    private AssetRepository dataProvider;
    private Request _Request;
    AssetRepositoryClient _RepoClient;
    private EditorAction _ActionParser;
    /**
     * Ids of MV assets reported deleted by the last result; doScrollTo consumes the list once and
     * resets it to null.
     */
    private ArrayList<Integer> _Deleted_mv_lists;
    ImageView preview;
    FrameLayout timeContainer;
    FrameLayout titlebar;
    TextView tv_tuopan;
    LinearLayout tv_tuopan_layout;
    ImageView iv_arraw;
    PanelBottonLayout mPanelBottonLayout;
    EditRootLayout root_layout;
    VideoScaleLayout mVideoScaleLayout;
    private EditorService editorService;
    RenderEditService renderEditService;
    private EditorSession _EditorSession;


    /**
     * The request and session client must exist before the repository, the editor service needs
     * the config built from the layout's containers, and the player starts only after every
     * mediator is registered and the first tab is checked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        translationNV();
        _Request = (Request) PageRequest.from(this);
        // _ActionExecutor is a field initializer, so it is already built when this runs even
        // though it is declared further down.
        _ActionParser = new EditorAction(_ActionExecutor);
        _SessionClient = _Request.getVideoSessionClient(this);

        dataProvider = _SessionClient.getAssetRepository();
        _RepoClient = new AssetRepositoryClient(dataProvider);


        setContentView(R.layout.activity_editor);
        root_layout = (EditRootLayout) findViewById(R.id.root_layout);
        // On each layout pass the video area is resized from the current heights of the bottom
        // panel and the title bar, so it fits the space left between them.
        root_layout.addOnLayoutListem(new EditRootLayout.OnLayoutListem() {
            @Override
            public void chage() {
                mVideoScaleLayout.refreshLayout(mPanelBottonLayout.getMeasuredHeight(), titlebar.getMeasuredHeight());


            }
        });
        mVideoScaleLayout = (VideoScaleLayout) findViewById(R.id.video);


        _EditorSession = new EditorSession(this, dataProvider, _SessionClient.getPageNavigator(), 4);


        timeContainer = (FrameLayout) findViewById(R.id.dynamic_timeline_layout);

        ///////////////////////////////////////////////////混音、mv等编辑控件////////////////////////////////////////////////////


        mPanelBottonLayout = (PanelBottonLayout) findViewById(R.id.mPanelBottonLayout);
        mPanelBottonLayout.setSelcetListem(new PanelBottonLayout.SelcetListem() {
            @Override
            public void selcet(int mPostion) {
                // Position 0 shows the collapse prompt with the arrow upright, position 2 shows
                // the expand prompt with the arrow turned 180 degrees, and any other position
                // leaves the label as it was.
                if (mPostion == 0) {
                    tv_tuopan.setText("点击收起");
                    iv_arraw.setRotation(0);


                } else if (mPostion == 2) {
                    tv_tuopan.setText("点击展开");
                    iv_arraw.setRotation(180);


                }
            }
        });
        tv_tuopan_layout = (LinearLayout) findViewById(R.id.tv_tuopan_layout);
        tv_tuopan = (TextView) findViewById(R.id.tv_tuopan);
        iv_arraw = (ImageView) findViewById(R.id.iv_arraw);

        // Tapping the label toggles the bottom panel through target(); the label text itself is
        // updated by the select listener above.
        tv_tuopan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPanelBottonLayout.target();
            }
        });
        FrameLayout overlayLayout = (FrameLayout) findViewById(R.id.dynamic_overlay_layout);

        EditorUIConfig.EditorUIConfigBuilder builder = new EditorUIConfig.EditorUIConfigBuilder();
        // The timeline edit drawables, mask and background style the trimming UI inside
        // timeContainer; the one-shot duration is set to 8000.
        builder.setActivity(this)
                .setAssetRepository(dataProvider)
                .setFontResolver(dataProvider.getFontResolver())
                .setOverlayLayout(overlayLayout)
                .setTimelineLayout(timeContainer)
                .setTimelineEditUIStart(R.drawable.sweep_right)
                .setTimelineEditUIEnd(R.drawable.sweep_left)
                .setTimelineEditUIMask(R.color.common_mask_color)
                .setTimelineEditUIBackground(android.R.color.transparent)
                .setShowTextLabel(true)
                .setDurationOneshot(8 * 1000);
        EditorUIConfig config = builder.build();

        // Precondition: the launching intent carried a project uri as its data, restored in
        // Request.unmarshall; a missing uri fails here.
        final String path = _Request._ProjectUri.getPath();

        editorService = EditorServiceFactory.getEditService(
                this, _SessionClient, config, path);

        _Player = editorService.getPlayer();
        renderEditService = editorService.getRenderEditService();
        mVideoScaleLayout.setRenderEditService(renderEditService);

        mBtnNext = (TextView) findViewById(R.id.btn_next);
        mBtnBack = (ImageView) findViewById(R.id.btn_back);


        mBlurringView = (BlurringView) findViewById(R.id.mBlurringView);
        // The blurred background is loaded from thumbnail.jpg in the SDK workspace directory.
        String ThumbnailPath = QuPaiSdkUtils.getWorkspaceDir(this).getAbsolutePath() + "/thumbnail.jpg";
        mBlurringView.setSrcBitmap(ThumbnailPath);


        _DisplaySurface = (SurfaceView) findViewById(R.id.surface_view);

        SurfaceHolder surfaceHolder = _DisplaySurface.getHolder();
        // The player draws into this surface view's holder.
        _Player.setSurfaceHolder(surfaceHolder);


        mBtnNext.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        ViewStack viewStack = new ViewStack(8);


        preview = (ImageView) findViewById(R.id.preview);
        titlebar = (FrameLayout) findViewById(R.id.titlebar);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_Player.isVideoPlayStopped()) {
                    _Player.start();
                } else {
                    _Player.stop();
                }
            }
        });

        _Player.setOnPlayStateChangeListener(new Player.OnPlayStateChangeListener() {
            @Override
            public void onPlayStateChanged(boolean working) {
                // The preview button is activated while playback is not running, so its state
                // follows the player even when playback is changed elsewhere.
                preview.setActivated(!working);
            }
        });


        // Tab order must match the view stack order below and the setPart indices: 0 caption, 1
        // audio mix, 2 overlay animation, 3 filter; EffectChooserModeBinding and tabIndexOf rely
        // on these indices.
        tab_group = new TabGroup();
        tab_group.addView(findViewById(R.id.tab_effect_caption));
        tab_group.addView(findViewById(R.id.tab_effect_audio_mix));
        tab_group.addView(findViewById(R.id.tab_effect_diy_animation));
        tab_group.addView(findViewById(R.id.tab_effect_filter));


        RecyclerView filterList = (RecyclerView) findViewById(R.id.effect_list_filter);
        final RecyclerView audioMixList = (RecyclerView) findViewById(R.id.effect_list_audio_mix);
        RecyclerView captionList = (RecyclerView) findViewById(R.id.effect_list_caption);
        RecyclerView overlayList = (RecyclerView) findViewById(R.id.effect_list_overlay);


        viewStack.addView(captionList);
        viewStack.addView(audioMixList);
        viewStack.addView(overlayList);
        viewStack.addView(filterList);


        /////////////////////////////////////////////////////////////贴纸，文字，动效service///////////////////////////////////////////////////////////////
        overlayEffectService = editorService.getEffectUseService(1);
        // Effect service 1 is shared: the overlay UI manager, the caption mediator and the DIY
        // mediator all work through it.
        OverlayUIManager overlayUIManager = new OverlayUIManager(this, dataProvider, overlayEffectService, _Player);
        // Sticker drags are forwarded to the bottom panel, which gets a move callback while
        // dragging and a touch-up when released; touch-down and page activation are ignored.
        overlayUIManager.setStickerTouchListem(new OverlayManageImpl.StickerTouchListem() {

            @Override
            public void stickerMove() {
                mPanelBottonLayout.stickerMove();
            }


            @Override
            public void stickerTouchUp() {
                mPanelBottonLayout.stickerTouchUp();
            }


            @Override
            public void stickerTouchDown() {

            }

            @Override
            public void activePage(int position) {
            }
        });

        overlayEffectService.setOverlayManager(overlayUIManager);


        CaptionChooserMediator captionMediator = new CaptionChooserMediator(captionList,
                overlayEffectService, _RepoClient, _EditorSession);


        // Each mediator and the mix control is added as a render change listener so the service
        // notifies it when render state changes.
        editorService.addOnRenderChangeListener(captionMediator);

        View weightControl = findViewById(R.id.audio_mix_weight_control);
        // The weight control view is shared: AudioMixWeightControl adjusts the mix through the
        // render service and the player, and the audio mix mediator receives the same view.
        AudioMixWeightControl mixControl = new AudioMixWeightControl(weightControl, renderEditService, _Player);
        editorService.addOnRenderChangeListener(mixControl);


        EffectService audioMixService = editorService.getEffectUseService(3);

        // The mediator is given the render rotation as read once, at creation.
        AudioMixChooserMediator audioMixChooserMediator = new AudioMixChooserMediator(this, audioMixList, weightControl, audioMixService, _RepoClient, _EditorSession, renderEditService.getRenderRotation());

        editorService.addOnRenderChangeListener(audioMixChooserMediator);
        DIYChooserMediator diyMediator = new DIYChooserMediator(overlayList, overlayEffectService, _RepoClient, _EditorSession);
        editorService.addOnRenderChangeListener(diyMediator);

        FilterChooserMediator filterMediator = new FilterChooserMediator(filterList,
                editorService.getEffectUseService(4),
                dataProvider);

        editorService.addOnRenderChangeListener(filterMediator);

        // Parts are stored by tab index so that EffectChooserModeBinding can activate the part
        // matching the checked tab.
        _EditorSession.setPart(0, captionMediator);
        _EditorSession.setPart(1, audioMixChooserMediator);
        _EditorSession.setPart(2, diyMediator);
        _EditorSession.setPart(3, filterMediator);


        // The binding must be attached before setCheckedIndex(0) for the initial selection to
        // reach it.
        EffectChooserModeBinding binding = new EffectChooserModeBinding();
        binding.setViewStack(viewStack);
        tab_group.setOnCheckedChangeListener(binding);
        tab_group.setCheckedIndex(0);
        _Player.updatePlayer();
        _Player.start();

        // The timeline bar is built here but registered as a unique render listener only in
        // onStart.
        timelineBar = new TimelineBar(editorService.getTimelineEditService(), editorService.getThumbnailFetcher());
        timelineBar.onCreateView(findViewById(R.id.timeline_nav_layout));

        // The player's duration is saved under the key video_length.
        SharePreferenceUtils.setParam(this, "video_length", _Player.getDuration());


    }

    /**
     * Makes the status and navigation bars see-through: on 4.4 the translucent flags are used,
     * while on 5.0 and above they are cleared again and replaced by layout flags that let content
     * draw behind the bars plus transparent bar colors; below 4.4 nothing changes.
     */
    public void translationNV() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以及以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The unique variants keep repeated onStart calls from registering the timeline bar or
        // this activity twice.
        editorService.addOnRenderChangeListenerUnique(timelineBar);
        editorService.addOnRenderChangeListenerUnique(this);
        editorService.onStart();
        _EditorSession.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set first so that the direct onRenderChange call below may update playback.
        isResume = true;

        // The repository client is connected before the service resumes and disconnected only
        // after the service pauses, so the service never runs with it disconnected.
        _RepoClient.connect();

        editorService.onResume();

        // Calling onRenderChange directly re-syncs the tab and playback with the service's current
        // mode on every resume, without waiting for a change event.
        onRenderChange(editorService.getRenderEditService());
        _EditorSession.onResume();
        _ActionParser.onResume();
    }

    @Override
    public void onPause() {
        // Cleared before anything else pauses, so render changes fired during the pause sequence
        // only update the tab.
        isResume = false;

        _EditorSession.onPause();
        editorService.onPause();

        _RepoClient.disconnect();

        _ActionParser.onPause();

        super.onPause();
    }

    @Override
    protected void onStop() {
        _EditorSession.onStop();
        editorService.onStop();
        super.onStop();

    }

    @Override
    protected void onDestroy() {

        // The service is destroyed first, then the bitmap factory and the timeline bar release
        // their resources; the image cache and the blurred view are cleared after super.onDestroy.
        editorService.onDestroy();

        DownloadBitmapFactory.getFactory(getApplication()).cleanUp();
        timelineBar.onDestory();
        super.onDestroy();

        ImageLoader.getInstance().clearMemoryCache();
        // Nulled after destory() so a second pass cannot release it twice.
        if (mBlurringView != null) {
            mBlurringView.destory();
            mBlurringView = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When the editor was opened from recording, going back relaunches the record page before
        // this one finishes; otherwise it just finishes.
        if (id == R.id.btn_back) {
            if (QuPaiSdkUtils.isFromRecord) {
                new RecordActivity.Request(new VideoSessionClientFactoryImpl(), null).startForResult(this, REQUEST_CODE_PICK_MUSIC);
            }

            this.finish();
        } else if (id == R.id.btn_next) {
            // The project is saved in editor mode first so that the uri handed to the render page
            // points at the saved state.
            editorService.saveProject(UIMode.EDITOR);

            // The render request is built from this page's request, with render mode 2.
            RenderProgressActivity.Request request = new RenderProgressActivity.Request(_Request);
            request
                    .setProject(editorService.getProjectUri())
                    .setRenderMode(2)
                    .startForResult(this, REQUEST_CODE_PICK_MUSIC);

        } else if (id == R.id.root_layout) {


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same path as the back button and is consumed by returning true;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (QuPaiSdkUtils.isFromRecord) {
                new RecordActivity.Request(new VideoSessionClientFactoryImpl(), null).startForResult(this, REQUEST_CODE_PICK_MUSIC);
            }

            this.finish();

            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the editor's render mode and the session's active part in step with the checked tab.
     */
    private class EffectChooserModeBinding extends TabbedViewStackBinding {
        @Override
        public void onCheckedChanged(TabGroup group, int i) {
            // Tab to render mode: 0 gives 1, 1 gives 3, 2 gives 2, and the filter tab 3 keeps 0;
            // tabIndexOf maps each back, for example mode 0 returns tab 3.
            int _renderMode = 0;
            if (i == 0) {
                _renderMode = 1;
            } else if (i == 1) {
                _renderMode = 3;
            } else if (i == 2) {
                _renderMode = 2;
            }
            // The render mode is set before super switches the view stack to list i.
            editorService.getRenderEditService().setActiveRenderMode(UIEditorPage.get(_renderMode));
            super.onCheckedChanged(group, i);
            int activeIndex = _EditorSession.getCurrentActiveIndex();
            Log.i("MX", "checkedIndex-->" + i + "   lastIndex-->" + activeIndex);
            // Index -1 means no part is active yet, so only the new part is activated; otherwise
            // the old part is deactivated before the index moves, since getCurentActivePart reads
            // the current index. Rechecking the already active tab changes nothing.
            if (i != activeIndex) {

                if (activeIndex == -1) {
                    _EditorSession.setCurrentActiveIndex(i);
                    _EditorSession.getCurentActivePart().setActive(true);
                } else {
                    _EditorSession.getCurentActivePart().setActive(false);
                    _EditorSession.setCurrentActiveIndex(i);
                    _EditorSession.getCurentActivePart().setActive(true);
                }


            }
        }

        public int getActiveIndex() {
            return getViewStack().getActiveIndex();
        }
    }

    /**
     * Maps a render mode back to a tab, the inverse of EffectChooserModeBinding: mode 1 to tab 0,
     * mode 3 to tab 1, mode 2 to tab 2, and any other mode to tab 3, the filter tab.
     */
    private static int tabIndexOf(UIEditorPage _activeMode) {
        int _activeIdx = 3;
        if (_activeMode.index() == 1){
            _activeIdx = 0;
        }else if (_activeMode.index() == 3) {
            _activeIdx = 1;
        } else if (_activeMode.index() == 2){
            _activeIdx = 2;
        }
        return _activeIdx;
    }

    /**
     * Moves the tabs to the service's active mode.
     */
    @Override
    public void onRenderChange(RenderEditService service) {

        // Nothing happens until the render service reports ready.
        if (service.isRenderReady()) {
            final UIEditorPage _activeMode = service.getActiveRenderMode();
            int _activeIdx = tabIndexOf(_activeMode);

            tab_group.setCheckedIndex(_activeIdx);

            if (!isResume) {
                Log.w(TAG, "fragment is not resumed, ignoring project client change event");
                return;
            }


            _Player.updatePlayer();

            // For the three overlay pages a stopped player is briefly started and, 100 ms later,
            // stopped at the timeline position in seconds, so a progress of 2500 stops at 2.5; a
            // player already running is left alone. Every other page restarts playback from 0.
            if (_activeMode == UIEditorPage.OVERLAY_PHIZ
                    || _activeMode == UIEditorPage.OVERLAY_DECORATE
                    || _activeMode == UIEditorPage.OVERLAY_TEXT) {

                if (_Player.isVideoPlayStopped()) {
                    _Player.start();
                    _DisplaySurface.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            float _time = editorService.getTimelineEditService().getTimelineProgress();
                            _Player.stopAt(_time / 1000f);
                        }
                    }, 100);
                }
            } else {
                _Player.startAt(0);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for REQUEST_CODE_PICK_MUSIC or for code -1 are handled here; any other code goes
        // to the framework.
        if (requestCode == REQUEST_CODE_PICK_MUSIC || requestCode == -1) {

            if (data != null) {
                Uri _Action = data.getData();
                // The deleted MV list is stored before the action runs, so a scroll action
                // executed below already sees it.
                _Deleted_mv_lists = data.getIntegerArrayListExtra("DELETED_MV_LIST");
                if (_Action != null) {
                    _ActionParser.executeAction(_Action);
                }
            }
            // The repository client is told its data changed even when no data came back.
            _RepoClient.onDataChange(null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Receives the actions that _ActionParser parses from result URIs; download, dubbing and group
     * scroll actions are accepted and ignored.
     */
    private final EditorAction.Executor _ActionExecutor = new EditorAction.Executor() {

        @Override
        public void doSwitchPage(UIEditorPage page) {
            // Switching pages goes through the tab group, so the binding also updates the render
            // mode and the active part.
            tab_group.setCheckedIndex(tabIndexOf(page));
        }

        @Override
        public void doScrollTo(AssetID assetID) {
            UIEditorPage _iActivePage;

            // Only asset type 3, the audio mix page, and type 7, the MV page, can be scrolled to;
            // other types return before the deleted MV list is checked, leaving it for a later
            // call.
            switch (assetID.type) {
                case 3:
                    _iActivePage = UIEditorPage.AUDIO_MIX;
                    break;
                case 7:
                    _iActivePage = UIEditorPage.MV;
                    break;

                default:
                    return;
            }

            // the parts are stored by tab (see setPart): the audio mix page is tab 1
            EditParticipant _part = _EditorSession.getPart(_iActivePage == UIEditorPage.AUDIO_MIX ? 1 : _iActivePage.index());
            // No part may be stored at that index; then only the MV check below runs.
            if (_part != null) {
                _part.scrollTo(assetID);
            }

            // If the active MV was among the deleted ids it is cleared by using a null effect;
            // either way the list is used only once.
            if (_Deleted_mv_lists != null) {
                EffectService _mv = editorService.getEffectUseService(7);
                AssetID _actived_mv = _mv.getActivedEffect();
                if (_actived_mv != null) {
                    int _id = _actived_mv.id;
                    if (_Deleted_mv_lists.contains(_id)) {
                        _mv.useEffect((AssetID) null);
                    }
                }
                _Deleted_mv_lists = null;
            }
        }


        @Override
        public void doUseAsset(int type, int id, boolean label) {
            // Negative ids are ignored. Types 3 and 9 both go to effect service 3 with the label
            // flag, type 2 is resolved through the repository and applied on service 1 without the
            // flag, type 7 goes to service 7 with the flag, and any other type does nothing.
            if (id >= 0) {
                AssetID _Asset = new AssetID(type, id);
                EffectService _service;

                switch (type) {
                    case 3:
                    case 9:
                        _service = editorService.getEffectUseService(3);
                        _service.useEffect(_Asset, label);
                        break;
                    case 2:
                        _service = editorService.getEffectUseService(1);
                        _service.useEffect(dataProvider.resolveAsset(_Asset));

                        break;
                    case 7:
                        _service = editorService.getEffectUseService(type);
                        _service.useEffect(_Asset, label);
                        break;
                    default:
                        break;

                }

            }

        }

        @Override
        public void doDownload(int type, int id) {

        }

        @Override
        public void doStartDubbing(boolean startDubbing) {

        }

        @Override
        public void doScrollToGroup(int type, int id) {

        }
    };

    /**
     * Carries the project uri alongside the session page request.
     */
    public static final class Request extends SessionPageRequest {

        /**
         * Transient, so serializing the request does not keep it.
         */
        private transient Uri _ProjectUri;

        public Request(SessionPageRequest request) {
            super(request);
        }

        public Request(SessionClientFactory factory, Serializable data) {
            super(factory, data);
        }

        @Override
        public SessionPageRequest setFactory(SessionClientFactory factory) {
            return super.setFactory(factory);
        }

        /**
         * Returns this for chaining; it must be set before the request is marshalled, since
         * marshall copies the value at that point.
         */
        public Request setProjectUri(Uri uri) {
            _ProjectUri = uri;
            return this;
        }

        // the project uri travels as the intent's data
        @Override
        protected void marshall(Intent intent) {
            super.marshall(intent);
            intent.setData(_ProjectUri);
        }

        @Override
        protected void unmarshall(Intent intent) {
            super.unmarshall(intent);
            _ProjectUri = intent.getData();
        }
    }

}

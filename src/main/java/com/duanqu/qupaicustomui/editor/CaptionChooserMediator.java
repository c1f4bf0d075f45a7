/*
 * Fills a horizontal caption picker with remote items loaded page by page, and applies the tapped
 * item through the effect service. The constructor binds the adapter to the shared list mList and
 * starts the first load. Scrolling to the end of the list loads the next page. refreshDiyList and
 * its subscriber share page, isRefreshing and loadmoreCompile, so only one request runs at a time,
 * and loading stops for good once the server's meta reports the last page. Render-mode changes
 * from the editor switch the effect service between overlay and normal rendering.
 */
package com.duanqu.qupaicustomui.editor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIEditorPageProxy;
import com.duanqu.qupaicustomui.editor.custom.CustomEditorUtils;
import com.duanqu.qupaicustomui.editor.custom.DIYListAdapter;
import com.duanqu.qupaicustomui.editor.custom.VideoEditListBean;
import com.duanqu.qupaicustomui.editor.download.VideoEditBean;
import com.duanqu.qupaicustomui.provider.PackageAssetRepository;
import com.duanqu.qupaicustomui.utils.RecycleViewScrollHelper;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/**
 * 字幕对象
 */
public class CaptionChooserMediator extends EditParticipant
        implements AssetRepositoryClient.Listener, OnRenderChangeListener, DIYListAdapter.OnItemClickListener {

    /**
     * The adapter reads this same list, and the subscriber appends to it in place before notifying
     * the adapter, so the list must never be replaced by a new one.
     */
    List<VideoEditBean> mList = new ArrayList<>();

    // 加载更多请求是否完成
    boolean loadmoreCompile = false;
    /**
     * Set while a request is in flight. refreshDiyList returns early while it is set, so a burst
     * of scroll-to-bottom events starts only one request.
     */
    boolean isRefreshing = false;
    /**
     * The next page to request, starting at 1. It is raised only after a page actually returned
     * items.
     */
    int page = 1;

    private final RecyclerView _ListView;

    private final EffectService effectService;

    private EditorSession session;

    AssetRepositoryClient _Repo;

    DIYListAdapter _DIYAdapter;

    public CaptionChooserMediator(RecyclerView listView, EffectService effectService,
                                  AssetRepositoryClient repo, EditorSession editorSession) {
        this._ListView = listView;
        this._ListView.setItemAnimator(null);

        this.effectService = effectService;
        this.session = editorSession;

        this._Repo = repo;
        // Registers for FONT changes in the repository, but onDataChange ignores them.
        this._Repo.addListener(AssetRepository.Kind.FONT, this);

        _ListView.setLayoutManager(new LinearLayoutManager(listView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        _DIYAdapter = new DIYListAdapter(_ListView.getContext(), mList);
        _DIYAdapter.enableHead(true);
        _DIYAdapter.setOnItemClickListener(this);
        _ListView.setAdapter(_DIYAdapter);

        _ListView.addOnScrollListener(new RecycleViewScrollHelper(new RecycleViewScrollHelper.OnScrollPositionChangedListener() {
            @Override
            public void onScrollToTop() {

            }

            @Override
            public void onScrollToBottom() {
                // Asks for the next page each time the user scrolls to the end. The guards in
                // refreshDiyList drop the call while a request is running or after the last page.
                refreshDiyList();
            }

            @Override
            public void onScrollToUnknown(boolean isScrollToTop, boolean isScrollToBottom) {

            }

            @Override
            public void scroll() {

            }
        }));

        // Loads page 1 right away so the list is filled without waiting for a scroll.
        refreshDiyList();
    }

    public void refreshDiyList() {
        // loadmoreCompile means every page has been fetched, and isRefreshing means a request is
        // pending. Either one makes this call a no-op.
        if (loadmoreCompile || isRefreshing) {
            return;
        }
        isRefreshing = true;
        // The request carries the current page value and a page size of ten.
        final String url = "https://api.example/tool.php?do=Decorate.Tools&classify=font&page=" + page + "&num=10";
        // Turns the adapter's more state on before the request starts. onError or reaching the
        // last page turns it off again.
        _DIYAdapter.enableMore(true);
        // subscribe on a background scheduler, observe on the main thread
        CustomEditorUtils.getMxApiStickerData(url).
                subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VideoEditListBean>() {

                    @Override
                    public void onCompleted() {
                        // Clears the busy flag after a normal finish so the next scroll can load.
                        isRefreshing = false;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.print(e.toString());
                        // Clears the flag on failure so a later scroll can retry. Because page was
                        // not advanced, the retry asks for the same page.
                        isRefreshing = false;
                        _DIYAdapter.enableMore(false);
                    }

                    @Override
                    public void onNext(VideoEditListBean videoEditListBean) {
                        if (videoEditListBean != null) {
                            // A null or empty item list leaves page unchanged, so the same page is
                            // requested again unless the meta check below ends loading.
                            if (videoEditListBean.getmVideoEditBeans() != null && videoEditListBean.getmVideoEditBeans().size() > 0) {
                                mList.addAll(videoEditListBean.getmVideoEditBeans());
                                page++;
                                _DIYAdapter.notifyDataSetChanged();
                            }

                            if (videoEditListBean.getmStickerMeta() != null) {
                                // For example, meta page 3 with pages 3 sets loadmoreCompile, and
                                // from then on refreshDiyList returns at once.
                                if (videoEditListBean.getmStickerMeta().getPage() >= videoEditListBean.getmStickerMeta().getPages()) {
                                    loadmoreCompile = true;
                                    _DIYAdapter.enableMore(false);
                                }
                            }
                        }

                    }
                });
    }

    @Override
    public void onDataChange(AssetRepositoryClient repo, AssetRepository.Kind kind) {

    }

    @Override
    public boolean onItemClick(DIYListAdapter adapter, int postion) {
        VideoEditBean item = adapter.getItem(postion);
        if (item != null) {
            // When the repository is a PackageAssetRepository, the item is saved through
            // saveOverLayout before being applied. With any other repository it is only applied.
            if (_Repo.getRepository() instanceof PackageAssetRepository) {
                PackageAssetRepository packRepo = (PackageAssetRepository) _Repo.getRepository();
                packRepo.saveOverLayout(item);
            }
            effectService.useEffect(item);
        }
        // Reports the click as handled whether or not the position held an item.
        return true;
    }

    @Override
    public boolean onMoreClick() {
        // With no repo or no effect service, nothing is applied, but the click is still reported
        // as handled.
        if (_Repo == null || effectService == null) {
            return true;
        }
        List<AssetInfo> assets = new ArrayList<>();
        // Applies the first available FONT asset in repository order and skips unavailable ones.
        // For example, [unavailable A, available B, available C] applies B. If no asset is
        // available, nothing is applied.
        for(AssetInfo asset : _Repo.getRepository().find(AssetRepository.Kind.FONT)) {
            if(!asset.isAvailable()) {
                continue;
            }
            assets.add(asset);
        }
        if(assets.size() > 0) {
            effectService.useEffect(assets.get(0));
        }
        return true;
    }

    @Override
    public void onRenderChange(RenderEditService renderEditService) {
        UIEditorPage page = renderEditService.getActiveRenderMode();
        // Overlay rendering is on only when the active page is non-null and is an overlay page. A
        // null page turns overlay rendering off.
        boolean overlay = (page != null) && UIEditorPageProxy.isOverlayPage(page);
        effectService.changeEffectRenderMode(overlay);
    }
}

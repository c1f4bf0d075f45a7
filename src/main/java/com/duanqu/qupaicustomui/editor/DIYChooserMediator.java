/*
 * Fills a horizontal overlay picker with remote items loaded page by page, and applies the tapped
 * item through the effect service. The constructor binds the adapter to mList and requests page 1,
 * and every scroll to the end requests the next page. page, isRefreshing and loadmoreCompile,
 * shared between refreshDiyList and its subscriber, allow one request at a time and end loading
 * once the meta reports the last page. Unlike a repository-listening chooser, it registers no
 * repository listener and reports more-clicks as not handled.
 */
package com.duanqu.qupaicustomui.editor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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
 * diy视图（overlay）
 */
public class DIYChooserMediator extends EditParticipant
        implements AssetRepositoryClient.Listener, OnRenderChangeListener, DIYListAdapter.OnItemClickListener {

    /**
     * The adapter shows this list directly. The subscriber appends each fetched page to it and
     * then calls notifyDataSetChanged.
     */
    List<VideoEditBean> mList = new ArrayList<>();

    // 加载更多请求是否完成
    boolean loadmoreCompile = false;
    /**
     * Guards against overlapping requests. It is set before subscribing and cleared in onCompleted
     * or onError.
     */
    boolean isRefreshing = false;
    /**
     * A 1-based page counter, advanced only when a response contains items.
     */
    int page = 1;

    private final RecyclerView _ListView;

    private final EffectService effectService;

    AssetRepositoryClient _Repo;

    DIYListAdapter _DIYAdapter;

    public DIYChooserMediator(RecyclerView listView, EffectService effectService,
                              AssetRepositoryClient repo, EditorSession session) {
        this._ListView = listView;
        this._ListView.setItemAnimator(null);

        this.effectService = effectService;

        this._Repo = repo;

        _ListView.setLayoutManager(new LinearLayoutManager(listView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        _DIYAdapter = new DIYListAdapter(_ListView.getContext(), mList);
        _DIYAdapter.setOnItemClickListener(this);
        _ListView.setAdapter(_DIYAdapter);

        _ListView.addOnScrollListener(new RecycleViewScrollHelper(new RecycleViewScrollHelper.OnScrollPositionChangedListener() {
            @Override
            public void onScrollToTop() {

            }

            @Override
            public void onScrollToBottom() {
                // Scrolling to the end triggers the next page load. The call is ignored while a
                // request is pending or after the last page.
                refreshDiyList();
            }

            @Override
            public void onScrollToUnknown(boolean isScrollToTop, boolean isScrollToBottom) {

            }

            @Override
            public void scroll() {

            }
        }));

        // The first page is fetched during construction.
        refreshDiyList();
    }

    public void refreshDiyList() {
        // Once loadmoreCompile is set, it is never cleared, so loading ends for this instance.
        if (loadmoreCompile || isRefreshing) {
            return;
        }
        isRefreshing = true;
        // Builds the request from the current page with ten items per page.
        final String url = "https://api.example/tool.php?do=Decorate.Tools&classify=animation&page=" + page + "&num=10";
        // Switches the adapter's more state on while the request runs.
        _DIYAdapter.enableMore(true);
        // subscribe on a background scheduler, observe on the main thread
        CustomEditorUtils.getMxApiStickerData(url).
                subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VideoEditListBean>() {

                    @Override
                    public void onCompleted() {
                        // Allows the next scroll-to-bottom to start a new request.
                        isRefreshing = false;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.print(e.toString());
                        // Without this reset, a failed request would block every later load. page
                        // stays the same, so the next attempt repeats it.
                        isRefreshing = false;
                        // Turns the more state off after a failure. The next successful call to
                        // refreshDiyList turns it back on.
                        _DIYAdapter.enableMore(false);
                    }

                    @Override
                    public void onNext(VideoEditListBean videoEditListBean) {
                        if (videoEditListBean != null) {
                            // Items are appended only when the list is non-null and non-empty. An
                            // empty page leaves page as it was.
                            if (videoEditListBean.getmVideoEditBeans() != null && videoEditListBean.getmVideoEditBeans().size() > 0) {
                                mList.addAll(videoEditListBean.getmVideoEditBeans());
                                page++;
                                _DIYAdapter.notifyDataSetChanged();
                            }

                            if (videoEditListBean.getmStickerMeta() != null) {
                                // Stops loading when the reported page has reached the page count.
                                // For example, page 5 of pages 5 sets the flag, while page 4 of 5
                                // does not.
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
            // Saves the item through saveOverLayout only when the repository is a
            // PackageAssetRepository, and in every case then applies the item.
            if (_Repo.getRepository() instanceof PackageAssetRepository) {
                PackageAssetRepository packRepo = (PackageAssetRepository) _Repo.getRepository();
                packRepo.saveOverLayout(item);
            }
            effectService.useEffect(item);
        }
        return true;
    }

    @Override
    public boolean onMoreClick() {
        // Returns false so more-clicks are reported as not handled here.
        return false;
    }

    @Override
    public void onRenderChange(RenderEditService renderEditService) {
        UIEditorPage page = renderEditService.getActiveRenderMode();
        // Overlay mode is on only when there is an active page and it is an overlay page.
        // Otherwise it is switched off.
        boolean overlay = (page != null) && UIEditorPageProxy.isOverlayPage(page);
        effectService.changeEffectRenderMode(overlay);
    }
}

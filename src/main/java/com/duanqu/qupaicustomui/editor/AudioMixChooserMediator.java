/*
 * Fills the music tab's horizontal list with two fixed head items followed by the repository's
 * SOUND assets, and marks the effect that the EffectService reports as in use. The list is rebuilt
 * when the repository reports a change to the sounds and on every resume. The marking and the
 * visibility of the mix control are refreshed on every render change and whenever the tab becomes
 * active or inactive.
 */
package com.duanqu.qupaicustomui.editor;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupaicustomui.R;

/**
 * The music tab: "no music", "more music" (opens the music pages for a song to cut) and the songs
 * cut before. The mix control shows while a song is in use.
 */
public class AudioMixChooserMediator extends EditParticipant
        implements OnRenderChangeListener, AssetRepositoryClient.Listener, EffectListMediator.OnItemClickListener {

    /**
     * The request code under which the music page is opened, so its result can be told apart.
     */
    static final int REQUEST_CODE_PICK_MUSIC = 2;

    private final RecyclerView listView;
    private final View weightControl;
    private final EffectService effectService;
    private final AssetRepositoryClient repo;
    private final EditorSession session;
    private final EffectListMediator adapter;

    public AudioMixChooserMediator(Activity activity, RecyclerView listView, View weightControl,
                                    EffectService effectService, AssetRepositoryClient repo,
                                    EditorSession session, int renderRotation) {
        this.listView = listView;
        this.weightControl = weightControl;
        this.effectService = effectService;
        this.repo = repo;
        this.session = session;
        listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new EffectListMediator(new int[]{R.string.effect_none_music, R.string.effect_more_music},
                new int[]{R.drawable.effect_none, R.drawable.effect_more});
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // Registers for sound changes before the first load, so later changes reach onDataChange.
        repo.addListener(AssetRepository.Kind.SOUND, this);
        reload();
    }

    private void reload() {
        adapter.setAssets(repo.getRepository().find(AssetRepository.Kind.SOUND));
        showActive();
    }

    private void showActive() {
        AssetID active = effectService.getActivedEffect();
        adapter.setActive(active);
        // Shown only when an effect is in use and this tab is the active one, so it hides when
        // another tab is chosen.
        weightControl.setVisibility(active != null && isActive() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        showActive();
    }

    @Override
    public void onHeadClick(int head) {
        // Head 0 is "no music" and clears the effect; head 1, "more music", opens the music page
        // for a result. The order follows the arrays given to the adapter.
        if (head == 0) {
            effectService.useEffect((AssetID) null);
        } else {
            session.openPage(PageNavigator.PAGE_MUSIC, REQUEST_CODE_PICK_MUSIC);
        }
    }

    @Override
    public void onAssetClick(AssetInfo asset) {
        effectService.useEffect(new AssetID(asset.getType(), (int) asset.getID()), true);
    }

    @Override
    public void onRenderChange(RenderEditService service) {
        showActive();
    }

    @Override
    public void onDataChange(AssetRepositoryClient client, AssetRepository.Kind kind) {
        reload();
    }

    @Override
    public void onResume() {
        reload();
    }

    @Override
    public void scrollTo(AssetID assetID) {
        // Scrolls only when the adapter finds the asset; an unknown asset is ignored.
        int position = adapter.indexOf(assetID);
        if (position >= 0) {
            listView.smoothScrollToPosition(position);
        }
    }
}

/*
 * Wires a horizontal filter list to the effect service: the adapter gets one head item for no
 * filter, then the repository's filters, then the currently active effect. Taps go to the service,
 * and each render change re-reads the active effect, so the selection follows what the service
 * reports rather than what was tapped.
 */
package com.duanqu.qupaicustomui.editor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupaicustomui.R;

/**
 * The filter tab: "no filter" and the filters of the repository; a tap applies one.
 */
public class FilterChooserMediator extends EditParticipant
        implements OnRenderChangeListener, EffectListMediator.OnItemClickListener {

    private final RecyclerView listView;
    private final EffectService effectService;
    private final EffectListMediator adapter;

    public FilterChooserMediator(RecyclerView listView, EffectService effectService, AssetRepository repository) {
        this.listView = listView;
        this.effectService = effectService;
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new EffectListMediator(new int[]{R.string.effect_none}, new int[]{R.drawable.effect_none});
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        adapter.setAssets(repository.find(AssetRepository.Kind.FILTER));
        adapter.setActive(effectService.getActivedEffect());
    }

    @Override
    public void onHeadClick(int head) {
        // Only one head exists, so head is always 0 and clearing the effect is the only head
        // action.
        effectService.useEffect((AssetID) null);
    }

    @Override
    public void onAssetClick(AssetInfo asset) {
        // The asset's id is cast to int to build the AssetID.
        effectService.useEffect(new AssetID(asset.getType(), (int) asset.getID()), true);
    }

    @Override
    public void onRenderChange(RenderEditService service) {
        adapter.setActive(effectService.getActivedEffect());
    }

    @Override
    public void scrollTo(AssetID assetID) {
        // A null id gives 0 and scrolls to the no-filter item; -1 means the asset is not in the
        // list, and nothing scrolls.
        int position = adapter.indexOf(assetID);
        if (position >= 0) {
            listView.smoothScrollToPosition(position);
        }
    }
}

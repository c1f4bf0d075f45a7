/*
 * Keeps a 0 to 100 seek bar in step with the render service's mix weight, which is a fraction from
 * 0 to 1. A weight of 0.37 shows as 37, and dragging the bar to 80 sets 0.8 and refreshes the
 * player.
 */
package com.duanqu.qupaicustomui.editor;

import android.view.View;
import android.widget.SeekBar;

import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.Player;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupaicustomui.R;

/**
 * The slider between the video's own sound (left) and the music (right).
 */
public class AudioMixWeightControl implements OnRenderChangeListener, SeekBar.OnSeekBarChangeListener {

    private final SeekBar seekBar;
    private final RenderEditService renderEditService;
    private final Player player;

    public AudioMixWeightControl(View root, RenderEditService renderEditService, Player player) {
        this.renderEditService = renderEditService;
        this.player = player;
        seekBar = (SeekBar) root.findViewById(R.id.audio_mix_weight);
        seekBar.setMax(100);
        seekBar.setProgress(Math.round(renderEditService.getAudioMixWeight() * 100));
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onRenderChange(RenderEditService service) {
        // A render change moves the bar from code, and that call reaches onProgressChanged with
        // fromUser false.
        seekBar.setProgress(Math.round(service.getAudioMixWeight() * 100));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves made by the user are written back, so a render change is not written into the
        // service a second time.
        if (fromUser) {
            renderEditService.setAudioMixWeight(progress / 100f);
            player.updatePlayer();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

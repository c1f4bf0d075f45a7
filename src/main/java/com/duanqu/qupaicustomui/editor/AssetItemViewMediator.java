/*
 * Binds an asset to a chooser row. setData copies the title, download state and icon onto the
 * inherited views, and onBind also applies selection styling. The bound asset is kept so getValue
 * can return it later.
 */
package com.duanqu.qupaicustomui.editor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupaicustomui.editor.custom.IconView;
import com.duanqu.qupaicustomui.editor.download.VideoEditBean;

public class AssetItemViewMediator extends EffectChooserItemViewMediator {

    public AssetItemViewMediator(ViewGroup root, int layoutId) {
        super(root, layoutId);
    }

    public void setData(AssetInfo option) {
        _Data = option;
        // Assumes every AssetInfo passed in is a VideoEditBean; any other implementation makes
        // this cast throw ClassCastException.
        VideoEditBean value = (VideoEditBean)option;
        setTitle(option.getTitle());
        setDownloadMask(value.isDownloadMasked());
        setDownloadable(value.isDownloadable());
        setImageURI(option.getIconURIString());
    }

    private AssetInfo _Data;


    public AssetInfo getValue() {
        return _Data;
    }

    public void setTitleVisible(boolean show) {
        _Text.setVisibility(show?View.VISIBLE:View.INVISIBLE);
    }

    int yallow = Color.parseColor("#ffda44");

    public void onBind(AssetInfo value, boolean selected) {
        setData(value);
        // Asset types 1 and 2 get no selection highlight
        if(value.getType() != 1 && value.getType() != 2){
            if (_Image != null && _Image instanceof IconView) {
                ((IconView) _Image).setIconSelect(selected);
            }
            // Selected items get the yallow text colour (#ffda44), others white.
            if(selected){
                _Text.setTextColor(yallow);
            }else{
                _Text.setTextColor(Color.WHITE);
            }
            itemView.setActivated(selected);
        }
    }
}

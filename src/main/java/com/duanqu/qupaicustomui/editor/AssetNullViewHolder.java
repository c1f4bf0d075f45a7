/*
 * View holder for the list's null entry, whose view comes from EffectListMediator.getNullItemView.
 * The holder tags itself onto that view so it can be recovered from the view.
 */
package com.duanqu.qupaicustomui.editor;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupaicustomui.R;

public class AssetNullViewHolder extends RecyclerView.ViewHolder {

    public AssetNullViewHolder(ViewGroup root, int textId, int imageId) {
        super(EffectListMediator.getNullItemView(root, textId,imageId));
        itemView.setTag(this);
    }

    public AssetNullViewHolder(ViewGroup root) {
        super(EffectListMediator.getNullItemView(root));
        itemView.setTag(this);
    }

    public void onBind(boolean selected) {
        itemView.setActivated(selected);
    }
    /**
     * Looks up the image and text views by id on each bind and replaces their contents with the
     * given resource ids.
     */
    public void onBind(boolean selected,int textId,int imgId) {
        itemView.setActivated(selected);
        ImageView img = (ImageView) itemView.findViewById(R.id.effect_chooser_item_img);
        TextView txt = (TextView) itemView.findViewById(R.id.effect_chooser_item_text);
        txt.setText(textId);
        img.setImageResource(imgId);
    }

}

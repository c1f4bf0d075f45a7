/*
 * Holds the title and image views of one inflated effect-list row and tags the row with its
 * holder. The setters change the image only when it is an IconView, for the download state, or an
 * ImageView, for a picture loaded by Universal Image Loader.
 */
package com.duanqu.qupaicustomui.editor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.uil.UILOptions;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.custom.IconView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A row of an effect list: icon (an IconView shows the download mark) and title.
 */
public class EffectChooserItemViewMediator extends RecyclerView.ViewHolder {

    protected final TextView _Text;
    protected final View _Image;

    public EffectChooserItemViewMediator(ViewGroup root, int layoutId) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // adds the row itself.
        super(LayoutInflater.from(root.getContext()).inflate(layoutId, root, false));
        _Text = (TextView) itemView.findViewById(R.id.effect_chooser_item_text);
        _Image = itemView.findViewById(R.id.effect_chooser_item_img);
        itemView.setTag(this);
    }

    public void setTitle(String title) {
        _Text.setText(title);
    }

    /** Masked: still to be downloaded. */
    public void setDownloadMask(boolean masked) {
        if (_Image instanceof IconView) {
            ((IconView) _Image).setState(masked ? IconView.NotDownload : IconView.SuccessDownload);
        }
    }

    /** Not downloadable: never shows a download mark. */
    public void setDownloadable(boolean downloadable) {
        // Only the false case acts; true leaves whatever state setDownloadMask set.
        if (!downloadable && _Image instanceof IconView) {
            ((IconView) _Image).setState(IconView.SuccessDownload);
        }
    }

    public void setImageURI(String uri) {
        if (_Image instanceof ImageView) {
            ImageView image = (ImageView) _Image;
            // Cleared first so that a reused row does not keep showing its previous picture while
            // the new one loads; with a null uri it stays empty.
            image.setImageDrawable(null);
            if (uri != null) {
                ImageLoader.getInstance().displayImage(uri, image, UILOptions.DISK);
            }
        }
    }
}

package com.duanqu.qupaicustomui.editor;

import com.duanqu.qupai.asset.AssetID;

/**
 * One part of the editor session (the list of one tab). Exactly one part is active: the one of the
 * tab shown.
 */
public abstract class EditParticipant {

    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Shows the asset in the part's list; parts without such an asset ignore it. */
    public void scrollTo(AssetID assetID) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}

package com.duanqu.qupaicustomui.editor;

import android.app.Activity;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.PageNavigator;

/**
 * The parts of the editor (one per tab), which of them is active, and the pages the parts may
 * open. The editor's lifecycle is passed on to every part.
 */
public class EditorSession {

    private final Activity activity;
    private final AssetRepository repository;
    private final PageNavigator pageNavigator;
    private final EditParticipant[] parts;
    private int currentActiveIndex = -1;

    public EditorSession(Activity activity, AssetRepository repository, PageNavigator pageNavigator, int partCount) {
        this.activity = activity;
        this.repository = repository;
        this.pageNavigator = pageNavigator;
        this.parts = new EditParticipant[partCount];
    }

    public void setPart(int index, EditParticipant part) {
        parts[index] = part;
    }

    /** The part at index, or null when there is none. */
    public EditParticipant getPart(int index) {
        return index >= 0 && index < parts.length ? parts[index] : null;
    }

    /** -1 while no part has been active. */
    public int getCurrentActiveIndex() {
        return currentActiveIndex;
    }

    public void setCurrentActiveIndex(int index) {
        currentActiveIndex = index;
    }

    public EditParticipant getCurentActivePart() {
        return getPart(currentActiveIndex);
    }

    public AssetRepository getAssetRepository() {
        return repository;
    }

    /** Opens one of the app's pages (PageNavigator.PAGE_*) for a result to the editor. */
    public void openPage(int page, int requestCode) {
        if (pageNavigator != null) {
            pageNavigator.openPage(activity, page, requestCode);
        }
    }

    public void onStart() {
        for (EditParticipant part : parts) {
            if (part != null) {
                part.onStart();
            }
        }
    }

    public void onResume() {
        for (EditParticipant part : parts) {
            if (part != null) {
                part.onResume();
            }
        }
    }

    public void onPause() {
        for (EditParticipant part : parts) {
            if (part != null) {
                part.onPause();
            }
        }
    }

    public void onStop() {
        for (EditParticipant part : parts) {
            if (part != null) {
                part.onStop();
            }
        }
    }
}

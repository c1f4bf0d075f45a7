// Stand-in for the video SDK's AssetRepositoryClient (not served): a connection to an
// AssetRepository that tells its listeners when the data of a kind changed. Changes reported while
// disconnected are delivered on the next connect().
package com.duanqu.qupai.asset;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssetRepositoryClient {

    public interface Listener {
        void onDataChange(AssetRepositoryClient client, AssetRepository.Kind kind);
    }

    private final AssetRepository repository;
    private final Map<AssetRepository.Kind, List<Listener>> listeners = new LinkedHashMap<>();
    private final EnumSet<AssetRepository.Kind> pending = EnumSet.noneOf(AssetRepository.Kind.class);
    private boolean connected;

    public AssetRepositoryClient(AssetRepository repository) {
        this.repository = repository;
    }

    public AssetRepository getRepository() {
        return repository;
    }

    public void addListener(AssetRepository.Kind kind, Listener listener) {
        List<Listener> list = listeners.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(kind, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void connect() {
        connected = true;
        if (!pending.isEmpty()) {
            List<AssetRepository.Kind> kinds = new ArrayList<>(pending);
            pending.clear();
            for (AssetRepository.Kind kind : kinds) {
                dispatch(kind);
            }
        }
    }

    public void disconnect() {
        connected = false;
    }

    /**
     * Reports a change of one kind, or of every kind when kind is null.
     */
    public void onDataChange(AssetRepository.Kind kind) {
        List<AssetRepository.Kind> kinds = new ArrayList<>();
        if (kind == null) {
            kinds.addAll(listeners.keySet());
        } else {
            kinds.add(kind);
        }
        for (AssetRepository.Kind k : kinds) {
            if (connected) {
                dispatch(k);
            } else {
                pending.add(k);
            }
        }
    }

    private void dispatch(AssetRepository.Kind kind) {
        List<Listener> list = listeners.get(kind);
        if (list == null) {
            return;
        }
        for (Listener l : new ArrayList<>(list)) {
            l.onDataChange(this, kind);
        }
    }
}

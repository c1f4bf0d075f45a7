// Stand-in for the video SDK's EffectService (not served): applies the assets of one effect type
// to the project. Type 1 places overlays (a package with a font gives a caption, any other its
// first picture as a sticker) in the overlay layout and reports them to the OverlaysManage; the other types
// (3 music, 4 filter, 7 mv) keep the asset in use in the project. Listeners of the editor hear of
// every change.
package com.duanqu.qupai.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.project.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EffectService {

    static final int TYPE_OVERLAY = 1;

    private static final String DEFAULT_TEXT = "点击输入文字";

    private final EditorService service;
    private final int type;
    private OverlaysManage overlaysManage;
    private final List<OverlayUIController> overlays = new ArrayList<>();
    private boolean overlayEditable = true;

    EffectService(EditorService service, int type) {
        this.service = service;
        this.type = type;
    }

    public void setOverlayManager(OverlaysManage manage) {
        overlaysManage = manage;
        if (type == TYPE_OVERLAY) {
            for (Project.Overlay record : service.getProject().getOverlays()) {
                addOverlayView(record, false);
            }
        }
    }

    public void useEffect(AssetInfo info) {
        if (type == TYPE_OVERLAY) {
            if (info != null) {
                addOverlay(info);
            }
            return;
        }
        service.getProject().setEffect(type, info == null ? null : (int) info.getID());
        service.notifyRenderChange();
    }

    /** A null id takes the effect of this type away. */
    public void useEffect(AssetID id) {
        if (type == TYPE_OVERLAY) {
            if (id != null) {
                useEffect(service.resolveAsset(id));
            }
            return;
        }
        service.getProject().setEffect(type, id == null ? null : id.id);
        service.notifyRenderChange();
    }

    /** With label, the asset's name is shown when the editor shows labels. */
    public void useEffect(AssetID id, boolean label) {
        useEffect(id);
        if (label && id != null && service.getConfig().isShowTextLabel()) {
            AssetInfo info = service.resolveAsset(id);
            if (info != null && info.getTitle() != null) {
                Toast.makeText(service.getActivity(), info.getTitle(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** On the overlay pages the overlays can be edited; elsewhere they only show. */
    public void changeEffectRenderMode(boolean overlay) {
        overlayEditable = overlay;
        for (OverlayUIController c : overlays) {
            c.setEditable(overlay);
        }
    }

    public AssetID getActivedEffect() {
        if (type == TYPE_OVERLAY) {
            OverlayUIController current = overlaysManage == null ? null : overlaysManage.getCurrentEditOverlay();
            return current == null ? null : current.getAssetID();
        }
        Integer id = service.getProject().getEffect(type);
        return id == null ? null : new AssetID(type, id);
    }

    private void addOverlay(AssetInfo info) {
        Project.Overlay record = new Project.Overlay();
        record.assetType = info.getType();
        record.assetId = (int) info.getID();
        record.content = info.getContentURIString();
        long start = TimeUnit.MILLISECONDS.toNanos((long) (service.getPlayer().getCurrentPosition() * 1000));
        record.startNano = start;
        record.endNano = Math.min(service.getProject().getDurationNano(),
                start + TimeUnit.MILLISECONDS.toNanos(service.getConfig().getDurationOneshot()));
        if (findFile(record.content, ".ttf", ".otf") != null) {
            record.text = DEFAULT_TEXT;
        }
        OverlayUIController c = addOverlayView(record, true);
        if (c == null) {
            return;
        }
        service.getProject().getOverlays().add(record);
        if (c.isText() && overlaysManage != null) {
            overlaysManage.onOverlayTextEditing(c);
        }
    }

    private OverlayUIController addOverlayView(Project.Overlay record, boolean editing) {
        ViewGroup layout = service.getConfig().getOverlayLayout();
        if (layout == null) {
            return null;
        }
        Bitmap picture = null;
        Typeface typeface = null;
        if (record.text == null) {
            File image = findFile(record.content, ".png", ".jpg", ".jpeg", ".webp", ".gif");
            picture = image == null ? null : BitmapFactory.decodeFile(image.getPath());
            if (picture == null) {
                Log.w("EffectService", "no picture in " + record.content);
                return null;
            }
        } else {
            if (service.getConfig().getFontResolver() != null) {
                typeface = service.getConfig().getFontResolver().getTypeface(new AssetID(record.assetType, record.assetId));
            }
            File font = findFile(record.content, ".ttf", ".otf");
            if (typeface == null && font != null) {
                try {
                    typeface = Typeface.createFromFile(font);
                } catch (RuntimeException e) {
                    Log.w("EffectService", "bad font " + font, e);
                }
            }
        }
        OverlayUIController c = new OverlayUIController(this, layout, record, typeface, picture, editing);
        c.setEditable(overlayEditable);
        overlays.add(c);
        if (overlaysManage != null) {
            overlaysManage.onOverlayAdded(c);
        }
        return c;
    }

    /** The first file below path (a file or folder) with one of the endings. */
    private static File findFile(String path, String... endings) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (f.isFile()) {
            String name = f.getName().toLowerCase();
            for (String e : endings) {
                if (name.endsWith(e)) {
                    return f;
                }
            }
            return null;
        }
        File[] children = f.listFiles();
        if (children == null) {
            return null;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            File found = findFile(child.getPath(), endings);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void onOverlayEditStart(OverlayUIController c) {
        if (overlaysManage != null) {
            overlaysManage.onOverlayEditStart();
        }
    }

    void onOverlayEditCompleted(OverlayUIController c) {
        if (overlaysManage != null) {
            overlaysManage.onOverlayEditCompleted();
        }
    }

    void onOverlayTransform(OverlayUIController c) {
        if (overlaysManage != null) {
            overlaysManage.onOverlayTransform(c);
        }
    }
}

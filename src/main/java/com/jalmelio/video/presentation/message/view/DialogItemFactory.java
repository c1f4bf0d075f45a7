/*
 * Maps a message type name and a left/right side to an integer view type, and turns that integer
 * into an inflated dialog row view. getViewType looks the name up in the fixed typeCodes table and
 * adds one for the right side. create switches on the resulting code to pick a layout, and any
 * code it does not list, including DIALOG_EMPTY, gets a plain DialogItemTextView. Callers pass the
 * result of getViewType into create, so both rely on the numeric codes declared at the bottom.
 */
package com.jalmelio.video.presentation.message.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DialogItemFactory {

    /**
     * Layouts are inflated with attachToRoot false, so the parent only supplies layout params;
     * each layout's root view must be a DialogItemView or the cast throws.
     */
    public static DialogItemView create(Context context, ViewGroup parent, int type) {
        DialogItemView view;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (type) {
            case DIALOG_TEXT_LEFT:
                view = (DialogItemView) inflater.inflate(
                        R.layout.tm_message_dialog_item_text, parent, false);
                break;
            case DIALOG_TEXT_RIGHT:
                view = (DialogItemView) inflater.inflate(
                        R.layout.tm_message_dialog_item_text_right, parent, false);
                break;
            case DIALOG_IMAGE_LEFT:
                view = (DialogItemView) inflater.inflate(
                        R.layout.tm_message_dialog_item_image, parent, false);
                break;
            case DIALOG_IMAGE_RIGHT:
                view = (DialogItemView) inflater.inflate(
                        R.layout.tm_message_dialog_item_image_right, parent, false);
                break;
            case DIALOG_NOTICE:
                view = (DialogItemView) inflater.inflate(
                        R.layout.tm_message_dialog_item_notice, parent, false);
                break;
            case DIALOG_INFO:
                view = (DialogItemView) inflater.inflate(
                        R.layout.tm_message_dialog_item_info, parent, false);
                break;
            case DIALOG_TIMELINE:
                view = (DialogItemView) inflater.inflate(
                        R.layout.tm_message_dialog_item_timeline, parent, false);
                break;
            default:
                // Built in code rather than inflated, so this view gets no layout params from the
                // parent.
                view = new DialogItemTextView(context);
                break;
        }
        return view;
    }

    // Right-aligned variants use the code following the left-aligned one
    public static int getViewType(String type, boolean right) {
        if (typeCodes.containsKey(type)) {
            int code = typeCodes.get(type);
            // For example "text" with right true gives 101 + 1 = 102, which create maps to the
            // right-aligned text layout.
            return right ? code + 1 : code;
        }else {
            // Names not in the table, including null, give DIALOG_EMPTY, which create renders as
            // the default text view.
            return DIALOG_EMPTY;
        }
    }

    private final static Map<String, Integer> typeCodes;
    static {
        // Initializing a Map with a double brace initialize
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>() {{
                put("text",     DIALOG_TEXT_LEFT);
                put("image",    DIALOG_IMAGE_LEFT);
                put("notice",   DIALOG_NOTICE);
                put("info",     DIALOG_INFO);
                put("timeline", DIALOG_TIMELINE);
        }};
        // Wrapped read-only so the shared static table cannot change after class initialisation.
        typeCodes = Collections.unmodifiableMap(hashMap);
    }

    /**
     * View type codes shared by getViewType and create.
     */
    private static final int DIALOG_EMPTY = 100;
    private static final int DIALOG_TEXT_LEFT = 101;
    private static final int DIALOG_TEXT_RIGHT = 102;
    private static final int DIALOG_IMAGE_LEFT = 103;
    private static final int DIALOG_IMAGE_RIGHT = 104;
    private static final int DIALOG_NOTICE = 105;
    private static final int DIALOG_INFO = 107;
    private static final int DIALOG_TIMELINE = 199;
}

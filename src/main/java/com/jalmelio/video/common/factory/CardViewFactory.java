/*
 * Maps card type names to integer type ids and builds the card view for an id. A known id inflates
 * its layout without attaching it to the parent; any other id gets an UnsupportedCardView
 * placeholder. For example "LIST_TOP" gives -13, which inflates tm_card_top, while an unknown name
 * gives -1, which leaves resId at -1 and so yields the placeholder.
 */
package com.jalmelio.video.common.factory;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalmelio.video.card.view.CardView;
import com.jalmelio.video.common.view.cards.UnsupportedCardView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CardViewFactory {
    private static final Map<String, Integer> CARD_TYPES = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("LIST_TOP", -13);
    }});

    public static CardView createCard(Context context, ViewGroup parent, int typeId) {
        int resId = -1;

        CardView rCard;
        switch (typeId) {
            case -13:
                resId = R.layout.tm_card_top;
                break;
        }

        if (resId > 0) {
            rCard = (CardView) LayoutInflater.from(context).inflate(resId, parent, false);
        } else {
            rCard = new UnsupportedCardView(context);
        }

        return rCard;
    }

    public static int typeIdOf(String typeStr) {
        if (CARD_TYPES.containsKey(typeStr)) {
            return CARD_TYPES.get(typeStr);
        }

        return -1;
    }
}

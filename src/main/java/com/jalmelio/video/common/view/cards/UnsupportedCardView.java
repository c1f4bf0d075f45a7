/*
 * A card view whose bind ignores the given entity and returns false.
 */
package com.jalmelio.video.common.view.cards;

import android.content.Context;

import com.jalmelio.netlib.entity.CardEntity;
import com.jalmelio.video.card.view.CardView;

public class UnsupportedCardView extends CardView {

    public UnsupportedCardView(Context context) {
        super(context);
    }

    @Override
    public boolean bind(CardEntity entity) {
        return false;
    }
}

package com.jalmelio.netlib.entity;

import com.google.gson.JsonElement;

/**
 * A card the server places at the head of a list: its type name, its data (parsed by the card
 * view of that type) and the columns it spans.
 */
public class CardEntity {
    public String type;
    public JsonElement data;
    public int span;

    /**
     * Columns this card takes in a grid of spanCount columns; a card without a span takes the
     * whole row.
     */
    public int getSpan(int spanCount) {
        return span > 0 ? Math.min(span, spanCount) : spanCount;
    }
}

/*
 * Base for card views: it holds a Gson for decoding card data and takes a TargetNavigator router
 * from the constructing context when that context implements one. Unlike BaseActivity.findRouter,
 * a ContextWrapper is not unwrapped, so router can stay null.
 */
package com.jalmelio.video.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jalmelio.netlib.entity.CardEntity;
import com.jalmelio.video.common.contract.TargetNavigator;

public abstract class CardView extends LinearLayout {

  protected TargetNavigator router;
  protected Context context;
  protected CardEntity entity;
  protected Gson gson = new Gson();

  public CardView(Context context) {
    this(context, null);
  }

  public CardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    if (context instanceof  TargetNavigator) {
      this.router = (TargetNavigator) context;
    }

  }

  /**
   * The default only keeps the entity and returns false, meaning nothing was shown.
   */
  public boolean bind(CardEntity cardEntity) {
    this.entity = cardEntity;
    return false;
  }
}

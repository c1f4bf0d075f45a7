/*
 * Shows a card's title and description. bind decodes the entity's JSON data into a header object
 * with the inherited Gson and hands it to bindHeader, which CardViewTop also calls directly for
 * its embedded header. Child views are looked up in onFinishInflate, so binding relies on the view
 * having been inflated from a layout first.
 */
package com.jalmelio.video.card.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.netlib.entity.CardEntity;
import com.jalmelio.video.card.pojo.CardHeaderPOJO;

public class CardHeaderView extends CardView {
  private TextView titleView;
  private TextView descView;
  private UniversalImageView iconRemote;
  private ImageView iconLocal;
  

  public CardHeaderView(Context context) {
    this(context, null);
  }

  public CardHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean bind(CardEntity cardEntity) {
    CardHeaderPOJO cardHeaderPOJO = gson.fromJson(cardEntity.data, CardHeaderPOJO.class);
    return bindHeader(cardHeaderPOJO);
  }

  public void setStandardCard(boolean standardCard) {
  }

  /**
   * A null header hides the whole view and returns false; otherwise the view is made visible
   * again, which undoes an earlier hide when the view is reused.
   */
  public boolean bindHeader(CardHeaderPOJO card) {
    if (card == null) {
      setVisibility(GONE);
      return false;
    }
    setVisibility(VISIBLE);
    // A null title keeps whatever text the view already shows, while a null description is cleared
    // to empty below.
    if (card.title != null) {
      titleView.setText(card.title);
    }
    if (card.desc != null) {
      descView.setText(card.desc);
    } else {
      descView.setText("");
    }
    return true;
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    titleView = (TextView) findViewById(R.id.cardTitle);
    descView = (TextView) findViewById(R.id.cardDesc);
    iconRemote = (UniversalImageView) findViewById(R.id.cardIconRemote);
    iconLocal = (ImageView) findViewById(R.id.cardIconLocal);
  }

}

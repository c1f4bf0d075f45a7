/*
 * Shows a top-of-list card made of a header and a cover image, both decoded from the entity's JSON
 * as one object. The cover opens the card's target through the router when a target is available.
 * bind decodes the data and delegates to bindTop, which fills the embedded CardHeaderView and the
 * cover; both children are found in onFinishInflate.
 */
package com.jalmelio.video.card.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.netlib.entity.CardEntity;
import com.jalmelio.video.card.pojo.ListTopPOJO;

public class CardViewTop extends CardView {
  private CardHeaderView header;
  private UniversalImageView coverImage;

  private ListTopPOJO topData;

  public CardViewTop(Context context) {
    this(context, null);
  }

  public CardViewTop(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    header = (CardHeaderView) findViewById(R.id.cardHeader);
    coverImage = (UniversalImageView) findViewById(R.id.cardImage);
  }

  /**
   * Returns true even when decoding yields null and bindTop does nothing, so the result cannot
   * tell an empty card from a filled one.
   */
  @Override public boolean bind(CardEntity cardEntity) {
    topData = gson.fromJson(cardEntity.data, ListTopPOJO.class);
    bindTop(topData);
    return true;
  }

  public boolean bindTop(final ListTopPOJO data) {
    if (data == null) {
      return false;
    }
    
    // A null header hides the header view; bindHeader's false result is ignored here, so the cover
    // is still bound.
    header.bindHeader(data.header);
    coverImage.setData(data.cover);

    // Without a router or an available target, this bind clears the cover's click listener, so a
    // recycled view does not open an earlier card's target.
    if (router != null && data.isTargetAvailable()) {
      coverImage.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          router.openUri(data.targetUri);
        }
      });
    } else {
      coverImage.setOnClickListener(null);
    }

    return true;
  }
}

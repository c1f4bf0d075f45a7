package com.jalmelio.video.presentation.message.callbacks;

import com.jalmelio.video.presentation.message.pojo.DialogItem;

/**
 * findPosition adds the item at the top of the list and returns its position. updateRange
 * refreshes item status between two positions.
 */
public interface DialogListController {
  int findPosition(DialogItem item);
  void updateRange(int left, int right);
}

package com.jalmelio.video.presentation.message.callbacks;

import com.jalmelio.video.presentation.message.pojo.DialogItem;

/**
 * addItemAtTop adds the item at the top of the list and returns its position. updateItemStatus
 * sets the status of the item at a position.
 */
public interface DialogListController {
  int addItemAtTop(DialogItem item);
  void updateItemStatus(int position, int status);
}

package com.jalmelio.video.presentation.message.callbacks;

/**
 * Reports an outcome together with the requestCode of the operation that produced it.
 */
public interface ResultListener {
  void onSuccess(String message, int requestCode);
  void onError2(String message, int requestCode);
}

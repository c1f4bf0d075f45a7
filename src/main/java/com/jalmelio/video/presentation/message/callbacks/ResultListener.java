package com.jalmelio.video.presentation.message.callbacks;

/**
 * Asks for a message row to be sent again: its text or local image path, with the row's position.
 */
public interface ResultListener {
  void resendText(String text, int position);
  void resendImage(String path, int position);
}

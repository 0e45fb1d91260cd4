package com.prisavik.android.app.quickcontact.view;

/**
 * Character input listener.
 */
public interface CharInputListener {
  /**
   * Receives the typed character and the key code it came from.
   */
  public void onCharInput(char input, int keyCode);
}

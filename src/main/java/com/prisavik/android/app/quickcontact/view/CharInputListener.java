package com.prisavik.android.app.quickcontact.view;

/**
 * Character input listener.
 */
public interface CharInputListener {
  /**
   * Receives the touched character and the touch: 1 pressed, 2 released, 3 moved.
   */
  public void onCharInput(char input, int action);
}

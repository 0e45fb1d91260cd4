/*
 * Performs a page scroll that was deferred until the first pre-draw, when PageScrollView knows its
 * page width, then unregisters itself.
 */
package com.prisavik.android.app.quickcontact.view;

import android.view.ViewTreeObserver;

final class ScrollPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
  private PageScrollView owner;
  private int page;
  
  ScrollPreDrawListener(PageScrollView view, int page)
  {
    this.owner = view;
    this.page = page;
  }
  
  @Override
  public final boolean onPreDraw()
  {
    // For page 0 the target offset equals the starting one, so scrolling to -1 first forces a real
    // change, and with it onScrollChanged.
    if(page == 0)
      owner.scrollTo(-1, 0);
    
    owner.scrollTo(owner.pageWidth * page, 0);
    owner.getViewTreeObserver().removeOnPreDrawListener(this);
    
    return true;
  }
}

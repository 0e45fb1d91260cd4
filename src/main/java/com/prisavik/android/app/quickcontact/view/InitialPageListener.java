/*
 * Runs once before the first draw, placing the page indicator on the owner's chosen page without
 * animation, then unregisters itself.
 */
package com.prisavik.android.app.quickcontact.view;

import android.view.ViewTreeObserver;

final class InitialPageListener implements ViewTreeObserver.OnPreDrawListener
{
  private PagedContentView owner;
  
  InitialPageListener(PagedContentView owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final boolean onPreDraw()
  {
    owner.pageIndicator.setCurrentPage(owner.currentPage, false);
    owner.getViewTreeObserver().removeOnPreDrawListener(this);
    return true;
  }
}

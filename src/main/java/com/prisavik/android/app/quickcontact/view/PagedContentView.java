/*
 * Places a PageIndicator above a PageScrollView and keeps the two in step. The container reports
 * page changes through applyLayout, which animates the indicator and passes the event on to an
 * optional outer listener. scrollToPage stores the intended start page, and InitialPageListener
 * applies it to the indicator on the first pre-draw. getCurrentPage reports the container's
 * settled page instead.
 */
package com.prisavik.android.app.quickcontact.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.prisavik.android.app.quickcontact.bridge.ViewStateListener;

/**
 * A layout that arranges its children in a paged container.
 */

public final class PagedContentView extends RelativeLayout implements ViewStateListener {
  final PageIndicator pageIndicator;
  private final PageScrollView pagesView;
  private ViewStateListener pageListener;
  /**
   * Start page for the indicator's first draw: set by scrollToPage, 0 otherwise, and not updated
   * by later scrolling.
   */
  int currentPage;

  public PagedContentView(View pages[], Context context) {
    super(context);
    pageIndicator = new PageIndicator(context);
    pageIndicator.setPageCount(pages == null ? 0 : pages.length);
    RelativeLayout.LayoutParams headerParams =
      new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    addView(pageIndicator, headerParams);

    int minHeight = pageIndicator.getSuggestedMinimumHeight();
    getViewTreeObserver().addOnPreDrawListener(new InitialPageListener(this));
    PageScrollView container = new PageScrollView(context);
    RelativeLayout.LayoutParams containerParams =
      new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // Pushes the pages below the indicator by the indicator's suggested minimum height, which is
    // read before any measure pass.
    containerParams.topMargin = minHeight;
    addView(container, containerParams);
    container.setPageListener(this);
    if(pages != null) {
      for(int i = 0; i < pages.length; i++)
        container.addPage(pages[i]);
    }

    pagesView = container;
  }

  public final void clear() {
    pagesView.clear();
    if(pageIndicator != null)
      pageIndicator.releaseDrawables();
    pageListener = null;
    // Drawables are released before the views are removed; after this the view holds no pages and
    // no listener.
    removeAllViews();
  }

  public final void scrollToPage(int page) {
    pagesView.scrollToPage(page);
    currentPage = page;
  }

  @Override
  public final void applyLayout(int newPage, int oldPage, View newView, View oldView) {
    if(pageIndicator != null)
      pageIndicator.setCurrentPage(newPage, true);

    if(pageListener != null)
      pageListener.applyLayout(newPage, oldPage, newView, oldView);
  }

  public final void setPageListener(ViewStateListener listener) {
    pageListener = listener;
  }

  public final void setTouchDisabled(boolean disabled) {
    pagesView.setTouchDisabled(disabled);
  }

  public final int getCurrentPage() {
    return pagesView.getCurrentPage();
  }
}

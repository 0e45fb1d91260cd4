/*
 * Hosts pages side by side in a PageStrip, lets the user drag between them horizontally and snaps
 * to page boundaries. dispatchTouchEvent sends each gesture one of three ways: straight to the
 * pages, into a drag handled by this view, or through TouchTracker classification, which picks
 * between the two. Whenever the scroll lands on a page boundary, run is posted. It finds the
 * settled page, swaps an ActivityPage placeholder for its started activity view and reports the
 * change to the ViewStateListener. The pages list mirrors the strip's children in order.
 */
package com.prisavik.android.app.quickcontact.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.prisavik.android.app.quickcontact.common.TouchTracker;
import com.prisavik.android.app.quickcontact.bridge.ViewStateListener;

import java.util.ArrayList;

public final class PageScrollView extends FrameLayout implements Runnable {
  private final PageStrip content;
  private final Scroller scroller;
  private int lastTouchX;
  private int pageHeight;
  private int pageCount;
  private boolean interceptingTouch;
  private boolean touchLocked;
  private int currentPage;
  private final ArrayList pages;
  private final TouchTracker gestureTracker;
  private boolean touchDisabled;
  private ViewStateListener pageListener;
  /**
   * Width of one page, equal to this view's width; it is 0 until the first measure and is read by
   * PageStrip and ScrollPreDrawListener.
   */
  int pageWidth;

  public PageScrollView(Context context) {
    super(context);
    interceptingTouch = false;
    touchLocked = false;
    pages = new ArrayList(6);
    gestureTracker = new TouchTracker();
    touchDisabled = false;
    setScrollbarFadingEnabled(false);
    setFadingEdgeLength(0);
    content = new PageStrip(this, context);
    addView(content, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    currentPage = -1;
    scroller = new Scroller(context);
  }

  public final void clear() {
    pages.clear();
    content.removeAllViews();
    pageListener = null;
    pageCount = 0;
    currentPage = -1;
  }

  public final void scrollToPage(int page) {
    int size = pages.size();
    if (size == 0)
      throw new RuntimeException("Error, no frames specified");

    // Indices past the end clamp to the last page.
    if(size <= page)
      page = size - 1;

    // Before the first measure the page width is unknown, so the scroll waits for the next
    // pre-draw.
    if(pageWidth != 0)
      scrollTo(page * pageWidth, 0);

    else
      getViewTreeObserver().addOnPreDrawListener(new ScrollPreDrawListener(this, page));
  }

  public final void addPage(View view) {
    pages.add(view);
    content.addView(view);
    pageCount++;
  }

  public final void setPageListener(ViewStateListener listener) {
    pageListener = listener;
  }

  public final void setTouchDisabled(boolean value) {
    touchDisabled = value;
  }

  public final int getCurrentPage() {
    return currentPage;
  }

  @Override
  public final void computeScroll() {
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), 0);
      invalidate();
    }
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    int touchAction = event.getAction() & 0xff;

    if(touchLocked || touchDisabled) {
      // Shifts the event into the strip's coordinates, which span the full scrolled width.
      event.setLocation(event.getX() + getScrollX(), event.getY() + getScrollY());
      content.dispatchTouchEvent(event);
      // The lock lasts one gesture and is released when that gesture ends.
      if(touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL)
        interceptingTouch = touchLocked = false;
        
      return true;
    }
    else if(interceptingTouch || !scroller.isFinished()) {
      switch(touchAction) {
        default:
          break;

        case MotionEvent.ACTION_DOWN:
          gestureTracker.recordDown(event);
          lastTouchX = (int)event.getX();
          // A touch during a fling stops it, so the finger takes over from the current position.
          if(!scroller.isFinished())
            scroller.forceFinished(true);

          touchLocked = false;
          interceptingTouch = true;
          break;

        case MotionEvent.ACTION_MOVE:
          int touchX = (int)event.getX();
          // Moving the finger left scrolls the content forward: going from lastTouchX 300 to 260
          // scrolls by +40.
          scrollBy(lastTouchX - touchX, 0);
          lastTouchX = touchX;
          break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // Snap example with pageWidth 480 and scrollX 1000, so pageIndex is 2. With positive
          // deltaX, the gap to the next boundary is 1440 - 1000 = 440, which is over 80, so it
          // stays on page 2. Otherwise the overshoot past 960 is 40, not over 80, so it is again
          // page 2. With scrollX 1400 the overshoot is 440, so it moves to page 3.
          boolean movedRight = gestureTracker.deltaX(event) > 0;
          int scrollX = getScrollX();
          int pageIndex = scrollX / pageWidth;
          int overflow;
          if(movedRight)
            overflow = (pageWidth + scrollX) / pageWidth * pageWidth - scrollX;

          else
            overflow = scrollX % pageWidth; 

          if(movedRight) {
            if(overflow <= 80 && scrollX >= 0)
              pageIndex++;

          } else if(overflow > 80)
            pageIndex++;

          // Keeps the snap target on an existing page.
          if(pageIndex >= pageCount)
            pageIndex = pageCount - 1;

          // scrollTo sets the final offset, then the scroller animates from the release point;
          // computeScroll overrides the position each frame until the scroller finishes.
          scrollTo(pageWidth * pageIndex, 0);
          scroller.startScroll(scrollX, 0, pageIndex * pageWidth - scrollX, 0);
          invalidate();
          interceptingTouch = false;
          touchLocked = false;
          break;
      }
    }
    else {
      lastTouchX = (int)event.getX();
      if(touchAction == MotionEvent.ACTION_DOWN)
        gestureTracker.recordDown(event);

      else {
        // 3 hands the gesture on to the pages; 2 while moving starts dragging the pages
        int direction = gestureTracker.classify(event);
        if(direction == 3)
          touchLocked = true;

        else if(direction == 2 && touchAction == MotionEvent.ACTION_MOVE) {
          interceptingTouch = true;
          // Turning this move into a cancel tells the pages to drop the press before this view
          // takes over the drag.
          event.setAction(MotionEvent.ACTION_CANCEL);
        }
      }
      event.setLocation(event.getX() + getScrollX(), event.getY() + getScrollY());
      content.dispatchTouchEvent(event);
    }
    return true;
  }

  @Override
  protected final void onMeasure(int width, int height) {
    // Each page is exactly this view's size; the strip is measured pageWidth times the child count
    // wide.
    pageWidth = MeasureSpec.getSize(width);
    pageHeight = MeasureSpec.getSize(height);
    content.measure(MeasureSpec.makeMeasureSpec(pageWidth * content.getChildCount(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
    setMeasuredDimension(pageWidth, pageHeight);
  }

  @Override
  protected final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
    super.onScrollChanged(left, top, oldLeft, oldTop);
    // Only boundary offsets post run; after 20 ms run rechecks the offset, so a boundary merely
    // crossed is ignored unless the scroll is still resting on one.
    if(left % pageWidth == 0)
      postDelayed(this, 20L);
  }
  
  @Override
  public final void run() {
    int scrollX = getScrollX();
    if (scrollX % pageWidth == 0) {
      int currentIndex = scrollX / pageWidth;
      ArrayList pagesList = pages;
      if (currentIndex < pagesList.size()
          && pagesList.size() != 0
          && currentIndex >= 0) {
        // Without a listener, the swap and notification are skipped, but the current page is still
        // recorded below.
        if (pageListener != null && currentPage != currentIndex) {
          View pageView = (View) pagesList.get(currentIndex);

          // Apply activity view replacement
          if (pageView instanceof ActivityPage) {
            ActivityPage activityPage = (ActivityPage) pageView;
            View activityView = activityPage.createActivityView();
            if (activityView != null) {
              // Swaps the placeholder in both the strip and the pages list so their indices stay
              // aligned.
              content.removeViewAt(currentIndex);
              content.addView(activityView, currentIndex,
                  PageScrollView.this.getLayoutParams());
              pagesList.remove(currentIndex);
              pagesList.add(currentIndex, activityView);
            }
          }

          // On the first settle there is no previous page, so -1 and null are reported.
          if (currentPage == -1) {
            pageListener.applyLayout(currentIndex, -1,
                (View) pagesList.get(currentIndex), null);
          } else {
            pageListener.applyLayout(currentIndex, currentPage,
                (View) pagesList.get(currentIndex),
                (View) pagesList.get(currentPage));
          }
        }
        ((View) pagesList.get(currentIndex)).requestFocus();
        currentPage = currentIndex;
      }
    }
  }
}

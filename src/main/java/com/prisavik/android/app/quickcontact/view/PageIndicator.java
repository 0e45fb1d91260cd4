/*
 * Draws a row of page dots over a background, with a cursor marking the current page, and slides
 * that cursor between pages. Each page gets a fixed 70-pixel slot, and the row of slots is centred
 * in the view. setPageCount and setCurrentPage recompute the cursor position. Animated changes
 * post run, which reposts itself every 10 ms until the cursor reaches its target.
 */
package com.prisavik.android.app.quickcontact.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import com.prisavik.android.app.common.ResourceIds;


public final class PageIndicator extends FrameLayout implements Runnable {
  private int pageCount;
  private final Drawable activeCursor;
  private final Drawable background;
  private final Drawable cursor;
  private final Drawable dot;
  private final int dotWidth;
  private int currentPage;
  private int indicatorX;
  private boolean animating;
  private int height;
  private int width;

  public PageIndicator(Context context) {
    super(context);
    this.pageCount = 0;
    this.currentPage = -1;
    // -1 marks the cursor as unplaced, so setCurrentPage then only records the page and onDraw
    // works out the position on the next draw.
    this.indicatorX = -1;
    this.animating = false;
    TypedArray array = context.getTheme().obtainStyledAttributes(ResourceIds.attrs);
    // Indices into ResourceIds.attrs.
    background = array.getDrawable(40);
    dot = array.getDrawable(42);
    activeCursor = array.getDrawable(43);
    cursor = array.getDrawable(41);
    array.recycle();
    dotWidth = dot.getIntrinsicWidth();
    setBackgroundDrawable(background);
  }
  
  private void updateCursor(boolean animate) {
    if(animate)
      post(this);

    else {
      int pageWidth = 70;
      int leftPadding = 5;
      // Example: with width 480 and 3 pages, page 1 gives (480 - 210) / 2 + 70 + 5 = 210.
      indicatorX =
        (width - pageCount * pageWidth) / 2 +
        currentPage * pageWidth + leftPadding;
      invalidate();
    }
  }

  public final void releaseDrawables()
  {
    // Detaches the drawables from this view so they no longer call back into it when it is torn
    // down.
    background.setCallback(null);
    dot.setCallback(null);
    activeCursor.setCallback(null);
    cursor.setCallback(null);
  }

  public final void setPageCount(int count) {
    if(count != pageCount) {
      pageCount = count;
      updateCursor(false);
    }
  }

  public final void setCurrentPage(int page, boolean animate) {
    if(page != currentPage) {
      currentPage = page;
      if(indicatorX != -1)
        updateCursor(animate);
    }
  }

  @Override
  public final int getSuggestedMinimumHeight() {
    // PagedContentView reads this before any measure pass to size the gap above the pages; with
    // the background set in the constructor, it reflects the background's minimum height.
    return super.getSuggestedMinimumHeight();
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    if(pageCount != 0) {
      background.setBounds(0, 0, width, height);
      background.draw(canvas);
      int pageWidth = 70;
      int offsetX = (width - pageCount * pageWidth) / 2;
      // Horizontal inset that centres each dot within its 70-pixel slot.
      int offsetY = (pageWidth - dotWidth) / 2;
      int currentX = offsetX;
      int page = 0;

      for(; page < pageCount; page++) {
        dot.setBounds(currentX + offsetY, 0, currentX + offsetY + dotWidth, height);
        dot.draw(canvas);
        currentX += pageWidth;
      }

      if(indicatorX == -1) {
        int leftPadding = 5;
        indicatorX = offsetX + currentPage * pageWidth + leftPadding;
      }

      Drawable indicator;
      if(animating)
        indicator = activeCursor;

      else
        indicator = cursor;

      // The 60-pixel cursor, placed after the 5-pixel left padding, leaves 5 pixels free on each
      // side of a 70-pixel slot.
      int cursorWidth = 60;
      indicator.setBounds(indicatorX, 0, indicatorX + cursorWidth, height);
      indicator.draw(canvas);
    }
  }

  @Override
  protected final void onMeasure(int width, int height) {
    int intrinsicHeight = background.getIntrinsicHeight();
    // Width takes 480 unless the parent's spec constrains it; height always follows the
    // background's intrinsic height, whatever the spec asks.
    width = resolveSize(480, width);
    setMeasuredDimension(width, intrinsicHeight);
    // Cached for the position arithmetic in updateCursor, onDraw and run.
    this.width = width;
    this.height = intrinsicHeight;
  }

  @Override
  public final void run() {
    // Until the view is measured and has pages there is nothing to move, and the runnable is not
    // reposted.
    if(width != 0 && pageCount != 0) {
      int pageWidth = 70;
      int targetX = (width - pageCount * pageWidth) / 2 +
              currentPage * pageWidth + 5;
      if(targetX != indicatorX) {
        // Moves 10 pixels per 10 ms step, clamped to the target, and draws with the active cursor;
        // going from 210 to 280 takes 7 frames.
        animating = true;
        if(indicatorX > targetX) {
          indicatorX = indicatorX - 10;
          if(indicatorX < targetX)
            indicatorX = targetX;
        } else {
          indicatorX = indicatorX + 10;
          if(indicatorX > targetX)
            indicatorX = targetX;
        }
        invalidate();
        postDelayed(PageIndicator.this, 10L);
      } else {
        // The final pass draws the resting cursor.
        animating = false;
        invalidate();
      }
    }
  }
}

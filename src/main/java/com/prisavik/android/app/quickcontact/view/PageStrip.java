/*
 * Lays out the pages of its PageScrollView owner in a row of fixed slots, one page width each, so
 * the owner can scroll across them.
 */
package com.prisavik.android.app.quickcontact.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view group that renders pages side-by-side along a
 * single horizontal axis.
 */
final class PageStrip extends ViewGroup {
  private PageScrollView owner;

  public PageStrip(PageScrollView owner, Context context) {
    super(context);
    this.owner = owner;
  }

  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int paddingTop = getPaddingTop();
    int height = (bottom - getPaddingBottom());
    int pageWidth = owner.pageWidth;
    // Pages start at the given top plus the top padding and end at the bottom padding line.
    int pageTop = top + paddingTop;
    
    // Lay out the visible children, each at its own page slot
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == VISIBLE) {
        // Slots follow child index, so a hidden child leaves its slot empty instead of shifting
        // the pages after it.
        int pageLeft = i * pageWidth;
        child.layout(pageLeft, pageTop, pageLeft + pageWidth, height);
      }
    }
  }

  @Override
  protected final void onMeasure(int widthSpec, int heightSpec) {
    int childCount = getChildCount();
    int width = MeasureSpec.getSize(widthSpec);
    int height = MeasureSpec.getSize(heightSpec);
    // The owner passes pageWidth times the child count, so dividing gives back one page width,
    // e.g. 1440 / 3 = 480. At least one child is needed for this division.
    int pageWidthSpec =
        MeasureSpec.makeMeasureSpec(width / childCount, MeasureSpec.EXACTLY);
    int pageHeightSpec =
        MeasureSpec.makeMeasureSpec(
            height - getPaddingBottom() - getPaddingTop()
          , MeasureSpec.EXACTLY);

    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      getChildAt(i).measure(pageWidthSpec, pageHeightSpec);
    }
    setMeasuredDimension(width, height);
  }
}

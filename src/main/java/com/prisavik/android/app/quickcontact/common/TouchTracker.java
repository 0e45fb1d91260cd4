/*
 * Classifies a touch gesture against the position recorded at the down event. recordDown must be
 * called first; classify and deltaX then measure later events from that point. The slop is 30
 * density-independent units scaled to pixels.
 */
package com.prisavik.android.app.quickcontact.common;

import android.view.MotionEvent;

import com.prisavik.android.app.quickcontact.util.AppCategory;

public final class TouchTracker {
    private float downX;

    private float downY;

    /**
     * For example, density 2 gives a slop of 60 pixels.
     */
    private final int slop = (int) (30.0F * AppCategory.density);

    public final void recordDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
    }

    /**
     * Returns 1 for a tap, 2 for a mostly horizontal move and 3 for a mostly
     * vertical move.
     */
    public final int classify(MotionEvent event) {
        int xDiff = (int) Math.abs(event.getX() - downX);
        int yDiff = (int) Math.abs(event.getY() - downY);

        // With a slop of 60, a move of (10, 10) counts as a tap (1), while (70, 20) is horizontal
        // (2).
        if (xDiff <= slop && yDiff <= slop) {
            return 1;
        }

        // A tie, such as (70, 70), counts as vertical (3).
        return xDiff > yDiff ? 2 : 3;
    }

    public final int deltaX(MotionEvent event) {
        // Signed: positive when the finger has moved right of the down point, negative when left.
        return (int) (event.getX() - downX);
    }
}

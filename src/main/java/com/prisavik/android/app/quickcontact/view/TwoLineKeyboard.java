/*
 * Turns touches on a 13-column, 2-row key grid into letters for a CharInputListener. The first
 * touch after line1 exists measures key size, offsets and gaps and collects the keys. Each later
 * event computes the key index, moves the pressed highlight to it and reports the letter with a
 * down, up or move code.
 */
package com.prisavik.android.app.quickcontact.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.movester.quickcontact.R;

/*
 * Two-row keyboard that maps touches to keys by computing each key's span
 * from the layout geometry of the first keys, rather than letting each key
 * handle its own touches.
 */
public class TwoLineKeyboard extends LinearLayout implements IndexOverlayView {
	private View[] keys;
	private CharInputListener listener;
	private int pressedIndex = -1;
	
	private int offsetX = -1;
	private int colGap = -1;
	private int rowGap = -1;
	private int keyWidth = -1;
	private int offsetY = -1;
	private int keyHeight = -1;
	
	public TwoLineKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final void setListener(CharInputListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Measured on the first touch, when the children have been laid out; keyWidth -1 marks the
		// geometry as not yet measured.
		if (keyWidth == -1) {
			ViewGroup firstLine = (ViewGroup)findViewById(R.id.line1);
			if (firstLine != null) {
				Rect keyRect = new Rect();
				Rect selfRect = new Rect();
				
				ViewGroup secondLine = (ViewGroup)findViewById(R.id.line2);
				View firstView = firstLine.getChildAt(0);
				View secondView = secondLine.getChildAt(1);
				
				getGlobalVisibleRect(selfRect);
				firstView.getGlobalVisibleRect(keyRect);
				
				// Offsets and key size come from line1's first key, relative to this view. rowGap
				// uses the top of line2's second key, and colGap the left edge of line1's second
				// key.
				offsetX = keyRect.left - selfRect.left;
				keyWidth = keyRect.right - keyRect.left;
				offsetY = keyRect.top - selfRect.top;
				keyHeight = keyRect.bottom - keyRect.top;
				
				secondView.getGlobalVisibleRect(selfRect);
				rowGap = selfRect.top - keyRect.bottom;
				
				secondView = firstLine.getChildAt(1);
				secondView.getGlobalVisibleRect(selfRect);
				
				colGap = selfRect.left - keyRect.right;
				
				int totalCount = firstLine.getChildCount();
				totalCount += secondLine.getChildCount();
				
				View[] keySet = new View[totalCount];
				
				int count = firstLine.getChildCount();
				for (int i = 0; i < count; i++) {
					keySet[i] = firstLine.getChildAt(i);
				}
				
				count = secondLine.getChildCount();
				for (int i = 0; i < count; i++) {
					// Places line2 right after line1 in keys; the index col + row * 13 matches
					// this only when line1 holds 13 keys.
					keySet[i + totalCount - count] = secondLine.getChildAt(i);
				}
				
				keys = keySet;
			}
		}
		
		int action;
		boolean cancel = false;
		
		// 1: down, 2: up or cancel, 3: move
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			action = 1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancel = true;
			action = 2;
			break;
		case MotionEvent.ACTION_MOVE:
			action = 3;
			break;
		default:
			return true;
		}
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		// Example with offsetX 4, keyWidth 30 and colGap 2: x 70 gives (70 - 4 + 2) / 32 = 2,
		// which in row 1 is index 15.
		int col = (x - offsetX + colGap) / (keyWidth + colGap);
		int row = (y - offsetY + rowGap) / (keyHeight + rowGap);
		if (col < 0) {
			col = 0;
		} else if (col > 12) {
			col = 12;
		}
		
		if (row < 0) {
			row = 0;
		} else if (row > 1) {
			row = 1;
		}
		
		int index = col + row * 13;
		
		// Release or cancel clears the highlight. Down and move unpress the old key before
		// pressing the new one, so at most one key shows pressed.
		if (cancel) {
			if (pressedIndex != -1) {
				keys[pressedIndex].setPressed(false);
				pressedIndex = -1;
			}
		} else {
			if (pressedIndex != -1) {
				keys[pressedIndex].setPressed(false);
			}
			pressedIndex = index;
			keys[index].setPressed(true);
		}
		
		if (listener != null) {
			// letters is indexed like keys, so it needs at least 26 entries to cover the largest
			// index, 25.
			listener.onCharInput(letters[index], action);
		}
		
		return true;
	}
}

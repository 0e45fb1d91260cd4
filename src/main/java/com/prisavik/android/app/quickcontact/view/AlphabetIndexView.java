/*
 * Vertical letter strip for jumping through a list. onLayout divides the height into equal cells,
 * onDraw paints one label per cell with the selected one bold, and onTouchEvent maps the touch y
 * to a cell and reports its letter with a down, up or move code to the CharInputListener. Touches
 * set selectedIndex, a release clears it, and each change redraws the view. The isActive flag
 * chooses between a themed idle look and a fully transparent idle state.
 */
package com.prisavik.android.app.quickcontact.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.prisavik.android.app.common.ResourceIds;
import com.prisavik.android.app.quickcontact.util.AppCategory;

public final class AlphabetIndexView extends View implements IndexOverlayView {
	/**
	 * Static, so every instance shares one paint. Each draw sets color and typeface, and the text
	 * size comes from whichever instance ran onLayout last.
	 */
	private static final TextPaint labelPaint = new TextPaint();
	private CharInputListener listener;
	private final int activeTextColor;
	private final Drawable activeBackground;
	private final int normalTextColor;
	private final Drawable normalBackground;
	private Bitmap cachedBitmap;
	private int height;
	private int width;
	private int sidePadding;
	private int cellHeight;
	private int selectedIndex;
	private int topPadding;
	private int textSize;
	private int textOffset;
	private int gap;
	private boolean pressed;
	private final int maxTextSize;
	
	public AlphabetIndexView(Context context, boolean isActive) {
		super(context);
		sidePadding = 20;
		selectedIndex = -1;
		gap = 2;
		pressed = false;
		
		labelPaint.setAntiAlias(true);
		// Gap and the largest text size scale with screen density: at density 2 the gap is 4 px
		// and text is capped at 44 px, while sidePadding stays 20 px.
		gap = (int)(gap * AppCategory.density);
		maxTextSize = (int)(22 * AppCategory.density);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(ResourceIds.attrs);
		activeBackground = a.getDrawable(45);
		activeTextColor = a.getColor(47, 0);
		
		if (!isActive) {
			normalBackground = a.getDrawable(44);
			normalTextColor = a.getColor(46, 0);
			cachedBitmap = null;
		} else {
			// -1 marks the idle style as absent, and onDraw checks it before touching
			// normalBackground, which is null here.
			normalBackground = null;
			normalTextColor = -1;
		}
		
		a.recycle();
	}
	
	@Override
	public final void setListener(CharInputListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		if (selectedIndex == -1) {
			if (normalTextColor == -1) {
				// Nothing selected and no idle style: draw a transparent bitmap
				if (cachedBitmap == null) {
					// The transparent bitmap is made once at the current size and reused on later
					// idle draws.
					cachedBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_4444);
					cachedBitmap.eraseColor(0);
				}
				canvas.drawBitmap(cachedBitmap, 0, 0, null);
				return;
			}
			normalBackground.setBounds(0, 0, width, height);
			normalBackground.draw(canvas);
			labelPaint.setColor(normalTextColor);
		} else {
			activeBackground.setBounds(0, 0, width, height);
			activeBackground.draw(canvas);
			labelPaint.setColor(activeTextColor);
		}
		
		String[] letters = labels;
		int baseline = topPadding + textOffset;
		for (int i = 0; i < letters.length; i++) {
			if (i == selectedIndex) {
				labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				labelPaint.setTypeface(Typeface.DEFAULT);
			}
			
			String str = letters[i];
			float len = Layout.getDesiredWidth(str, labelPaint);
			canvas.drawText(str, (width - len) / 2, baseline, labelPaint);
			baseline += cellHeight + gap;
		}
	}
	
	@Override
	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		width = right - left;
		height = bottom - top;
		
		int count = labels.length;
		// Example with height 500, gap 2 and 26 labels: cellHeight = (500 - 54 - 40) / 26 = 15 and
		// topPadding = (500 - 390 - 54) / 2 + 2 = 30. textSize and textOffset are both 15, so the
		// first baseline is at 45.
		cellHeight = (height - (1 + count) * gap - sidePadding - sidePadding) / count;
		topPadding = (height - cellHeight * count - (1 + count) * gap) / 2 + gap;
		textSize = cellHeight;
		if (textSize > maxTextSize) {
			textSize = maxTextSize;
		}
		// Centres text of textSize in a taller cell by placing the baseline half the spare height
		// below textSize.
		textOffset = textSize + (cellHeight - textSize) / 2;
		labelPaint.setTextSize(textSize);
	}
	
	@Override
	protected final void onMeasure(int wspec, int hspec) {
		super.onMeasure(wspec, hspec);
		// Caps the width at the larger of the suggested minimum and 22 dp; a narrower measurement
		// is left as it is.
		int minWidth = (int)Math.max(super.getSuggestedMinimumWidth(),
				22 * AppCategory.density);
		int measureWidth = getMeasuredWidth();
		if (measureWidth > minWidth) {
			setMeasuredDimension(minWidth, getMeasuredHeight());
		}
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		// Only a down starts tracking; other events before it return false so they are not
		// consumed.
		if (action == MotionEvent.ACTION_DOWN) {
			pressed = true;
		} else if (!pressed) {
			return false;
		}
		
		boolean cancel = false;
		int inputAction;
		// 1: down, 2: up or cancel, 3: move
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			inputAction = 1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancel = true;
			inputAction = 2;
			break;
		case MotionEvent.ACTION_MOVE:
			inputAction = 3;
			break;
		// Other actions are consumed without changing the selection or notifying the listener.
		default:
			return true;
		}
		
		int y = (int)event.getY();
		// Inverse of the draw layout: with topPadding 30, cellHeight 15 and gap 2, y 50 gives (50
		// - 30 + 2) / 17 = 1, and y 0 gives -1, clamped to 0.
		int idx = (y - topPadding + gap) / (cellHeight + gap);
		if (idx < 0) {
			idx = 0;
		} else if (idx >= IndexOverlayView.letters.length) {
			idx = IndexOverlayView.letters.length - 1;
		}
		
		char ch = IndexOverlayView.letters[idx];
		// A zero letter or a release clears the highlight. Otherwise the letter's offset from 'A'
		// selects the bold label, so 'C' gives 2.
		if (ch == 0 || cancel) {
			selectedIndex = -1;
		} else {
			selectedIndex = ch - 'A';
		}
		
		invalidate();
		if (listener != null) {
			// The listener still gets the letter under the finger on release, with code 2.
			listener.onCharInput(ch, inputAction);
		}
		return true;
	}
}

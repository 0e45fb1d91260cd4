package com.prisavik.android.app.quickcontact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An icon in a list row that takes its own clicks: pressing the row does not press it.
 */
public final class StandAloneImageIcon extends ImageView {
	public StandAloneImageIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}

/*
 * Image view for a contact picture that falls back to a default resource taken from its styled
 * attributes. It remembers which photo id it shows, so repeated setPhoto calls for the same id
 * leave the bitmap alone.
 */
package com.prisavik.android.app.quickcontact.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prisavik.android.app.common.ResourceIds;

public class ContactPhotoView extends ImageView {
	public long photoId;
	private boolean showingDefault;
	private int defaultResId;
	
	public ContactPhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.photoId = -1;
		
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.contactPhotoView, 
				defStyle, 0);
		
		// Index 0 of the styled attributes gives the default drawable, or -1 when it is unset.
		defaultResId = a.getResourceId(0, -1);
		a.recycle();
		
		photoId = defaultResId;
		showingDefault = true;
	}

	public final void resetToDefault() {
		if (!showingDefault) {
			showingDefault = true;
			setImageResource(defaultResId);
			this.photoId = -1;
		}
	}

	/**
	 * resetToDefault sets photoId to -1, so after it any setPhoto with a different id applies.
	 */
	public final void setPhoto(Bitmap bitmap, long photoId) {
		if (this.photoId != photoId) {
			showingDefault = false;
			this.photoId = photoId;
			setImageBitmap(bitmap);
		}
	}
}

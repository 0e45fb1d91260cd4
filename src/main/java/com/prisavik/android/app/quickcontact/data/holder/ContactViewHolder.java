/*
 * Keeps the views of a row with two contact slots, each with a photo and a text view, so a
 * recycled row can be refilled without finding its views again.
 */
package com.prisavik.android.app.quickcontact.data.holder;

import android.view.View;
import android.widget.TextView;

import com.prisavik.android.app.quickcontact.view.ContactPhotoView;

public final class ContactViewHolder
{
    public View primaryView;
    public ContactPhotoView primaryPhoto;
    public TextView primaryText;
    public View secondaryView;
    public ContactPhotoView secondaryPhoto;
    public TextView secondaryText;

    public ContactViewHolder()
    {
        super();
    }
}

/*
 * Keeps the icon, divider, text and photo views of one list row so a recycled row can be refilled
 * without finding them again. Every field starts null and is set by whoever inflates the row.
 */
package com.prisavik.android.app.quickcontact.data.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavik.android.app.quickcontact.view.ContactPhotoView;

public final class RowViewHolder
{
    public ImageView iconView;
    public View dividerView;
    public TextView nameView;
    public TextView typeView;
    public TextView dateView;
    public ContactPhotoView photoView;
    public TextView durationView;
    public TextView numberView;

    public RowViewHolder()
    {
        super();
    }
}

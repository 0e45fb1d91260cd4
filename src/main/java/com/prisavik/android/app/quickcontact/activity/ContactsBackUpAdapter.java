/*
 * Adapter that shows each item of a list as a padded TextView holding the item's toString text.
 * Until setItems is called the list is null, so the adapter reports no rows. setItems swaps in a
 * new list and notifies observers so the view rebinds.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

final class ContactsBackUpAdapter extends BaseAdapter  {

    private ContactsBackUpActivity activity;
    private List items;

    ContactsBackUpAdapter(final ContactsBackUpActivity activity) {
        this.activity = activity;
    }

    public final void setItems(final List items1) {
        items = items1;
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return (items != null) ? items.size() : 0;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final Object getItem(final int i) {
        return (items != null) ? items.get(i) : null;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final long getItemId(final int i) {
        return i;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final View getView(final int i, View view, final ViewGroup viewgroup) {
        final TextView tv;
        if (view != null) {
            // A recycled view is cast straight to TextView, which holds because only TextViews are
            // created below.
            tv = ((TextView) view);
        } else {
            tv = new TextView(activity);
            tv.setPadding(30, 5, 10, 5);
        }
        // getItem returns null only when items is null, and then getCount is 0, so this line runs
        // only with a list set.
        tv.setText(getItem(i).toString());
        return tv;
    }
}

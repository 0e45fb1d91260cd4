/*
 * create reads the contact's numbers with ContactActions and shows them as the items of an
 * AlertDialog that uses this object as its click listener. A tap hands the contact id and the
 * tapped number to the listener. create must run before onClick, since it fills numbers.
 */
package com.prisavik.android.app.quickcontact.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.prisavik.android.app.quickcontact.util.ContactActions;

/**
 * Lists a contact's numbers and hands the one tapped, with the contact's id, to the listener.
 */
public final class ContactPhoneChooser implements DialogInterface.OnClickListener {
    private final Context context;
    private final long contactId;
    private final ResultListener listener;
    private String[] numbers;

    public ContactPhoneChooser(Context context, long contactId, ResultListener listener) {
        this.context = context;
        this.contactId = contactId;
        this.listener = listener;
    }

    public final Dialog create() {
        numbers = ContactActions.getPhoneNumbers(contactId, context);
        return new AlertDialog.Builder(context).setItems(numbers, this).create();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's index into the array create loaded.
        listener.onResult(contactId, numbers[which]);
    }
}

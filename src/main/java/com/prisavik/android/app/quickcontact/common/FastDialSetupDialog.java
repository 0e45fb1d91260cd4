package com.prisavik.android.app.quickcontact.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.movester.quickcontact.R;

/**
 * Lets the user choose what a fast-dial key calls: a contact's number, picked with the contact
 * list's pick action and returned to the activity's onActivityResult as request 1199 with the
 * extra "number", or the voicemail, stored at once.
 */
public final class FastDialSetupDialog implements DialogInterface.OnClickListener
{
  private final String key;
  private final Activity activity;
  private final DialerEventListener listener;

  /**
   * The settings are the caller's; the pick screen runs alone with its own.
   */
  public FastDialSetupDialog(String key, Activity activity, DialerEventListener listener)
  {
    this.key = key;
    this.activity = activity;
    this.listener = listener;
  }

  public final void start()
  {
    new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.quickcall) + " " + key)
        .setItems(new CharSequence[] { activity.getString(R.string.quickcall_add_contact),
            activity.getString(R.string.voice_mail) }, this)
        .setNegativeButton(R.string.cancel, null).show();
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (which == 0)
    {
      activity.startActivityForResult(new Intent("prisavik.action.pick.contact"), 1199);
    }
    else
    {
      FastDialStore.storeValue(key, "voice_mail", activity);
      listener.reloadData();
    }
  }
}

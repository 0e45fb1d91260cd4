/*
 * Dialog button listener that dismisses its dialog whichever button was pressed.
 */
package com.prisavik.android.app.quickcontact.common;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}

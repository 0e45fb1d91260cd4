/*
 * Dialog button handler that opens IPSettingActivity through AppUtils, passing the owning
 * adapter's activity and settings, then dismisses the dialog; it does the same for any button,
 * because which is ignored.
 */
package com.prisavik.android.app.quickcontact.calllog;

import android.content.DialogInterface;

import com.prisavik.android.app.quickcontact.activity.IPSettingActivity;
import com.prisavik.android.app.quickcontact.util.AppUtils;

final class SettingDialogClickListener implements DialogInterface.OnClickListener
{
    private DialerAdapter adapter;

    SettingDialogClickListener(DialerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AppUtils.startActivityWithProfile(
            adapter.activity, IPSettingActivity.class, adapter.settings);
        dialog.dismiss();
    }
}

/*
 * Handles a choice in the avatar-picker dialog. It closes the dialog, then launches the camera
 * capture action for choice 0 or a picker for any image type for choice 1. The choice index
 * doubles as the request code; other choices only dismiss the dialog.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 选择头像的对话框选项单击监听器。
 */
final class ImagePickClickListener implements DialogInterface.OnClickListener {
    private MyRecentCallActivity activity;

    /**
     * 构造函数。
     * 
     * @param activity
     *            主Activity
     */
    ImagePickClickListener(MyRecentCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        Intent intent = new Intent();
        switch (which) {
            case 0:
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request codes 0 and 1 equal the dialog index, so the returned result can be told
                // apart by its code.
                activity.startActivityForResult(intent, 0);
                break;
            case 1:
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 1);
                break;
        }
    }
}

/*
 * Turns an incoming SMS broadcast into a status-bar notification. It rebuilds SmsMessage objects
 * from the intent's pdus extra. It then posts a notification titled with the first part's sender
 * and showing that part's body, with a custom sound. Tapping it opens SMSContentActivity in a new
 * task.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.SmsMessage;

import com.movester.quickcontact.R;

public class SMSReceiver extends BroadcastReceiver {
	private Notification notification;

	public static NotificationManager notificationManager;

	private static SmsMessage[] messages;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Each pdu is one part of the message; a long SMS arrives as several parts.
		Object pdusObject[] = (Object[]) extras.get("pdus");
		messages = new SmsMessage[pdusObject.length];

		for (int i = 0; i < pdusObject.length; i++) {
			messages[i] = SmsMessage.createFromPdu((byte[]) pdusObject[i]);
		}
		notification = new Notification(R.drawable.icon_main,
				"This is a notification.", System.currentTimeMillis());
		Uri uri = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "3");
		notification.sound = uri;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent contentIntent = new Intent(context, SMSContentActivity.class);
		// A new task is needed because the activity is started from a receiver's context rather
		// than from an activity.
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				contentIntent, 0);
		// Only the first part's sender and body are used, so a multi-part message shows just its
		// first part.
		String address = messages[0].getDisplayOriginatingAddress();
		notification.setLatestEventInfo(context, address, messages[0]
				.getMessageBody(), pendingIntent);
		// The fixed id 1 makes each new message replace the previous notification rather than add
		// another.
		notificationManager.notify(1, notification);
	}

}

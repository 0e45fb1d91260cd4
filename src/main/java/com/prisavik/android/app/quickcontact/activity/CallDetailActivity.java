/*
 * Detail screen for one call-log entry, whose URI arrives as the intent data. startCallDetail
 * packs the settings and profile into the extras, and onCreate rebuilds a SettingsBase from them
 * and applies full-screen mode. Every onResume re-queries the call and fills the header with time,
 * duration and call type. For a known number it also looks up the contact and builds the action
 * list: call, text, and either view or add contact. Tapping a row starts the intent stored in its
 * CallItem, and the call key dials phoneNumber while the phone is idle.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.util.ContactActions;

import java.util.ArrayList;
import java.util.List;

public class CallDetailActivity extends ListActivity implements
        AdapterView.OnItemClickListener {

    /** The projection to use when querying the call log table */
    private static String[] CALL_LOG_PROJECTION = new String[] { Calls.DATE,
            Calls.DURATION, Calls.NUMBER, Calls.TYPE };

    /** The projection to use when querying the contacts table */
    private static String[] CONTACT_PROJECTION = new String[] { Contacts._ID,
            Contacts.DISPLAY_NAME, "type", "label", "number" };

    private TextView typeView;
    private ImageView iconView;
    private TextView timeView;
    private TextView durationView;
    private LayoutInflater inflater;
    private Resources resources;

    /** The number shown in the call detail. */
    private String phoneNumber = null;

    /**
     * onCreate requires the "profile" extra and throws without it; uri should point at a single
     * call-log row.
     */
    public static final void startCallDetail(Context context,
            SettingsBase values, Uri uri) {
        Intent i = new Intent();
        i.setClass(context, CallDetailActivity.class);
        i.setData(uri);
        final Bundle bundle = new Bundle();

        SettingsBase.writeToBundle(values, bundle);
        i.putExtras(bundle);
        i.putExtra("profile", values.prefix);
        context.startActivity(i);
    }

    private SettingsBase settings;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final Intent intent = getIntent();
        final String profile = intent.getStringExtra("profile");
        if (profile == null) {
            throw new RuntimeException("Must have a profile");
        }
        // Settings come from the intent extras only, not from preferences.
        settings = new SettingsBase(profile);
        final Bundle bundle = getIntent().getExtras();
        settings.loadFromBundle(bundle);
        AppUtils.setFullscreen(settings.fullScreen, this);

        setContentView(R.layout.calllog_calldetail);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = getResources();

        typeView = (TextView) findViewById(R.id.type);
        iconView = (ImageView) findViewById(R.id.icon);
        timeView = (TextView) findViewById(R.id.time);
        durationView = (TextView) findViewById(R.id.duration);

        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only rows tagged with a CallItem that has an intent react to a tap.
        if (view.getTag() instanceof CallItem) {
            final CallItem ci = (CallItem) view.getTag();
            if (ci.intent != null) {
                startActivity(ci.intent);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bRet = false;
        switch (keyCode) {

        case KeyEvent.KEYCODE_CALL:
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The call key dials only when no call is in progress; otherwise it falls through to
            // default handling. phoneNumber is set by onResume.
            if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                ContactActions.callNumber(phoneNumber, this);
                bRet = true;
            }
            break;
        }

        if (!bRet) {
            bRet = super.onKeyUp(keyCode, event);
        }
        return bRet;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Intent intent = getIntent();
        final Uri callUri = intent.getData();

        // 查询Call Log
        final ContentResolver resolver = getContentResolver();
        final Cursor callCursor = resolver.query(callUri, CALL_LOG_PROJECTION,
                null, null, null);

        try {
            // A missing or empty call row shows a toast and finishes; the outer finally still
            // closes the cursor.
            if (callCursor == null || !callCursor.moveToFirst()) {
                Toast.makeText(this, R.string.toast_call_detail_error,
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // 获得必要属性
            phoneNumber = callCursor.getString(2);
            long date = callCursor.getLong(0);
            long duration = callCursor.getLong(1);
            int callType = callCursor.getInt(3);
            String callBack = null;

            String dateText = DateUtils.formatDateRange(this, date, date,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);

            timeView.setText(dateText);

            // Missed calls hide the duration.
            if (callType == Calls.MISSED_TYPE) {
                durationView.setVisibility(View.GONE);

            } else {
                durationView.setVisibility(View.VISIBLE);
                long minutes = 0;
                // Splits seconds into minutes and seconds: 135 becomes 2 and 15, while 45 stays 0
                // and 45.
                if (duration >= 60) {
                    minutes = (duration / 60);
                    duration -= (minutes * 60);
                }
                durationView.setText(getString(
                        R.string.callDetailsDurationFormat, minutes, duration));
            }

            // The button label depends on the call type; any other type leaves callBack null and
            // the header unchanged.
            switch (callType) {
            case Calls.INCOMING_TYPE:
                iconView.setImageResource(R.drawable.calllog_calldetail_header_incoming_call);
                typeView.setText(R.string.type_incoming);
                callBack = getString(R.string.callBack);
                break;

            case Calls.OUTGOING_TYPE:
                iconView.setImageResource(R.drawable.calllog_calldetail_header_outgoing_call);
                typeView.setText(R.string.type_outgoing);
                callBack = getString(R.string.callAgain);
                break;
            case Calls.MISSED_TYPE:
                iconView.setImageResource(R.drawable.calllog_calldetail_header_missed_call);
                typeView.setText(R.string.type_missed);
                callBack = getString(R.string.returnCall);
                break;
            }

            // 判断号码类型
            if (phoneNumber.equals("-1") || phoneNumber.equals("-2")) {
                final TextView emptyText = (TextView) findViewById(R.id.emptyText);

                if (emptyText != null) {
                    emptyText.setText(R.string.unknown);
                }
            } else {

                // 查询号码相对应的联系人
                final Cursor contactCursor = resolver.query(Uri
                        .withAppendedPath(
                                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(phoneNumber)),
                        CONTACT_PROJECTION, null, null, null);
                Uri contactActionUri = null;
                try {
                    // On a contact match the call label uses the contact's name and phoneNumber
                    // becomes the contact's stored number, formatted. Otherwise the logged number
                    // is formatted. The tel and sms URIs and the call key all use this value.
                    if (contactCursor != null && contactCursor.moveToFirst()) {
                        long contactId = contactCursor.getLong(0);
                        contactActionUri = ContentUris.withAppendedId(
                                Contacts.CONTENT_URI, contactId);
                        callBack = getString(R.string.calllog_callNumber,
                                contactCursor.getString(1));
                        phoneNumber = PhoneNumberUtils
                                .formatNumber(contactCursor.getString(4));
                    } else {
                        phoneNumber = PhoneNumberUtils.formatNumber(
                                phoneNumber);
                    }
                } finally {
                    if (contactCursor != null) {
                        contactCursor.close();
                    }
                }

                final List<CallItem> items = new ArrayList<CallItem>();

                // The first row is always the call action; its label was hidden so only the number
                // shows.
                final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
                        .fromParts("tel", phoneNumber, null));
                final CallItem ci = new CallItem(
                        android.R.drawable.sym_action_call, callBack,
                        callIntent);
                ci.number = phoneNumber;
                ci.label = null; // 不显示"[手机]"
                items.add(ci);

                final Intent msgIntent = new Intent(Intent.ACTION_SENDTO, Uri
                        .fromParts("sms", phoneNumber, null));
                items.add(new CallItem(
                        R.drawable.calllog_calldetail_action_add,
                        getString(R.string.sendTextMessage), msgIntent));

                // if phoneNumber is in contact,then show contact name else
                // "add to contact" as menu
                if (contactActionUri != null) { // then show view contact detail
                    Intent contactIntent = new Intent(Intent.ACTION_VIEW,
                            contactActionUri);
                    items.add(new CallItem(
                            R.drawable.calllog_calldetail_action_view_contact,
                            getString(R.string.menu_viewContact),
                            contactIntent));
                } else {
                    final Intent addIntent = new Intent(
                            Intent.ACTION_INSERT_OR_EDIT);
                    addIntent.setType("vnd.android.cursor.item/contact");
                    addIntent.putExtra("phone", phoneNumber);
                    items.add(new CallItem(
                            R.drawable.calllog_calldetail_action_add,
                            getString(R.string.recentCalls_addToContact),
                            addIntent));
                }
                // The list adapter is set only for known numbers.
                setListAdapter(new CallDetailAdapter(this, items));
            }
        } finally {
            if (callCursor != null) {
                callCursor.close();
            }
        }
    }
}

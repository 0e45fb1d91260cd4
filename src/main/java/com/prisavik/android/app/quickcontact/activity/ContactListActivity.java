/*
 * Shows the device's contacts as a sectioned list with an optional letter index or keyboard
 * overlay. It either browses contacts or, when started with the pick action, returns a chosen
 * contact id and number to the caller. Loading runs as a Job through the shared JobHandler:
 * hasEmbedHost queues this activity, process builds the sections, and complete shows either an
 * error or the new sections. The first load starts in onResume, and later loads start from the
 * setting changes listed in getValues. onCreate must set up the settings, loader, views and
 * adapter before that first load.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.EntryPointActivity;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.ContactPhoneChooser;
import com.prisavik.android.app.quickcontact.common.ContactPhotoManager;
import com.prisavik.android.app.quickcontact.common.ContextMenuBuilder;
import com.prisavik.android.app.quickcontact.common.ErrorDialog;
import com.prisavik.android.app.quickcontact.util.AppCategory;
import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.prisavik.android.app.quickcontact.calllog.CallCache;
import com.prisavik.android.app.quickcontact.calllog.ContactListAdapter;
import com.prisavik.android.app.quickcontact.calllog.ContactListLoader;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.ContactSectionList;
import com.prisavik.android.app.quickcontact.setting.ContactListSetting;
import com.prisavik.android.app.quickcontact.setting.ContactListSettingUi;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;
import com.prisavik.android.app.quickcontact.view.AlphabetIndexView;
import com.prisavik.android.app.quickcontact.view.CharInputListener;
import com.prisavik.android.app.quickcontact.view.ContactPhotoView;
import com.prisavik.android.app.quickcontact.view.IndexOverlayView;

public class ContactListActivity extends AbstractEmbededActivity implements View.OnClickListener,
        View.OnLongClickListener, Job, CharInputListener {
    /**
     * Stored in pickMode when the activity starts with the pick action; 0 means normal browsing.
     */
    private static final int PICK_MODE = 1;

    /**
     * Shared instance from JobHandler.getInstance, released in onDestroy.
     */
    private JobHandler callManager;

    private ListView listView;

    private ContactListAdapter contactAdapter;

    private ContactListLoader contactLoader;

    private TextView charBox;

    private ContactListSetting listSetting;

    /**
     * Lets onResume start the load only once; later reloads come from onSettingChanged.
     */
    private boolean initialLoadDone = false;

    /**
     * The index view currently attached to the root layout, or null when the keyboard style shows
     * none. It is kept so that a style change can remove it.
     */
    private IndexOverlayView overlayView;

    private int pickMode;

    /**
     * Returns the contact id under "id" and the number under "number" with RESULT_OK, then closes
     * the activity.
     */
    final void finishWithResult(long contactID, String phoneNumber) {
        Intent intent = new Intent();
        intent.putExtra("id", contactID);
        intent.putExtra("number", phoneNumber);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every item carries the same record. The favorite entry switches between remove and add
     * depending on whether the contact is currently starred.
     */
    private void showContactMenu(final ContactRecord record) {
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setTitle(record.displayName).addResourceItem(R.string.dialog_entry_view_detail, record)
                .addResourceItem(R.string.dialog_entry_call_contact, record)
                .addResourceItem(R.string.dialog_entry_sms, record)
                .addResourceItem(R.string.send_calling_card, record)
                .addResourceItem(R.string.dialog_entry_edit, record)
                .addResourceItem(R.string.dialog_entry_delete_contact, record);

        if (ContactActions.isStarred(this, record.id)) {
            menu.addResourceItem(R.string.dialog_entry_remove_favorite, record);
        } else {
            menu.addResourceItem(R.string.dialog_entry_add_favorite, record);
        }

        menu.addResourceItem(R.string.add_to_calender, record);
        menu.create().show();
    }

    /**
     * Queues this activity as a Job; callManager then drives process and complete.
     */
    private void hasEmbedHost() {
        callManager.execute(ContactListActivity.this, null);
    }

    /**
     * Reads listSetting and the root FrameLayout, so it must run after setContentView and after
     * listSetting is assigned.
     */
    private void addIndexView() {
        FrameLayout.LayoutParams lp = null;
        View idxView = null;
        int keyboardStyle = listSetting.keyboardStyle;
        switch (keyboardStyle) {
            // side index bar: 2 and 21 on the right, 3 and 31 on the left
            case 2:
            case 3:
            case 21:
            case 31:
                // The second argument is true only for styles 21 and 31. For example, style 21
                // gives true with right gravity, and style 3 gives false with left gravity.
                idxView = new AlphabetIndexView(this, (keyboardStyle == 21)
                        || (keyboardStyle == 31));
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                lp.gravity = (keyboardStyle == 2
                        || keyboardStyle == 21) ? Gravity.RIGHT
                        : Gravity.LEFT;
                // Leaves a 35-pixel gap above and below the side bar inside the root frame.
                lp.topMargin = 35;
                lp.bottomMargin = 35;
                break;
            // two-line keyboard at the bottom
            case 4:
                idxView = ViewInflater.inflate(R.layout.twoline_keyboard, null, this);
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                break;
            default:
                break;
        }
        // Any style not handled above leaves idxView null, so overlayView becomes null and nothing
        // is added. The layout inflated for style 4 must be an IndexOverlayView, or this cast
        // throws.
        overlayView = (IndexOverlayView) idxView;
        if (idxView != null) {
            overlayView.setListener(this);
            // Adding the view to the root FrameLayout makes it float over the list instead of
            // taking space from it.
            FrameLayout fl = (FrameLayout) findViewById(R.id.root);
            fl.addView(idxView, lp);
        }
    }

    // it's about the contact options
    @Override
    protected final SettingsBase createSettings(String moduleName) {
        return new ContactListSetting(moduleName);
    }

    @Override
    public final Object process(Object owner) {
        try {
            // A failure is returned as the result rather than thrown, so complete can tell it
            // apart from the sections by its type.
            return ContactListLoader.buildSections(contactLoader.getAllContacts());
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    public final void onCharInput(final char ch, final int action) {
        // 2: key released, 1: key pressed
        if (action == 2) {
            // When the parent is an EntryPointActivity, its flag is cleared on release here and
            // set on press further down; a standalone activity has no parent and skips both.
            charBox.setVisibility(View.GONE);
            Activity parent = this.getParent();
            if (parent != null) {
                ((EntryPointActivity) parent).setFlag(false);
            }
        } else {
            // Expects ch to be an upper-case letter from 'A' onward, because it indexes letters by
            // ch - 'A'; for example, 'C' reads letters[2].
            charBox.setText(String.valueOf(IndexOverlayView.letters[ch - 'A']));
            charBox.setVisibility(View.VISIBLE);
        }
        if (action == 1) {
            Activity parent = this.getParent();
            if (parent != null) {
                ((EntryPointActivity) parent).setFlag(true);
            }
        }
        String key = String.valueOf(ch);
        // positionFor returns -1 when no section matches the key, and the list is then left where
        // it is.
        int position = contactAdapter.positionFor(key);
        if (position != -1) {
            listView.requestLayout();
            // Places the matched row 30% of AppCategory.screenSize[1] below the list top; for
            // example, a value of 800 gives an offset of 240.
            listView.setSelectionFromTop(position, (int) (AppCategory.screenSize[1] * 0.3));
        }
    }

    @Override
    public final void onSettingChanged(int type, Object value) {
        super.onSettingChanged(type, value);
        // Types 1 and 501 reload the contacts, type 2 only redraws the rows, and type 600 swaps
        // the index view for the new keyboard style.
        switch (type) {
            case 1:
            case 501:
                hasEmbedHost();
                break;
            case 2:
                contactAdapter.notifyDataSetChanged();
                break;
            case 600:
                if (overlayView != null) {
                    // Removing the old overlay first keeps two index views from stacking when the
                    // style changes.
                    View v = ((View) overlayView);
                    ((ViewGroup) v.getParent()).removeView(v);
                    overlayView = null;
                }
                addIndexView();
                contactAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public final void complete(Object info, Object owner) {
        // A null result is ignored. The adapter is attached only when the first successful result
        // arrives, so the list has no adapter before that.
        if (info != null) {
            if (info instanceof Exception) {
                ErrorDialog.show((Exception) info, ContactListActivity.this);
                return;
            }
            try {
                if (this.listView.getAdapter() == null) {
                    this.listView.setAdapter(contactAdapter);
                }
                contactAdapter.setList((ContactSectionList) info);
            } catch (Exception e) {
                ErrorDialog.show(e, ContactListActivity.this);
            }
        }
    }

    /**
     * The setting types this activity reacts to; they match the cases in onSettingChanged.
     */
    @Override
    public final int[] getValues() {
        return new int[] {
                1, 501, 2, 600
        };
    }

    @Override
    protected final ActivityHelper getOptions() {
        return new ContactListMenuCallback(this);
    }

    @Override
    protected final Class getSettingClass() {
        return ContactListSettingUi.class;
    }

    @Override
    public void onClick(final View v) {
        // Every clicked view must carry its ContactRecord as the tag. In pick mode, a contact with
        // no numbers shows a toast, one number returns at once, and several numbers open a
        // chooser.
        if (pickMode == PICK_MODE) {
            final ContactRecord record = (ContactRecord) v.getTag();
            if (record.phoneNumbers.length == 0) {
                ViewInflater.showToast(ContactListActivity.this, R.string.no_phone_found_for_contact);
            } else if (record.phoneNumbers.length == 1) {
                finishWithResult(record.id, record.phoneNumbers[0]);
            } else {
                ContactPhoneChooser dialog = new ContactPhoneChooser(this, record.id,
                        new ContactListListener(this));
                dialog.create().show();
            }
        } else {
            if (v instanceof ContactPhotoView) {
                showContactMenu((ContactRecord) v.getTag());
            } else {
                ContactRecord record = (ContactRecord) v.getTag();
                // click action 2 calls the contact directly
                if (listSetting.clickAction == 2
                        && record.phoneNumbers.length != 0) {
                    if (record.phoneNumbers.length == 1) {
                        ContactActions.callNumber(record.phoneNumbers[0], ContactListActivity.this);
                    } else if (record.phoneNumbers.length > 1) {
                        ContactPhoneChooser dialog = new ContactPhoneChooser(this, record.id,
                                new ContactListNumberListener(this));
                        dialog.create().show();
                    }
                } else {
                    ContactActions.viewContact(record.id, ContactListActivity.this);
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String action = getIntent().getAction();
        // The intent action decides both the mode and which layout is shown.
        if ("prisavik.action.pick.contact".equals(action)) {
            pickMode = PICK_MODE;
            setContentView(R.layout.contactlist_selectable);
        } else {
            pickMode = 0;
            setContentView(R.layout.contactlist);
        }
        // Relies on the base-class settings object being the ContactListSetting returned by
        // createSettings.
        listSetting = (ContactListSetting) settings;
        contactLoader = new ContactListLoader(listSetting, this, CallCache.getInstance());
        charBox = (TextView) findViewById(R.id.charBox);
        charBox.setTextSize(40);

        addIndexView();
        callManager = JobHandler.getInstance();
        listView = (ListView) findViewById(R.id.list);
        // Created here but attached to listView only in complete, once data arrives.
        contactAdapter = new ContactListAdapter(this,
                ContactPhotoManager.initialize(this), listSetting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callManager.release();
    }

    @Override
    public boolean onLongClick(final View v) {
        // The menu appears only in browse mode. Returning true consumes the long press in both
        // modes.
        if (pickMode == 0) {
            showContactMenu((ContactRecord) v.getTag());
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume starts the initial load; the flag stops later resumes from reloading.
        if (!initialLoadDone) {
            hasEmbedHost();
            initialLoadDone = true;
        }
    }
}

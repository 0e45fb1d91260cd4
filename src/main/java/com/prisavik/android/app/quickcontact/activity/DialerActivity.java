/*
 * A dial-pad screen, embedded in a parent activity or standing alone, that types digits into a
 * number field and keeps a list of matching calls and contacts in step with that field. Every
 * change to the field reaches afterTextChanged, which checks for the *#06# code and then has
 * DialerAdapter requery with the current text. Short presses on pad keys replay key events into
 * the field. Long presses run fast dial through FastDialStore, and a picked contact comes back
 * through onActivityResult to the key saved in the list's tag. The pad's expanded or collapsed
 * state lives in padExpanded and is mirrored into DialSettings.dialPrevState, and onResume acts on
 * dial, view and recent-calls intents once, then clears them.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.ContactPhotoManager;
import com.prisavik.android.app.quickcontact.common.DialerEventListener;
import com.prisavik.android.app.quickcontact.common.FastDialStore;
import com.prisavik.android.app.quickcontact.common.FastDialSetupDialog;
import com.prisavik.android.app.quickcontact.calllog.CallCache;
import com.prisavik.android.app.quickcontact.calllog.ContactListLoader;
import com.prisavik.android.app.quickcontact.calllog.DialerAdapter;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.setting.DialSettings;
import com.prisavik.android.app.quickcontact.setting.DialerSettingUi;
import com.prisavik.android.app.quickcontact.setting.SettingChangeListener;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;
import com.prisavik.android.app.quickcontact.util.AppCategory;
import com.prisavik.android.app.quickcontact.util.ContactActions;

/**
 * The activity is itself the listener for clicks, long clicks, touches and text changes, so each
 * handler below switches on the view id to tell its sources apart.
 */
public class DialerActivity extends AbstractEmbededActivity implements TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DialerEventListener, SettingChangeListener
{

    private EditText numberInput;
    /**
     * Its layout height switches in setPadExpanded between wrap content and the intrinsic height
     * of inputContainer's background drawable.
     */
    private View dialPad;
    private View inputContainer;
    private ListView contactList;
    /**
     * Only handed to DialerAdapter in onCreate; the list is driven through listController.
     */
    private ContactListLoader callLogAdapter;
    /**
     * Runs the list's queries and caches. It is requeried with the field's text, trimmed after
     * most button actions, and has its caches flushed on some setting changes and in onDestroy.
     */
    private DialerAdapter listController;
    private DialSettings dialSettings;
    /**
     * Created in onResume and released and nulled in onPause, so it is null while paused or when
     * construction failed; onClick checks for null before playing a tone.
     */
    private ToneGenerator toneGenerator;
    /**
     * setPadExpanded does nothing when asked for the state already held, so this must always match
     * the pad's real layout.
     */
    private boolean padExpanded = true;


    /**
     * Replays a key code into the number field as a key-down, so the field inserts or
     * deletes at its cursor and the text watchers see the change as typed input.
     */
    private void sendKey(int keyCode)
    {
        // Only a down event is sent; KEYCODE_DEL (67) removes the character before the cursor, and
        // digit key codes insert their character.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        numberInput.onKeyDown(keyCode, event);
        // afterTextChanged hides the cursor whenever the field empties, so it is shown again only
        // while text remains.
        if (keyCode == KeyEvent.KEYCODE_DEL)
        {
            if (numberInput.getText().length() != 0)
                numberInput.setCursorVisible(true);
        }
    }

    /**
     * Sets the width in pixels on the view's existing layout params, with -2 meaning wrap content.
     * The view must already be inflated, which is why onCreate calls this after setContentView.
     */
    private final void setupButton(View view, int width, boolean longClickable)
    {
        view.setOnClickListener(this);
        if (longClickable)
            view.setOnLongClickListener(this);
        view.getLayoutParams().width = width;
    }


    /**
     * Long-press fast dial for one key. The key is kept in the list's tag so onActivityResult can
     * store a number picked for it. With nothing stored, a FastDialSetupDialog starts for the key.
     * The stored value "voice_mail" calls the device voicemail number, or shows a message when
     * there is none.
     */
    private void dialNumber(String key)
    {
        // Recorded before any branch, so the key stays in the tag even when a number is found;
        // onSaveInstanceState keeps it across recreation.
        contactList.setTag(key);
        FastDialStore.getInstance();
        String number = FastDialStore.lookupValue(key, this);
        if (number == null)
        {
            new FastDialSetupDialog(key, this, this).start();
            return;
        }
        if (number.equals("voice_mail"))
        {
            String voicemailNumber = ContactActions.getVoicemailNumber((Context) this);
            if (TextUtils.isEmpty(voicemailNumber))
            {
                ViewInflater.showMessage(this, R.string.no_voice_mail);
                return;
            }
            ContactActions.callNumber(voicemailNumber, this);
            return;
        }
        ContactActions.callNumber(number, this);
    }

    /**
     * With requery true, DialerAdapter runs a new search for the field's current text; with false,
     * the adapter only redraws the rows it already holds.
     */
    private void refreshList(boolean requery)
    {
        if (requery)
        {
            listController.startQuery(numberInput.getText().toString());
            return;
        }
        listController.notifyDataSetChanged();
    }

    /**
     * The parameter is the wanted state: true expands the pad, false shrinks it. A call for the
     * state already held returns at once, so the memory trim and gc below run only on a real
     * change.
     */
    private void setPadExpanded(boolean filterChanged)
    {
        if (filterChanged != this.padExpanded)
        {
            if (filterChanged)
            {
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, letting the pad take its full natural
                // height.
                dialPad.getLayoutParams().height = -2;
                int id = R.id.dialer_button_toggle;
                ((ImageView)findViewById(id)).setImageResource(R.drawable.dialer_button_collapse);
            }else
            {
                dialPad.getLayoutParams().height = inputContainer.getBackground().getIntrinsicHeight();
                int id = R.id.dialer_button_toggle;
                ((ImageView)findViewById(id)).setImageResource(R.drawable.dialer_button_expand);
            }
            // Changing existing layout params has no visible effect until a new layout pass is
            // requested.
            dialPad.requestLayout();
            this.padExpanded = filterChanged;
            // Saved so that dialInitState 3 in updatePadState restores the state last chosen.
            this.dialSettings.dialPrevState = filterChanged;
            listController.trimMemory();
            System.gc();
        }
    }

    /** Collapses the pad. */
    public final void hideDialpad()
    {
        setPadExpanded(false);
    }

    /**
     * dialInitState chooses the pad state applied on resume and on setFlag(true). A value of 1
     * expands the pad, 2 collapses it, 3 restores dialPrevState, and any other value leaves the
     * pad as it is.
     */
    private final void updatePadState()
    {
        switch (this.dialSettings.dialInitState)
        {
        default:
            return;
        case 1:
            setPadExpanded(true);
            return;
        case 2:
            setPadExpanded(false);
            return;
        // This case has no return, so control leaves the switch and reaches the restore of the
        // previous state below.
        case 3:
        }
        setPadExpanded(this.dialSettings.dialPrevState);
    }

    @Override
    protected final SettingsBase createSettings(String profile)
    {
        return new DialSettings(profile);
    }

    @Override
    public final void reloadData()
    {
    }

    /**
     * Only a true flag reapplies the initial pad state; false is ignored.
     */
    @Override
    public final void setFlag(boolean flag)
    {
        if (flag)
            updatePadState();
    }

    /**
     * Settings 1, 11 and 501 requery the list and 2 only redraws it. 600 resets the list touch
     * listener, requeries and reapplies the pad state. Before the requery is sent, 501 drops the
     * lookup cache, and 11 and 600 drop the cached calls.
     */
    @Override
    public final void onSettingChanged(int id, Object data)
    {
        super.onSettingChanged(id, data);
        if (id == 501)
            listController.clearLookupCache();
        if ((id == 11) || (id == 600))
            listController.flushCachedCalls();
        if ((id != 1) && (id != 11) && (id != 501))
        {
            if (id == 2)
            {
                refreshList(false);
            }
            else if (id == 600)
            {
                // This touch listener is what collapses the pad when the list is touched, so it is
                // attached only while dialAutoHideKeyboard is set.
                contactList.setOnTouchListener(this.dialSettings.dialAutoHideKeyboard ? this : null);
                refreshList(true);
                updatePadState();
            }
        }
        else
        {
            refreshList(true);
        }
    }

    /**
     * Returns 1, 2, 501 and 11, which are the ids onSettingChanged handles apart from 600.
     */
    @Override
    public final int[] getValues()
    {
        int[] arrayOfInt = new int[4];
        arrayOfInt[0] = 1;
        arrayOfInt[1] = 2;
        arrayOfInt[2] = 501;
        arrayOfInt[3] = 11;
        return arrayOfInt;
    }

    public void afterTextChanged(Editable s)
    {
        boolean shown = false;
        // Stripping separators lets the code still match after PhoneNumberFormattingTextWatcher
        // has inserted dashes or spaces.
        String digits = PhoneNumberUtils.stripSeparators(s.toString());
        // The *#06# code shows the device identifier
        if (digits.equals("*#06#"))
        {
            // GSM shows the IMEI and CDMA the MEID. For other types no dialog appears and the text
            // stays.
            int phoneType = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM)
            {
                String imei = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                new AlertDialog.Builder(this).setTitle("IMEI").setMessage(imei).setPositiveButton(android.R.string.ok, null).setCancelable(false).show().getWindow().setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
                shown = true;
            } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
            {
                String meid = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                new AlertDialog.Builder(this).setTitle("MEID").setMessage(meid).setPositiveButton(android.R.string.ok, null).setCancelable(false).show().getWindow().setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
                shown = true;
            }
        }
        if (shown)
        {
            // Clearing fires this method again with empty text, which hides the cursor and
            // requeries; the outer call then carries on and requeries as well.
            this.numberInput.getText().clear();
        }
        // An empty field hides its cursor; sendKey and the field's click handler show it again
        // once text returns.
        if (this.numberInput.length() == 0)
            this.numberInput.setCursorVisible(false);
        // Every edit requeries the list with the new text, including clears made by other methods.
        refreshList(true);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Does nothing when the field is still null before onCreate or is already empty, so no
     * needless requery is set off through afterTextChanged.
     */
    public final void clearInput()
    {
        if ((this.numberInput != null) && (this.numberInput.getText().length() != 0))
        {
            this.numberInput.setText("");
            return;
        }
    }

    @Override
    protected final Class getSettingClass()
    {
        return DialerSettingUi.class;
    }

    @Override
    protected final ActivityHelper getOptions()
    {
        return new DialerMenuCallback(this);
    }

    /**
     * Request 1199 returns a picked contact's number, saved for the fast-dial
     * key that dialNumber left in the list's tag. An empty number only shows a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        default:
            return;
        case 1199:
        }
        // A cancelled pick stores nothing and leaves the tag as it was.
        if (resultCode == RESULT_OK)
        {
            String number = data.getStringExtra("number");
            if ((number == null) || (number.length() == 0))
            {
                ViewInflater.showMessage(this, R.string.selected_contacts_has_no_number);
                return;
            }
            FastDialStore.getInstance();
            // The key that dialNumber left here, or that onCreate restored from the saved state.
            String quickCallTag = contactList.getTag().toString();
            FastDialStore.storeValue(quickCallTag, number, this);
        }
    }

    /** The fast-dial key waiting for a picked contact outlives a recreation of the screen. */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (contactList.getTag() != null)
            outState.putString("fast_dial_key", contactList.getTag().toString());
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Read once before the switch, so each branch sees the text as it was at the moment of the
        // click.
        String str = numberInput.getText().toString();
        switch (id)
        {
        case R.id.dialer_button_toggle:
            setPadExpanded(!padExpanded);
            break;
        case R.id.dialer_edittext_input:
            if (numberInput.getText().length() != 0)
                numberInput.setCursorVisible(true);
            break;
        case R.id.dialer_button_delete:
            // 67 is KeyEvent.KEYCODE_DEL, which deletes one character at the cursor.
            sendKey(67);
            break;
        case R.id.dialer_add_contact:
            ContactActions.addOrEditContact(str, this);
            listController.trimMemory();
            System.gc();
            break;
        case R.id.dialer_dial:
            // With an empty input, fill in the most recent number from the call log
            if (str.length() == 0)
            {
                // Rows come back newest first by date, and only the first row's number is used; an
                // empty call log leaves the field unchanged.
                Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { "number" }, null, null, "date desc");
                if (cursor.moveToNext())
                    numberInput.setText(cursor.getString(0));
                cursor.close();
            }
            else
            {
                ContactActions.callNumber(numberInput.getText().toString(), this);
                // Clearing after the call empties the field and, through afterTextChanged,
                // requeries the list.
                numberInput.getText().clear();
            }
            listController.trimMemory();
            System.gc();
            break;
        case R.id.dialer_sms:
            ContactActions.sendSms(str, this);
            listController.trimMemory();
            System.gc();
            break;
        default:
        {
            // digit is the ToneGenerator tone and scanCode the KeyEvent key code. DTMF tones 0 to
            // 9 are the digits, with 10 for star and 11 for pound. KEYCODE_0 is 7, KEYCODE_1 to 9
            // are 8 to 16, star is 17 and pound is 18. Key 5, for example, sends key code 12 and
            // plays tone 5.
            int digit;
            int scanCode;
            switch (id)
            {
            case R.id.dialer_digit_1:
                digit = 1;
                scanCode = 8;
                break;
            case R.id.dialer_digit_2:
                digit = 2;
                scanCode = 9;
                break;
            case R.id.dialer_digit_3:
                digit = 3;
                scanCode = 10;
                break;
            case R.id.dialer_digit_4:
                digit = 4;
                scanCode = 11;
                break;
            case R.id.dialer_digit_5:
                digit = 5;
                scanCode = 12;
                break;
            case R.id.dialer_digit_6:
                digit = 6;
                scanCode = 13;
                break;
            case R.id.dialer_digit_7:
                digit = 7;
                scanCode = 14;
                break;
            case R.id.dialer_digit_8:
                digit = 8;
                scanCode = 15;
                break;
            case R.id.dialer_digit_9:
                digit = 9;
                scanCode = 16;
                break;
            case R.id.dialer_digit_star:
                digit = 10;
                scanCode = 17;
                break;
            case R.id.dialer_digit_0:
                digit = 0;
                scanCode = 7;
                break;
            case R.id.dialer_digit_pd:
                digit = 11;
                scanCode = 18;
                break;
            default:
                digit = -1;
                scanCode = -1;
                break;
            }
            // -1 marks a view id that is not on the pad, so nothing is typed, felt or played.
            if (scanCode != -1)
            {
                sendKey(scanCode);
                if (this.dialSettings.dialHapticEnabled)
                    ContactActions.vibrate(this);
                if (this.dialSettings.dialToneEnabled)
                {
                    int ringerMode = ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
                    // Ringer modes 0 (silent) and 1 (vibrate) suppress the 150 ms tone, so it
                    // plays only in normal mode and only while a generator exists.
                    if ((ringerMode != 0) && (ringerMode != 1) && (toneGenerator != null))
                        toneGenerator.startTone(digit, 150);
                }
            }
            break;
        }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer);
        View contentView = findViewById(R.id.root);
        this.dialSettings = ((DialSettings)this.settings);
        this.callLogAdapter = new ContactListLoader(this.settings, this, CallCache.getInstance());
        this.listController = new DialerAdapter(this, JobHandler.getInstance(), ContactPhotoManager.initialize(this), this.callLogAdapter, this.dialSettings);
        // Digit buttons split the width into thirds, with the middle column 2 px narrower. On a
        // 720 px screen the columns are 240, 238 and 240. The bottom row splits 30/40/30 percent,
        // giving 216, 286 and 216 once the dial button's 2 px are taken off.
        int screenWidth = AppCategory.screenSize[0];
        int digitWidth = screenWidth / 3;
        setupButton(findViewById(R.id.dialer_button_delete), -2, true);
        setupButton(findViewById(R.id.dialer_button_toggle), -2, false);
        setupButton(findViewById(R.id.dialer_digit_1), digitWidth, true);
        setupButton(findViewById(R.id.dialer_digit_2), digitWidth - 2, true);
        setupButton(findViewById(R.id.dialer_digit_3), digitWidth, true);
        setupButton(findViewById(R.id.dialer_digit_4), digitWidth, true);
        setupButton(findViewById(R.id.dialer_digit_5), digitWidth - 2, true);
        setupButton(findViewById(R.id.dialer_digit_6), digitWidth, true);
        setupButton(findViewById(R.id.dialer_digit_7), digitWidth, true);
        setupButton(findViewById(R.id.dialer_digit_8), digitWidth - 2, true);
        setupButton(findViewById(R.id.dialer_digit_9), digitWidth, true);
        setupButton(findViewById(R.id.dialer_digit_star), digitWidth, true);
        setupButton(findViewById(R.id.dialer_digit_0), digitWidth - 2, true);
        setupButton(findViewById(R.id.dialer_digit_pd), digitWidth, true);
        setupButton(findViewById(R.id.dialer_add_contact), (int)(screenWidth * 0.3D), false);
        setupButton(findViewById(R.id.dialer_dial), (int)(screenWidth * 0.4D) - 2,false);
        setupButton(findViewById(R.id.dialer_sms), (int)(screenWidth * 0.3D),false);
        this.numberInput = (EditText)contentView.findViewById(R.id.dialer_edittext_input);
        this.contactList = ((ListView)contentView.findViewById(R.id.list));
        this.listController.bindListView(this.contactList);
        if (savedInstanceState != null)
            this.contactList.setTag(savedInstanceState.getString("fast_dial_key"));
        this.dialPad = contentView.findViewById(R.id.dialer_pad);
        this.inputContainer = contentView.findViewById(R.id.dialer_input_container);
        this.numberInput.setOnTouchListener(this);
        this.numberInput.setOnClickListener(this);
        // Input type 0 is InputType.TYPE_NULL, so the soft keyboard is not used for this field and
        // the pad buttons type into it instead.
        this.numberInput.setInputType(0);
        // Added before this activity's own watcher, so it runs first on each change.
        this.numberInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        this.numberInput.addTextChangedListener(this);
        contactList.setOnTouchListener(this.dialSettings.dialAutoHideKeyboard ? this : null);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the list's cached calls, lookups and selection, then releases the shared
        // JobHandler instance.
        this.listController.flushCachedCalls();
        this.listController.clearLookupCache();
        this.listController.clearSelection();
        JobHandler.getInstance().release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean flag;
        // Back is consumed only when restoreSelection reports an undone list selection. Menu
        // opens this screen's options menu. Other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.listController.restoreSelection()))
        {
            flag = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            showOptionsMenu();
            flag = true;
        }
        else
        {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onLongClick(View view)
    {
        // Runs on every long press, even for views that the switch below does not handle.
        this.listController.trimMemory();
        System.gc();
        boolean flag;
        switch (view.getId())
        {
        case R.id.dialer_button_delete:
            // Clears the whole field, where a short press deletes only one character.
            this.numberInput.getText().clear();
            flag = true;
            break;
        case R.id.dialer_digit_1:
            // Digits 1 to 9, star and pound each start fast dial under their own label.
            dialNumber("1");
            flag = true;
            break;
        case R.id.dialer_digit_2:
            dialNumber("2");
            flag = true;
            break;
        case R.id.dialer_digit_3:
            dialNumber("3");
            flag = true;
            break;
        case R.id.dialer_digit_4:
            dialNumber("4");
            flag = true;
            break;
        case R.id.dialer_digit_5:
            dialNumber("5");
            flag = true;
            break;
        case R.id.dialer_digit_6:
            dialNumber("6");
            flag = true;
            break;
        case R.id.dialer_digit_7:
            dialNumber("7");
            flag = true;
            break;
        case R.id.dialer_digit_8:
            dialNumber("8");
            flag = true;
            break;
        case R.id.dialer_digit_9:
            dialNumber("9");
            flag = true;
            break;
        case R.id.dialer_digit_star:
            dialNumber("*");
            flag = true;
            break;
        case R.id.dialer_digit_0:
            // Long press on 0 enters "+"
            sendKey(81);
            flag = true;
            break;
        case R.id.dialer_digit_pd:
            dialNumber("#");
            flag = true;
            break;
        case R.id.dialer_dial:
            // Returning false lets the dial button's normal click still fire after the long press.
            flag = false;
            break;
        default:
            flag = false;
            break;
        }
        return flag;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (this.toneGenerator != null)
        {
            // The tone generator is freed while the screen is hidden, and onResume creates it
            // again.
            this.toneGenerator.release();
            this.toneGenerator = null;
        }
    }
    @Override
    protected void onResume()
    {
        if (this.toneGenerator == null)
        {
            try
            {
                // Volume 80 of 100, and the volume keys control the same stream. If construction throws, the field stays null and the screen runs
                // without tones.
                this.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }catch (RuntimeException e)
            {
                if (this.toneGenerator != null)
                {
                    this.toneGenerator.release();
                    this.toneGenerator = null;
                }
            }
        }
        // When embedded, the parent's intent is used and acted on only if its "target" extra names
        // this class. Its extras are then removed so a later resume does not repeat the action;
        // standing alone, the intent's action and data are removed for the same reason.
        boolean embed = isChild();
        Intent intent;
        if (embed)
            intent = getParent().getIntent();
        else
            intent = getIntent();
        // Set when the intent was handled, which decides below between a fresh query and a
        // redraw.
        boolean handled;
        if (embed && DialerActivity.class.getName().equals(intent.getStringExtra("target")) || !embed)
        {
            String action = intent.getAction();
            if (!Intent.ACTION_DIAL.equals(action) && !Intent.ACTION_VIEW.equals(action))
            {
                if (("com.android.phone.action.RECENT_CALLS".equals(action)) || ("vnd.android.cursor.dir/calls".equals(intent.getType())))
                {
                    // Recent-calls intents reset the list. Clearing a non-empty field requeries
                    // through afterTextChanged, so only an empty field needs the explicit requery.
                    this.listController.clearSelection();
                    if (this.numberInput.getText().length() != 0)
                        this.numberInput.getText().clear();
                    else
                        refreshList(true);
                    handled = true;
                }else
                {
                    handled = false;
                }
            }else
            {
                Uri uri = intent.getData();
                if ((uri != null) && ("tel".equals(uri.getScheme())))
                {
                    // Keeps the dialable part of the number up to the first pause or wait
                    // character before formatting; an empty result leaves the field untouched.
                    String networkNumber = PhoneNumberUtils.extractNetworkPortion(uri.getSchemeSpecificPart());
                    String formatted = PhoneNumberUtils.formatNumber(networkNumber);
                    if (!TextUtils.isEmpty(formatted))
                    {
                        Editable input = this.numberInput.getText();
                        int length = input.length();
                        // replace fires afterTextChanged, which requeries the list for the new
                        // number.
                        input.replace(0, length, formatted);
                    }
                    if (!this.padExpanded)
                        setPadExpanded(true);
                    handled = true;
                } else
                {
                    handled = false;
                }
            }
            if (embed)
            {
                intent.removeExtra("target");
                intent.removeExtra("arg1");
                intent.removeExtra("ignore_state");
            }
            else
            {
                intent.setAction(null);
                intent.setDataAndType(null, null);
            }
        }else
        {
            handled = false;
        }
        // A handled intent only redraws the list. An unhandled one requeries only when the list is
        // still empty, and otherwise redraws as well.
        if (!handled && this.listController.getCount() == 0)
            refreshList(true);
        else
            this.listController.refreshView();
        this.listController.requestCleanup();
        // Applied after intent handling, so dialInitState can undo the expansion done for a tel:
        // URI, for example by collapsing the pad when it is 2.
        updatePadState();
        super.onResume();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Touching the list collapses the pad and touching the field expands it. Returning false
     * leaves the touch to the view's own handling, so scrolling and cursor placement still work.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (view.getId())
        {
        case R.id.list:
            if (this.padExpanded)
                setPadExpanded(false);
            break;
        case R.id.dialer_edittext_input:
            setPadExpanded(true);
            break;
        default:
            break;
        }
        return false;
    }
}

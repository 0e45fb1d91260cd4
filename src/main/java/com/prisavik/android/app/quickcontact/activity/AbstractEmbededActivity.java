/*
 * Base activity that runs either on its own or embedded in a parent activity, and picks the
 * settings profile "embed" or "alone" to match. onCreate reads settings from app preferences; when
 * embedded, the host's bundle is applied on top and the theme is chosen. Setting changes reach
 * onSettingChanged in two ways: from the host through handleMessage, or, when standalone, through
 * a SettingListenerRegistry fed by observers on contacts and the call log. openSettings starts
 * SettingActivity with the current values, and onActivityResult applies and saves the change that
 * comes back; onPause also saves. settings exists only from onCreate to onDestroy, so the other
 * lifecycle methods depend on that order.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import com.prisavik.android.app.common.Tracker;
import com.prisavik.android.app.quickcontact.calllog.CallCache;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.ContactPhotoManager;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;
import com.prisavik.android.app.quickcontact.bridge.ActivityBridge;
import com.prisavik.android.app.quickcontact.bridge.ActivityBridgeImpl;
import com.prisavik.android.app.quickcontact.bridge.ProfileBridge;
import com.prisavik.android.app.quickcontact.setting.SettingListenerRegistry;
import com.prisavik.android.app.quickcontact.setting.SettingObserverGroup;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.util.AppCategory;

public abstract class AbstractEmbededActivity extends Activity implements
        ProfileBridge {

    /**
     * Built by createSettings in onCreate and set to null in onDestroy; other methods use it
     * without a null check, so it is only valid between those two calls.
     */
    protected SettingsBase settings;
    
    /**
     * Non-null only when the activity has a parent: the parent itself if it implements
     * ActivityBridge, otherwise an ActivityBridgeImpl wrapping it.
     */
    private ActivityBridge embedHost;
    
    private boolean hasEmbedHost(){
        return embedHost!=null;
    }

    /**
     * Created, together with uriObserver, only for standalone instances whose getValues is
     * non-null; onDestroy checks it to decide whether both need releasing.
     */
    private SettingListenerRegistry settingsObserver;

    /**
     * Create the correct setting implement depends on if the context has a
     * embed host
     * 
     * @param prefix profile name, "embed" or "alone"
     */
    protected abstract SettingsBase createSettings(String prefix);

    private SettingObserverGroup uriObserver;

    @Override
    public void onSettingChanged(int key, Object obj) {
        // When obj is present it must be a Bundle, and its values are copied into settings before
        // the key is checked.
        if (obj != null) {
            SettingsBase.readFromBundle(settings, (Bundle) obj);
        }
        // Key 501 is the key the contacts observer reports (see onCreate). Keys 1 and 501 empty
        // the call cache maps unless AppCategory reports the main category.
        if (key == 1
                || key == 501) {
            if (!AppCategory.isMainCategory(this)) {
                final CallCache callCache = CallCache.getInstance();
                callCache.clearMaps();
            }
        }

    }

    @Override
    public void setFlag(boolean flag) {

    }

    /** Supported setting keys */
    @Override
    public abstract int[] getValues();

    /**
     * The default null makes showOptionsMenu fall back to the plain option dialog.
     */
    protected ActivityHelper getOptions() {
        return null;
    }

    /**
     * The default null makes openSettings throw; subclasses that offer settings must override it.
     */
    protected Class getSettingClass() {
        return null;
    }

    /**
     * Copies the current settings into the intent extras, with the template class name and
     * profile. Request code 10001 is the one onActivityResult checks for.
     */
    public final void openSettings() {
        Class templateClass = getSettingClass();
        if (templateClass == null) {
            throw new RuntimeException("No setting class specified");
        }
        String prefix = hasEmbedHost() ? "embed" : "alone";
        final Intent i = new Intent();
        i.setClass(this, SettingActivity.class);
        final Bundle values = new Bundle();
        settings.saveToBundle(values);
        i.putExtras(values);
        i.putExtra("templateClass", templateClass.getCanonicalName());
        i.putExtra("profile", prefix);
        startActivityForResult(i, 10001);
    }

    public final void refreshEmbedHost() {
        // Standalone instances do nothing; embedded ones ask the host to close.
        if (hasEmbedHost()) {
            embedHost.sendClose();
        }
    }

    public final void showOptionsMenu() {
        final ActivityHelper helper = getOptions();
        if (helper != null) {
            new OptionMenuDialog(this, helper).create().show();
        } else {
            new OptionMenuDialog(this).create().show();
        }
    }

    /**
     * @category ProfileBridge
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean bRet = false;

        // Host message protocol: 2001 and 2011 switch setFlag on and off, 2021 replies by placing
        // the supported keys in msg.obj, and 2031 applies a change with the key in arg1 and a data
        // Bundle that may be null. Only these four codes return true, so any other message is
        // reported as unhandled.
        switch (msg.what) {
        case 2001:
            bRet = true;
            setFlag(true);
            break;
        case 2011:
            setFlag(false);
            bRet = true;
            break;
        case 2021:
            msg.obj = getValues();
            bRet = true;
            break;
        case 2031: {
            onSettingChanged(msg.arg1, msg.peekData());
            bRet = true;
            break;
        }
        default:
        }

        return bRet;
    }

    /** 设置Activity改变的情形，刷新界面 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only a successful return from openSettings' request is handled. The change list must be
        // exactly [600]: a missing list is ignored and any other list throws. For [600] the extras
        // are loaded, the change is dispatched, and settings are saved to preferences straight
        // away.
        if (requestCode == 10001
                && resultCode == Activity.RESULT_OK) {
            final Bundle extras = data.getExtras();
            final int[] localChanges = extras.getIntArray("changes");

            if (localChanges != null) {
                if (localChanges.length == 1 && localChanges[0] == 600) {
                    settings.loadFromBundle(extras);

                    onSettingChanged(localChanges[0], null);

                    final SharedPreferences.Editor editor = AppUtils.getAppPreferencesEditor(this);
                    settings.saveToEditor(editor);
                    editor.commit();
                } else {
                    // 设置选项不应该有其他的变化
                    throw new RuntimeException(
                            "Should only return local setting change here");
                }
            }
        }
    }

    /** Create observer for setting property */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 这个Activity会同时检测Parent Activity并进行相应的设置
        Activity parent = getParent();
        // A parent activity means this instance is embedded; the bridge gives the host's bundle
        // and close signalling.
        if (parent != null) {
            if (parent instanceof ActivityBridge) {
                embedHost = (ActivityBridge) parent;
            } else {
                embedHost = new ActivityBridgeImpl(parent);
            }
        }

        if (embedHost == null) {
            settings = createSettings("alone");
        } else {
            settings = createSettings("embed");
        }

        // 设置SharePreferences中的
        final SharedPreferences prefs = AppUtils.getAppPreferences(this);
        // Preferences are loaded first so that, when embedded, the host bundle read next overrides
        // them.
        settings.loadFromPreferences(prefs);

        // 设置Bundle中的属性
        if (embedHost != null) {
            final Bundle bundle = embedHost.fetchBundle();
            SettingsBase.readFromBundle(settings, bundle);

            // 设置theme
            AppUtils.applyTheme(settings.keyTheme, this);

        } else {
            // A standalone instance always uses theme 0, whatever is stored in settings.
            AppUtils.applyTheme(0, this);
        }

        // 当前Activity设置联系人观察者
        final int[] keys = getValues();
        // Observers are set up only when standalone; embedded instances get changes through
        // handleMessage. Contacts changes are reported as key 501 and call-log changes as key 11,
        // and each key from getValues is routed back to this activity's onSettingChanged.
        if (keys != null) {
            if (embedHost == null) {
                settingsObserver = new SettingListenerRegistry();
                uriObserver = new SettingObserverGroup(settingsObserver,
                        new Handler(), this);
                final Uri[] uri = { ContactsContract.Contacts.CONTENT_URI,
                        CallLog.Calls.CONTENT_URI };
                final int[] values = { 501,
                        11 };
                uriObserver.registerObservers(uri, values);
                for (int key : keys) {
                    settingsObserver.addListener(key, this);
                }
            }
        }

        Tracker.trackCreate(this);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        embedHost = null;
        settings = null;
        // A non-null settingsObserver means uriObserver was created too, so both are released
        // together.
        if (settingsObserver != null) {
            settingsObserver.clear();
            settingsObserver = null;
            uriObserver.release();
            uriObserver = null;
        }
        if(!AppCategory.isMainCategory(this)){

          
            // peekInstance is used so that no cache is created just to be cleared.
            final CallCache callCache = CallCache.peekInstance();
            if (callCache != null) {
                callCache.clearMaps();
            }
            
            final ContactPhotoManager photoManager = ContactPhotoManager.getInstance();
            if(photoManager != null){
                photoManager.release();
            }
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back finishes the activity outright.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showOptionsMenu();
            System.gc();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When embedded, back sends the parent's task to the background and consumes the key.
            // When standalone, it falls through to default back handling.
            if (getParent() != null) {
                getParent().moveTaskToBack(true);
                return true;
            } else {
                System.gc();
            }
        }

        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        final SharedPreferences.Editor editor = AppUtils.getAppPreferencesEditor(this);
        // Saving on every pause keeps preferences current for the next onCreate, which loads from
        // them.
        settings.saveToEditor(editor);
        editor.commit();
        
        Tracker.trackPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackResume(this);
    }
}

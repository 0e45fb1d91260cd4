/*
 * Tests the caller-location popup. PhoneStateReceiver turns a call state or an outgoing call into
 * a start request for LocationService, which shows the number's place in a custom toast and
 * cancels it at idle. The popup switch is set through the settings screen the launcher starts on
 * sendClose, and that screen's result is handed back to the launcher. The receiver field and the
 * single service kept by runService carry state between steps. That is why an off-hook state with
 * an empty number can still show the outgoing number's place. The last test calls
 * PhoneLocationLookup directly.
 */
package com.prisavik.android.app.quickcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.activity.SettingActivity;
import com.prisavik.android.app.quickcontact.cellloc.LocationService;
import com.prisavik.android.app.quickcontact.cellloc.PhoneLocationLookup;
import com.prisavik.android.app.quickcontact.cellloc.PhoneStateReceiver;
import com.prisavik.android.app.quickcontact.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The in-call location popup, its switch in the global settings and the lookup it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private Application app;
    /**
     * One receiver per test, reused by every callState and outgoing broadcast, so anything it
     * keeps from an earlier step carries over.
     */
    private final PhoneStateReceiver receiver = new PhoneStateReceiver();
    /**
     * Null until the first runService, then the same created service takes every later request.
     */
    private ServiceController<LocationService> service;

    @Before
    public void setUp() {
        app = Host.setUp();
    }

    /** Sets the popup switch in the global settings the host opens, and confirms. */
    private SettingActivity setPopupSwitch(boolean on) {
        // The launcher's sendClose starts the settings screen; its request intent is kept so the
        // result can be matched to it.
        EntryPointActivity host = StartTest.launch(new Intent(Intent.ACTION_MAIN)).get();
        host.sendClose();
        Intent request = shadowOf(host).getNextStartedActivity();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
        ((CheckBox) screen.findViewById(R.id.check_location_pop_enabled)).setChecked(on);
        screen.findViewById(R.id.button_ok).performClick();
        // The OK result goes back to the launcher as a real finish would deliver it. The screen is
        // returned so callers can read its views.
        shadowOf(host).receiveResult(request, android.app.Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return screen;
    }

    /** The call state the phone reports; returns the location service request it caused, if any. */
    private Intent callState(int state, String number) {
        // The broadcast is received before the shadow call state is set. The started service, if
        // any, is what the caller gets back.
        receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        // Returns null when the receiver started no service, which
        // switchOffOrNoLocationDataShowsNothing asserts.
        return shadowOf(app).getNextStartedService();
    }

    /** Runs a request on the one running location service, as the system hands it on. */
    private void runService(Intent request) {
        if (service == null) {
            service = Robolectric.buildService(LocationService.class).create();
        }
        // Each request uses start id 1. Loopers whose thread name starts with ToastHandlerThread_
        // are advanced 2 s, so toast work posted there runs before the test reads the latest
        // toast.
        service.withIntent(request).startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("ToastHandlerThread_")) {
                shadowOf(looper).idleFor(java.time.Duration.ofSeconds(2));
            }
        }
    }

    private static String popupText() {
        Toast toast = ShadowToast.getLatestToast();
        // The popup is a toast with its own view, and its text sits in txt1.
        return ((TextView) toast.getView().findViewById(R.id.txt1)).getText().toString();
    }

    @Test
    public void ringingCallShowsTheCallersAreaAndIdleHidesIt() {
        // Ringing with a 138 number shows Shanghai, and idle must cancel that same toast. The
        // outgoing broadcast carries 075512345678, and the later off-hook state with an empty
        // number must still show Shenzhen.
        setPopupSwitch(true);
        runService(callState(TelephonyManager.CALL_STATE_RINGING, "13812345678"));
        assertEquals("Shanghai", popupText());

        Intent idle = callState(TelephonyManager.CALL_STATE_IDLE, null);
        runService(idle);
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "075512345678");
        receiver.onReceive(app, outgoing);
        runService(shadowOf(app).getNextStartedService());
        runService(callState(TelephonyManager.CALL_STATE_OFFHOOK, ""));
        assertEquals("Shenzhen", popupText());
    }

    @Test
    public void serviceStoppedBeforeAnyCallStopsCleanly() {
        // Destroying a service that never received a command must finish without an exception.
        Robolectric.buildService(LocationService.class).create().destroy();
    }

    @Test
    public void switchOffOrNoLocationDataShowsNothing() {
        // With the switch never set, ringing starts no service. Then, with the switch on,
        // LOCATION_ACTION's resolve info is removed and resetPackages is called, and ringing again
        // starts nothing.
        assertNull(callState(TelephonyManager.CALL_STATE_RINGING, "13812345678"));

        setPopupSwitch(true);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Host.LOCATION_ACTION).addCategory(Intent.CATEGORY_DEFAULT), app.getPackageName());
        PhoneLocationLookup.resetPackages();
        assertNull(callState(TelephonyManager.CALL_STATE_RINGING, "13812345678"));
    }

    @Test
    public void globalSettingsShowTheLocationDataAndHideTheSwitchWithoutIt() {
        // With location data present, the screen shows its label and the switch reads as on.
        // Without it, the settings row is gone and the stored preference reads 4.
        SettingActivity screen = setPopupSwitch(true);
        assertEquals("Location data: Location data",
                ((TextView) screen.findViewById(R.id.location_pkg_name)).getText().toString());
        assertTrue(PhoneLocationLookup.isPopupEnabled(app));

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Host.LOCATION_ACTION).addCategory(Intent.CATEGORY_DEFAULT), app.getPackageName());
        screen = setPopupSwitch(true);
        assertEquals(View.GONE, screen.findViewById(R.id.location_setting).getVisibility());
        assertEquals(4, com.prisavik.android.app.quickcontact.util.AppUtils.getAppPreferences(app)
                .getInt("embed.loc.popup.enabled", 0));
    }

    @Test
    public void lookupGivesPrefixPlaceAreaNamesLocalOrUnknown() {
        // A +86 prefix and spaces are accepted, and a dashed area code resolves to Beijing. Short
        // or dashed numbers without an area code give the local string, while unmatched numbers
        // and null give unknown.
        PhoneLocationLookup lookup = PhoneLocationLookup.getInstance(app);
        assertEquals("Beijing", lookup.getLocation("+86 138 0000 1234"));
        assertEquals("Guangzhou", lookup.getLocation("13912345678"));
        assertNull(lookup.getLocation("13900001234")); // below the first range of its prefix
        assertEquals("Beijing", lookup.getLocation("010-12345678"));
        assertEquals(app.getString(R.string.local), lookup.getLocation("12345"));
        assertEquals(app.getString(R.string.local), lookup.getLocation("8765-4321"));
        assertEquals(app.getString(R.string.unknown), lookup.getLocation("09991234567"));
        assertEquals(app.getString(R.string.unknown), lookup.getLocation("15012345678"));
        assertEquals(app.getString(R.string.unknown), lookup.getLocation(null));
    }
}

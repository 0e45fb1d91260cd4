/*
 * Prepares the Robolectric application before any activity starts: it patches the activity thread
 * and package manager, registers in-memory providers, makes this app resolve the location-data
 * action, and empties, then recreates, /mnt/sdcard.
 */
package com.prisavik.android.app.quickcontact.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host set-up: what a phone gives the app and Robolectric lacks. The start and every test
 * call {@link #setUp()} first. It lets embedded activities start and find their parent, registers
 * the stand-ins of the phone's providers, makes this app's package the installed location data,
 * and gives the phone's SD card.
 */
public final class Host {
    public static final String LOCATION_ACTION = "prisavik.action.embed.location";

    private Host() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        allowEmbeddedActivities(app);
        register(new ContactsStandIn(), ContactsContract.AUTHORITY);
        register(TableStandIn.callLog(), "call_log");
        register(TableStandIn.sms(), "sms");
        register(TableStandIn.media(), "media");
        installLocationData(app);
        emptySdCard(new File("/mnt/sdcard"));
        new File("/mnt/sdcard").mkdirs();
        return app;
    }

    /** Each run starts with an empty SD card. */
    private static void emptySdCard(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                emptySdCard(file);
                file.delete();
            }
        }
    }

    private static void register(ContentProvider provider, String authority) {
        ContentProviderController.of(provider).create(authority);
    }

    /** This app's own package answers the location-data action; its raw loc1/loc2 are the data. */
    private static void installLocationData(Application app) {
        Intent intent = new Intent(LOCATION_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = app.getPackageName() + ".LocationData";
        info.activityInfo.nonLocalizedLabel = "Location data";
        info.activityInfo.applicationInfo = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The two fixes an ActivityGroup or TabActivity needs to start its children here. */
    private static void allowEmbeddedActivities(Application app) {
        try {
            Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"),
                    "currentActivityThread");
            Context base = app.getBaseContext();
            ReflectionHelpers.setField(thread, "mSystemContext", base);
            PackageManager manager = base.getPackageManager();
            Object original = ReflectionHelpers.getField(manager, "mPM");
            Class<?> type = Class.forName("android.content.pm.IPackageManager");
            Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
                // Only getSdkSandboxPackageName is answered differently, with this app's own
                // package name. Every other call goes to the wrapped manager, and the exception
                // that call throws is rethrown instead of the reflection wrapper.
                if ("getSdkSandboxPackageName".equals(method.getName())) {
                    return app.getPackageName();
                }
                try {
                    return method.invoke(original, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
            ReflectionHelpers.setField(manager, "mPM", proxy);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                Activity parent = ReflectionHelpers.getField(activity, "mParent");
                if (parent != null) {
                    shadowOf(activity).setParent(parent);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

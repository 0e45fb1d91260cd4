/*
 * Static helpers between activities and the platform: they pass a settings profile through intent
 * extras, apply theme and fullscreen flags to a window, open store and email screens or show a
 * message when nothing can handle them, and read version and preference data for the app's own
 * package. A profile written by startActivityWithProfile is the one profileFromIntent reads back,
 * keyed by the "profile" extra.
 */
package com.prisavik.android.app.quickcontact.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ResourceIds;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;

import java.util.List;

public final class AppUtils {

    /**
     * Reads the drawable at index within attrs from the context's current theme, then recycles the
     * typed array once the drawable is taken.
     */
    public static final Drawable resolveThemeDrawable(Context context, int[] attrs, int index) {
        TypedArray styled = context.getTheme().obtainStyledAttributes(attrs);
        Drawable drawable = styled.getDrawable(index);
        styled.recycle();
        return drawable;
    }

    /**
     * Throws a RuntimeException when the intent has no "profile" extra; otherwise the whole extras
     * bundle goes to the settings object to load.
     */
    public static final SettingsBase profileFromIntent(Intent intent) {
        String profile = intent.getStringExtra("profile");
        if(profile == null) {
            throw new RuntimeException("Must have a profile");
        }

        Bundle profileBundle = intent.getExtras();
        SettingsBase settings = new SettingsBase(profile);
        settings.loadFromBundle(profileBundle);
        return settings;
    }

    public static final String getAppVersionName(Context context) {
        String packageName = context.getPackageName();
        // Stays empty if the package cannot be found.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch(PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * Keys 0, 1 and 2 each pick a theme; any other key falls back to the base theme, as 0 does.
     */
    public static final void applyTheme(int keyTheme, Activity activity) {
        switch(keyTheme) {
        	case 0:
        		activity.setTheme(R.style.ThemeBase);
                break;
        	case 1:
        		activity.setTheme(R.style.ThemeA);
                break;
        	case 2:
        		activity.setTheme(R.style.ThemeB);
                break;
        	default:
        		activity.setTheme(R.style.ThemeBase);
        }
    }

    public static final void applyWindowSettings(Activity activity, SettingsBase settings) {
        Window window = activity.getWindow();
        if(settings.fullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        // The theme is set before the background is read, so attribute 0 resolves against the
        // chosen theme.
        applyTheme(settings.keyTheme, activity);
        window.setBackgroundDrawable(AppUtils.resolveThemeDrawable(activity, ResourceIds.attrs, 0));
    }

    /**
     * Puts the settings into the extras and their prefix under "profile", the pair
     * profileFromIntent reads in the started activity.
     */
    public static final void startActivityWithProfile(Context context, Class activityClass, SettingsBase settings) {
        Intent intent = new Intent(context, activityClass);
        Bundle bundle = new Bundle();
        SettingsBase.writeToBundle(settings, bundle);
        intent.putExtras(bundle);
        intent.putExtra("profile", settings.prefix);
        context.startActivity(intent);
    }

    public static final void openMarketPage(String packageName, Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // Limits the view intent to the store package, so the query below finds only that app's
        // activity.
        intent.setPackage("com.android.vending");
        intent.setAction(Intent.ACTION_VIEW);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        // With no matching activity a message is shown, because starting the intent would throw.
        if(activities == null || activities.size() == 0) {
            ViewInflater.showMessage(context, R.string.market_not_installed);
        }
        else {
            context.startActivity(intent);
        }
    }

    public static final void sendFeedbackEmail(String text, String subject, String email, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // Each null argument is left out of the intent rather than sent as an empty extra.
        if(email != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }

        if(subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if(text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        // Any failure to start, such as no app handling the send action, shows a message instead.
        try {
            context.startActivity(intent);
        }
        catch(Exception e) {
            ViewInflater.showMessage(context, R.string.no_email_client_configured);
        }
    }

    public static final void setFullscreen(boolean fullScreen, Activity activity) {
        if(fullScreen) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static final int getAppVersionCode(Context context) {
        String packageName = context.getPackageName();
        // Stays -1 if the package cannot be found.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch(PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    public static final SharedPreferences getAppPreferences(Context context) {
        // The file name is the package name with dots turned into underscores, so "a.b.c" uses
        // "a_b_c".
        return context.getSharedPreferences(context.getPackageName().replace('.', '_'), Context.MODE_PRIVATE);
    }

    public static final SharedPreferences.Editor getAppPreferencesEditor(Context context) {
        // Opens the same file as getAppPreferences; changes take effect only once the caller
        // commits or applies the editor.
        return context.getSharedPreferences(context.getPackageName().replace('.', '_'), Context.MODE_PRIVATE).edit();
    }
}

/*
 * Builds a tabbed screen from the activities that answer the multi-select action with the embed
 * category, and offers a static launcher that picks how multi-selection opens. onCreate queries
 * those activities, sorts them by label and keeps one per class name. Each kept activity gets a
 * tab whose content intent carries all of this screen's extras. startMultiSelection packs the
 * settings profile into an intent. When more than one such activity exists and the caller is in
 * the main category, is not an Activity, or is a tab child, it targets the tab host action;
 * otherwise it opens the plain multi-select action directly.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TabHost;

import com.prisavik.android.app.quickcontact.setting.SettingsBase;
import com.prisavik.android.app.quickcontact.util.AppCategory;
import com.prisavik.android.app.quickcontact.util.AppUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 多选管理中心
 * 
 */
public class MultiSelectionActivity extends TabActivity
{

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // 设置主题
        SettingsBase prof = AppUtils.profileFromIntent(this.getIntent());
        AppUtils.applyWindowSettings(this, prof);

        Bundle intentExtras = getIntent().getExtras();
        // A missing "fullScreen" extra reads as false, and that false is what gets passed to
        // setFullscreen.
        boolean fullscreen = intentExtras.getBoolean("fullScreen");
        AppUtils.setFullscreen(fullscreen, MultiSelectionActivity.this);

        TabHost tabHost = getTabHost();
        tabHost.setup();

        // 构造选项卡
        List activities = queryHostActivities(this);

        // 查询选项卡图标和标签
        PackageManager manager = getPackageManager();

        // Tabs follow the activities' labels: the list is sorted first and the map keeps its order.
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(
                manager));
        // 查找名字冲突的Activity
        Map<String, ActivityInfo> map = new LinkedHashMap<String, ActivityInfo>();
        // Entries that share a class name collapse to one, and the one whose package name sorts
        // lower wins. A LinkedHashMap keeps a key's first insertion position when its value is
        // replaced, so the tab stays where the first-sorted of those entries stood.
        for (ResolveInfo activityInfo : (List<ResolveInfo>) activities)
        {
            ActivityInfo activity = activityInfo.activityInfo;
            if (map.containsKey(activity.name))
            {
                // 冲突, 优先选取包名排序小的组件
                ActivityInfo existedActivity = map.get(activity.name);
                if (activity.packageName.compareTo(existedActivity.packageName) < 0)
                {
                    map.put(activity.name, activity);
                }
            }
            else
            {
                map.put(activity.name, activity);
            }
        }

        // 构造选项卡
        Collection<ActivityInfo> activityInfos = map.values();
        for (ActivityInfo info : activityInfos)
        {
            Intent intent = new Intent();
            // Each tab starts its activity explicitly by package and class and gets every extra
            // this screen received, so the embedded screen reads the same profile settings.
            intent.setClassName(info.packageName, info.name);
            intent.putExtras(intentExtras);

            // 选项卡标签
            TabHost.TabSpec spec = tabHost.newTabSpec(info.name).setIndicator(
                    info.loadLabel(manager), info.loadIcon(manager))
                    .setContent(intent);
            tabHost.addTab(spec);
        }

        String selected = getIntent().getStringExtra("selected");
        // Without a "selected" extra, the TabHost stays on its default first tab.
        if (selected != null)
        {
            tabHost.setCurrentTabByTag(selected);
        }
    }

    /**
     * Returns the ResolveInfo list for the multi-select action with both the embed and default
     * categories. onCreate and startMultiSelection run this same query, so the number of tabs and
     * the launch mode agree.
     */
    private static final List queryHostActivities(Context context)
    {
        Intent intent = new Intent("prisavik.action.multiselect");
        intent.addCategory("prisavik.category.embed.multiselect");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager manager = context.getPackageManager();
        List activities = manager.queryIntentActivities(intent, 0);
        return activities;
    }

    /**
     * 选择MultiSelectionActivity启动的模式
     * 
     */
    public static final void startMultiSelection(Context context,
            String selected, SettingsBase prof)
    {
        Intent multiSelIntent = new Intent();

        Bundle bundle = new Bundle();
        SettingsBase.writeToBundle(prof, bundle);
        multiSelIntent.putExtras(bundle);
        multiSelIntent.putExtra("profile", prof.prefix);
        multiSelIntent.putExtra("fullScreen",
                prof.fullScreen);

        // The lookup runs when the app is in its main category, the context is not an Activity, or
        // the Activity has a parent. With two or more matches the tab host is opened and
        // "selected" is forwarded to preselect a tab. With zero or one match the plain
        // multi-select action is used and "selected" is not sent.
        if (AppCategory.isMainCategory(context)
                || (!(context instanceof Activity) || ((Activity) context)
                        .getParent() != null))
        {
            List activities = queryHostActivities(context);
            if (activities.size() > 1)
            {
                multiSelIntent.setAction("prisavik.action.multiselect.host");
                multiSelIntent.addCategory(Intent.CATEGORY_DEFAULT);

                if (selected != null)
                {
                    multiSelIntent.putExtra("selected", selected);
                }
            }
            else
            {
                multiSelIntent.setAction("prisavik.action.multiselect");
                multiSelIntent.addCategory(Intent.CATEGORY_DEFAULT);
            }
        }
        else
        {
            // not main category, Activity without parent
            multiSelIntent.setAction("prisavik.action.multiselect");
            multiSelIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // setPackage limits resolution to this app's own package, so matching activities in
            // other packages are not offered.
            multiSelIntent.setPackage(context.getPackageName());
        }

        context.startActivity(multiSelIntent);
    }

}

/*
 * Shows a fixed table of plugin entries as list rows with icon, name and description, and marks
 * each row installed or not. Each entry is an array of four resource ids. The check runs every
 * time a row is bound: the entry's package-name string is resolved, and the PackageManager is
 * asked for activities in that package.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;

import java.util.List;

final class PluginListAdapter extends BaseAdapter {
    private PluginListActivity activity;

    /**
     * 整型数组的第一项为包名字符串的资源ID，第二项为应用程序名字符串资源ID，第三项为描述字符串资源ID，第四项为图标资源ID。
     */
    private int[][] entries;

    /**
     * 构造函数。
     * 
     * @param activity
     *            {@link PluginListActivity}
     * @param entries
     *            列表项
     */
    public PluginListAdapter(PluginListActivity activity, int[][] entries) {
        super();
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public final int getCount() {
        // The row count is the number of entries and is fixed at construction.
        return entries.length;
    }

    @Override
    public final Object getItem(int position) {
        return entries[position];
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0; rows are not told apart by id.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view;
        if (convertView == null) {
            view = ViewInflater.inflate(R.layout.plugin_list_entry, null, context);
        } else {
            view = convertView;
        }
        // The entry layout is package-name string, app-name string, description string and icon,
        // at indexes 0 to 3.
        int[] entry = (int[]) getItem(position);

        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
        iconImageView.setImageResource(entry[3]);

        TextView app = (TextView) view.findViewById(R.id.name);
        app.setText(entry[1]);

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(entry[2]);

        // entry[0] is a string resource id, so it is resolved to the package name before being set
        // on the intent.
        String pkgName = context.getString(entry[0]);
        Intent intent = new Intent();
        intent.setPackage(pkgName);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        // A null or empty result shows the install text; any match shows the installed text.
        if (list == null || list.size() == 0) {
            ((TextView) view.findViewById(R.id.install)).setText(R.string.plugin_install);
        } else {
            ((TextView) view.findViewById(R.id.install)).setText(R.string.plugin_installed);
        }

        return view;
    }

}

/*
 * Shows a list of related apps, each an entry of string and drawable resource ids, with the entry
 * for this package left out; tapping a row opens the market page of that entry's package. The
 * header offers a market link and a feedback mail for this package and describes the app, and the
 * footer shows its name and version. Inside a parent activity a bridge to the parent is kept and
 * the menu key opens a custom options dialog; when standalone, the screen sets itself fullscreen
 * with theme 0.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;
import com.prisavik.android.app.quickcontact.util.AppCategory;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.common.ViewInflater;

import java.util.List;

public class PluginListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, com.prisavik.android.app.quickcontact.bridge.ProfileBridge {
/**
 * Backs the rows with the int[] entries returned by loadPluginList.
 */
private PluginListAdapter pluginAdapter;
private ListView listView;
private View headerView;
private View footerView;
/**
 * Non-null only when this activity runs inside a parent, and onKeyUp uses that to decide whether
 * to show the custom menu.
 */
com.prisavik.android.app.quickcontact.bridge.ActivityBridge pluginHost;

// Returns the plugin entries except the one for this package.
private int[][] loadPluginList(){
	// Each row is {package name string, app name string, description string, icon drawable}.
	int[][] pkg;
	 pkg = (new int[][] {
		   {R.string.package_main, R.string.app_name_main, R.string.app_description_main, R.drawable.icon_main },
		   {R.string.package_ansta, R.string.app_name_ansta, R.string.app_description_ansta, R.drawable.icon_ansta },
		   {R.string.package_group_exp, R.string.app_name_group_exp, R.string.app_description_group_exp, R.drawable.icon_group_exp },
		   {R.string.package_group_vert, R.string.app_name_group_vert, R.string.app_description_group_vert, R.drawable.icon_group_vert },
		   {R.string.package_starred, R.string.app_name_starred, R.string.app_description_starred, R.drawable.icon_starred } 
		    });
	Resources resources = getResources();
	String pkgName = getPackageName();
	// Sized for all entries but one; if no package string matches, the list grows to hold all
	// five.
	java.util.ArrayList<int[]> others = new java.util.ArrayList<int[]>(pkg.length - 1);
	for (int[] entry : pkg) {
		// Compares the resolved package string with the running package, e.g. when it equals the
		// second row's string, the other four rows are returned in their order.
		if (!pkgName.equals(resources.getString(entry[0])))
			others.add(entry);
	}
	return others.toArray(new int[others.size()][]);
	

}

/**
 * Settings, flags and values from the bridge are not used by this screen.
 */
@Override
public final void onSettingChanged(int id, Object param)
{
}

@Override
public final void setFlag(boolean flag)
{
}

@Override
public final int[] getValues()
{
    return null;
}

@Override
public boolean handleMessage(Message msg){
    // Messages are reported as not handled.
    return false;
}

@Override
public void onClick(View view){
    // The msg view opens this package's market page, and the email view composes a feedback mail.
    switch(view.getId()){
	case R.id.msg:
            AppUtils.openMarketPage(getPackageName(), this);
	break;

	case R.id.email:
            Intent intent = new Intent();
            intent.setPackage(getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The label falls back to the package name unless this package's first launcher
            // activity has a non-empty label.
            String label = getPackageName();
            List resolveinfos = getPackageManager().queryIntentActivities(intent, 0);
            if(resolveinfos != null && resolveinfos.size() != 0){
                ResolveInfo resolveinfo = (ResolveInfo)resolveinfos.get(0);
                CharSequence charsequence = resolveinfo.loadLabel(getPackageManager());
                if(charsequence != null && charsequence.length() != 0)
                    label = charsequence.toString();
            }
            // The subject joins the label, package name, version name and version code.
            String subject = label + " - package:" + getPackageName() + ", version:" + AppUtils.getAppVersionName(this) + ", code:" + AppUtils.getAppVersionCode(this);
            AppUtils.sendFeedbackEmail(null, subject, "feedback@mail.example", this);
	break;

	default:
	break;
	}
}

@Override
protected void onCreate(Bundle bundle){
    super.onCreate(bundle);
    // A parent means this screen is embedded, so a bridge to the parent is created; otherwise the
    // screen sets its own fullscreen mode and theme.
    if(getParent() != null)
        pluginHost = new com.prisavik.android.app.quickcontact.bridge.ActivityBridgeImpl(getParent());
    else
    {
        AppUtils.setFullscreen(true, this);
        AppUtils.applyTheme(0, this);
    }
    setContentView(R.layout.list_standalone);
    listView = (ListView)findViewById(R.id.list);
    headerView = ViewInflater.inflate(R.layout.plugin_list_header, null, this);
    // The header and footer are added as not selectable, so they do not act as list items.
    listView.addHeaderView(headerView, null, false);
    footerView = ViewInflater.inflate(R.layout.plugin_list_footer, null, this);
    listView.addFooterView(footerView, null, false);
    pluginAdapter = new PluginListAdapter(this, loadPluginList());
    listView.setAdapter(pluginAdapter);
    listView.setOnItemClickListener(this);
    headerView.findViewById(R.id.msg).setOnClickListener(this);
    headerView.findViewById(R.id.email).setOnClickListener(this);
    // The header shows the main app's description in the main category, and otherwise a plugin
    // text that names this app.
    if(AppCategory.isMainCategory(this))
    {
        TextView description = (TextView)headerView.findViewById(R.id.app_description);
        description.setText(getString(R.string.app_description_main));
    } else
    {
        TextView description = (TextView)headerView.findViewById(R.id.app_description);
        description.setText(getString(R.string.app_description_plugin, getString(R.string.app_name)));
    }
    ((TextView)footerView.findViewById(R.id.app_name)).setText(R.string.app_name);
    ((TextView)footerView.findViewById(R.id.app_version)).setText(AppUtils.getAppVersionName(this));
}

@Override
public void onItemClick(AdapterView adapterview, View view, int position, long id){
    // The cast relies on the adapter returning the int[] entries, where item[0] is the package
    // name string id.
    int item[] = (int[])adapterview.getItemAtPosition(position);
    AppUtils.openMarketPage(getString(item[0]), this);
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event){
    boolean result = true;
    // The custom option menu opens only when embedded, and all other keys fall through to the
    // default handling.
    if(keyCode == KeyEvent.KEYCODE_MENU && pluginHost != null){
        PluginListMenu optionsmenu = new PluginListMenu(this);
        OptionMenuDialog optionmenudialog = new OptionMenuDialog(this, optionsmenu);
        optionmenudialog.create().show();
    }else{
        result = super.onKeyUp(keyCode, event);
    }
    return result;
}

}

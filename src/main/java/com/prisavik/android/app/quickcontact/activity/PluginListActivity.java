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
private PluginListAdapter pluginAdapter;
private ListView listView;
private View headerView;
private View footerView;
com.prisavik.android.app.quickcontact.bridge.ActivityBridge pluginHost;

// Returns the plugin entries except the one for this package.
private int[][] loadPluginList(){
	int[][] pkg;
	 pkg = (new int[][] {
		   {R.string.package_main, R.string.app_name_main, R.string.app_description_main, R.drawable.icon_main },
		   {R.string.package_ansta, R.string.app_name_ansta, R.string.app_description_ansta, R.drawable.icon_ansta },
		   {R.string.package_group_exp, R.string.app_name_group_exp, R.string.app_description_group_exp, R.drawable.icon_group_exp },
		   {R.string.package_group_vert, R.string.app_name_group_vert, R.string.app_description_group_vert, R.drawable.icon_group_vert },
		   {R.string.package_starred, R.string.app_name_starred, R.string.app_description_starred, R.drawable.icon_starred } 
		    });
	Resources pk = getResources();
	String pkgName = getPackageName();
	// The capacity assumes exactly one row matches. The returned array is sized to what was kept.
	java.util.ArrayList arraylist = new java.util.ArrayList(pkg.length - 1);
	int i = pkg.length;
	int j = 0;
	int k = i;
	while (j < k) {
		int[] value = pkg[j];
		int entryID = value[0];
		String str = pk.getString(entryID);
		
		if (!pkgName.equals(str))
			arraylist.add(value);
		j++;
	}
	int l = arraylist.size();
	pkg = new int[l][];
	
	return (int[][])arraylist.toArray(pkg);
	

}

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
    return false;
}

@Override
public void onClick(View view){
    switch(view.getId()){
	case R.id.msg:
            AppUtils.openMarketPage(getPackageName(), this);
	break;

	case R.id.email:
            StringBuilder stringbuilder = new StringBuilder();
            Intent intent = new Intent();
            String value = getPackageName();
            intent.setPackage(value);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            String value1 = getPackageName();
            List resolveinfos = getPackageManager().queryIntentActivities(intent, 0);
            // The launcher label becomes the mail subject's prefix. If there is no launcher
            // activity or its label is empty, the package name is used, e.g. "Label - package:p,
            // version:v, code:c".
            if(resolveinfos != null && resolveinfos.size() != 0){
                ResolveInfo resolveinfo = (ResolveInfo)resolveinfos.get(0);
                CharSequence charsequence = resolveinfo.loadLabel(getPackageManager());
                if(charsequence != null && charsequence.length() != 0)
                    value1 = charsequence.toString();
            }
            StringBuilder stringbuilder1 = stringbuilder.append(value1).append(" - ");
            String s = (new StringBuilder("package:")).append(getPackageName()).append(", version:").append(AppUtils.getAppVersionName(this)).append(", code:").append(AppUtils.getAppVersionCode(this)).toString();
            stringbuilder1.append(s);
            String s1 = stringbuilder.toString();
            AppUtils.sendFeedbackEmail(null, s1, "feedback@mail.example", this);
	break;

	default:
	break;
	}
}

@Override
protected void onCreate(Bundle bundle){
    super.onCreate(bundle);
    // A parent means the activity is embedded as a child of another activity and talks to it
    // through the bridge. Standalone, it applies its own fullscreen and theme settings.
    if(getParent() != null)
        pluginHost = new com.prisavik.android.app.quickcontact.bridge.ActivityBridgeImpl(getParent());
    else
    {
        AppUtils.setFullscreen(true, this);
        AppUtils.applyTheme(0, this);
    }
    setContentView(R.layout.list_standalone);
    listView = (ListView)findViewById(R.id.list);
    View view = ViewInflater.inflate(R.layout.plugin_list_header, null, this);
    headerView = view;
    // Header and footer are not selectable. They are added before setAdapter, which older Android
    // versions require.
    listView.addHeaderView(headerView, null, false);
    footerView = ViewInflater.inflate(R.layout.plugin_list_footer, null, this);
    listView.addFooterView(footerView, null, false);
    int i[][] = loadPluginList();
    PluginListAdapter pluginlistadapter = new PluginListAdapter(this, i);
    pluginAdapter = pluginlistadapter;
    ListView listview = listView;
    PluginListAdapter pluginlistadapter1 = pluginAdapter;
    listview.setAdapter(pluginlistadapter1);
    listView.setOnItemClickListener(this);
    headerView.findViewById(R.id.msg).setOnClickListener(this);
    headerView.findViewById(R.id.email).setOnClickListener(this);
    // The main app shows its own description. Other builds show the plugin description formatted
    // with app_name.
    if(AppCategory.isMainCategory(this))
    {
        TextView textview = (TextView)headerView.findViewById(R.id.app_description);
        String s = getString(R.string.app_description_main);
        textview.setText(s);
    } else
    {
        TextView textview1 = (TextView)headerView.findViewById(R.id.app_description);
        Object aobj[] = new Object[1];
        String s1 = getString(R.string.app_name);
        aobj[0] = s1;
        String s2 = getString(R.string.app_description_plugin, aobj);
        textview1.setText(s2);
    }
    TextView textview2 = (TextView)footerView.findViewById(R.id.app_name);
    textview2.setText(R.string.app_name);
    TextView textview3 = (TextView)footerView.findViewById(R.id.app_version);
    String s3 = AppUtils.getAppVersionName(this);
    textview3.setText(s3);
}

@Override
public void onItemClick(AdapterView adapterview, View view, int i, long l){
    // getItemAtPosition accounts for the header row. item[0] is the package-name string resource
    // of the chosen plugin.
    int item[] = (int[])adapterview.getItemAtPosition(i);
    String s = getString(item[0]);
    AppUtils.openMarketPage(s, this);
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event){
    boolean result = true;
    // 82 is KEYCODE_MENU. The custom option menu opens only when embedded, and all other keys fall
    // through to the default handling.
    if(keyCode == 82 && pluginHost != null){
        PluginListMenu optionsmenu = new PluginListMenu(this);
        OptionMenuDialog optionmenudialog = new OptionMenuDialog(this, optionsmenu);
        optionmenudialog.create().show();
    }else{
        result = super.onKeyUp(keyCode, event);
    }
    return result;
}

}

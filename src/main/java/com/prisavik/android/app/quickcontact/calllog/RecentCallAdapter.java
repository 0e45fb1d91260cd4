/*
 * Binds call log cursor rows to checkable list items that show a name, the relative call time, a
 * check icon and a call type icon. Columns are read by index: 0 is the selection key, 5 the
 * preferred name with 1 as fallback, 2 the time in milliseconds and 4 the call type. newView only
 * inflates, and bindView sets every field on each bind, so a recycled row keeps nothing from the
 * row it showed before.
 */
package com.prisavik.android.app.quickcontact.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ResourceIds;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.common.LookupTables;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;

public final class RecentCallAdapter extends CursorAdapter {
  private LookupTables selection= null;
  private SettingsBase settings;
  
  public RecentCallAdapter (Context context, Cursor cursor, 
      LookupTables selection, SettingsBase settings) {
    super(context, cursor);
    this.selection= selection;
    this.settings= settings;
  }
  public final void bindView(View view, Context context, Cursor cur) {
    TextView nameText = (TextView) view.findViewById(R.id.name_text);
    TextView dateText = (TextView) view.findViewById(R.id.data_text);
    ImageView checkImage = (ImageView) view.findViewById(R.id.check_image);
    ImageView typeImage = (ImageView)view.findViewById(R.id.calllog_type);
    ViewUtils.setTextSizeIfChanged(nameText, settings.textSize);
    if (cur.getString(5) != null)
      nameText.setText(cur.getString(5));
    else
      nameText.setText(cur.getString(1));
    long date = cur.getLong(2);
    // The resolution is a minute, so the text never shows finer units.
    CharSequence str = DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    dateText.setText(str);
    // The icon is made unclickable so it does not take the touch and the click reaches the list
    // item.
    checkImage.setClickable(false);
    // Selection here is looked up in reverseMap by column 0, whereas the contact adapters look in
    // map by contact id.
    if (selection.reverseMap.containsKey(cur.getLong(0)))
      checkImage.setImageDrawable(
          AppUtils.resolveThemeDrawable(context, ResourceIds.attrs, 29));
    else
      checkImage.setImageDrawable(
          AppUtils.resolveThemeDrawable(context, ResourceIds.attrs, 30));
    // Other call types show no icon.
    int type= cur.getInt(4);   
    if (type== Calls.INCOMING_TYPE)
      typeImage.setImageResource(R.drawable.recent_call_incoming);
    else if (type == Calls.OUTGOING_TYPE)
      typeImage.setImageResource(R.drawable.recent_call_outgoing);
    else if (type == Calls.MISSED_TYPE)
      typeImage.setImageResource(R.drawable.recent_call_missed);
    else
      typeImage.setImageDrawable(null);
    // The tag is the adapter's shared cursor rather than a snapshot of this row; reading it later
    // gives whatever row the cursor was last moved to.
    view.setTag(cur);
  }
  /**
   * Rows are inflated without a parent and filled by bindView.
   */
  public final View newView(Context context, Cursor cursor, ViewGroup parent) {
    View view;
    view = ViewInflater.inflate(R.layout.multiselection_recentcall_listview_items, null, context);
    return view;
  }

}

/*
 * Feeds a sectioned contact list to a ListView, where each position is either a section header or
 * a row showing one contact or, in two-column mode, two side by side. notifyDataSetChanged picks
 * the column count from the settings, passes it to the ContactSectionList and caches the item
 * count before the base refresh. getView reads an ItemPosition for each position and fills header
 * text or a reusable row with names and photos. Clicks go to the activity, which finds the contact
 * through the ContactRecord tags set here.
 */
package com.prisavik.android.app.quickcontact.calllog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.common.ContactPhotoManager;
import com.prisavik.android.app.quickcontact.activity.ContactListActivity;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.ContactSectionList;
import com.prisavik.android.app.quickcontact.data.ItemPosition;
import com.prisavik.android.app.quickcontact.data.SectionHeader;
import com.prisavik.android.app.quickcontact.data.holder.ContactViewHolder;
import com.prisavik.android.app.quickcontact.setting.ContactListSetting;
import com.prisavik.android.app.quickcontact.view.ContactPhotoView;

public final class ContactListAdapter extends BaseAdapter {
  // number of contacts shown per row
  private int viewMode= 1;
  /**
   * Null until setList is called; until then getCount, getItem and positionFor return 0, null and
   * -1.
   */
  private ContactSectionList list;
  private ContactListActivity activity;
  private ContactListSetting prefs;
  private ContactPhotoManager imageLoader;
  /**
   * Item count cached by notifyDataSetChanged for getView's last-row check.
   */
  private int count;
  
  public ContactListAdapter (ContactListActivity activity, ContactPhotoManager imageLoader,
      ContactListSetting prefs) {
    super();
    this.activity= activity;
    this.imageLoader= imageLoader;
    this.prefs= prefs;
  }
  
  public final int positionFor (String key) {
    return list== null ? -1 : list.findPosition(key);
  }
  
  public final void setList (ContactSectionList list) {
    this.list= list;
    notifyDataSetChanged();
  }
  
  public final int getCount () {
    return this.list== null ? 0: list.getItemCount();
  }
  
  public final Object getItem (int position) {
    return this.list== null ? null: list.getItemAt(position);
  }
  
  public final long getItemId (int position) {
    return -1;
  }
  
  /**
   * Headers are type 0 and contact rows type 1, matching the two view types, so a recycled
   * convertView is always of the kind the position needs and the TextView cast for headers holds.
   */
  public final int getItemViewType (int position) {
    return this.list== null ? -1 : (list.isGroupHeader(position) ? 0 : 1);
  }
  
  public final int getViewTypeCount () {
    return 2;
  }
  
  public final boolean isEnabled (int position) {
    return !list.isGroupHeader(position);
  }
  
  public final View getView (int position, View convertView, ViewGroup parent) {
    View view= null;
    boolean displayPhoto;
    // pos.item fills the first column; pos.nextItem fills the second and may be null.
    ItemPosition pos= list.getItemAt(position);
    ContactRecord item= pos.item;
    if (item instanceof SectionHeader) {
      SectionHeader section= (SectionHeader) item;
      String label= section.label;
      Context context = parent.getContext();    
      if (convertView== null) {
        TextView text = (TextView) ViewInflater.inflate(R.layout.section_header, null, context);        
        view= text;
      } else {
        view= convertView;
      }
      TextView text = (TextView) view;
      // The label "@" shows the other_contact string, "0" shows "0 - 9", and any other label is
      // shown as is.
      if (label.equals("@"))
        text.setText(activity.getString(R.string.other_contact));
      else if (label.equals("0"))
        text.setText("0 - 9");
      else
        text.setText(label);
      text.setGravity(Gravity.CENTER);
    }
    else {
      Context context = parent.getContext();
      if (convertView== null) {        
        view = ViewInflater.inflate(R.layout.contactlist_entry, null, context);
        // The holder is built once per inflated row and stored as its tag; recycled rows reuse its
        // views and listeners, with the activity receiving clicks on both containers and photos
        // and long clicks on both containers.
        ContactViewHolder holder= new ContactViewHolder();
        holder.primaryView= view.findViewById(R.id.container1);
        holder.secondaryView= view.findViewById(R.id.container2);  
        holder.primaryPhoto= (ContactPhotoView) view.findViewById(R.id.contact_icon1);                            
        holder.secondaryPhoto= (ContactPhotoView) view.findViewById(R.id.contact_icon2);
        holder.primaryPhoto.setOnClickListener(activity);
        holder.secondaryPhoto.setOnClickListener(activity);                    
        holder.primaryText= (TextView) view.findViewById(R.id.name1);
        holder.secondaryText= (TextView) view.findViewById(R.id.name2);              
        holder.primaryView.setOnClickListener(activity);
        holder.secondaryView.setOnClickListener(activity);
        holder.primaryView.setOnLongClickListener(activity);
        holder.secondaryView.setOnLongClickListener(activity);
        view.setTag(holder);
      } else {
        view= convertView;
      }      
      ContactViewHolder holder= (ContactViewHolder) view.getTag();      
      int textSize= prefs.textSize;
      
      View primaryView= holder.primaryView;
      View secondaryView= holder.secondaryView;      
      holder.primaryText.setText(pos.item.displayName);
      ViewUtils.setTextSizeIfChanged(holder.primaryText, textSize);
      // Each container and photo is tagged with its ContactRecord so the activity's listeners can
      // tell which contact was touched.
      primaryView.setTag(pos.item);
      displayPhoto= prefs.displayPicture;
      // The second contact appears only in two-column mode when the position has one; otherwise
      // the whole second container is hidden.
      if (viewMode == 2 && pos.nextItem != null) {
        holder.secondaryText.setText(pos.nextItem.displayName);
        secondaryView.setTag(pos.nextItem);
        ViewUtils.setTextSizeIfChanged(holder.secondaryText, textSize);
        ViewUtils.setVisibilityIfChanged(secondaryView, View.VISIBLE);                
        if (displayPhoto) {
          ViewUtils.setVisibilityIfChanged(holder.secondaryPhoto, View.VISIBLE);
          imageLoader.requestPhoto(holder.secondaryPhoto, pos.nextItem.photoId);
          holder.secondaryPhoto.setTag(pos.nextItem);
        } else {
          ViewUtils.setVisibilityIfChanged(holder.secondaryPhoto, View.GONE);
        }
      } 
      else {
        ViewUtils.setVisibilityIfChanged(secondaryView, View.GONE);
      }
      if (displayPhoto) {
        ViewUtils.setVisibilityIfChanged(holder.primaryPhoto, View.VISIBLE);
        imageLoader.requestPhoto(holder.primaryPhoto, pos.item.photoId);
        holder.primaryPhoto.setTag(pos.item);
      }  
      else {
        ViewUtils.setVisibilityIfChanged(holder.primaryPhoto, View.GONE);
      }                                           
      // The last position, where count equals position+1, gets 200 as the last padding value and
      // every other row 0; with 40 items only position 39 gets it.
      ViewUtils.setPaddingIfChanged(
          view, view.getPaddingLeft(), view.getPaddingRight(), (count== position+1) ? 200 : 0);
    }    
    return view;
  }
  
  /**
   * Column mode 0 derives columns from text size: above 24 gives one column, 24 or less two, e.g.
   * 20 gives 2 and 28 gives 1; any other mode is used as the column count. The count is read only
   * after setColumns. With no list set, viewMode and count keep their previous values.
   */
  public final void notifyDataSetChanged () {    
    if (list!= null) {
      // 0 picks the number of columns from the text size
      if (prefs.columnMode == 0) {
        if (prefs.textSize> 24) viewMode= 1;
        else 
          viewMode= 2;           
      } else {
        viewMode= prefs.columnMode;
      }
      list.setColumns(viewMode);
      count= list.getItemCount();
    }    
    super.notifyDataSetChanged();    
  }

}

/*
 * Shows contacts grouped under entries in an expandable list, where each child row has a check
 * icon showing whether its id is in the shared selection map. setGroups flattens the groups of
 * several StringPair items into one list and refreshes the view. selectAll, deselectAll and
 * toggleAll walk every child of every group and edit the selection map by contact id. getChildView
 * draws the icon and tags each row with its group and record, and onChildClick reads that tag to
 * flip the selection. The selection map belongs to the LookupTables passed in, so its owner sees
 * every change made here.
 */
package com.prisavik.android.app.quickcontact.calllog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ResourceIds;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.common.LookupTables;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.prisavik.android.app.quickcontact.data.ContactEntry;
import com.prisavik.android.app.quickcontact.data.ContactPair;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.StringPair;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;

import java.util.ArrayList;

public final class ContactExpandableAdapter 
  extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
  /**
   * Flat list of ContactEntry groups in display order; a group position indexes straight into it.
   */
  private ArrayList groups= new ArrayList();
  private SettingsBase settings;
  private LookupTables selection= null;

  public ContactExpandableAdapter (LookupTables selection,
      SettingsBase settings) {
    this.selection= selection;
    this.settings= settings;
  }
  
  /**
   * Adds every child to the selection keyed by its id; an id already present keeps its stored
   * record, so when one contact appears under two groups the record seen first stays.
   */
  public final void selectAll() {
    for (int i= 0; i< groups.size(); i++) {
      ContactEntry group= (ContactEntry) groups.get(i);
      for (int k= 0; k< group.children.size(); k++) {
        ContactRecord child= (ContactRecord) group.children.get(k);
        long id= child.id;
        if (!selection.map.containsKey(id)) {
          selection.map.put(id, child);
        }            
      }
    }    
  }
  
  /**
   * Groups from each pair are appended in array order, e.g. pairs holding 2 and 3 entries give
   * group positions 0-1 and 2-4; each pair.items must be an ArrayList of ContactEntry or the loop
   * fails with a ClassCastException.
   */
  public final void setGroups (StringPair[] pairs) {
    groups.clear();
    for (int i= 0; i< pairs.length; i++) {
      StringPair pair= pairs[i];
      for (ContactEntry group : (ArrayList<ContactEntry>) pair.items) {
        groups.add(group);
      }
    }
    notifyDataSetChanged();
  }
  
  /**
   * Ids that are selected but not shown under any group are left in the selection.
   */
  public final void deselectAll() {
    for (int i= 0; i< groups.size(); i++) {
      ContactEntry group= (ContactEntry) groups.get(i);
      for (int k= 0; k< group.children.size(); k++) {
        ContactRecord child= (ContactRecord) group.children.get(k);
        if (selection.map.containsKey(child.id)) {
          selection.map.remove(child.id);
        }        
      }
    }
  }
  
  /**
   * Each child is flipped on its own, so an id listed under two groups is flipped twice and ends
   * where it started.
   */
  public final void toggleAll() {
    for (int i= 0; i< groups.size(); i++) {
      ContactEntry group= (ContactEntry) groups.get(i);
      for (int k= 0; k< group.children.size(); k++) {
        ContactRecord child= (ContactRecord) group.children.get(k);
        long id= child.id;
        if (selection.map.containsKey(id)) {
          selection.map.remove(id);
        } else {
          selection.map.put(id, child);
        }          
      }
    }    
  }

  public final Object getChild (int groupPosition, int childPosition) {      
    ContactEntry info = (ContactEntry) groups.get(groupPosition);      
    return info.children.get(childPosition);
  }

  public final long getChildId (int groupPosition, int childPosition) {    
    ContactEntry info = (ContactEntry) groups.get(groupPosition); 
    ContactRecord child = (ContactRecord)info.children.get(childPosition);           
    return child.id;
  }

  /**
   * A recycled convertView is refilled in place rather than reinflated, and its ContactPair tag is
   * updated so onChildClick always reads the group and record the row shows now.
   */
  public final View getChildView (int groupPosition, int childPosition, boolean isLastChild, 
      View convertView, ViewGroup parent) {
    View view, main;
    if (convertView == null) {
      view = ViewInflater.inflate(R.layout.group_child_entry_checkable_noimage, null, parent.getContext());
      main= view;
    } else {
      main= convertView;
    }
    ContactRecord child = (ContactRecord)getChild(groupPosition, childPosition);      
    TextView text = (TextView) main.findViewById(R.id.text);
    ImageView image = (ImageView) main.findViewById(R.id.check_image);
    text.setText(child.displayName);
    ViewUtils.setTextSizeIfChanged(text, settings.textSize);
    ContactPair pair= (ContactPair) main.getTag();
    // A row without a tag gets a new pair; a reused row's existing pair is overwritten instead.
    if (main.getTag() == null) {
      main.setTag(new ContactPair((ContactEntry) getGroup(groupPosition), child));
    } else {
      pair.info= (ContactEntry) getGroup(groupPosition);
      pair.record= child;
    }
    // Theme attribute 29 marks a selected child and 30 an unselected one, the same pair that
    // onChildClick and RecentCallAdapter use.
    if (selection.map.containsKey(child.id))
      image.setImageDrawable(
          AppUtils.resolveThemeDrawable(parent.getContext(), ResourceIds.attrs, 29));
    else
      image.setImageDrawable(
          AppUtils.resolveThemeDrawable(parent.getContext(), ResourceIds.attrs, 30));
    return main;
  }

  public final int getChildrenCount (int groupPosition) {
    ContactEntry info= (ContactEntry) groups.get(groupPosition);
    return info.children.size();
  }

  public final Object getGroup (int groupPosition) {
    Object group = groups.get(groupPosition);
    return group;
  }

  public final int getGroupCount () {
    return groups.size();
  }
  
  public final long getGroupId (int groupPosition) {
    ContactEntry input= (ContactEntry) groups.get(groupPosition);
    return input.id;
  }

  public final View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
      view = ViewInflater.inflate(R.layout.group_expandable_group_header, null, parent.getContext());
    } else {
      view= convertView;
    }
    ContactEntry info= (ContactEntry) getGroup(groupPosition);
    TextView group= (TextView) view.findViewById(R.id.group);
    TextView groupSize= (TextView) view.findViewById(R.id.group_size);
    // A named group shows "name [label]", e.g. "Family [Work]"; with no name and no label it shows
    // contact_no_account; with no name but a label it shows contact_no_group followed by "
    // [label]".
    if (info.name!= null) group.setText(info.name+" ["+ info.getLabel()+"]");    
    else if (info.getLabel()== null)
      group.setText(parent.getResources().getString(R.string.contact_no_account));
    else
      group.setText(parent.getResources().getString(R.string.contact_no_group)+" ["+ info.getLabel()+"]");
    groupSize.setText(String.valueOf(info.getChildCount()));
    view.setTag(info);
    // The count label is resized only when resizing the group label returns true.
    if (ViewUtils.setTextSizeIfChanged(group, settings.textSize))
      ViewUtils.setTextSizeIfChanged(groupSize, settings.textSize);
    
    return view;
  }

  public final boolean hasStableIds () {
    return false;
  }

  public final boolean isChildSelectable (int groupPosition, int childPosition) {
    return true;
  }
  
  /**
   * Only rows whose tag is a ContactPair, as getChildView sets, are handled: the child's id is
   * added to or removed from the selection and the icon is swapped directly without notifying the
   * adapter. True is returned in every case, so the list treats the click as consumed.
   */
  public final boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    Object arg= v.getTag();  
    long key= -1;
    ImageView image;
    ContactRecord child;
    if (arg instanceof ContactPair) {
      ContactPair lp = (ContactPair)v.getTag();
      image = (ImageView)v.findViewById(R.id.check_image);
      child= lp.record;
      key= child.id;
      if (selection.map.containsKey(key)) {
        selection.map.remove(key);
        image.setImageDrawable(
            AppUtils.resolveThemeDrawable(parent.getContext(), ResourceIds.attrs, 30));
      } else {
        selection.map.put(key, child);
        image.setImageDrawable(
            AppUtils.resolveThemeDrawable(parent.getContext(), ResourceIds.attrs, 29));
      }       
    }
    return true;
  }

}

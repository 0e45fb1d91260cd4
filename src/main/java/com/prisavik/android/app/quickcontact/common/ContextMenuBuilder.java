/*
 * Builds a list dialog from items given with addItem or addResourceItem and then handles the
 * user's choice. Labels, item ids and item data are kept in three parallel lists, so a click
 * position finds its id and data by index. onClick offers the click to the optional listener
 * first. If the listener does not consume it and the data is a ContactRecord, the id selects a
 * contact action.
 */
package com.prisavik.android.app.quickcontact.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.prisavik.android.app.quickcontact.data.ContactRecord;

import java.util.ArrayList;

/**
 * Utility to create a context menu dialog and to handle the contact actions
 * chosen from it.
 */
public final class ContextMenuBuilder implements DialogInterface.OnClickListener
{
  private String title;

  /**
   * Parallel to labels and itemData; index i is the item at dialog position i.
   */
  private ArrayList itemIds;

  private ArrayList<String> labels;

  private ArrayList itemData;

  private ContextMenuCallback listener;

  private Context context;

  public ContextMenuBuilder(Context context)
  {
    this.context = context;
    itemIds = new ArrayList(10);
    labels = new ArrayList<String>(10);
    itemData = new ArrayList(10);
  }

  public final Dialog create()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    if (title != null)
    {
      builder.setTitle(title);
    }
    // With no items the dialog is built without a list.
    if (itemIds.size() != 0)
    {
      builder.setItems(labels.toArray(new String[labels.size()]), this);
    }

    // Only the labels are emptied here; onClick still reads itemIds and itemData by position.
    labels.clear();
    return builder.create();
  }

  public final ContextMenuBuilder addResourceItem(int actionId, Object tag)
  {
    // The string resource id is both the label source and the item id that onClick switches on.
    return addItem(context.getResources().getString(actionId), actionId, tag);
  }

  public final ContextMenuBuilder setListener(ContextMenuCallback listener)
  {
    this.listener = listener;
    return this;
  }

  public final ContextMenuBuilder setTitle(String title)
  {
    this.title = title;
    return this;
  }

  public final ContextMenuBuilder addItem(String content, int id, Object tag)
  {
    labels.add(content);
    itemIds.add(Integer.valueOf(id));
    itemData.add(tag);
    return this;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Object data = itemData.get(which);
    int itemId = ((Integer) itemIds.get(which)).intValue();
    // A listener returning true consumes the click and skips the built-in actions.
    if (listener != null && listener.onItemClick(itemId, data))
    {
      return;
    }

    // Clicks that carry no ContactRecord and are not consumed do nothing.
    if (!(data instanceof ContactRecord))
    {
      // can not handle this menu action
      return;
    }

    ContactRecord contact = (ContactRecord) data;

    long contactId = contact.id;
    // The cases are the string resource ids passed to addResourceItem.
    switch (itemId)
    {
      case R.string.dialog_entry_add_favorite:
      {
        ContactActions.setStarred(true, contactId, context);
        break;
      }
      case R.string.dialog_entry_delete_contact:
      {
        ContactActions.confirmDeleteContact(contactId, contact.displayName, context);
        break;
      }
      case R.string.dialog_entry_call_contact:
      {
        ContactActions.dialContact(contactId, context);
        break;
      }
      case R.string.dialog_entry_view_detail:
      {
        ContactActions.viewContact(contactId, context);
        break;
      }
      case R.string.dialog_entry_sms:
      {
        ContactActions.sendSmsToContact(contactId, context);
        break;
      }
      case R.string.dialog_entry_remove_favorite:
      {
        ContactActions.setStarred(false, contactId, context);
        break;
      }
      case R.string.dialog_entry_edit:
      {
        ContactActions.editContact(contactId, context);
        break;
      }
      case R.string.send_calling_card:
      {
        // The contact's card text is shared, with the display name formatted into two other
        // strings passed along with it.
        String card = ContactActions.getContactCard(contactId, context);
        ContactActions.shareText(context.getString(R.string.contact_information_string, contact.displayName), card,
            context.getString(R.string.share_contact_info, contact.displayName), context);
        break;
      }
      case R.string.add_to_calender:
      {
        // The event uses the name looked up again by contact id, not the record's displayName.
        ContactActions.createEvent(ContactActions.getContactName(contactId, context), context);
        break;
      }
      default:
      {
        // Any other item id that reaches this point with ContactRecord data throws.
        throw new RuntimeException("Context menu click not handled, tag " + itemId);
      }
    }
  }
}

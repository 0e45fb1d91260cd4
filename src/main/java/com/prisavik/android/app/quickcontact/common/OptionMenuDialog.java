/*
 * Shows option entries as a grid in an untitled dialog near the bottom of the screen. Callers
 * addItem first, then create; the lists go to an OptionMenuAdapter whose cells call back into
 * onClick. onClick reads the cell's tag as an action id. An optional ActivityHelper may intercept
 * the id; otherwise the dialog handles a few known ids, and then it dismisses the dialog. create
 * must run before any click, since onClick dismisses the stored dialog.
 */
package com.prisavik.android.app.quickcontact.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.activity.AbstractEmbededActivity;
import com.prisavik.android.app.quickcontact.activity.PluginListActivity;
import com.prisavik.android.app.quickcontact.util.ContactActions;

import java.util.ArrayList;

/**
 * A menu dialog showing option entries in a grid.
 */
public final class OptionMenuDialog implements View.OnClickListener
{
  private ArrayList textIds;

  private ArrayList iconIds;

  private ArrayList tags;

  /**
   * The adapter of this dialog's grid; each create() replaces it.
   */
  private OptionMenuAdapter menuAdapter;

  /**
   * Optional; it is attached in the constructor and gets the first chance at each click.
   */
  private ActivityHelper filter;

  /**
   * Package-visible because the adapter inflates cells and resolves strings through it.
   */
  Activity activity;

  private Dialog dialog;

  public OptionMenuDialog(Activity activity)
  {
    this(activity, null);
  }

  public OptionMenuDialog(Activity activity, ActivityHelper filter)
  {
    this.filter = filter;
    this.activity = activity;
    textIds = new ArrayList();
    iconIds = new ArrayList();
    tags = new ArrayList();

    if (this.filter != null)
    {
      // only attach if necessary
      this.filter.attach(this);
      if (this.filter.isEnabled())
      {
        return;
      }
    }
  }

  public final Context getContext()
  {
    return activity;
  }

  /**
   * Each call appends one entry to all three lists at the same index. The tag is the action id,
   * usually a string resource id matched in onClick.
   */
  public final void addItem(int nameResId, int imageResId, int tag)
  {
    iconIds.add(Integer.valueOf(imageResId));
    textIds.add(Integer.valueOf(nameResId));
    tags.add(Integer.valueOf(tag));
  }

  public final Dialog create()
  {
    Dialog dialog = new Dialog(activity);
    // The feature request must come before setContentView, as Android requires.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(true);

    if (iconIds.size() != 0)
    {
      dialog.setContentView(R.layout.option_menu_container);
      GridView gridView = (GridView) dialog.findViewById(R.id.root);
      // Columns are the smaller of the item count and 3. For example, 2 items give 2 columns, and
      // 5 items give 3 columns over two rows.
      if (iconIds.size() < 3)
      {
        gridView.setNumColumns(iconIds.size());
      }
      else
      {
        gridView.setNumColumns(3);
      }

      menuAdapter = new OptionMenuAdapter(this, iconIds, textIds, tags, this);
      gridView.setAdapter(menuAdapter);
    }

    // Anchored to the bottom edge, with y as a 100-pixel offset up from it.
    dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
    dialog.getWindow().getAttributes().y = 100;

    // Kept so onClick can dismiss it.
    this.dialog = dialog;
    return dialog;
  }

  @Override
  public final void onClick(View view)
  {
    int actionId = ((Integer) view.getTag()).intValue();
    // When interceptClick returns true the built-in handling is skipped, but the dialog is still
    // dismissed below.
    if (filter == null || !filter.interceptClick(actionId))
    {
      switch (actionId)
      {
        case R.string.dialog_about:
        {
          // simply jump to the plugin list
          ViewInflater.startActivity(PluginListActivity.class, activity);
          break;
        }
        case R.string.dialog_setting_local:
        {
          // The local and global settings entries only work inside AbstractEmbededActivity;
          // anywhere else they throw.
          if (activity instanceof AbstractEmbededActivity)
          {
            ((AbstractEmbededActivity) activity).openSettings();
          }
          else
          {
            // should never reach here
            throw new RuntimeException("Unhandled local setting request, should not add this menu in the first place");
          }

          break;
        }
        case R.string.setting_title_global:
        {
          if (activity instanceof AbstractEmbededActivity)
          {
            ((AbstractEmbededActivity) activity).refreshEmbedHost();
          }
          else
          {
            // should never reach here
            throw new RuntimeException("Unhandled global setting request, should not add this menu in the first place");
          }

          break;
        }
        case R.string.dialog_add_contact:
        {
          // Falls into default, which just breaks.
          ContactActions.addOrEditContact(null, activity);
        }
        default:
        {
          break;
        }
      }
    }
    // Runs after every click, whether it was handled, intercepted or unknown.
    dialog.dismiss();
  }
}

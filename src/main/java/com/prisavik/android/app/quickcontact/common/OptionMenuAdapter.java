/*
 * Feeds the option menu grid from three parallel lists of icon ids, text resource ids and tags
 * that its OptionMenuDialog owns. Each cell shows the text and icon at its position. It carries
 * the tag and sends clicks to one shared listener, which is the dialog.
 */
package com.prisavik.android.app.quickcontact.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.movester.quickcontact.R;

import java.util.ArrayList;

final class OptionMenuAdapter extends BaseAdapter
{
  private ArrayList iconIds;

  private ArrayList textIds;

  private ArrayList tags;

  private OptionMenuDialog owner;

  private View.OnClickListener clickListener;

  /**
   * The lists are the dialog's own list objects, so the count follows whatever the dialog holds.
   */
  public OptionMenuAdapter(OptionMenuDialog owner, ArrayList iconIds, ArrayList textIds, ArrayList tags,
      View.OnClickListener clickListener)
  {
    super();
    this.owner = owner;
    this.iconIds = iconIds;
    this.textIds = textIds;
    this.tags = tags;
    this.clickListener = clickListener;
  }

  @Override
  public final int getCount()
  {
    // The size of textIds sets the count; iconIds and tags must be at least as long.
    return textIds.size();
  }

  @Override
  public final Object getItem(int index)
  {
    // The position itself serves as both the item and the item id.
    return index;
  }

  @Override
  public final long getItemId(int index)
  {
    return index;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    LinearLayout resultView;

    if (convertView == null)
    {
      // A new cell is inflated through the owner's activity; otherwise the recycled view is
      // refilled.
      resultView = (LinearLayout) LayoutInflater.from(owner.activity).inflate(R.layout.option_menu_item, parent, false);
    }
    else
    {
      resultView = (LinearLayout) convertView;
    }

    TextView textView = (TextView) resultView.findViewById(R.id.menu_textview);
    ImageView imageView = (ImageView) resultView.findViewById(R.id.menu_imageview);
    textView.setText(owner.activity.getResources().getString(((Integer) textIds.get(position)).intValue()));
    imageView.setImageResource(((Integer) iconIds.get(position)).intValue());
    // The tag is the action id that OptionMenuDialog.onClick reads back.
    resultView.setTag(tags.get(position));
    resultView.setOnClickListener(clickListener);

    return resultView;
  }
}

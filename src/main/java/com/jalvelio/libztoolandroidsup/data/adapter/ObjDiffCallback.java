/*
 * Compares two lists by position for DiffUtil: two items are the same item when the old one equals
 * the new one, and their contents match when the old item, if ContentComparable, says so, or else
 * by equals again. Both lists are kept as given, and their sizes bound the positions DiffUtil asks
 * about.
 */
package com.jalvelio.libztoolandroidsup.data.adapter;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;

public class ObjDiffCallback extends DiffUtil.Callback
{
  private List oldList;
  private List newList;
  private ObjDiffCallback.ChangePayloadProvider payloadProvider;

  public ObjDiffCallback(List oldList, List newList)
  {
    this.oldList = oldList;
    this.newList = newList;
  }

  @Override
  public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
  {
    Object oldObj = this.oldList.get(oldItemPosition);
    Object newObj = this.newList.get(newItemPosition);
    // Example: an old item implementing ContentComparable settles the check alone, and the new
    // item is not consulted.
    if (oldObj instanceof ContentComparable)
    {
      return ((ContentComparable)oldObj).isContentEqual();
    }
    else
    {
      return oldObj.equals(newObj);
    }
  }

  @Override
  public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
  {
    return this.oldList.get(oldItemPosition).equals(this.newList.get(newItemPosition));
  }

  @Override
  @Nullable
  public Object getChangePayload(int oldItemPosition, int newItemPosition)
  {
    if (this.payloadProvider != null)
    {
      return this.payloadProvider.getPayload();
    }
    return super.getChangePayload(oldItemPosition, newItemPosition);
  }

  @Override
  public int getNewListSize()
  {
    return this.newList.size();
  }

  @Override
  public int getOldListSize()
  {
    return this.oldList.size();
  }

  public interface ChangePayloadProvider
  {
    Object getPayload();
  }
}

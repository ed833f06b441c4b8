package com.jalvelio.libztoolandroidsup.data.adapter;

import android.annotation.SuppressLint;
import android.support.v7.recyclerview.extensions.AsyncListDiffer;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

/**
 * Base RecyclerView adapter whose list updates are diffed by an AsyncListDiffer built from the
 * callback below.
 */
public abstract class BaseDataAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H>
{
  /**
   * Item identity is plain equals. For content, a ContentComparable old item answers alone,
   * without seeing the new item.
   */
  private DiffUtil.ItemCallback<T> itemCallback = new DiffUtil.ItemCallback<T>()
  {
    @Override
    @SuppressLint("DiffUtilEquals")
    public final boolean areContentsTheSame(T oldItem, T newItem)
    {
      if (oldItem instanceof ContentComparable)
      {
        return ((ContentComparable)oldItem).isContentEqual();
      }
      else
      {
        return oldItem.equals(newItem);
      }
    }

    @Override
    public final boolean areItemsTheSame(T oldItem, T newItem)
    {
      return oldItem.equals(newItem);
    }
  };

  /**
   * This depends on itemCallback being declared above, since field initialisers run in textual
   * order. Subclasses submit and read their list through it.
   */
  protected AsyncListDiffer<T> differ = new AsyncListDiffer<>(this,  itemCallback);

}

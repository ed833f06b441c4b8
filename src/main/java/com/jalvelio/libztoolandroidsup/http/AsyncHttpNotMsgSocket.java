/*
 * Cancels a PartHolder's part when its LifecycleOwner is destroyed. The observer adds itself to
 * the owner's lifecycle when constructed, and at ON_DESTROY it sets part.cancelled and then
 * detaches itself.
 */
package com.jalvelio.libztoolandroidsup.http;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.http.PartHolder;

public final class AsyncHttpNotMsgSocket
{
  public static class CancelWithCreateDestroy implements LifecycleObserver
  {
    private boolean cancelled = false;
    private PartHolder task;
    private LifecycleOwner owner;

    public CancelWithCreateDestroy(LifecycleOwner owner, PartHolder taskInside)
    {
      this.task = taskInside;
      this.owner = owner;
      owner.getLifecycle().addObserver(this);
      this.cancelled = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy()
    {
      // A null task or part skips the flag, but the observer still detaches.
      if (this.task != null && this.task.part != null)
      {
        this.task.part.cancelled = true;
      }

      this.owner.getLifecycle().removeObserver(this);
      this.cancelled = true;
    }
  }
}

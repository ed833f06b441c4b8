/*
 * Cancels an HttpRequest when its LifecycleOwner is destroyed. The observer adds itself to the
 * owner's lifecycle when constructed, and at ON_DESTROY it sets the request's
 * transferInfo.cancelled flag and then detaches itself.
 */
package com.jalvelio.libztoolandroidsup.http;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.http.HttpRequest;

public final class AsyncHttpNotMsg
{
  public static class CancelWithCreateDestroy implements LifecycleObserver
  {
    private boolean cancelled = false;
    private HttpRequest task;
    private LifecycleOwner owner;

    public CancelWithCreateDestroy(LifecycleOwner owner, HttpRequest taskInside)
    {
      this.task = taskInside;
      this.owner = owner;
      owner.getLifecycle().addObserver(this);
      this.cancelled = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy()
    {
      // A null task or transferInfo skips the flag, but the observer still detaches.
      if (this.task != null && this.task.transferInfo != null)
      {
        this.task.transferInfo.cancelled = true;
      }

      this.owner.getLifecycle().removeObserver(this);
      this.cancelled = true;
    }
  }
}

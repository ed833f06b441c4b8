/*
 * Keeps an object registered with a MessageCenter from the owner's ON_CREATE until ON_DESTROY. The
 * caller adds it to the owner's lifecycle; if it is added later, the lifecycle library still
 * delivers ON_CREATE to it.
 */
package com.jalvelio.libztoolandroidsup.message;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.center.MessageCenter;

public class LifeCycleListenerAnnaCreate implements LifecycleObserver
{
  private MessageCenter center = null;
  private Object value = null;
  private LifecycleOwner owner = null;

  public LifeCycleListenerAnnaCreate(MessageCenter center, LifecycleOwner owner, Object value)
  {
    this.center = center;
    this.owner = owner;
    this.value = value;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void onCreate()
  {
    this.center.register(this.value);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy()
  {
    this.center.unregister(this.value);
    // Detaching last stops further events and drops the lifecycle's reference to this observer.
    this.owner.getLifecycle().removeObserver(this);
  }
}

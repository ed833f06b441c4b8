/*
 * Registers an object with a ClassMessageCenter each time the owner starts and unregisters it on
 * each stop, so it only receives messages while started. ON_DESTROY only detaches, because the
 * lifecycle sends ON_STOP first, and that already unregistered it.
 */
package com.jalvelio.libztoolandroidsup.message;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.evdetra.android.message.ClassMessageCenter;

public class LifeCycleListenerAnnaStartAndroidCla implements LifecycleObserver
{
  private ClassMessageCenter center = null;
  private Object value = null;
  private LifecycleOwner owner = null;

  public LifeCycleListenerAnnaStartAndroidCla(ClassMessageCenter center, LifecycleOwner owner, Object value)
  {
    this.center = center;
    this.owner = owner;
    this.value = value;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy()
  {
    // No unregister is needed here, since it happened at the preceding ON_STOP.
    this.owner.getLifecycle().removeObserver(this);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart()
  {
    this.center.register(this.value);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onStop()
  {
    this.center.unregister(this.value);
  }
}

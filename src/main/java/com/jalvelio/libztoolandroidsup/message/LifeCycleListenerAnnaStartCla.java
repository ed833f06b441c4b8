package com.jalvelio.libztoolandroidsup.message;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.evdetra.android.message.ClassMessageCenter;

/**
 * Keeps value registered with the ClassMessageCenter only between ON_START and ON_STOP. The
 * caller must add it to the owner's lifecycle.
 */
public class LifeCycleListenerAnnaStartCla implements LifecycleObserver
{
  private ClassMessageCenter listener = null;
  private Object value = null;
  private LifecycleOwner owner = null;

  public LifeCycleListenerAnnaStartCla(ClassMessageCenter listener, LifecycleOwner owner, Object value)
  {
    this.listener = listener;
    this.owner = owner;
    this.value = value;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy()
  {
    this.owner.getLifecycle().removeObserver(this);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart()
  {
    this.listener.register(this.value);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onStop()
  {
    this.listener.unregister(this.value);
  }
}

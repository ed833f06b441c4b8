/*
 * Ties a MessageHandler's registration with a ClassMessageCenter to the owner's started state,
 * pairing each register with the unregister at the next stop.
 */
package com.jalvelio.libztoolandroidsup.message;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.center.handler.MessageHandler;
import com.evdetra.android.message.ClassMessageCenter;

/**
 * Keeps the handler registered with the ClassMessageCenter only between ON_START and ON_STOP.
 * The caller must add it to the owner's lifecycle.
 */
public class LifeCycleListenerHandlerStartCla implements LifecycleObserver
{
  private ClassMessageCenter center = null;
  private MessageHandler handler = null;
  private LifecycleOwner owner = null;

  public LifeCycleListenerHandlerStartCla(ClassMessageCenter center, LifecycleOwner owner, MessageHandler handler)
  {
    this.center = center;
    this.owner = owner;
    this.handler = handler;
  }

  /**
   * The lifecycle delivers ON_STOP before ON_DESTROY, so by now the handler is already
   * unregistered and only the observer needs removing.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy()
  {
    this.owner.getLifecycle().removeObserver(this);
  }

  /**
   * Each start registers again, so after a stop and a restart the handler is back in the center.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart()
  {
    this.center.register(this.handler);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onStop()
  {
    this.center.unregister(this.handler);
  }
}

/*
 * Ties a MessageHandler's registration with a ClassMessageCenter to the owner's lifecycle, using
 * the same center, owner and handler for every event it receives.
 */
package com.jalvelio.libztoolandroidsup.message;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.center.handler.MessageHandler;
import com.evdetra.android.message.ClassMessageCenter;

/**
 * Keeps the handler registered with the ClassMessageCenter from ON_CREATE to ON_DESTROY. The
 * caller must add it to the owner's lifecycle.
 */
public class LifeCycleListenerHandlerCreateCla implements LifecycleObserver
{
  private ClassMessageCenter center = null;
  private MessageHandler handler = null;
  private LifecycleOwner owner = null;

  public LifeCycleListenerHandlerCreateCla(ClassMessageCenter center, LifecycleOwner owner, MessageHandler handler)
  {
    this.center = center;
    this.owner = owner;
    this.handler = handler;
  }

  /**
   * If it is added after ON_CREATE has passed, this observer still receives ON_CREATE from the
   * lifecycle library, so the handler gets registered.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void onCreate()
  {
    this.center.register(this.handler);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy()
  {
    this.center.unregister(this.handler);
    // Unregistering comes before detaching; once removed, the observer gets no further events and
    // the lifecycle drops its reference.
    this.owner.getLifecycle().removeObserver(this);
  }
}

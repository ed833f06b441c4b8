/*
 * Registers a MessageHandler with a MessageCenter on each ON_RESUME and unregisters it on each
 * ON_PAUSE, so it handles messages only while the owner is resumed. ON_DESTROY only detaches,
 * because ON_PAUSE always comes before it and has already unregistered the handler.
 */
package com.jalvelio.libztoolandroidsup.message;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.center.MessageCenter;
import com.evdetra.ztool.message.center.handler.MessageHandler;

public class LifeCycleListenerHandlerResume implements LifecycleObserver
{
  private MessageCenter center = null;
  private MessageHandler handler = null;
  private LifecycleOwner owner = null;

  public LifeCycleListenerHandlerResume(MessageCenter center, LifecycleOwner owner, MessageHandler handler)
  {
    this.center = center;
    this.owner = owner;
    this.handler = handler;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy()
  {
    // Detaching stops further events and drops the lifecycle's reference to this observer.
    this.owner.getLifecycle().removeObserver(this);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public void onPause()
  {
    this.center.unregister(this.handler);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void onResume()
  {
    this.center.register(this.handler);
  }
}

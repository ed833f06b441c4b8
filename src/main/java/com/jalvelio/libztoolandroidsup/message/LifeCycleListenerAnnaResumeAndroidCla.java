/*
 * Registers an object with a ClassMessageCenter each time the owner resumes and unregisters it on
 * each pause, so it only receives messages while resumed. ON_DESTROY only detaches, because the
 * lifecycle sends ON_PAUSE first, and that already unregistered it.
 */
package com.jalvelio.libztoolandroidsup.message;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.evdetra.android.message.ClassMessageCenter;

public class LifeCycleListenerAnnaResumeAndroidCla implements LifecycleObserver
{
  private ClassMessageCenter center = null;
  private Object value = null;
  private LifecycleOwner owner = null;

  public LifeCycleListenerAnnaResumeAndroidCla(ClassMessageCenter center, LifecycleOwner owner, Object value)
  {
    this.center = center;
    this.owner = owner;
    this.value = value;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy()
  {
    // No unregister is needed here, since it happened at the preceding ON_PAUSE.
    this.owner.getLifecycle().removeObserver(this);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public void onPause()
  {
    this.center.unregister(this.value);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void onResume()
  {
    this.center.register(this.value);
  }
}

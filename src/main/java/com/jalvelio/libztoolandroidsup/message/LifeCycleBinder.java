/*
 * Registers the owner with the center at once and adds an observer that registers it at ON_CREATE
 * and unregisters it at ON_DESTROY.
 */
package com.jalvelio.libztoolandroidsup.message;

import android.arch.lifecycle.LifecycleOwner;

import com.evdetra.android.message.ClassMessageCenter;

public final class LifeCycleBinder
{
  public static void attach(ClassMessageCenter center, LifecycleOwner owner)
  {
    center.register(owner);
    owner.getLifecycle().addObserver(new LifeCycleListenerAnnaCreateCla(center, owner, owner));
  }
}

/*
 * Binds the splash ImageView of OnLineWebFragment by id, failing during construction if it is
 * missing or has the wrong type. unbind nulls it and works once, and a repeat call throws.
 */
package com.jalvelio.webproject.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xfd365.yuntuike.R;

public class OnLineWebFragment_ViewBinding implements Unbinder {
  private OnLineWebFragment target;

  @UiThread
  public OnLineWebFragment_ViewBinding(OnLineWebFragment target, View source) {
    this.target = target;

    target.imageSplash = Utils.findRequiredViewAsType(source, R.id.imageSplash, "field 'imageSplash'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnLineWebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageSplash = null;
  }
}

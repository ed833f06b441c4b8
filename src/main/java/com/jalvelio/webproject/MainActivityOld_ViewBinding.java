/*
 * Binds MainActivityOld.imageSplash to the view with that id under the given root and clears it on
 * unbind.
 */
package com.jalvelio.webproject;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xfd365.yuntuike.R;

public class MainActivityOld_ViewBinding implements Unbinder {
  private MainActivityOld target;

  @UiThread
  public MainActivityOld_ViewBinding(MainActivityOld target, View source) {
    this.target = target;

    target.imageSplash = Utils.findRequiredViewAsType(source, R.id.imageSplash, "field 'imageSplash'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityOld target = this.target;
    // target is nulled right after this check, so a second unbind throws instead of clearing the
    // field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageSplash = null;
  }
}

/*
 * Binds the splash ImageView and X5 WebView of OnLineWebFragmentX5 by id, failing during
 * construction if either view is missing or has the wrong type. unbind nulls both fields and works
 * once; a second call throws IllegalStateException.
 */
package com.jalvelio.webproject.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.xfd365.yuntuike.R;

public class OnLineWebFragmentX5_ViewBinding implements Unbinder {
  private OnLineWebFragmentX5 target;

  @UiThread
  public OnLineWebFragmentX5_ViewBinding(OnLineWebFragmentX5 target, View source) {
    this.target = target;

    target.imageSplash = Utils.findRequiredViewAsType(source, R.id.imageSplash, "field 'imageSplash'", ImageView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnLineWebFragmentX5 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, which makes any repeat call fail at the check
    // above.
    this.target = null;

    target.imageSplash = null;
    target.webView = null;
  }
}

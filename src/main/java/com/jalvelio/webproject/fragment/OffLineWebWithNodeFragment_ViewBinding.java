/*
 * Fills the fragment's four view fields from its inflated layout, and unbind clears them again.
 * Each lookup requires the view to exist with the expected type. A second unbind is refused.
 */
package com.jalvelio.webproject.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xfd365.yuntuike.R;

public class OffLineWebWithNodeFragment_ViewBinding implements Unbinder {
  private OffLineWebWithNodeFragment target;

  @UiThread
  public OffLineWebWithNodeFragment_ViewBinding(OffLineWebWithNodeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given type.
    target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'layoutRoot'", ViewGroup.class);
    target.layoutLoadingRoot = Utils.findRequiredViewAsType(source, R.id.layout_loading_root, "field 'layoutLoadingRoot'", ViewGroup.class);
    target.textLoad = Utils.findRequiredViewAsType(source, R.id.textView_load, "field 'textLoad'", TextView.class);
    target.layoutSplashRoot = Utils.findRequiredViewAsType(source, R.id.layout_splash_root, "field 'layoutSplashRoot'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OffLineWebWithNodeFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutRoot = null;
    target.layoutLoadingRoot = null;
    target.textLoad = null;
    target.layoutSplashRoot = null;
  }
}

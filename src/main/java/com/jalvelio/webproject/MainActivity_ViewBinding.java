/*
 * Wires MainActivity's ImageTest and imageWebBack fields to their views. It adds a long-click
 * handler that calls test() and a debounced click handler that calls webBack(). The two views are
 * kept so unbind can detach their listeners. unbind nulls the fields, removes both listeners, and
 * throws if it is called a second time.
 */
package com.jalvelio.webproject;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xfd365.yuntuike.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View testView;

  private View webBackView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imageView_test, "field 'ImageTest' and method 'test'");
    // ImageTest holds a TextView, not an ImageView.
    target.ImageTest = Utils.castView(view, R.id.imageView_test, "field 'ImageTest'", TextView.class);
    testView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Returning test()'s result decides whether the long click is consumed.
        return target.test();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_web_back, "field 'imageWebBack' and method 'webBack'");
    target.imageWebBack = Utils.castView(view, R.id.imageView_web_back, "field 'imageWebBack'", ImageView.class);
    webBackView = view;
    // DebouncingOnClickListener drops a click that arrives too soon after the previous one, so
    // rapid taps call webBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.webBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ImageTest = null;
    target.imageWebBack = null;

    // Listeners are removed before the view references are dropped, so the views no longer call
    // into the unbound activity.
    testView.setOnLongClickListener(null);
    testView = null;
    webBackView.setOnClickListener(null);
    webBackView = null;
  }
}

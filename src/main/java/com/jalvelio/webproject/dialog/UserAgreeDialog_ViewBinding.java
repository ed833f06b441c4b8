/*
 * Wires the four buttons of UserAgreeDialog to its agree, notAgree, xieyi and yinsi methods in
 * ButterKnife's binding form, keeping each view so unbind can detach it. Every view is required by
 * id. The debouncing listener drops a click that follows another too quickly.
 */
package com.jalvelio.webproject.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xfd365.yuntuike.R;

public class UserAgreeDialog_ViewBinding implements Unbinder {
  private UserAgreeDialog target;

  private View agreeView;

  private View notAgreeView;

  private View xieyiView;

  private View yinsiView;

  @UiThread
  public UserAgreeDialog_ViewBinding(UserAgreeDialog target, View source) {
    this.target = target;

    View view;
    // The text after the id names the bound method in the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.textView_agree, "method 'agree'");
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.agree();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_not_agree, "method 'notAgree'");
    notAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.notAgree();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_xieyi, "method 'xieyi'");
    xieyiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.xieyi();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_yinsi, "method 'yinsi'");
    yinsiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.yinsi();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind is an error, because the first one already cleared the target.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are removed and the views dropped so the views no longer reach the dialog through
    // the listener closures.
    agreeView.setOnClickListener(null);
    agreeView = null;
    notAgreeView.setOnClickListener(null);
    notAgreeView = null;
    xieyiView.setOnClickListener(null);
    xieyiView = null;
    yinsiView.setOnClickListener(null);
    yinsiView = null;
  }
}

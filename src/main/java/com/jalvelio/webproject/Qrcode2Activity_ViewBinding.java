/*
 * Binds Qrcode2Activity.readerView to the qrdecoderview view and clears it on unbind.
 */
package com.jalvelio.webproject;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.xfd365.yuntuike.R;

public class Qrcode2Activity_ViewBinding implements Unbinder {
  private Qrcode2Activity target;

  @UiThread
  public Qrcode2Activity_ViewBinding(Qrcode2Activity target, View source) {
    this.target = target;

    target.readerView = Utils.findRequiredViewAsType(source, R.id.qrdecoderview, "field 'readerView'", QRCodeReaderView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Qrcode2Activity target = this.target;
    // target is nulled right after this check, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.readerView = null;
  }
}

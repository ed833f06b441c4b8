/*
 * Binds QrcodeActivity's cameraView, imageScan and textView to their views under the given root,
 * failing if any of them is missing. unbind nulls all three fields.
 */
package com.jalvelio.webproject;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;
import com.xfd365.yuntuike.R;

public class QrcodeActivity_ViewBinding implements Unbinder {
  private QrcodeActivity target;

  @UiThread
  public QrcodeActivity_ViewBinding(QrcodeActivity target, View source) {
    this.target = target;

    target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'cameraView'", CameraView.class);
    target.imageScan = Utils.findRequiredViewAsType(source, R.id.imageView_scan, "field 'imageScan'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QrcodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled right after this check, so a second unbind throws.
    this.target = null;

    target.cameraView = null;
    target.imageScan = null;
    target.textView = null;
  }
}

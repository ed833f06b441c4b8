package com.jalvelio.libztoolandroidsup.location;

import android.app.Activity;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;

/**
 * Holds what one location request needs: the activity, the timeout in ms and a PermissionRequest
 * of its own. Its request code differs from the default, so the host can forward every
 * permission result to both requests.
 */
public final class LocationHelper {
  public Activity activity;

  public int timeout = 5000;

  public PermissionRequest permissionRequest;

  public LocationHelper(Activity activity) {
    this.activity = activity;
    this.permissionRequest = new PermissionRequest(activity);
    this.permissionRequest.requestCode = 202;
  }
}

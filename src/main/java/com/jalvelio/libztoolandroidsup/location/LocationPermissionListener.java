package com.jalvelio.libztoolandroidsup.location;

import android.os.Handler;
import android.os.Looper;

import com.jalvelio.libztoolandroidsup.permission.PermissionListener;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;

/**
 * Once the location permissions are granted, takes one fix from gps or network within the
 * helper's timeout and passes it to callback; otherwise reports "permissionError".
 */
public final class LocationPermissionListener implements PermissionListener {
  private LocationHelper helper;

  private LocationCallback callback;

  public LocationPermissionListener(LocationHelper helper, LocationCallback callback) {
    this.helper = helper;
    this.callback = callback;
  }

  @Override
  public void onPermissionsRequestDone(PermissionResult result) {
    if (!result.isGranted()) {
      this.callback.onResult(false, "permissionError", null);
      return;
    }
    LocationFinder finder = new LocationFinder(LocationFinder.LocationMode.DELIVER, this.helper.activity,
        this.callback, this.helper.timeout, new Handler(Looper.getMainLooper()));
    // provider flags: 1 gps + 2 network
    finder.requestLocation(3);
  }
}

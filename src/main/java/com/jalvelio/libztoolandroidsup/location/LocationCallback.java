package com.jalvelio.libztoolandroidsup.location;

import android.location.Location;

/**
 * The result of one LocationFinder request: info names the provider on success, the reason
 * otherwise, and location is null on failure.
 */
public interface LocationCallback {
  void onResult(boolean success, String info, Location location);
}

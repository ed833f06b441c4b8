/*
 * Gets one location fix from whichever of the gps, network and passive providers the caller's
 * flags select and the device has enabled. requestLocation checks permission, asks each chosen
 * provider for a single update, and posts a timeout on the handler. A gps fix is reported at once.
 * Network and passive fixes are reported at once in DELIVER mode but only stored in STORE mode,
 * for the timeout to report. The done flag, reset by each request, lets only the first of these
 * paths report a fix and unregister the listeners.
 */
package com.jalvelio.libztoolandroidsup.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

public final class LocationFinder {
  /**
   * After requestLocation each is true only when the provider is enabled and named in the flags;
   * the stop paths use them to decide which listeners to remove.
   */
  private boolean gpsEnabled;

  private boolean networkEnabled;

  private boolean passiveEnabled;

  /**
   * Only the network and passive listeners read this. Any value other than DELIVER or STORE
   * matches no case, so their fixes are ignored and only gps or the timeout can report.
   */
  int mode = LocationFinder.LocationMode.STORE;

  private LocationManager locationManager;

  private Context context;

  LocationCallback callback;

  /**
   * Replaced by the constructor argument; the delay in milliseconds before the timeout task runs.
   */
  private int timeoutMs = 5000;

  private Handler handler;

  /**
   * Set by whichever path first reports a fix, or by the timeout; every later reporting path
   * checks it and returns.
   */
  boolean done = false;

  /**
   * Newest fix kept in STORE mode; the timeout prefers it over passiveLocation.
   */
  Location netLocation;

  Location passiveLocation;

  private Runnable timeoutTask;

  /**
   * Reports the first gps fix in either mode.
   */
  private LocationListener gpsListener = new LocationListener() {
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {
      if (done) {
        return;
      }
      LocationLog.log("loc.gpsLocListener:" + location);
      LocationLog.log("loc.stop.isGps:" + gpsEnabled + ",isNet:" + networkEnabled + ",isPas:" + passiveEnabled);
      done = true;
      // Listeners are unregistered and locationManager dropped only while a location permission is
      // still granted; the fix is reported either way.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        if (gpsEnabled) {
          locationManager.removeUpdates(gpsListener);
        }
        if (networkEnabled) {
          locationManager.removeUpdates(netListener);
        }
        if (passiveEnabled) {
          locationManager.removeUpdates(passiveListener);
        }
        // Any later path that would use locationManager first sees done set and returns.
        locationManager = null;
      }
      callback.onResult(true, "gps", location);
    }
  };
  private LocationListener netListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      LocationLog.log("loc.netLocListener:" + location);
      switch (mode) {
        // Keeps the newest fix even after done is set; the next request clears it.
        case LocationMode.STORE:
          netLocation = location;
          break;
        case LocationMode.DELIVER:
          if (done) {
            return;
          }
          LocationLog.log("loc.stop.isGps:" + gpsEnabled + ",isNet:" + networkEnabled + ",isPas:" + passiveEnabled);
          done = true;
          if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (gpsEnabled) {
              locationManager.removeUpdates(gpsListener);
            }
            if (networkEnabled) {
              locationManager.removeUpdates(netListener);
            }
            if (passiveEnabled) {
              locationManager.removeUpdates(passiveListener);
            }
            locationManager = null;
          }
          callback.onResult(true, "network", location);
          break;
      }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  };
  private LocationListener passiveListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      LocationLog.log("loc.pasListenerGetLoc:" + location);
      switch (mode) {
        case LocationFinder.LocationMode.STORE:
          passiveLocation = location;
          break;
        case LocationFinder.LocationMode.DELIVER:
          if (done) {
            return;
          }
          LocationLog.log("loc.stop.isGps:" + gpsEnabled + ",isNet:" + networkEnabled + ",isPas:" + passiveEnabled);
          done = true;
          if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (gpsEnabled) {
              locationManager.removeUpdates(gpsListener);
            }
            if (networkEnabled) {
              locationManager.removeUpdates(netListener);
            }
            if (passiveEnabled) {
              locationManager.removeUpdates(passiveListener);
            }
            locationManager = null;
          }
          callback.onResult(true, "passive", location);
          break;
      }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  };

  /**
   * Mode constants for the constructor; values returns a copy, so callers cannot change VALUES.
   */
  public final static class LocationMode {
    public final static int DELIVER = 1;

    public final static int STORE = 2;

    private final static int[] VALUES = new int[]{DELIVER, STORE};

    public static int[] values() {
      return VALUES.clone();
    }

    protected LocationMode() {
    }
  }

  /**
   * mode and handler are not checked; the handler's thread runs the timeout task.
   */
  public LocationFinder(int mode, Context context, LocationCallback callback, int timeoutMs, Handler handler) {
    this.mode = mode;
    this.context = context;
    this.callback = callback;
    this.timeoutMs = timeoutMs;
    this.handler = handler;
  }

  /**
   * True when every bit of checkFlag is set. For flags 5, checkFlag 4 gives 5 & 4 = 4, so true;
   * checkFlag 2 gives 0, so false.
   */
  private static boolean hasFlag(int flags, int checkFlag) {
    return (flags & checkFlag) == checkFlag;
  }

  /**
   * Results come through callback as a success flag, a provider or error name, and the fix. The
   * listeners are registered with a null Looper, so they run on the calling thread's Looper, and
   * this has to be called from a thread that has one.
   */
  public void requestLocation(int flags) {
    // Either fine or coarse permission is enough to go on.
    if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      this.callback.onResult(false, "permissionError", null);
      return;
    }
    // Fixes stored by an earlier request are dropped, so only this request's fixes are reported.
    this.done = false;
    this.netLocation = null;
    this.passiveLocation = null;
    this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

    if (this.locationManager == null) {
      // Reported before any provider is asked, so no timeout is posted.
      this.callback.onResult(false, "nullManager", null);
      LocationLog.log("location.manager.is.null...may be permission");
      return;
    }

    // Each provider's enabled state is read here and then narrowed by the flags. With all three
    // enabled and flags 3 (1 | 2), gps and network are kept and passive is dropped.
    this.gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    this.networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    this.passiveEnabled = this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

    LocationLog.log("loc.isGps:" + this.gpsEnabled + ",isNet:" + this.networkEnabled + ",isPas:" + this.passiveEnabled);

    // provider flags: 1 gps, 2 network, 4 passive
    this.gpsEnabled = this.gpsEnabled & hasFlag(flags, 1);
    this.networkEnabled = this.networkEnabled & hasFlag(flags, 2);
    this.passiveEnabled = this.passiveEnabled & hasFlag(flags, 4);

    //无服务可用
    if (!this.gpsEnabled && !this.networkEnabled && !this.passiveEnabled) {
      // Reached with flags 0, or when every provider the flags name is off; no timeout is posted
      // in this case.
      this.callback.onResult(false, "NO_PROVIDER", null);
      return;
    }
    if (this.gpsEnabled) {
      this.locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, null);
      LocationLog.log("start.gps.");
    }
    if (this.networkEnabled) {
      this.locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, netListener, null);
      LocationLog.log("start.net.");
    }
    if (this.passiveEnabled) {
      this.locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, passiveListener, null);
      LocationLog.log("start.pas.");
    }
    // After timeoutMs, if nothing was delivered, this stops all updates and reports a stored fix.
    // Network is preferred over passive; with neither, it reports "notFindLocation". It does
    // nothing once done is set. An earlier request's timeout still pending is taken off first.
    this.handler.removeCallbacks(this.timeoutTask);
    this.handler.postDelayed(this.timeoutTask = new Runnable() {
      @Override
      public void run() {
        LocationLog.log("loc.checkIsDone:" + done + ",netLoc:" + netLocation + ",pasLoc:" + passiveLocation);
        if (!done) {
          LocationLog.log("loc.stop.isGps:" + gpsEnabled + ",isNet:" + networkEnabled + ",isPas:" + passiveEnabled);
          done = true;
          if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (gpsEnabled) {
              locationManager.removeUpdates(gpsListener);
            }
            if (networkEnabled) {
              locationManager.removeUpdates(netListener);
            }
            if (passiveEnabled) {
              locationManager.removeUpdates(passiveListener);
            }
            locationManager = null;
          }
          if (netLocation != null) {
            callback.onResult(true, "network", netLocation);
          } else if (passiveLocation != null) {
            callback.onResult(true, "passive", passiveLocation);
          } else {
            callback.onResult(false, "notFindLocation", null);
          }
        }
      }
    }, this.timeoutMs);
  }
}

/*
 * Keeps receiving location updates until stopped. start checks the manager and permission, then
 * for each Tactic in the RunArgs registers that tactic's own listeners for the providers it names,
 * with its minimum time and distance. Every listener forwards fixes to the tracker's current
 * callback. stop removes the listeners of the stored RunArgs and clears the callback. A
 * StateMachine with states "stop" and "running" records whether anything is registered, and start
 * stops a running tracker before registering again.
 */
package com.jalvelio.libztoolandroidsup.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.evdetra.ztool.log.Logger;
import com.evdetra.ztool.state.machine.StateMachine;

import java.util.ArrayList;

public final class LocationTracker {
  /**
   * Gates all logging through log and logDebug; off by default.
   */
  public static boolean debug;

  public static Logger logger = new Logger();

  private LocationManager locationManager;

  private Context context;

  private RunArgs runArgs;

  /**
   * Set to running by start once some tactic registers a listener, and back to stop by stop.
   */
  private StateMachine stateMachine = new StateMachine("stop", "running");

  /**
   * The callback every ProviderListener reads when a fix arrives; start sets it and stop clears
   * it.
   */
  private TrackerCallback callback;

  public static void log(String s) {
    logDebug(s);
  }

  private static boolean hasFlag(int flags, int checkFlag) {
    return (flags & checkFlag) == checkFlag;
  }

  private static void logDebug(String s) {
    if (LocationTracker.debug) {
      logger.log(s);
    }
  }

  /**
   * The LocationManager is fetched once here. If it is null, start reports "manager is null!" and
   * stop does nothing.
   */
  public LocationTracker(Context context) {
    this.context = context;
    this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    this.stateMachine.setState("stop");
  }

  /**
   * Removes every tactic's listeners and clears the callback, so listeners that still fire forward
   * nothing. It does nothing when there is no LocationManager.
   */
  public void stop() {
    if (this.locationManager == null) {
      return;
    }
    this.callback = null;
    // If a removal throws, the remaining removals are skipped and runArgs is kept. The exception
    // is printed and the state still becomes stop.
    try {
      if (this.runArgs != null)
        for (Tactic tactic : this.runArgs.tactics) {
          this.locationManager.removeUpdates(tactic.gpsListener);
          this.locationManager.removeUpdates(tactic.netListener);
          this.locationManager.removeUpdates(tactic.passiveListener);
        }
      this.runArgs = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.stateMachine.setState("stop");
  }

  /**
   * Errors from the early checks go to args.callback. Past them, errors go through the stored
   * callback, which is the same object.
   */
  public synchronized void start(RunArgs args) {
    if (this.stateMachine.isState("running")) {
      stop();
    }
    if (this.locationManager == null) {
      if (args.callback != null) {
        args.callback.onError("manager is null!");
      }
      return;
    }
    if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      if (args.callback != null) {
        args.callback.onError("has not permission!");
      }
      return;
    }
    // Stored before any registration so that stop can find every listener this call adds.
    runArgs = args;
    callback = args.callback;
    // gps and passive updates need fine location; with coarse alone only network is asked.
    boolean fine = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    boolean gpsEnabled = fine && this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    boolean passiveEnabled = fine && this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
    logDebug("loc.isGps:" + gpsEnabled + ",isNet:" + networkEnabled + ",isPas:" + passiveEnabled + ",args:" + args);

    // Each tactic takes, of the enabled providers, those its own flags name. For example, tactics
    // with providers 1 then 2 give the first gps and the second network, if enabled.
    for (Tactic tactic : args.tactics) {
      int providerFlags = tactic.providers;
      // provider flags: 1 gps, 2 network, 4 passive
      boolean gps = gpsEnabled & hasFlag(providerFlags, 1);
      boolean network = networkEnabled & hasFlag(providerFlags, 2);
      boolean passive = passiveEnabled & hasFlag(providerFlags, 4);

      //无服务可用
      if (!gps && !network && !passive) {
        // Each tactic with no usable provider reports its own error and is skipped; the other
        // tactics still register.
        if (this.callback != null) {
          this.callback.onError("has not alive provider");
        }
        continue;
      }
      if (gps) {
        // This overload delivers on the calling thread's Looper, so start has to be called on a
        // thread that has one.
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, tactic.minTimeMs, tactic.minDistance, tactic.gpsListener);
        logDebug("start.gps.");
      }
      if (network) {
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, tactic.minTimeMs, tactic.minDistance, tactic.netListener);
        logDebug("start.net.");
      }
      if (passive) {
        this.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, tactic.minTimeMs, tactic.minDistance, tactic.passiveListener);
        logDebug("start.pas.");
      }
      // If every tactic is skipped, the state stays stop and isRunning returns false.
      this.stateMachine.setState("running");
    }
  }

  public boolean isRunning() {
    return this.stateMachine.isState("running");
  }

  /**
   * Only onLocation is called by the listeners; onError comes only from start.
   */
  public interface TrackerCallback {
    void onError(String error);

    void onLocation(Location location);
  }

  /**
   * An inner class, so it is built through a tracker instance. It starts with one tactic named
   * "default", which callers can change or replace.
   */
  public final class RunArgs {
    public ArrayList<Tactic> tactics = new ArrayList<>();

    public TrackerCallback callback;

    public RunArgs() {
      tactics.add(new Tactic("default"));
    }

    @Override
    public String toString() {
      return "RunArgs{" +
          "onChange=" + callback +
          ", tactics=" + tactics +
          '}';
    }
  }

  public final class Tactic {
    private String name;

    public long minTimeMs;
    public float minDistance;
    public int providers;


    public Tactic(String name) {
      this.name = name;
      // 1000L * 60 is 60000 ms, the minimum time between updates; 2000 is the minimum distance in
      // metres.
      minTimeMs = 1000L * 60;
      minDistance = 2000;
      // 7 is 1 | 2 | 4, so by default the tactic names gps, network and passive.
      providers = 7;
      // One listener per provider: the platform keeps one registration per listener, so a listener
      // registered for a second provider leaves the first.
      class ProviderListener extends NamedLocationListener {
        ProviderListener() {
          super(Tactic.this.name);
        }

        @Override
        public void onLocationChanged(Location location) {
          // Fixes go to the tracker's callback, so after stop clears it they are dropped.
          log("keepLoc:" + location);
          if (callback != null) {
            callback.onLocation(location);
          }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
          // Status and provider changes are only logged; the callback is not told.
          log("keepLoc:" + provider + "," + status);
          if (callback != null) {
          }
        }

        @Override
        public void onProviderEnabled(String provider) {
          log("keepLoc.provider.on:" + provider);
          if (callback != null) {

          }
        }

        @Override
        public void onProviderDisabled(String provider) {
          log("keepLoc.provider.off:" + provider);
          if (callback != null) {

          }
        }
      }
      gpsListener = new ProviderListener();
      netListener = new ProviderListener();
      passiveListener = new ProviderListener();
    }

    NamedLocationListener gpsListener, netListener, passiveListener;

    /**
     * The listeners are not compared; two tactics with equal settings and name are equal even with
     * different listeners.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Tactic tactic = (Tactic) o;

      if (minTimeMs != tactic.minTimeMs) return false;
      if (Float.compare(tactic.minDistance, minDistance) != 0) return false;
      if (providers != tactic.providers) return false;
      return name != null ? name.equals(tactic.name) : tactic.name == null;
    }

    @Override
    public int hashCode() {
      int result = name != null ? name.hashCode() : 0;
      result = 31 * result + (int) (minTimeMs ^ (minTimeMs >>> 32));
      // -0.0f != +0.0f is false, so both zeros hash to 0. equals treats the two zeros as
      // different, and equal tactics still get equal hashes.
      result = 31 * result + (minDistance != +0.0f ? Float.floatToIntBits(minDistance) : 0);
      result = 31 * result + providers;
      return result;
    }
  }

  /**
   * Carries the name of the tactic the listener belongs to.
   */
  static abstract class NamedLocationListener implements LocationListener {
    String name;

    public NamedLocationListener(String name) {
      this.name = name;
    }
  }
}

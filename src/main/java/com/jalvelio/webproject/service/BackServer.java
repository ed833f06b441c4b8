/*
 * Keeps location tracking running in the background while the stored isNeedKeepLoc setting is
 * true. Start commands and each fix recheck the setting and stop the service once it is off. Fixes
 * go to LocCacheStore and the log. onCreate and onDestroy set and clear the static instance and
 * handle the tracker.
 */
package com.jalvelio.webproject.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jalvelio.libztoolandroidsup.location.LocationTracker;
import com.jalvelio.webproject.util.AppInit.LocCacheStore;
import com.jalvelio.webproject.util.LocationSupport.LocationReporter;
import com.evdetra.android.Logger;
import com.evdetra.android.prefs.SettingsStore;

/**
 * 后台服务：开启了持续定位（isNeedKeepLoc）时保持定位
 */
public class BackServer extends Service {

    public static BackServer instance;

    private LocationTracker tracker;

    public static void startServer(Context context) {
        context.startService(new Intent(context, BackServer.class));
    }

    public static void stopServer(Context context) {
        context.stopService(new Intent(context, BackServer.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        tracker = new LocationTracker(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on every start, so a start after the setting was turned off ends the service
        // instead of tracking.
        if (!SettingsStore.getBoolean(this, "isNeedKeepLoc")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Repeated start commands reuse the running tracker rather than starting a second one.
        if (!tracker.isRunning()) {
            LocationTracker.RunArgs args = tracker.new RunArgs();
            args.callback = new LocationTracker.TrackerCallback() {
                @Override
                public void onError(String error) {
                    Logger.log("keepLoc.error:" + error);
                }

                @Override
                public void onLocation(Location location) {
                    onKeepLocation(location);
                }
            };
            tracker.start(args);
        }
        return START_STICKY;
    }

    private void onKeepLocation(Location location) {
        // The setting can be switched off while tracking runs; the next fix then stops the
        // service, and its onDestroy stops the tracker.
        if (!SettingsStore.getBoolean(this, "isNeedKeepLoc")) {
            stopSelf();
            return;
        }
        LocCacheStore.instance.add(location);
        LocationReporter.instance.logWithContext(this, "keepLoc:" + location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tracker.stop();
        instance = null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

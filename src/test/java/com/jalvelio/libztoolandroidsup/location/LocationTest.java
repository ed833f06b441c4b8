/*
 * Robolectric tests for LocationHelper with its PermissionRequest, LocationFinder in STORE and
 * DELIVER modes, and LocationTracker with its tactics. setUp grants both location permissions and
 * enables only the gps and network providers. fix pushes a location through the shadow
 * LocationManager, then advances the main looper so posted callbacks and timeouts run. Every
 * result lands in got as ok:info:latitude, and tests compare the whole sequence.
 */
package com.jalvelio.libztoolandroidsup.location;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.location.LocationManager.PASSIVE_PROVIDER;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();
    /**
     * Latitude is printed as null when no location comes with the result.
     */
    private final LocationCallback callback = (ok, info, loc) -> got.add(ok + ":" + info + ":" + (loc == null ? null : loc.getLatitude()));
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(GPS_PROVIDER, true);
        locations.setProviderEnabled(NETWORK_PROVIDER, true);
        // Passive stays off unless a test turns it on, so listener counts cover only gps and
        // network.
        locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
    }

    private void fix(String provider, double lat, long thenIdleMs) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        locations.simulateLocation(location);
        idle(thenIdleMs);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void find(int mode) {
        // 3000 acts as the timeout in ms: the STORE test gets its result only once 3100 ms have
        // passed after the request.
        new LocationFinder(mode, app, callback, 3000, new Handler(Looper.getMainLooper())).requestLocation(3);
    }

    @Test
    public void helperAsksMissingPermissionThenDeliversGpsFixOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationHelper helper = new LocationHelper(activity);
        // Fine is denied while coarse stays granted, so the helper asks only for the missing one.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        helper.permissionRequest.request(new PermissionRequest.PermissionRequestCallback() {
            @Override
            public void onSuccess(List<String> all, List<String> old, List<String> fresh) {
                got.add("ok");
            }

            @Override
            public void onFail(List<String> all, List<String> old, List<String> fresh) {
                got.add(all + "" + old + fresh);
            }
        }, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // A result under request code 201 produces no callback, and no ok appears in got.
        helper.permissionRequest.onRequestPermissionsResult(201, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        // The denial calls onFail with all [fine], old [] and fresh [fine].
        helper.permissionRequest.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        // Coarse is granted, so the listener starts locating straight away.
        helper.permissionRequest.request(new LocationPermissionListener(helper, callback), ACCESS_COARSE_LOCATION);
        fix(GPS_PROVIDER, 32.1, 0);
        // A later network fix and the elapsed timeout add nothing, so the gps fix is delivered
        // once.
        fix(NETWORK_PROVIDER, 31.0, helper.timeout + 100);
        assertEquals("[[" + ACCESS_FINE_LOCATION + "][][" + ACCESS_FINE_LOCATION + "], true:gps:32.1]", got.toString());
    }

    @Test
    public void storedNetworkFixAtTimeoutElseNotFoundOrPermissionError() {
        find(LocationFinder.LocationMode.STORE);
        // A network fix at 2000 ms is held, not delivered yet.
        fix(NETWORK_PROVIDER, 31.5, 2000);
        assertEquals(0, got.size());
        // At 3100 ms, past the 3000 ms timeout, the stored network fix is delivered.
        idle(1100);
        // With no fix after this request, the timeout gives notFindLocation.
        find(LocationFinder.LocationMode.STORE);
        idle(3100);
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // With both permissions denied, DELIVER fails at once with permissionError, before any
        // idle.
        find(LocationFinder.LocationMode.DELIVER);
        assertEquals("[true:network:31.5, false:notFindLocation:null, false:permissionError:null]", got.toString());
    }

    private LocationTracker.RunArgs trackArgs(LocationTracker tracker) {
        // RunArgs is an inner class, so it is created through this tracker.
        LocationTracker.RunArgs args = tracker.new RunArgs();
        // Errors go to got as they are; locations go through callback with the provider as info.
        args.callback = new LocationTracker.TrackerCallback() {
            @Override
            public void onError(String error) {
                got.add(error);
            }

            @Override
            public void onLocation(Location location) {
                callback.onResult(true, location.getProvider(), location);
            }
        };
        return args;
    }

    /** The platform keeps one registration per listener: each provider needs its own. */
    private List<LocationListener> listeners(String... providers) {
        List<LocationListener> all = new ArrayList<>();
        for (String p : providers) all.addAll(locations.getLocationUpdateListeners(p));
        // Fails if one listener is registered for two providers.
        assertEquals(all.size(), new HashSet<>(all).size());
        return all;
    }

    @Test
    public void trackerForwardsUpdatesUntilStopped() {
        LocationTracker tracker = new LocationTracker(app);
        tracker.start(trackArgs(tracker));
        fix(GPS_PROVIDER, 30.0, 0);
        tracker.stop();
        // After stop, this fix is not forwarded.
        fix(NETWORK_PROVIDER, 35.0, 0);
        assertEquals("[true:gps:30.0]", got.toString());
    }

    @Test
    public void trackerGivesEachTacticItsProvidersWithOwnListenersAndGpsOnlyWithFineLocation() {
        // With passive on, the default args cover three providers.
        locations.setProviderEnabled(PASSIVE_PROVIDER, true);
        LocationTracker tracker = new LocationTracker(app);
        LocationTracker.RunArgs args = trackArgs(tracker);
        tracker.start(args);
        // One distinct listener sits on each of the three enabled providers.
        assertEquals(3, listeners(GPS_PROVIDER, NETWORK_PROVIDER, PASSIVE_PROVIDER).size());
        // Narrowing the first tactic, adding a network tactic, then starting again leaves two
        // distinct listeners across gps and network.
        args.tactics.get(0).providers = 1;
        LocationTracker.Tactic network = tracker.new Tactic("network");
        network.providers = 2;
        args.tactics.add(network);
        tracker.start(args);
        // This fix is forwarded once, as network.
        fix(NETWORK_PROVIDER, 31.0, 0);
        assertEquals(2, listeners(GPS_PROVIDER, NETWORK_PROVIDER).size());
        // Without fine location, a fresh start registers on network only: the listeners across all
        // three providers equal those on network.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        tracker.start(trackArgs(tracker));
        assertEquals(locations.getLocationUpdateListeners(NETWORK_PROVIDER), listeners(GPS_PROVIDER, NETWORK_PROVIDER, PASSIVE_PROVIDER));
        // Only the network fix was reported across all starts.
        assertEquals("[true:network:31.0]", got.toString());
    }
}

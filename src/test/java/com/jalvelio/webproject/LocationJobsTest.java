/*
 * Tests location tracking, the location cache, the BackServer service and the buttons of
 * TestActivity. Before each test the application gets location permissions and the agreement flag,
 * and the network provider is enabled. fix feeds a simulated location and advances the clock.
 * startMain starts MainActivity, which is expected to start BackServer only when isNeedKeepLoc is
 * set. startedService finds that start in Robolectric's record of started services. Results are
 * read from LocCacheStore, the Zlog log tag and the text view of TestActivity.
 */
package com.jalvelio.webproject;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.Cache;
import com.jalvelio.webproject.activity.BtDeviceActivity;
import com.jalvelio.webproject.activity.FaceActivity;
import com.jalvelio.webproject.dialog.ProgressDialog;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.AppInit.LocCacheStore;
import com.jalvelio.webproject.util.print.PrintManager;
import com.xfd365.yuntuike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import testsupport.LocalServer;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    private Application app;
    private ShadowLocationManager locations;
    private TestActivity screen;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        BackServer.instance = null; // none left by another test
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SettingsStore.put(app, "IS_USER_AGREE", true);
        // Robolectric's shadow lets the test enable providers and push simulated fixes to
        // listeners.
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private void fix(String provider, double lat, double lon) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix carries the current elapsed time, as a real fix would.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the tracker's minTime
    }

    private Intent startedService() {
        // Each getNextStartedService call consumes one recorded start, so starts of other services
        // found first are dropped. Null means no BackServer start remains in the record.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (BackServer.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private void startMain() throws Exception {
        // The proxy server is open only while MainActivity starts and idles.
        try (LocalServer server = new LocalServer().proxy()) {
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void keptLocationGoesToCacheAndReporterUntilServerStops() throws Exception {
        SettingsStore.put(app, "isNeedKeepLoc", true);
        startMain();
        // The service is built from the intent MainActivity used, then created and given one start
        // command with start id 1.
        ServiceController<BackServer> service = Robolectric.buildService(BackServer.class, startedService()).create().startCommand(0, 1);

        fix(LocationManager.GPS_PROVIDER, 30.5, 114.25);
        // the passive provider hears the gps fix too
        String json = Cache.toJson(LocCacheStore.instance.locations);
        // The regex accepts one or more identical entries for the fix at 30.5, 114.25.
        assertTrue(json, json.matches("\\[(\\{\"isSuccess\":true,\"lat\":30.5,\"lon\":114.25},?)+]"));
        assertTrue(ShadowLog.getLogsForTag("Zlog").stream().anyMatch(l -> l.msg.startsWith("[BackServer]keepLoc:30.5,114.25")));
        // Clearing memory and reloading from disk must give the same JSON, which shows the entries
        // were also written to disk.
        LocCacheStore.instance.locations.clear();
        LocCacheStore.instance.loadFromDisk();
        assertEquals(json, Cache.toJson(LocCacheStore.instance.locations));

        // stopServer issues a stopService for BackServer. destroy then runs onDestroy, after which
        // the static instance is expected to be null.
        BackServer.stopServer(app);
        assertEquals(BackServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(BackServer.instance);
        // A fix after destruction must leave the cache unchanged.
        fix(LocationManager.GPS_PROVIDER, 31, 115);
        assertEquals(json, Cache.toJson(LocCacheStore.instance.locations));
    }

    @Test
    public void noBackServerWhileKeepingIsOff() throws Exception {
        startMain();
        assertNull(startedService());
        // When started by hand with the keep flag off, the service stops itself.
        ServiceController<BackServer> service = Robolectric.buildService(BackServer.class).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private String click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text();
    }

    private String text() {
        return screen.textView.getText().toString();
    }

    private String opened(int id) {
        click(id);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicks the button and checks it started type for a result. It then answers with RESULT_OK
     * and the given mac, which may be null.
     */
    private String result(int id, Class<?> type, String mac) {
        click(id);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("mac", mac));
        return text();
    }

    @Test
    public void testScreenButtonsRunTheirParts() {
        // The package is given a fixed signature, so the sign-info button has a fixed value to
        // print.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("010203")};
        SettingsStore.putString(app, "nongJiTongToken", "tok");
        screen = Robolectric.buildActivity(TestActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), opened(R.id.button_main_activity));
        assertEquals(QrcodeActivity.class.getName(), opened(R.id.button_test_qrcode));
        assertEquals(Qrcode2Activity.class.getName(), opened(R.id.button_test_qrcode2));
        // The face result shows the stored token.
        assertEquals("face:tok", result(R.id.button_test_face, FaceActivity.class, null));
        assertEquals("connect:00:11:22:33:44:55", result(R.id.button_test_bt, BtDeviceActivity.class, "00:11:22:33:44:55"));
        // Connecting finishes in the background, and the text gains ",success" once it does.
        Wait.until(() -> text().equals("connect:00:11:22:33:44:55,success"));
        assertEquals("printer.connected:true", click(R.id.button_test_bt_print_state));
        // The socket is kept before closing, so its own state can be checked after the close
        // button.
        BluetoothSocket printer = PrintManager.instance.socket;
        assertEquals("printer.connected:false", click(R.id.button_test_bt_print_close));
        assertFalse(printer.isConnected());
        click(R.id.button_pay_test_dialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("5289df737df57326fcdd22597afb1fac\n", click(R.id.button_get_sign_info));
        click(R.id.button_single_dialog);
        assertEquals("onSingleDialog", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Starting tracking and then feeding a GPS fix is expected to show it as a track line.
        click(R.id.button_start_location);
        fix(LocationManager.GPS_PROVIDER, 30.5, 114.25);
        assertEquals("track:30.5,114.25", text());
        assertEquals("isRunning:true", click(R.id.button_is_start_location));
        assertEquals("isRunning:false", click(R.id.button_stop_location));
        // The two single-fix buttons listen on the network and GPS providers respectively, and
        // each shows its fix with the provider name as prefix.
        click(R.id.button_n_loc_1);
        fix(LocationManager.NETWORK_PROVIDER, 31, 115);
        assertEquals("network:31.0,115.0", text());
        click(R.id.button_n_loc_2);
        fix(LocationManager.GPS_PROVIDER, 32, 116);
        assertEquals("gps:32.0,116.0", text());
        click(R.id.button_add_cache_view);
        fix(LocationManager.GPS_PROVIDER, 33, 117);
        String cache = "[{\"isSuccess\":true,\"lat\":33.0,\"lon\":117.0}]";
        assertEquals(cache, text());
        // Clearing memory and then viewing shows an empty list; loading restores the entry from
        // disk.
        LocCacheStore.instance.locations.clear();
        assertEquals("[]", click(R.id.button_view_cache));
        assertEquals(cache, click(R.id.button_load_cache));

        // The first click turns keeping on, which starts BackServer, and the second click turns it
        // off.
        assertEquals("isNeedKeepLoc:true", click(R.id.button_is_need_keep));
        assertNotNull(startedService());
        assertEquals("isNeedKeepLoc:false", click(R.id.button_is_need_keep));
        click(R.id.button_task_start);
        assertNotNull(startedService());
        click(R.id.button_task_stop);
        click(R.id.button_back_server_stop);
        // Three BackServer stops are expected after these clicks. Each getNextStoppedService call
        // takes one, in order.
        for (int i = 0; i < 3; i++) {
            assertEquals(BackServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }
}

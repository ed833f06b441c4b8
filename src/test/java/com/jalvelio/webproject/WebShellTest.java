/*
 * Checks how the online web shell links the page and the device. ScriptLog records every script
 * the WebView evaluates in a static list, and start() clears that list before each activity is
 * built. start() keeps a LocalServer open until the one-time update check has sent its request,
 * then caches the activity and its WebView. Tests then play the page through finishLoad() and
 * page(), play the system through shadows, permission answers and activity results, and compare
 * last() with the expected javascript: call. tearDown destroys the activity and removes two sticky
 * messages from the shared message bus.
 */
package com.jalvelio.webproject;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.message.center.MessageCenter;
import com.jalvelio.webproject.activity.BtDeviceActivity;
import com.jalvelio.webproject.fragment.OnLineWebFragment;
import com.jalvelio.webproject.service.PushIntentService;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.PushState;
import com.jalvelio.webproject.util.UpdateChecker;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testsupport.LocalServer;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web shell's jobs through MainActivity and OnLineWebFragment. The test plays the page (load
 * finished, calls on the "android" object) and the system; what reached the page is read from
 * the scripts the WebView was asked to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebShellTest.ScriptLog.class)
public class WebShellTest {

    /** Keeps every script the WebView evaluates. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so tests can read it without finding the shadow instance. start() empties it, so
         * the indexes count from the current activity.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps ShadowWebView's own bookkeeping for the script.
            super.evaluateJavascript(script, callback);
        }
    }

    private static final String APP_URL = "https://webapp.example/app/#/?v=1";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    private void start(Intent intent) throws Exception {
        ScriptLog.scripts.clear();
        // The update check runs once per process: keep the local server until it has been asked
        boolean checks = field(UpdateChecker.class, "instance", null) == null;
        try (LocalServer server = new LocalServer().proxy()) {
            SettingsStore.put(RuntimeEnvironment.getApplication(), "IS_USER_AGREE", true);
            controller = (intent == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent)).setup();
            // When no check is expected, the condition holds at once and the wait ends
            // immediately.
            Wait.until(() -> !checks || !server.requests.isEmpty());
        }
        activity = controller.get();
        // Without an intent extra or a fragment swap, the activity's own fragment is an
        // OnLineWebFragment.
        webView = ((OnLineWebFragment) activity.webFragment).agentWeb.getWebCreator().getWebView();
    }

    private void loaded() throws Exception {
        start(null);
        finishLoad(APP_URL);
    }

    private void finishLoad(String url) {
        // The test WebView does not load pages, so the end of a load is reported to the client by
        // hand. The idle then runs whatever that posts.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void page(String type, String data) {
        ((AndroidJsObject) shadowOf(webView).getJavascriptInterface("android")).sendMessage(type, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last() {
        // Needs at least one recorded script; an empty list throws.
        return ScriptLog.scripts.get(ScriptLog.scripts.size() - 1);
    }

    /**
     * Gives every permission in the last request the same result and delivers it to the activity,
     * as the system dialog would.
     */
    private void answerPermissions(int granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] grants = new int[asked.requestedPermissions.length];
        Arrays.fill(grants, granted);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The launch parameter and the push cid are sticky messages of the process-wide bus: later screens would get them too
        ((Map<?, ?>) field(MessageCenter.class, "stickyMessages", Analytics.nameBus)).remove("onGetLaunchParam");
        ((Map<?, ?>) field(MessageCenter.class, "stickyMessages", Analytics.nameBus)).remove("onGetPushCid");
    }

    /**
     * Reads a private field by reflection. A null target reads a static field.
     */
    private static Object field(Class<?> owner, String name, Object target) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void pageHooksAfterLoadAndBackKey() throws Exception {
        loaded();
        // A finished load sends two scripts: the onAndroid() hook, then the one that calls
        // android.handleBack(true).
        assertEquals(2, ScriptLog.scripts.size());
        assertTrue(ScriptLog.scripts.get(0).contains("onAndroid()"));
        assertTrue(ScriptLog.scripts.get(1).contains("android.handleBack(true)"));
        AndroidJsObject page = (AndroidJsObject) shadowOf(webView).getJavascriptInterface("android");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        page.handleBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // While the page handles back itself, the key is consumed and only leftBack() is sent to
        // it.
        assertEquals("javascript:leftBack()", last());

        page.handleBack(false);
        shadowOf(webView).pushEntryToHistory(APP_URL);
        shadowOf(webView).pushEntryToHistory("https://webapp.example/app/#/detail");
        // Once the page gives up back handling, the key moves the WebView back one history entry,
        // and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(APP_URL, webView.getUrl());
        assertFalse(activity.isFinishing());

        // With this entry current, back finishes the activity even though earlier entries remain
        // in history. A volume key in between does nothing.
        shadowOf(webView).pushEntryToHistory("http://web.example/portal/#/");
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchLinkReachesPageAfterLoad() throws Exception {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://webapp.example/app/?a=1&b=2")));
        // Nothing reaches the page before its load finishes. The link's query a=1&b=2 then arrives
        // as a JSON object in onJump.
        assertTrue(ScriptLog.scripts.isEmpty());
        finishLoad(APP_URL);
        assertEquals("javascript:onJump('{\"a\":\"1\",\"b\":\"2\"}')", last());
    }

    @Test
    public void locationFixAndDeniedPermission() throws Exception {
        loaded();
        // Permissions are granted first, so the request goes straight to a location fix. 30.5 and
        // 114.25 come back as strings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        page("REQUEST_GPS", "");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onGetLocation('30.5','114.25')", last());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        page("REQUEST_GPS", "");
        // With permissions denied, the activity asks for them. A denied answer ends in
        // locationError().
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("javascript:locationError()", last());
    }

    @Test
    public void imeiAndQrScan() throws Exception {
        loaded();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id set on the telephony shadow is passed to the page as given.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
        page("RequestImei", "");
        assertEquals("javascript:onGetImei('860000000000017')", last());

        page("requestScanQrcode", "");
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned string ends in CR LF, and the page receives it trimmed to 'abc'.
        Intent result = new Intent().putExtra("result_type", 1).putExtra("result_string", "abc\r\n");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("javascript:scanResult('abc')", last());
    }

    @Test
    public void printerConnectAndCancelledPick() throws Exception {
        loaded();
        page("requestConnPrinter", "");
        // -5 is sent as soon as the device picker opens. Connecting to the chosen address finishes
        // later, so the test waits for the next state, '0'.
        assertEquals("javascript:btPrintState('-5')", last());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BtDeviceActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("mac", "00:11:22:33:44:55"));
        Wait.until(() -> !last().endsWith("('-5')"));
        assertEquals("javascript:btPrintState('0')", last());

        page("requestConnPrinter", "");
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cancelling the picker reports '-1'.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:btPrintState('-1')", last());
    }

    @Test
    public void vibrateToastAndBackImage() throws Exception {
        loaded();
        page("shortVibrate", "");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // shortVibrate vibrates for 500 ms; typeNeedToast shows its data as a toast.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        page("typeNeedToast", "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        page("showMainBack", "");
        assertEquals(View.VISIBLE, activity.imageWebBack.getVisibility());
        page("dismissMainBack", "");
        assertEquals(View.GONE, activity.imageWebBack.getVisibility());
    }

    @Test
    public void pictureResultAsBase64() throws Exception {
        loaded();
        File picture = new File(activity.getCacheDir(), "pic.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, (byte) 0xff});
        // Request code 124 with a file path extra: the file's bytes 01 02 03 FF are sent Base64
        // encoded as "AQID/w==", and the file is deleted afterwards.
        activity.onActivityResult(124, Activity.RESULT_OK, new Intent().putExtra("file", picture.getPath()));
        Wait.until(() -> last().startsWith("javascript:onGetPic"));
        assertEquals("javascript:onGetPic('AQID/w==')", last());
        assertFalse(picture.exists());
    }

    @Test
    public void pushServiceHandsCidAfterLoadAndNewMessage() throws Exception {
        start(null);
        // A client id pushed before the page has loaded is held back and sent with the load. Later
        // ids go straight to onCid.
        push(new Intent().putExtra("clientId", "cid1"));
        assertTrue(ScriptLog.scripts.isEmpty());
        finishLoad(APP_URL);
        assertEquals("javascript:onCid('cid1')", last());
        push(new Intent().putExtra("clientId", "cid2"));
        assertEquals("javascript:onCid('cid2')", last());

        push(new Intent().putExtra("payload", "{\"title\":\"新订单\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("javascript:onNewMsg()", last());
        // Five scripts in all: the two load hooks, onCid for cid1 and cid2, and onNewMsg.
        assertEquals(5, ScriptLog.scripts.size());
        assertTrue(PushState.getInstance().newMsg);
        // PushState is shared by the whole process, so the flag is reset for later tests.
        PushState.getInstance().newMsg = false;
    }

    /** Plays the push service: starts the app's declared push service with what it hands on. */
    private void push(Intent extras) {
        Intent intent = extras.setClass(activity, PushIntentService.class);
        // resolveService finds the service only if the app declares it, so the start below uses
        // the real entry point.
        assertNotNull(activity.getPackageManager().resolveService(intent, 0));
        // Starts the service with flags 0 and start id 1, then waits for it to stop itself before
        // destroying it.
        ServiceController<PushIntentService> service = Robolectric.buildService(PushIntentService.class, intent).create().startCommand(0, 1);
        Wait.until(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void longPressLoadsTestPage() throws Exception {
        loaded();
        // A long press on ImageTest is handled and loads the fixed test page in the same WebView.
        assertTrue(activity.ImageTest.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://download.alpha.example/cooperative/ct.html", shadowOf(webView).getLastLoadedUrl());
    }
}

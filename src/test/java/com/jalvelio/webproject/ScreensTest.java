/*
 * Robolectric tests that drive the app's screens: the X5 web fragment inside MainActivity
 * (settings, injected JavaScript, the clearing page, link handling and the file chooser),
 * MainActivityOld (update dialog, splash, permissions, message-center posts to the page, picture
 * results, keys), the two QR screens and the scanner broadcast receiver. start records each
 * controller so that destroy can tear them down after the test, and destroy also empties the
 * sticky maps of both Analytics buses. Tests that reach the network run inside
 * LocalServer().proxy(). The helpers idle the main looper, so work posted by callbacks has run
 * before each assertion.
 */
package com.jalvelio.webproject;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.Cache;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.camera.open.OpenCamera;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvelio.webproject.fragment.BaseWebFragmentX5;
import com.jalvelio.webproject.fragment.OnLineWebFragment;
import com.jalvelio.webproject.fragment.OnLineWebFragmentX5;
import com.jalvelio.webproject.model.LocInfo;
import com.jalvelio.webproject.model.LocationInfo;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.AppMsgCenter;
import com.jalvelio.webproject.util.PushState;
import com.jalvelio.webproject.util.UpdateChecker;
import com.jalvelio.webproject.util.scan.ScanResultReceiver;
import com.jalvelio.webproject.util.tool.FragmentContainerHolder;
import com.otaliastudios.cameraview.CameraView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xfd365.yuntuike.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import testsupport.FileProviders;
import testsupport.LocalServer;
import testsupport.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The address the X5 fragment should open; it also serves as the cookie origin in the clearing
     * check.
     */
    private static final String X5_URL = "https://portal.example/app/#/?v=1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start, in build order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroy() {
        // Each screen is paused, stopped and then destroyed, the order a real teardown follows.
        started.forEach(c -> c.pause().stop().destroy());
        // The update answer is kept on both buses: later screens would show it too
        ((Map<?, ?>) ReflectionHelpers.getField(Analytics.nameBus, "stickyMessages")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(Analytics.codeBus, "stickyMessages")).clear();
    }

    /**
     * setup() drives the activity to resumed and visible; idle then runs what those callbacks
     * posted. The returned controller is the one just added.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type) {
        FileProviders.reset();
        started.add(Robolectric.buildActivity(type).setup());
        idle();
        return (ActivityController<T>) started.get(started.size() - 1);
    }

    private ActivityController<MainActivity> startMain() {
        // Without this flag MainActivity's create starts the agreement screen, as
        // agreementLinksAgreeAndNotAgree in the agreement tests shows.
        SettingsStore.put(app, "IS_USER_AGREE", true);
        return start(MainActivity.class);
    }

    private static WebView showX5(MainActivity main) {
        BaseWebFragmentX5 x5 = new OnLineWebFragmentX5();
        FragmentContainerHolder holder = new FragmentContainerHolder(main.getSupportFragmentManager());
        // commitNow attaches the fragment at once, so webView exists when it is returned.
        holder.fragmentManager.beginTransaction().replace(holder.containerId, x5).commitNow();
        return x5.webView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Accepts only the platform android.webkit.WebView, so it serves the old screen and the
     * AgentWeb view; the X5 test reads getLoadedUrls instead.
     */
    private static String js(android.webkit.WebView web) {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void x5ScreenLoadsHooksBridgesAndClears() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            MainActivity main = startMain().get();
            WebView web = showX5(main);
            assertEquals(X5_URL, web.getUrl());
            WebSettings s = web.getSettings();
            assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && s.getAllowFileAccess());
            assertEquals(WebSettings.LOAD_NO_CACHE, s.getCacheMode());

            // The push id is sent before the page has finished, so the test can check when it is
            // passed on.
            Analytics.nameBus.send("onGetPushCid", "cid-1", false);
            idle();
            web.getWebViewClient().onPageFinished(web, X5_URL);
            List<String> urls = web.getLoadedUrls();
            // After onPageFinished the second and third loaded entries are the onAndroid() and
            // handleBack(true) hooks.
            assertTrue(urls.get(1).contains("onAndroid()") && urls.get(2).contains("android.handleBack(true)"));
            // The id sent earlier is delivered only after those hooks, at an index above 2.
            assertTrue(urls.indexOf("javascript:onCid('cid-1')") > 2);

            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234");
            ((AndroidJsObject) web.getJavascriptInterface("android")).sendMessage("RequestImei", null);
            idle();
            assertEquals("javascript:onGetImei('861234')", urls.get(urls.size() - 1));

            // Cookie, web storage and the keep-location flag are filled first, so that the checks
            // after clear.html show each one was cleared.
            CookieManager.getInstance().setCookie(X5_URL, "sid=1");
            WebStorage.getInstance().setQuotaForOrigin("http://portal.example", 1024);
            SettingsStore.put(app, "isNeedKeepLoc", true);
            web.loadUrl("file:///android_asset/clear.html");
            web.getWebViewClient().onPageFinished(web, "file:///android_asset/clear.html");
            assertNull(CookieManager.getInstance().getCookie(X5_URL));
            WebStorage.getInstance().getOrigins(origins -> assertTrue(origins.isEmpty()));
            // After clearing, keepTime is -1, BackServer is stopped and the view is back on
            // X5_URL.
            assertEquals(-1L, app.getSharedPreferences("settings", 0).getLong("keepTime", 0));
            assertFalse(SettingsStore.getBoolean(app, "isNeedKeepLoc"));
            assertEquals(BackServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertEquals(X5_URL, web.getUrl());
        }
    }

    @Test
    public void x5ScreenOpensLinksAndAnswersFileChooser() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            MainActivity main = startMain().get();
            ShadowActivity shadow = shadowOf(main);
            WebView web = showX5(main);
            WebViewClient client = web.getWebViewClient();
            // The screen's own address is left to the view, so false is expected.
            assertFalse(client.shouldOverrideUrlLoading(web, X5_URL));
            ResolveInfo dialer = new ResolveInfo();
            dialer.activityInfo = new ActivityInfo();
            dialer.activityInfo.packageName = "dialer.app";
            dialer.activityInfo.name = "dialer.app.Dial";
            Uri tel = Uri.parse("tel:10086");
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, tel), dialer);
            // A tel: link is taken over once some app resolves it, and the matching VIEW intent is
            // started.
            assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
            assertEquals(tel, shadow.getNextStartedActivity().getData());
            // A scheme that nothing resolves is still reported as handled; the user only gets the
            // toast.
            assertTrue(client.shouldOverrideUrlLoading(web, "nothing:here"));
            idle();
            assertEquals("没有找到相应处理应用", ShadowToast.getTextOfLatestToast());

            List<Object> got = new ArrayList<>();
            WebChromeClient chrome = web.getWebChromeClient();
            // Null accept types and no capture, the plainest request the page can make.
            WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
                public String[] getAcceptTypes() { return null; }
                public boolean isCaptureEnabled() { return false; }
            };
            // The chooser returns true and shows a list dialog; item 1 starts a document pick, and
            // its data Uri arrives as a one-element array.
            assertTrue(chrome.onShowFileChooser(web, got::add, params));
            pick(1);
            Uri doc = Uri.parse("content://docs/a.txt");
            shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(doc));
            assertEquals(doc, ((Uri[]) got.get(0))[0]);

            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            // With CAMERA granted, item 0 starts ACTION_IMAGE_CAPTURE; a null result intent still
            // yields the EXTRA_OUTPUT Uri the camera was given.
            chrome.onShowFileChooser(web, got::add, params);
            pick(0);
            Intent camera = shadow.getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            shadow.receiveResult(camera, Activity.RESULT_OK, null);
            assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), ((Uri[]) got.get(1))[0]);

            chrome.onShowFileChooser(web, got::add, params);
            pick(1);
            // Cancelling delivers null, so each of the three chooser calls answered once: three
            // entries, the last null.
            shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertEquals(3, got.size());
            assertNull(got.get(2));
        }
    }

    private static void pick(int item) {
        // The first idle lets the dialog appear; the second runs what the item click started.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void oldMainScreenSplashPermissionsHandlersAndBack() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            // A versionCode one above the installed one makes the update dialog appear.
            server.text("/app/update.json", "{\"versionCode\":" + (WebApplication.versionCode + 1) + ",\"downloadUrl\":\"http://webapp.example/a.apk\"}");
            // Dropping the singleton makes the new screen run a fresh check against this server.
            ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", null);
            Dialog before = ShadowDialog.getLatestDialog();
            MainActivityOld old = start(MainActivityOld.class).get();
            Wait.until(() -> ShadowDialog.getLatestDialog() != before);
            // The answer has no updateMessage, so the string resource is shown.
            assertEquals(old.getString(R.string.update_message), message());
            View splash = old.findViewById(R.id.imageSplash);
            assertEquals(View.VISIBLE, splash.getVisibility());
            // Advancing the clock past Constants.timeoutMs is what hides the splash.
            ShadowLooper.idleMainLooper(Constants.timeoutMs + 100, TimeUnit.MILLISECONDS);
            assertEquals(View.GONE, splash.getVisibility());

            ShadowActivity.PermissionsRequest asked = shadowOf(old).getLastRequestedPermission();
            // A new int array holds 0, PERMISSION_GRANTED, so only the first permission is denied,
            // which is enough for onFail!.
            int[] answers = new int[asked.requestedPermissions.length];
            answers[0] = PackageManager.PERMISSION_DENIED;
            old.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
            assertEquals("onFail!", message());

            android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) old.findViewById(R.id.root)).getChildAt(0);
            LocationInfo fix = new LocationInfo();
            fix.isSuccess = true;
            fix.lat = 31.5;
            fix.lon = 120.25;
            // Code 100 with a successful fix becomes onGetLocation with the latitude and longitude
            // as strings.
            assertEquals("javascript:onGetLocation('31.5','120.25')", post(100, fix, web));
            String json = "{\"latitude\":31.5,\"longitude\":0,\"city\":\"Wuxi\"}";
            // Code 104 passes the parsed LocInfo back as JSON identical to the input, a longitude
            // of 0 included.
            assertEquals("javascript:locationGDAll('" + json + "')", post(104, Cache.get(json, LocInfo.class), web));
            PushState.getInstance().newMsg = true;
            // Code 101 calls onNewMsg and clears the newMsg flag.
            assertEquals("javascript:onNewMsg()", post(101, null, web));
            assertFalse(PushState.getInstance().newMsg);

            File pic = new File(app.getCacheDir(), "pic.jpg");
            Files.write(pic.toPath(), new byte[]{1, 2, 3});
            // Request code 124 with a file extra makes the screen read the file; the three bytes
            // come back Base64-encoded as 'AQID', and the file is deleted afterward.
            old.onActivityResult(124, Activity.RESULT_OK, new Intent().putExtra("file", pic.getPath()));
            // The file is handled off the main thread, so the test waits for the call to appear.
            Wait.until(() -> js(web).contains("onGetPic"));
            assertEquals("javascript:onGetPic('AQID')", js(web));
            assertFalse(pic.exists());

            assertEquals("https://zs.webapp.example/huinong/#/?v=1", web.getUrl());
            // A key other than back leaves the screen open; back returns true and finishes it.
            old.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(old.isFinishing());
            assertTrue(old.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(old.isFinishing());
        }
    }

    /**
     * Posts to the message center, idles so the handler runs, and returns the last JavaScript the
     * view evaluated.
     */
    private static String post(int code, Object data, android.webkit.WebView web) {
        AppMsgCenter.msgCenter.post(code, data);
        idle();
        return js(web);
    }

    /**
     * Idles first, so a dialog posted by a callback is showing before its message is read.
     */
    private static String message() {
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void qrScreensReadCodesFromTheCamera() throws Exception {
        QrcodeActivity qr = start(QrcodeActivity.class).get();
        int w = 240;
        String text = "https://webapp.example/q?id=7";
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, w);
        // NV21-style frame: w×w luminance bytes followed by half as many chroma bytes; for w 240
        // that is 57600 + 28800 = 86400 bytes, all 0xFF, which is white.
        byte[] blank = new byte[w * w * 3 / 2];
        Arrays.fill(blank, (byte) 0xFF);
        byte[] frame = blank.clone();
        // Dark QR modules set the luminance byte to 0; pixel i sits at column i % w, row i / w.
        for (int i = 0; i < w * w; i++) {
            frame[i] = code.get(i % w, i / w) ? 0 : (byte) 0xFF;
        }
        // A blank frame shows nothing, a coded frame shows its text, and a later blank frame
        // leaves the last result on screen.
        assertEquals("", shown(qr, blank, w));
        assertEquals(text, shown(qr, frame, w));
        assertEquals(text, shown(qr, blank, w));

        // The system has a back camera, and gives the reader's preview a surface.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<Qrcode2Activity> second = start(Qrcode2Activity.class);
        QRCodeReaderView reader = second.get().findViewById(R.id.qrdecoderview);
        SurfaceHolder viewHolder = reader.getHolder();
        // Passes every call through to the view's own holder except getSurface, which returns a
        // new Surface so the camera can start its preview.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? new Surface() : method.invoke(viewHolder, args));
        reader.surfaceCreated(holder);
        reader.surfaceChanged(holder, PixelFormat.OPAQUE, reader.getWidth(), reader.getHeight());
        // The reader keeps its camera inside its camera manager, so reflection is the only way to
        // reach the Camera and its shadow.
        Camera camera = ((OpenCamera) ReflectionHelpers.getField(
                ReflectionHelpers.getField(reader, "mCameraManager"), "openCamera")).getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at the preview size the camera reports, so the frame matches what
        // the decoder expects.
        code = new QRCodeWriter().encode("QR-42", BarcodeFormat.QR_CODE, size.width, size.height);
        frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 0xFF;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding runs off the main thread; the result is known only from its Zlog line.
        Wait.until(() -> ShadowLog.getLogsForTag("Zlog").stream().anyMatch(l -> l.msg.startsWith("qrCode:QR-42")));
        second.pause();
        // Pausing the screen stops the camera preview.
        assertFalse(shadowOf(camera).isPreviewing());
    }

    /**
     * Feeds one w×w frame to the CameraView, idles, and returns the text the screen shows.
     */
    private static String shown(QrcodeActivity qr, byte[] frame, int w) {
        ((CameraView) qr.findViewById(R.id.cameraView)).onPreviewFrame(frame, w, w);
        idle();
        return ((TextView) qr.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void scannerBroadcastReachesPageWhileResumed() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            ActivityController<MainActivity> controller = startMain();
            MainActivity main = controller.get();
            android.webkit.WebView web = ((OnLineWebFragment) main.webFragment).agentWeb.getWebCreator().getWebView();
            // While resumed the scanner state is 1 and the broadcast reaches the page with the
            // trailing CR LF removed.
            assertEquals(1, main.scanReceiver.scanner.state);
            assertEquals("javascript:deviceScanResult('6901234')", scan("6901234\r\n", web));
            controller.pause();
            // Pausing sets the state to 0, drops the receiver and unregisters it.
            assertEquals(0, main.scanReceiver.scanner.state);
            assertNull(main.scanReceiver.receiver);
            assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                    .noneMatch(r -> r.getBroadcastReceiver() instanceof ScanResultReceiver));
            // A scan while paused leaves the page's last call unchanged, so 555 never arrives.
            assertEquals("javascript:deviceScanResult('6901234')", scan("555", web));
            // Resuming again lets destroy's pause, stop and destroy sequence start from the
            // resumed state.
            controller.resume();
        }
    }

    private String scan(String value, android.webkit.WebView web) {
        // Sends the scanner's broadcast with the code in the "value" extra, then idles so the
        // receiver and the page call have run.
        app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", value));
        idle();
        return js(web);
    }
}

/*
 * Tests the page-facing features of MainActivity through its "android" JavaScript object. These
 * are face login via FaceActivity and a server upload, WeChat shares, mini-program launches,
 * customer service and login, and pay results sent back to the page as JavaScript. Each test opens
 * a LocalServer proxy that answers the app's network calls. start builds an agreed MainActivity,
 * page calls a bridge method by reflection, and installWx swaps Constants.wxApi for a recording
 * proxy so WeChat requests land in sent. Results are read from the web view's last evaluated
 * script, from toasts and from the server's recorded exchanges.
 */
package com.jalvelio.webproject;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.FileUtils;
import com.jalvelio.webproject.activity.FaceActivity;
import com.jalvelio.webproject.fragment.BaseWebFragment;
import com.jalvelio.webproject.util.pay.PayManager;
import com.jalvelio.webproject.util.pay.PayResult;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xfd365.yuntuike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.FileProviders;
import testsupport.LocalServer;
import testsupport.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Face login, the WeChat functions of the page and the pay results (JOBS 7, 8, 16). */
@RunWith(RobolectricTestRunner.class)
public class FaceWxPayTest {

    /**
     * Filled by the fake IWXAPI and polled by Wait.until. A copy-on-write list can be read while
     * another thread appends to it.
     */
    private final List<Object> sent = new CopyOnWriteArrayList<>();
    /**
     * Read by the fake IWXAPI on every isWXAppInstalled call, so changing it mid-test changes the
     * answer at once.
     */
    private boolean wxInstalled = true;

    /**
     * Runs before every test so that FileProviders state set in one test is not seen by the next.
     */
    @Before
    public void forgetFileProviderRoots() {
        FileProviders.reset();
    }

    private MainActivity start(Intent intent) {
        // The agreement flag keeps MainActivity from going to the agreement screen.
        SettingsStore.put(RuntimeEnvironment.getApplication(), "IS_USER_AGREE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static WebView webView(MainActivity main) {
        return ((BaseWebFragment) main.webFragment).agentWeb.getWebCreator().getWebView();
    }

    private static String lastJs(MainActivity main) {
        // Idles first so that JavaScript posted to the main looper has been evaluated before
        // reading it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(main)).getLastEvaluatedJavascript();
    }

    /** The page calls a @JavascriptInterface method of its "android" object. */
    private static Object page(MainActivity main, String name, Object... args) throws Exception {
        Object js = shadowOf(webView(main)).getJavascriptInterface("android");
        // Calls the first public method with this name that carries @JavascriptInterface. args
        // must match its parameter count and types, or invoke throws.
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                return m.invoke(js, args);
            }
        }
        throw new AssertionError("not offered to the page: " + name);
    }

    /** WeChat is absent: this IWXAPI records what the code sends. */
    private void installWx() {
        // The app must already have created its own API object before it is replaced here.
        assertNotNull(Constants.wxApi);
        Constants.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "sendReq": sent.add(a[0]); return true;
                        case "isWXAppInstalled": return wxInstalled;
                        case "toString": return "IWXAPI(test)";
                        // Any other method returns false if its return type is boolean, and null
                        // otherwise.
                        default: return m.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is ignored for PNG, which is lossless; the result is a blank image of w by h
        // pixels.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Decodes any format BitmapFactory can read, not only JPEG, and returns the pixel width.
     */
    private static int width(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    /** FaceActivity started with this intent; the camera answers with a photo. */
    private static FaceActivity photo(Intent intent) {
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class, intent).setup().get();
        // Camera permission is granted after setup and before the click, so clicking the button
        // leads to the capture intent checked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        face.findViewById(R.id.button_face).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(face).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // The 16x16 bitmap comes back in the "data" extra, which is where ACTION_IMAGE_CAPTURE
        // returns its thumbnail when no output file is given.
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        return face;
    }

    private static LocalServer.Exchange request(LocalServer server, String path) {
        // Returns the first recorded exchange for the path, or null if the app never requested it.
        return server.requests.stream().filter(e -> e.path.equals(path)).findFirst().orElse(null);
    }

    @Test
    public void faceLoginHandsTokenToPage() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            // The upload answers with a file name, and the login answers with an authToken header
            // plus a success message.
            server.text("/gjhnfw/common/upload", "{\"fileName\":\"face1.jpeg\"}").on("/gjhnfw/login3", ex -> {
                ex.responseHeaders.put("authToken", "tok-1");
                ex.reply(200, "{\"code\":0,\"msg\":\"登录成功\"}");
            });
            MainActivity main = start(new Intent());
            page(main, "sendMessage", "requestFaceLogin", "li");
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
            // 127 is the request code MainActivity uses for the face screen. The same code is used
            // below to hand the result back.
            assertEquals(127, opened.requestCode);
            FaceActivity face = photo(opened.intent);
            Wait.until(face::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
            LocalServer.Exchange upload = request(server, "/gjhnfw/common/upload");
            // The upload is expected for host pay.webapp.example over a secure connection. It is
            // sent as multipart form data whose file part name starts with face_.
            assertEquals("pay.webapp.example", upload.headers.get("host"));
            assertTrue(upload.secure);
            assertTrue(upload.headers.get("content-type").startsWith("multipart/form-data"));
            assertTrue(upload.bodyText().contains("filename=\"face_"));
            // The login body pairs the user name the page gave with the fileName returned by the
            // upload.
            assertEquals("username=li&addressUrl=face1.jpeg", request(server, "/gjhnfw/login3").bodyText());
            assertEquals("tok-1", SettingsStore.getString(face, "nongJiTongToken"));
            assertTrue(ShadowToast.showedToast("登录成功"));

            // Robolectric does not pass the face screen's result to MainActivity, so it is handed
            // over here with the recorded code and intent.
            main.onActivityResult(127, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
            assertEquals("javascript:njtFaceLoginSuccess('tok-1')", lastJs(main));
        }
    }

    @Test
    public void faceLoginFailureAsksForAnotherPhoto() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            // The login answers code 1, so the login is refused, and the server's message is
            // expected alongside the retry prompt.
            server.text("/gjhnfw/common/upload", "{\"fileName\":\"face1.jpeg\"}")
                    .text("/gjhnfw/login3", "{\"code\":1,\"msg\":\"人脸不匹配\"}");
            FaceActivity face = photo(new Intent().putExtra("userName", "zhang"));
            Wait.until(() -> ShadowToast.showedToast("人脸登录失败，请重新拍照"));
            assertTrue(ShadowToast.showedToast("人脸不匹配"));
            // On failure, FaceActivity stays open for another photo and no token is stored.
            assertFalse(face.isFinishing());
            assertNull(SettingsStore.getString(face, "nongJiTongToken"));

            // an upload the server refuses: no login is tried
            server.requests.clear();
            ShadowToast.reset();
            // The upload now answers 500.
            server.on("/gjhnfw/common/upload", ex -> ex.reply(500, ""));
            face = photo(new Intent().putExtra("userName", "zhang"));
            Wait.until(() -> ShadowToast.showedToast("人脸登录失败，请重新拍照"));
            assertNotNull(request(server, "/gjhnfw/common/upload"));
            assertNull(request(server, "/gjhnfw/login3"));
            assertFalse(face.isFinishing());
        }
    }

    @Test
    public void wxSharesBuildTheirRequests() throws Exception {
        // A 40x20 PNG serves as both the base64 thumbnail and the downloaded image. Each expected
        // width below therefore comes from scaling, not from the source size.
        byte[] png = png(40, 20);
        try (LocalServer server = new LocalServer().proxy()) {
            server.on("/img/t.png", ex -> ex.response = png).text("/img/empty.png", "");
            String img = "http://webapp.example/img/t.png";
            MainActivity main = start(new Intent());
            installWx();
            // The first share takes its thumbnail as base64 text; the next two fetch it through
            // the proxy by URL.
            page(main, "wxShareUrl", "o1", "http://webapp.example/p", "T", "M", Base64.encodeToString(png, Base64.NO_WRAP));
            page(main, "wxShareUrlToFriends", "o1", "http://webapp.example/p", "T", "M", img);
            // Some shares finish in the background, so the test waits on the count of recorded
            // requests before reading them.
            Wait.until(() -> sent.size() == 2);
            page(main, "wxShareUrlWithDownload", "o1", "http://webapp.example/p", "T", "M", img);
            Wait.until(() -> sent.size() == 3);
            int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession};
            // The expected thumbnail widths are 100 for the base64 share and 500 for the two
            // downloaded ones, each scaled from the 40-pixel source.
            int[] widths = {100, 500, 500};
            for (int i = 0; i < 3; i++) {
                SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(i);
                assertEquals("webpage", req.transaction);
                assertEquals(scenes[i], req.scene);
                assertEquals("o1", req.userOpenId);
                assertEquals("http://webapp.example/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                assertEquals(widths[i], width(req.message.thumbData));
            }

            // An empty image must be refused with a toast and send nothing. That is why the next
            // wait expects the fourth request to come from the valid call.
            page(main, "wxShareMsgUseMiniApp", 2, "gh_1", "pages/a", "http://webapp.example/m", "T", "M", "http://webapp.example/img/empty.png");
            Wait.until(() -> ShadowToast.showedToast("分享图片的大小为0！"));
            page(main, "wxShareMsgUseMiniApp", 2, "gh_1", "pages/a", "http://webapp.example/m", "T", "M", img);
            Wait.until(() -> sent.size() == 4);
            SendMessageToWX.Req mini = (SendMessageToWX.Req) sent.get(3);
            WXMiniProgramObject program = (WXMiniProgramObject) mini.message.mediaObject;
            assertEquals("miniApp", mini.transaction);
            assertEquals(2, program.miniprogramType);
            assertEquals("gh_1", program.userName);
            assertEquals("pages/a", program.path);
            assertEquals(500, width(mini.message.thumbData));

            page(main, "wxShareImgToFriends", "o1", img, "T", "M");
            Wait.until(() -> sent.size() == 5);
            page(main, "wxShareImgToChat", "o1", img, "T", "M");
            Wait.until(() -> sent.size() == 6);
            for (int i = 4; i < 6; i++) {
                SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(i);
                assertEquals("img", req.transaction);
                // Scene 1 (WXSceneTimeline) is expected for the friends share and 0
                // (WXSceneSession) for the chat share.
                assertEquals(i == 4 ? 1 : 0, req.scene);
                // The image is handed over as a content URI under the app's FileProvider
                // authority. Its last segment names the copy in the external cache, which must
                // hold the exact downloaded bytes.
                Uri uri = Uri.parse(((WXImageObject) req.message.mediaObject).imagePath);
                assertEquals("com.xfd365.yuntuike.fileprovider", uri.getAuthority());
                assertArrayEquals(png, FileUtils.readBytes(new java.io.File(main.getExternalCacheDir(), uri.getLastPathSegment())));
            }
        }
    }

    @Test
    public void wxOpensMiniProgramsServiceAndLogin() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            MainActivity main = start(new Intent());
            installWx();
            // The app id string is returned to the page exactly as configured.
            assertEquals("YOUR_WX_APP_ID", page(main, "getWxAppId"));
            page(main, "openWxApp", "gh_1", "pages/a");
            page(main, "openWxAppTest", "gh_1", "pages/a");
            page(main, "openWxAppReview", "gh_1", "pages/a");
            // The three open calls map, in order, to miniprogramType 0, 1 and 2.
            for (int i = 0; i < 3; i++) {
                WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(i);
                assertEquals(i, req.miniprogramType);
                assertEquals("gh_1", req.userName);
                assertEquals("pages/a", req.path);
            }
            page(main, "wxService", "corp1", "https://work.example/kf");
            WXOpenCustomerServiceChat.Req service = (WXOpenCustomerServiceChat.Req) sent.get(3);
            assertEquals("corp1", service.corpId);
            assertEquals("https://work.example/kf", service.url);
            page(main, "loginWx");
            assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(4)).scope);

            // With WeChat reported missing, these calls must send nothing, so the count stays at
            // five.
            wxInstalled = false;
            page(main, "openWxApp", "gh_1", "pages/a");
            page(main, "loginWx");
            assertEquals(5, sent.size());
        }
    }

    @Test
    public void payResultsReachPage() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            MainActivity main = start(new Intent());
            // no code of this program starts a payment: the page's pay call is played here
            PayManager.instance.payResult = new PayResult("abcPay", true);
            try {
                String[][] cases = {{"fail", "false"}, {"success", "true"}, {"cancel", "false"}};
                for (String[] c : cases) {
                    // Only pay_result "success" gives success true; "fail" and "cancel" both give
                    // false, and all three report finished true.
                    main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", c[0]));
                    assertEquals("javascript:onPayFinish('{\"channel\":\"abcPay\",\"success\":" + c[1] + ",\"finished\":true}')", lastJs(main));
                }
            } finally {
                PayManager.instance.payResult = null;
            }
            // A start intent carrying the bank's return parameter is expected to reach the page as
            // a finished nongPay success.
            MainActivity bank = start(new Intent().putExtra("from_bankabc_param", "TrxType=PayReq&STT=0000"));
            assertEquals("javascript:onPayFinish('{\"channel\":\"nongPay\",\"success\":true,\"finished\":true}')", lastJs(bank));
        }
    }
}

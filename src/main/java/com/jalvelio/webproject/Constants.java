/*
 * Bridges page JavaScript calls to the WeChat SDK and to a face-login flow. initWx creates the
 * shared wxApi handle that every WeChat sender checks. Until initWx runs, or when WeChat is not
 * installed, those sends do nothing. Shares that use a remote image run a two-step AsyncChain on
 * the worker pool: a background fetch downloads and compresses the thumbnail into the map and
 * marks it done, then a sender builds the request only if that done flag and result are present.
 * Face login stores a user name, uploads a JPEG, logs in with the returned file name, saves the
 * token in SettingsStore, and later hands that token to the web bridge.
 */
package com.jalvelio.webproject;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Keep;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jalvelio.webproject.activity.FaceActivity;
import com.jalvelio.webproject.fragment.ButterKnifeFragment;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.StorageDirs;
import com.jalvelio.webproject.util.UriUtils;
import com.jalvelio.webproject.util.tool.ImageCompressor;
import com.evdetra.android.Logger;
import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.android.thread.ThreadPools;
import com.evdetra.android.thread.task.AsyncChain;
import com.evdetra.ztool.DownloadTask;
import com.evdetra.ztool.FileUtils;
import com.evdetra.ztool.data.tree.node.DataNode;
import com.evdetra.ztool.data.ValueHolder;
import com.evdetra.ztool.http.FileBody;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.result.MapResult;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Every member is static, so wxApi, the URLs and the flags are shared by all callers in the
 * process.
 */
public class Constants {

    public static boolean enabled = true;
    public static int timeoutMs=2000;

    @Keep
    public static String url_xieyi = "http://web.example/huinong/#/yonghuxieyi";
    @Keep
    public static String url_yinsi = "http://web.example/huinong/#/yinsi";

    /**
     * Null until initWx runs. Each sender tests it and the WeChat installation before sending, and
     * otherwise returns silently without an error.
     */
    public static IWXAPI wxApi;




    /**
     * Must run before any login, share or launch call, because those read wxApi. Calling it again
     * replaces the handle and registers the app once more.
     */
    public static void initWx() {
        Logger.log("initWx...");
        // WebApplication.instance must already be set, because it supplies the context for the SDK
        // handle.
        wxApi = WXAPIFactory.createWXAPI(WebApplication.instance, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @JavascriptInterface
    public static void loginWx() {
        Logger.log("loginWX.." + wxApi);
        // sendReq only hands the request to WeChat, so the caller learns nothing about the login
        // outcome from this method.
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }
    }


    @JavascriptInterface
    public static String getWxAppId(){
        return "YOUR_WX_APP_ID";
    }
    @JavascriptInterface
    public static void wxShareUrl(String openId, String url, String title, String msg, String imgUrl) {
        Logger.log("from..constants..wx...share");
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msgNet = new WXMediaMessage(webpage);
            msgNet.title = title;
            msgNet.description = msg;
            // imgUrl is decoded as Base64 image data rather than downloaded, so the page must pass
            // the encoded image itself. Input that is not valid Base64 makes decode throw
            // IllegalArgumentException.
            byte[] imgByte = Base64.decode(imgUrl, Base64.NO_WRAP);
            // Compression runs on the calling thread here, while the other webpage and
            // mini-program shares do it in a background step.
            byte[] bitmapArray = ImageCompressor.compressScaledJpeg(imgByte, 100);
            msgNet.thumbData = bitmapArray;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msgNet;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.userOpenId = openId;
            wxApi.sendReq(req);
        }

    }

    @JavascriptInterface
    public static void wxShareUrlToFriends(String openId, String url, String title, String msg, String imgUrl) {

        // The background step fetches the thumbnail, then shareWebpageToTimeline posts to
        // WXSceneTimeline using the map that both steps receive.
        new AsyncChain()
                .background(map ->
                {
                    fetchThumbnailCopy(imgUrl, map);
                })
                .then(map -> {
                    shareWebpageToTimeline(url, title, msg, openId, map);
                })
                .start(ThreadPools.worker);


    }

    @JavascriptInterface
    public static void wxShareUrlWithDownload(String openId, String url, String title, String msg, String imgUrl) {
        // Follows the same chain as wxShareUrlToFriends but ends in shareWebpageToChat, which
        // targets WXSceneSession.
        new AsyncChain()
                .background(map ->
                {
                    fetchThumbnailBytes(imgUrl, map);
                })
                .then(map -> {
                    shareWebpageToChat(url, title, msg, openId, map);
                })
                .start(ThreadPools.worker);

    }

    @JavascriptInterface
    public static void wxShareMsgUseMiniApp(int miniProgramType, String id, String path, String url, String title, String msg, String iconUrl) {
        //微信小程序相关接口
        new AsyncChain()
                .background(map ->
                {
                    fetchThumbnailChecked(iconUrl, map);
                })
                .then(map -> {
                    shareMiniProgram(url, miniProgramType, id, path, title, msg, map);
                })
                .start(ThreadPools.worker);

    }

    /**
     * Runs after fetchThumbnailBytes. It returns without sending if the map was never marked done,
     * for example when the download threw before markDone, or if no bytes were stored.
     */
    private static void shareWebpageToChat(String pageUrl, String title, String msg, String openId, HashMap map) {

        if (!MapResult.INSTANCE.isDone(map)) {
            return;
        }
        byte[] bytes = (byte[]) MapResult.INSTANCE.getResult(map);
        if (bytes == null) {
            return;
        }
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = pageUrl;
            WXMediaMessage msg_obj = new WXMediaMessage(webpage);
            msg_obj.title = title;
            msg_obj.description = msg;
            msg_obj.thumbData = bytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg_obj;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.userOpenId = openId;
            wxApi.sendReq(req);
        }
    }

    /**
     * Reads the whole body into memory with transfer(0L), compresses it, and stores the bytes as
     * the map result. markDone comes last, so a done map always has its result in place. There is
     * no try block, so an exception leaves the map unmarked.
     */
    private static void fetchThumbnailBytes(String imgUrl, HashMap map) {

        HttpRequest request = new HttpRequest(imgUrl);
        InputStream stream = request.openStream();
        long iconSize = request.contentLength;
        Logger.log("iconSize:" + iconSize);
        ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();
        DownloadTask task = new DownloadTask(stream, tmpOutput);
        task.transfer(0L);
        byte[] imgBytes = tmpOutput.toByteArray();
        byte[] bytes = ImageCompressor.compressScaledJpeg(imgBytes, 500);
        MapResult.INSTANCE.putResult(map, bytes);
        // The download task is released and the request closed only after the result is stored.
        // markDone follows both.
        task.release();
        request.close();
        MapResult.INSTANCE.markDone(map);

    }

    /**
     * Takes the same steps as fetchThumbnailBytes. Its result feeds shareWebpageToTimeline.
     */
    private static void fetchThumbnailCopy(String imgUrl, HashMap map) {
        HttpRequest request = new HttpRequest(imgUrl);
        InputStream stream = request.openStream();
        long iconSize = request.contentLength;
        Logger.log("iconSize:" + iconSize);
        ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();
        DownloadTask task = new DownloadTask(stream, tmpOutput);
        task.transfer(0L);
        byte[] imgBytes = tmpOutput.toByteArray();
        byte[] bytes = ImageCompressor.compressScaledJpeg(imgBytes, 500);
        MapResult.INSTANCE.putResult(map, bytes);
        task.release();
        request.close();
        MapResult.INSTANCE.markDone(map);

    }

    /**
     * Like fetchThumbnailBytes, but it checks the reported content length before reading any data.
     */
    private static void fetchThumbnailChecked(String imgUrl, HashMap map) {
        HttpRequest request = new HttpRequest(imgUrl);
        InputStream stream = request.openStream();
        long iconSize = request.contentLength;
        Logger.log("iconSize:" + iconSize);
        // Only a length of exactly zero aborts. That case logs an analytics event and skips
        // markDone. A negative or any other nonzero length still downloads.
        if (iconSize == 0) {
            request.close();
            Analytics.instance.onEvent("sharePicSizeZero");
            return;
        }

        ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();
        DownloadTask task = new DownloadTask(stream, tmpOutput);
        task.transfer(0L);
        byte[] imgBytes = tmpOutput.toByteArray();
        byte[] bytes = ImageCompressor.compressScaledJpeg(imgBytes, 500);
        MapResult.INSTANCE.putResult(map, bytes);
        task.release();
        request.close();
        MapResult.INSTANCE.markDone(map);

    }

    /**
     * Writes the image to a file in the external cache dir and reads it back. It then stores two
     * things in the map: the compressed thumbnail as the result and the File under the key file.
     * shareImage needs both.
     */
    private static void fetchThumbnailToFile(String imgUrl, HashMap map) {

        try {

            HttpRequest request = new HttpRequest(imgUrl);
            InputStream stream = request.openStream();
            long iconSize = request.contentLength;
            Logger.log("iconSize:" + iconSize);


            // The millisecond timestamp gives each call its own file name in the cache dir.
            File tempFile = new File(WebApplication.instance.getExternalCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
            tempFile.createNewFile();


            FileOutputStream tmpOutput = new FileOutputStream(tempFile);
            DownloadTask task = new DownloadTask(stream, tmpOutput);
            task.transfer(0L);


            byte[] imgBytes = FileUtils.readBytes(tempFile);

            // The second argument is 100 here, as in wxShareUrl, while the three in-memory
            // fetchers pass 500.
            byte[] bytes = ImageCompressor.compressScaledJpeg(imgBytes, 100);
            MapResult.INSTANCE.putResult(map, bytes);
            task.release();
            request.close();

            // The file is put into the map before markDone, so a done map always carries it.
            map.put("file", tempFile);

            MapResult.INSTANCE.markDone(map);


        } catch (IOException e) {
            // An IOException is only printed. The map then lacks the done flag, so shareImage
            // returns without sending.
            e.printStackTrace();

        }

    }

    /**
     * Needs both the done flag and the file from fetchThumbnailToFile. The scene comes from the
     * caller, so one path serves both chat and timeline.
     */
    private static void shareImage(String title, String msg, int scene, String openId, HashMap map) {

        if (!MapResult.INSTANCE.isDone(map)) {
            return;
        }
        byte[] bytes = (byte[]) MapResult.INSTANCE.getResult(map);
        File tempFile = (File) map.get("file");
        if (bytes == null || tempFile == null) {
            return;
        }

        if (wxApi != null && wxApi.isWXAppInstalled()) {

            WXImageObject imageObject = new WXImageObject();
            // The file becomes a Uri, and the WeChat app package is granted read permission on it,
            // because that app reads the image, not this one.
            final Uri uri = UriUtils.toUri(tempFile, WebApplication.instance);
            WebApplication.instance.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The Uri string, not a filesystem path, is set as the image path.
            String path = uri.toString();
            imageObject.setImagePath(path);
            WXMediaMessage msgObject = new WXMediaMessage(imageObject);
            msgObject.title = title;
            msgObject.description = msg;
            msgObject.thumbData = bytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "img";
            req.message = msgObject;
            req.scene = scene;
            req.userOpenId = openId;
            wxApi.sendReq(req);
        }

    }

    /**
     * Unlike the webpage senders, it sets no userOpenId, and it passes miniProgramType through
     * unchecked.
     */
    private static void shareMiniProgram(String url, int miniProgramType, String id, String path, String title, String msg, HashMap map) {
        if (!MapResult.INSTANCE.isDone(map)) {
            return;
        }
        byte[] bytes = (byte[]) MapResult.INSTANCE.getResult(map);
        if (bytes == null) {
            return;
        }
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = miniProgramType;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = id;     // 小程序原始id
            miniProgramObj.path = path;            //小程序页面路径
            WXMediaMessage msg_obj = new WXMediaMessage(miniProgramObj);
            msg_obj.title = title;                    // 小程序消息title
            msg_obj.description = msg;               // 小程序消息desc
            msg_obj.thumbData = bytes;           // 小程序消息封面图片

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "miniApp";
            req.message = msg_obj;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    /**
     * Identical to shareWebpageToChat except that the scene is WXSceneTimeline.
     */
    private static void shareWebpageToTimeline(String pageUrl, String title, String msg, String openId, HashMap map) {

        if (!MapResult.INSTANCE.isDone(map)) {
            return;
        }
        byte[] bytes = (byte[]) MapResult.INSTANCE.getResult(map);
        if (bytes == null) {
            return;
        }
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = pageUrl;
            WXMediaMessage msg_obj = new WXMediaMessage(webpage);
            msg_obj.title = title;
            msg_obj.description = msg;
            msg_obj.thumbData = bytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg_obj;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            req.userOpenId = openId;
            wxApi.sendReq(req);
        }
    }

    /**
     * Both image entry points go through wxShareInner and differ only in the scene constant they
     * pass.
     */
    @JavascriptInterface
    public static void wxShareImgToFriends(String openId, String imgUrl, String title, String msg) {
        wxShareInner(openId, imgUrl, title, msg, SendMessageToWX.Req.WXSceneTimeline);
    }


    @JavascriptInterface
    public static void wxShareImgToChat(String openId, String imgUrl, String title, String msg) {
        wxShareInner(openId, imgUrl, title, msg, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Exposed to JavaScript as well, so a page can pass any scene value directly.
     */
    @JavascriptInterface
    public static void wxShareInner(String openId, String imgUrl, String title, String msg, int scene) {

        // Writing the file and sharing it are split across the chain, so the download and disk
        // work happen on the worker pool.
        new AsyncChain()
                .background(map -> {
                    fetchThumbnailToFile(imgUrl, map);
                })
                .then(map -> {
                    shareImage(title, msg, scene, openId, map);
                })
                .start(ThreadPools.worker);
    }


    /**
     * The three open methods differ only in miniprogramType: release here, test and preview below.
     */
    @JavascriptInterface
    public static void openWxApp(String appId, String url) {
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appId; // 填小程序原始id
            req.path = url;  //拉起小程序页面的可带参路径,不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            wxApi.sendReq(req);
        }

    }

    /**
     * Same as openWxApp but launches the test build type.
     */
    @JavascriptInterface
    public static void openWxAppTest(String appId, String url) {
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appId; // 填小程序原始id
            req.path = url;  //拉起小程序页面的可带参路径,不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 可选打开 开发版，体验版和正式版
            wxApi.sendReq(req);
        }

    }

    /**
     * Same as openWxApp but launches the preview build type.
     */
    @JavascriptInterface
    public static void openWxAppReview(String appId, String url) {
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appId; // 填小程序原始id
            req.path = url;  //拉起小程序页面的可带参路径,不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
            wxApi.sendReq(req);
        }

    }

    /**
     * wxId is sent as corpId together with the chat url. Nothing is sent without wxApi and an
     * installed WeChat.
     */
    @JavascriptInterface
    public static void wxService(String wxId, String url) {

        if (wxApi != null && wxApi.isWXAppInstalled()) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = wxId;
            req.url = url;
            wxApi.sendReq(req);
        }
    }

    /**
     * Returns success only when compression, upload, parsing of fileName and face login all
     * succeed with code 0. Every other outcome returns failRetry, including a failed compress, a
     * null reply or a null fileName. Both network calls run on the calling thread.
     */
    @JavascriptInterface
    public static String handleFaceBitmap(FaceActivity activity, Bitmap bitmap) {

        Logger.log("handleFaceBitmap:" + activity + "," + bitmap);
        // The JPEG goes into StorageDirs.tempDir under a millisecond-stamped name, and this method
        // does not delete it afterward.
        File file = new File(StorageDirs.tempDir, "face_" + System.currentTimeMillis() + ".jpeg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // For Bitmap.compress, quality 100 is the top of its 0 to 100 range.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            Logger.log("compress..pic...:" + result);
            if (result) {
                FileBody fileIn = new FileBody(file);
                String back = NongJiApiHolder.api.upload(fileIn);
                if (back != null) {
                    // The server's fileName from the upload reply, not the local file, identifies
                    // the image for logicFace.
                    String fileName = DataNode.parse(back).reader.get("fileName").reader.asString();
                    Logger.log("upload.fileName:" + fileName + ",back:" + back);
                    if (fileName != null) {
                        ValueHolder tokenHolder = new ValueHolder();
                        // Reads the user name that handleFaceInput saved, so that call must come
                        // first. tokenHolder is read only when code is 0.
                        String loginBack = NongJiApiHolder.api.logicFace(SettingsStore.getString(activity, "nongJiTongUserName"), fileName, tokenHolder);
                        Logger.log("loginBack:" + loginBack);
                        if (loginBack != null) {
                            DataNode json = DataNode.parse(loginBack);
                            String msg = json.reader.get("msg").reader.asString();
                            // A missing code reads as -1 and counts as failure.
                            int code = json.reader.get("code").reader.asInt(-1);
                            // The toast is posted through runOnUiThread and shows for every parsed
                            // reply. A null msg shows as the text null because of the string
                            // concatenation.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            if (code == 0) {
                                //成功登录
                                SettingsStore.putString(activity, "nongJiTongToken", tokenHolder.value);
                                return "success";
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException is caught, and execution then falls through to failRetry.
            e.printStackTrace();
        } finally {
            // The output stream is closed whether upload and login succeeded, failed or threw.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "failRetry";
    }

    @JavascriptInterface
    public static void handleFaceInput(FaceActivity activity, String userName) {
        Logger.log("getUserName:" + userName);
        // Saves the name under the key that handleFaceBitmap reads, so it must be called before
        // the face image is handled.
        SettingsStore.putString(activity, "nongJiTongUserName", userName);
    }

    @JavascriptInterface
    public static void handleFaceResultToWeb(MainActivity activity) {
        Logger.log("handleFaceResultToWeb....");
        ButterKnifeFragment fragment = activity.webFragment;
        // Does nothing if the web fragment or its bridge is missing. Otherwise it passes the token
        // that handleFaceBitmap stored to the page handler.
        if (fragment != null && fragment.getBridge() != null) {
            fragment.getBridge().callHandler("njtFaceLoginSuccess", SettingsStore.getString(activity, "nongJiTongToken"));
        }
    }


    /**
     * Kept from shrinking like the two URL fields above.
     */
    @Keep
    public static boolean useUserRight = true;

}

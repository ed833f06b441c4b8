/*
 * Shows a fixed portal page in an X5 WebView, with an optional splash image that is hidden after a
 * delay. initViews builds the permission request first and hands it to the file chooser helper and
 * the JavaScript object. It then publishes the view and a bridge to inherited fields, configures
 * settings and clients, and loads the page. Each finished page goes through onPageFinished, which
 * injects two scripts, wipes web data when the bundled clear.html is shown, sets pageLoadDone and
 * runs the inherited pendingTasks. Chooser and camera results reach the helper's pending callbacks
 * through onActivityResult, and permission results go to the permission request.
 */
package com.jalvelio.webproject.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.CacheCleaner;
import com.jalvelio.webproject.util.ImageLoader;
import com.jalvelio.webproject.util.JsCallUtil;
import com.jalvelio.webproject.util.UriUtils;
import com.jalvelio.webproject.util.bridge.WebViewBridge;
import com.jalvelio.webproject.util.tool.FileChooserHelper;
import com.jalvelio.webproject.util.tool.TencentFileChooserChromeClient;
import com.jalvelio.webproject.util.tool.TencentFileChooserHelper;
import com.evdetra.android.Logger;
import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.reflect.ReflectUtil;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xfd365.yuntuike.R;

import java.io.File;

public class OnLineWebFragmentX5 extends BaseWebFragmentX5 {


    /**
     * Filled by OnLineWebFragmentX5_ViewBinding from R.id.imageSplash and set back to null by its
     * unbind.
     */
    @BindView(R.id.imageSplash)
    ImageView imageSplash;

    @BindView(R.id.webView)
    WebView webView;

    public static int defaultTimeout = 10000;
    /**
     * 启动页延时移除动画
     */
    private Runnable splashRunnable;
    /**
     * 权限助手
     */
    private PermissionRequest permissionHelper;

    /**
     * Holds the pending single or multiple Uri callbacks and the camera image path, which
     * onActivityResult completes and clears.
     */
    private TencentFileChooserHelper fileChooser;
    private TencentFileChooserChromeClient chromeClient;

    /**
     * The same instance is assigned to the inherited jsObject and registered as the "android"
     * JavaScript interface.
     */
    private AndroidJsObject jsObject5;


    /**
     * Does nothing while the view is not bound; it is called at the end of initViews and again
     * after the clear.html reset.
     */
    @Override
    public final void loadUrl() {
        if (webView != null) {
            webView.loadUrl("https://portal.example/app/#/?v=1");
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_online_web_x5;
    }

    /**
     * Order matters here: permissionHelper is created before the chooser helper and the JavaScript
     * object, which take it in their constructors, and every client is attached before loadUrl
     * runs at the end.
     */
    @Override
    public final void initViews() {
        permissionHelper = new PermissionRequest(this);
        initSplash();
        fileChooser = new TencentFileChooserHelper(permissionHelper);
        chromeClient = new TencentFileChooserChromeClient(this, fileChooser);
        fileChooser.showChooser = true;
        jsObject5 = new AndroidJsObject(this, permissionHelper);
        jsObject = jsObject5;
        // This class declares its own webView field, so the bound view is copied into the base
        // class field that it shadows.
        super.webView = webView;
        jsHandler = new WebViewBridge(webView);
        // On pre-Lollipop devices the sync manager has to be created before cookies are used;
        // newer versions do not need it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getActivity());
        }
        WebSettings settings = webView.getSettings();
        webView.setHorizontalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Removes any practical limit on the app cache size.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Pages are always fetched from the network, even though the app cache and DOM storage are
        // enabled above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);

        // Every download is handed to another app through ACTION_VIEW. An empty url leaves the
        // intent without data, but startActivity is still called.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                intent.setData(uri);
            }
            startActivity(intent);
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                OnLineWebFragmentX5.this.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any url that contains "http" anywhere, https included, gets the default
                // handling. Other schemes, such as "tel:123" or "mailto:x", fall through to an
                // external app.
                if (url.contains("http")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // resolveActivity returns null when no installed app handles the scheme, and a
                // short toast is shown instead. Both branches return true, so the WebView itself
                // never tries to load these urls.
                if (new Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(getActivity().getPackageManager()) != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "没有找到相应处理应用", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return true;
            }
        });
        webView.setWebChromeClient(chromeClient);
        // Pages reach this object as the global "android", which the script injected in
        // onPageFinished calls through handleBack.
        webView.addJavascriptInterface(jsObject5, "android");
        // The JavaScript object gets its own WebViewBridge, separate from the jsHandler created
        // above.
        jsObject5.bridge = new WebViewBridge(webView);
        IX5WebViewExtension ix5 = webView.getX5WebViewExtension();
        if (null != ix5) {
            // Removes the vertical scrollbar track drawable, but only when the X5 extension is
            // available.
            ix5.setVerticalTrackDrawable(null);
        }
        Logger.log("x5 fragment create view");
        loadUrl();
    }

    /**
     * 页面加载完成
     *
     * @param view 页面
     * @param url  网址
     */
    private void onPageFinished(WebView view, String url) {
        // Each script acts only if the page defines the named global. The second reports true to
        // android.handleBack when both leftBack and android exist, and false otherwise.
        view.loadUrl(JsCallUtil.wrap("javascript:if(typeof onAndroid != 'undefined'){\n" +
                "onAndroid()\n}\n"));
        view.loadUrl(JsCallUtil.wrap("javascript:if(typeof leftBack != 'undefined' && typeof android != 'undefined' ){\n" +
                "android.handleBack(true)\n" +
                "}else{\n" +
                "android.handleBack(false)}"));
        Logger.log("onPageLoadDone..." + url + ",thread:" + Thread.currentThread().getName());
        // Loading the bundled clear.html acts as a full reset. Caches, databases, history, form
        // data, cookies and web storage are wiped, two settings are reset, the back server is
        // stopped and the portal is reloaded.
        if ("file:///android_asset/clear.html".equals(url)) {
            CacheCleaner.clean(getActivity());
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
            view.clearCache(true);
            view.clearHistory();
            view.clearFormData();
            // 清除cookie
            CookieManager x5cookie = CookieManager.getInstance();
            x5cookie.removeSessionCookie();
            x5cookie.removeAllCookie();
            WebStorage.getInstance().deleteAllData();
            SettingsStore.put(getActivity(), "keepTime", -1L);
            SettingsStore.put(getActivity(), "isNeedKeepLoc", false);
            BackServer.stopServer(getActivity());
            // The reload fires onPageFinished again with the portal url, which skips this block.
            loadUrl();
        }
        // This flag is set only after any reset. The queue is then drained until poll returns
        // null, so each queued task runs once here on the calling thread.
        pageLoadDone = true;
        if (!pendingTasks.isEmpty()) {
            Runnable run;
            while ((run = pendingTasks.poll()) != null) {
                run.run();
            }
        }
    }

    private void initSplash() {
        // When splashes are disabled, splashRunnable stays null and the splash view keeps the
        // visibility set in the layout.
        if (!Constants.enabled) {
            return;
        }
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                // The delay can outlast the fragment, so the runnable stops once the fragment's
                // lifecycle has reached DESTROYED.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }

                if (imageSplash.getVisibility() == View.VISIBLE) {

                    ObjectAnimator animator = ObjectAnimator.ofFloat(imageSplash, View.ALPHA, 1, 0);
                    // With a duration of 0 the fade ends at once. Both the end and cancel
                    // callbacks set the view to GONE, so the splash never stays on screen.
                    animator.setDuration(0);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            imageSplash.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            imageSplash.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();
                }
            }
        };
        // Calls the static imageLoader on Constants through reflection. A null result keeps the
        // image defined in the layout.
        ImageLoader imageLoader = (ImageLoader) ReflectUtil.invokeStatic(Constants.class, "imageLoader", null, null);
        if (imageLoader != null) {
            imageSplash.setImageResource(imageLoader.getResId());
        }
        imageSplash.setVisibility(View.VISIBLE);
        // Constants.timeoutMs is the delay in milliseconds before the runnable hides the splash.
        imageSplash.postDelayed(splashRunnable, Constants.timeoutMs);
    }

    /**
     * Completes whichever chooser callback is pending: singleUriCallback takes one Uri and
     * multiUriCallback takes an array. Each callback is nulled after one delivery so a later
     * result cannot reuse it, and nothing happens when fileChooser is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TencentFileChooserHelper helper = fileChooser;
        if (helper != null) {
            FragmentActivity activity = getActivity();
            switch (requestCode) {
                case FileChooserHelper.FILE_CHOOSER_REQUEST_CODE:
                    // On cancel, null is delivered to both callbacks so the page learns the pick
                    // ended without a file.
                    if (resultCode != Activity.RESULT_OK) {
                        if (helper.singleUriCallback != null) {
                            helper.singleUriCallback.onReceiveValue(null);
                            helper.singleUriCallback = null;
                        }
                        if (helper.multiUriCallback != null) {
                            helper.multiUriCallback.onReceiveValue(null);
                            helper.multiUriCallback = null;
                            return;
                        }
                        break;
                    }
                    Logger.log("result.ok");
                    if (helper.singleUriCallback != null) {
                        Logger.log("upload..url:" + data.getData());
                        helper.singleUriCallback.onReceiveValue(data.getData());
                        helper.singleUriCallback = null;
                    }
                    if (helper.multiUriCallback != null) {
                        Logger.log("data:" + data);
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        // The data string takes priority over clipData. One picked image gives a
                        // one-element array, a three-item multi-pick without a data string gives
                        // three Uris from clipData, and a result with neither gives null.
                        if (dataString != null) {
                            Logger.log("upload..url:" + dataString);
                            helper.multiUriCallback.onReceiveValue(new Uri[]{Uri.parse(dataString)});
                            helper.multiUriCallback = null;
                            return;
                        }
                        if (clipData != null) {
                            Uri[] uris = new Uri[clipData.getItemCount()];
                            for (int index = 0; index < clipData.getItemCount(); index++) {
                                uris[index] = clipData.getItemAt(index).getUri();
                                Logger.log("upload..url..index:" + uris[index]);
                            }
                            helper.multiUriCallback.onReceiveValue(uris);
                            helper.multiUriCallback = null;
                        } else {
                            helper.multiUriCallback.onReceiveValue(null);
                            helper.multiUriCallback = null;
                        }
                    }
                    break;
                case FileChooserHelper.CAMERA_REQUEST_CODE:
                    if (resultCode != Activity.RESULT_OK) {
                        if (helper.singleUriCallback != null) {
                            helper.singleUriCallback.onReceiveValue(null);
                            helper.singleUriCallback = null;
                        }
                        if (helper.multiUriCallback != null) {
                            helper.multiUriCallback.onReceiveValue(null);
                            helper.multiUriCallback = null;
                        }
                        break;
                    }
                    // The camera writes to helper.cameraImagePath, so the result comes from that
                    // file through UriUtils.toUri rather than from data.
                    Uri uri = UriUtils.toUri(new File(helper.cameraImagePath), activity);
                    Logger.log("path:" + helper.cameraImagePath);
                    if (helper.singleUriCallback != null) {
                        helper.singleUriCallback.onReceiveValue(uri);
                        helper.singleUriCallback = null;
                    }
                    if (helper.multiUriCallback != null) {
                        helper.multiUriCallback.onReceiveValue(new Uri[]{uri});
                        helper.multiUriCallback = null;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that the request started by permissionHelper can complete.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

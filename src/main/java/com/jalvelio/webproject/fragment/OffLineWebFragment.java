/*
 * Shows a loading layout and an optional splash child fragment, then asks WebAppManager to load an
 * offline web app. Download progress and load results arrive through WebAppManager's event bus,
 * which is registered in initViews and unregistered in onDestroyView; failures offer a retry
 * dialog. A successful result builds an AgentWeb on the app's index page and passes it to
 * BaseWebFragment through setAgentWeb, so page-finish handling, queued page calls and link routing
 * all run in the base class. goLocalUrl lets the page move to other files, but only inside the
 * app's version folder.
 */
package com.jalvelio.webproject.fragment;

import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.dialog.MessageDialogs;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.StorageDirs;
import com.jalvelio.webproject.util.bridge.AgentWebJsBridge;
import com.jalvelio.webproject.util.tool.FileChooserChromeClient;
import com.jalvelio.webproject.util.tool.FileChooserHelper;
import com.jalvelio.webproject.util.tool.LayoutVisibility;
import com.jalvelio.webproject.util.webapp.LoadWebAppResult;
import com.jalvelio.webproject.util.webapp.WebApp;
import com.jalvelio.webproject.util.webapp.WebAppManager;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.evdetra.android.Logger;
import com.evdetra.android.handler.MainHandler;
import com.evdetra.ztool.message.center.handler.JsMethod;
import com.evdetra.ztool.reflect.ReflectUtil;
import com.xfd365.yuntuike.R;

import java.io.File;
import java.io.IOException;

/**
 * 加载离线WebApp资源的WebFragment
 */
public class OffLineWebFragment extends BaseWebFragment {

    /**
     * Web app from the last successful load; while it is null, loadUrl and goLocalUrl do nothing.
     */
    public WebApp resource;
    /**
     * This fragment's own navigation uses this field; buildAgentWeb also passes it to setAgentWeb
     * as the inherited agentWeb.
     */
    AgentWeb agentWeb2;
    private PermissionRequest permissionHelper;
    private FileChooserHelper activityResultHandler;
    private FileChooserChromeClient chromeClient;


    @BindView(R.id.root)
    ViewGroup layoutRoot;
    @BindView(R.id.layout_loading_root)
    ViewGroup layoutLoadingRoot;
    @BindView(R.id.textView_load)
    TextView textLoad;

    @BindView(R.id.layout_splash_root)
    ViewGroup layoutSplashRoot;

    @Override
    public final void loadUrl() {
        // Reloads the index page; does nothing before buildAgentWeb has run.
        if (agentWeb2 != null && resource != null) {
            agentWeb2.getWebCreator().getWebView().loadUrl(resource.getIndexUrl());
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_offline_web;
    }

    @Override
    public final void initViews() {
        // The loading layout stays visible and the web root hidden until the delayed runnable in
        // buildAgentWeb swaps them.
        LayoutVisibility.show(layoutLoadingRoot);
        LayoutVisibility.hide(layoutRoot);
        // The splash fragment comes from a static createSplashFragment method on Constants, looked
        // up by reflection; a null result skips the splash. commitAllowingStateLoss lets the
        // transaction proceed even after state has been saved.
        Fragment fragment = (Fragment) ReflectUtil.invokeStatic(Constants.class, "createSplashFragment", null, null);
        if (fragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.layout_splash_root, fragment);
            transaction.commitAllowingStateLoss();
        }


        // Cookies must be accepted for file: URLs because the offline pages load from file paths,
        // as built in goLocalUrl.
        CookieManager.setAcceptFileSchemeCookies(true);
        // Registers before calling load, so progress and done messages from this load reach the
        // fragment.
        WebAppManager.instance.eventBus.register(this);
        WebAppManager.instance.load(getActivity());
    }

    @JsMethod("goLocalUrl")
    public void goLocalUrl(String url) {
        Logger.log("goLocalUrl:" + url);
        if (resource != null) {
            String folderName = resource.buildDirName(resource.updateTime);
            File baseDir = new File(StorageDirs.webAppsDir, folderName);
            if (!isInsideDir(baseDir, url)) {
                Logger.log("goLocalUrl.outside.webApp:" + url);
                return;
            }
            final String targetUrl = "file://" + baseDir.getPath() + url;
            if (agentWeb2 != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("goLocalUrl:" + targetUrl);
                        agentWeb2.getWebCreator().getWebView().loadUrl(targetUrl);
                    }
                });
            }
        }

    }

    /**
     * Cuts off the query and fragment, whichever comes first, decodes percent escapes, and
     * compares canonical paths, so ".." segments and symlinks are resolved before the check.
     * Example: with base /d/app, "/x/../y.html?a=1" resolves to /d/app/y.html and is accepted,
     * while "/../b.html" resolves to /d/b.html and is rejected. The added separator stops a
     * sibling such as /d/app2 from matching the prefix /d/app. A null url or an IOException
     * returns false.
     */
    private static boolean isInsideDir(File baseDir, String url) {
        if (url == null) {
            return false;
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int hash = url.indexOf('#');
        // A '#' that comes after the '?' is already in the part that was cut, so it only moves the
        // end when it comes earlier.
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        String path = Uri.decode(url.substring(0, end));
        try {
            String base = baseDir.getCanonicalPath();
            String target = new File(baseDir, path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Passes results such as file-chooser picks to FileChooserHelper; it is null before
        // buildAgentWeb.
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(request, result, data, this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in initViews.
        WebAppManager.instance.eventBus.unregister(this);
    }


    @JsMethod("MSG_DOWNLOAD_PROGRESS")
    public void onDownloadProgress(int progress) {
        // The progress is shown as a percentage, e.g. 42 appears as 42% in the text, and it is
        // also posted to Analytics.nameBus as offlineProgress.
        textLoad.setText("发现新版本更新中：" + progress + "%");
        Analytics.nameBus.send("offlineProgress", progress, false);
    }

    @JsMethod("MSG_ON_LOAD_DONE")
    public void onLoadDone(LoadWebAppResult result) {
        // SUCCESS builds the web view. FAIL_DOWNLOAD offers a plain retry, and FAIL_UNZIP calls
        // WebAppManager.clearAll before retrying. FAIL_NOT_FOUND_WEB_APP only shows a message.
        switch (result.loadStatus) {
            case SUCCESS:
                resource = result.webApp;
                // The web view is built only when the app reports an index URL.
                if (resource.getIndexUrl() != null) {
                    String url = null;
                    String folderName = resource.buildDirName(resource.updateTime);
                    File folderFile = new File(StorageDirs.webAppsDir, folderName);
                    if (folderFile.getPath() != null) {
                        url = resource.getIndexUrl();
                        buildAgentWeb(url);
                    }
                }
                break;
            case FAIL_DOWNLOAD:
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("加载失败，点击重新加载，重试加载资源")
                        .setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebAppManager.instance.load(getActivity());
                            }
                        }).show();
                break;
            case FAIL_UNZIP:
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("加载失败，点击重新加载，重试加载资源")
                        .setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebAppManager.clearAll();
                                WebAppManager.instance.load(getActivity());
                            }
                        }).show();
                break;
            case FAIL_NOT_FOUND_WEB_APP:
                MessageDialogs.showMessage(getActivity(), "无法找到WebApp资源，请联系技术部门解决");
                break;
        }
    }

    /**
     * Needs the fragment view, since it attaches the web view to R.id.root from getView(). The
     * permission helper, file chooser helper and chrome client are created first so that the
     * chooser, chrome client and JS object share one PermissionRequest. The AgentWeb is then
     * created and goes to url.
     */
    private void buildAgentWeb(String url) {
        permissionHelper = new PermissionRequest(this);
        activityResultHandler = new FileChooserHelper(permissionHelper);
        chromeClient = new FileChooserChromeClient(this, activityResultHandler);
        activityResultHandler.showChooser = true;
        jsObject2 = new AndroidJsObject(this, permissionHelper);
        agentWeb2 = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent((LinearLayout) this.getView().findViewById(R.id.root),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator(Color.argb(0, 0, 0, 0), 0)// 使用默认进度条
                .setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Routes each finished page through BaseWebFragment.onPageLoadDone, which
                        // runs queued page calls and handles clear.html.
                        onPageLoadDone(agentWeb2, view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Keeps file: navigation in this view and sends other URLs to outside
                        // apps.
                        return openOutsideUnlessLocal(request);
                    }
                })
                .setWebChromeClient(chromeClient)
                .setAgentWebUIController(new AgentWebUIControllerImplBase() {
                    @Override
                    public void onShowMessage(String message, String from) {
                        super.onShowMessage(message, from);
                    }
                })
                .addJavascriptInterface("android", jsObject2)//自定义Js名字
                .createAgentWeb()//创建AgentWeb
                .ready()//设置 WebSettings
                .go(url);//WebView载入该url地址的页面并显示。

        WebView webView = agentWeb2.getWebCreator().getWebView();
        // Pages loaded from file URLs may not read content from other origins. Third-party cookies
        // are enabled only from Lollipop on, where that API exists.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setHorizontalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        // Any download is handed to whatever app handles ACTION_VIEW for its URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        // The bridge, the inherited agentWeb and jsObject are set only here, so getBridge and
        // onGetImei see null until the first successful load.
        jsObject2.bridge = new AgentWebJsBridge(agentWeb2);
        setAgentWeb(agentWeb2);
        this.jsObject = jsObject2;
        // 延迟显示页面，隐藏加载界面
        MainHandler.instance.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 2000 ms the loading layout is swapped for the web root, unless the
                // fragment has been destroyed by then.
                if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    LayoutVisibility.hide(layoutLoadingRoot);
                    LayoutVisibility.show(layoutRoot);
                }
            }
        }, 2000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results to the PermissionRequest shared by the chooser and the JS
        // object; it is null before buildAgentWeb.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * JS interface object registered under the name android; also stored in the inherited
     * jsObject.
     */
    private AndroidJsObject jsObject2;
}

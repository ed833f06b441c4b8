/*
 * Loads an offline web-app package and shows it in an AgentWeb WebView, keeping a loading layout
 * and an optional splash up until the package is ready. initViews registers this fragment on
 * WebNodeLoader's event bus and starts the load. The loader then reports back through the
 * annotated handlers: progress updates the loading text, and a load result either shows an error,
 * offers a retry, or builds the WebView for the package's launch URL. After a successful result,
 * pages can call goLocalUrl to open files, but only paths that resolve inside the package's own
 * folder are loaded.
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
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.dialog.MessageDialogs;
import com.jalvelio.webproject.model.WebNodeApp;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.DownloadHelper;
import com.jalvelio.webproject.util.StorageDirs;
import com.jalvelio.webproject.util.bridge.AgentWebJsBridge;
import com.jalvelio.webproject.util.tool.FileChooserChromeClient;
import com.jalvelio.webproject.util.tool.FileChooserHelper;
import com.jalvelio.webproject.util.tool.LayoutVisibility;
import com.jalvelio.webproject.util.webapp.node.WebNodeLoader;
import com.jalvelio.webproject.util.webapp.node.WebNodeResult;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.just.agentweb.WebViewClient;
import com.evdetra.android.Logger;
import com.evdetra.android.handler.MainHandler;
import com.evdetra.ztool.message.center.handler.JsMethod;
import com.evdetra.ztool.reflect.ReflectUtil;
import com.xfd365.yuntuike.R;

import java.io.File;
import java.io.IOException;

public class OffLineWebWithNodeFragment extends BaseWebFragment {
  /**
   * Shown while the package loads and hidden 2000 ms after a successful result; filled by the view
   * binding, like the other bound fields below.
   */
  @BindView(R.id.layout_loading_root)
  ViewGroup layoutLoadingRoot;

  /**
   * Reloads the launch URL, and does nothing until a successful load result has set both agentWeb3
   * and webNodeApp.
   */
  @Override public final void loadUrl() {
    if (agentWeb3 != null && webNodeApp != null) {
      agentWeb3.getWebCreator().getWebView().loadUrl(webNodeApp.launchUrl());
    }
  }

  @Override public final int getLayoutId() {
    return R.layout.fragment_offline_web;
  }

  @Override public final void initViews() {
    // Start with the loading layout visible and the web container hidden; they swap only after a
    // successful load result.
    LayoutVisibility.show(layoutLoadingRoot);
    LayoutVisibility.hide(layoutRoot);
    // The splash comes from a static factory on Constants called by reflection; when the call
    // yields null, no splash is added.
    Fragment splashFragment =
        (Fragment) ReflectUtil.invokeStatic(Constants.class, "createSplashFragment", null, null);
    if (splashFragment != null) {
      // commitAllowingStateLoss lets the transaction commit even if the fragment state has already
      // been saved, instead of throwing.
      getChildFragmentManager().beginTransaction().replace(R.id.layout_splash_root, splashFragment)
          .commitAllowingStateLoss();
    }
    // Set before any WebView is created here, since file-scheme cookie support only takes effect
    // if it is enabled first.
    CookieManager.setAcceptFileSchemeCookies(true);
    // Registration comes before load so the handlers are in place when the loader reports;
    // onDestroyView undoes it.
    WebNodeLoader.instance.eventBus.register(this);
    WebNodeLoader.instance.load(getActivity());
  }

  @BindView(R.id.root) ViewGroup layoutRoot;
  @BindView(R.id.textView_load) TextView textLoad;
  @BindView(R.id.layout_splash_root) ViewGroup layoutSplashRoot;

  /**
   * Set from a successful load result; while it is null, loadUrl and goLocalUrl return without
   * acting.
   */
  private WebNodeApp webNodeApp;

  @JsMethod(name = "goLocalUrl") public void goLocalUrl(final String url) {
    Logger.log("goLocalUrl:" + String.valueOf(url));
    if (webNodeApp == null) {
      return;
    }
    File baseDir = new File(StorageDirs.webAppsDir, webNodeApp.getPackageName());
    // Paths that resolve outside the package folder, such as '/../other/x.html', are logged and
    // dropped.
    if (!isInsideDir(baseDir, url)) {
      Logger.log("goLocalUrl rejected:" + String.valueOf(url));
      return;
    }
    final String targetUrl =
        "file://" + baseDir.getPath()
            + url;
    if (agentWeb3 != null) {
      // WebView loads must run on the UI thread, so the load is posted there whatever thread
      // invoked this method.
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          Logger.log("goLocalUrl:" + targetUrl);
          agentWeb3.getWebCreator().getWebView().loadUrl(targetUrl);
        }
      });
    }
  }

  /**
   * Returns true only when the path part of relative, once resolved against baseDir, is baseDir
   * itself or lies below it; a null path gives false.
   */
  private static boolean isInsideDir(File baseDir, String relative) {
    if (relative == null) {
      return false;
    }
    // Cut at the first '?' or '#', whichever comes first: for 'a.html#x?y' the '#' is at 6 and the
    // '?' at 8, so end becomes 6 and only 'a.html' is checked.
    int end = relative.length();
    int query = relative.indexOf('?');
    if (query >= 0) {
      end = query;
    }
    int hash = relative.indexOf('#');
    if (hash >= 0 && hash < end) {
      end = hash;
    }
    // Percent-escapes are decoded and backslashes become slashes before resolving, so forms like
    // '%2e%2e/' or '..\' are checked as '../'.
    String path = Uri.decode(relative.substring(0, end)).replace('\\', '/');
    try {
      String basePath = baseDir.getCanonicalPath();
      String targetPath = new File(baseDir, path).getCanonicalPath();
      // The separator is added to the prefix so a sibling such as /d/webapps/pkg2 does not pass as
      // inside /d/webapps/pkg.
      return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    } catch (IOException e) {
      // If canonical paths cannot be resolved, the path is rejected.
      return false;
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // resultHandler exists only after a successful load result, so results arriving earlier reach
    // only the superclass.
    if (resultHandler != null) {
      resultHandler.onActivityResult(requestCode, resultCode, data, OffLineWebWithNodeFragment.this);
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the registration in initViews, so later loader messages no longer reach this
    // fragment.
    WebNodeLoader.instance.eventBus.unregister(this);
  }

  @JsMethod(name = "MSG_DOWNLOAD_PROGRESS") public void onDownloadProgress(final int progress) {
    // e.g. a progress of 42 shows the text ending in '42%'; the same value goes to Analytics under
    // 'offlineProgress'.
    textLoad.setText("发现新版本更新中：" + progress + "%");
    Analytics.nameBus.send("offlineProgress", progress, false);
  }

  @JsMethod(name = "MSG_ON_LOAD_DONE") public void onLoadDone(WebNodeResult webNodeResult) {
    Logger.log("web res loaddone:" + String.valueOf(webNodeResult));
    String message = "";
    switch (webNodeResult.result) {
      case FAIL_KNOWN:
        message = "无法找到WebApp资源，请联系技术部门解决";
        MessageDialogs.showMessage(getActivity(), message);
        break;
      case FAIL_SYNC_FILE:
        // The retry button calls load again; the fragment is still registered, so the new result
        // comes back through this handler.
        new AlertDialog.Builder(getActivity()).setTitle("提示")
            .setMessage("加载失败，点击重新加载，重试加载资源")
            .setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                WebNodeLoader.instance.load(getActivity());
              }
            })
            .show();
        break;
      // The asset case falls through to the HTTP case, so both successful sources set up the
      // WebView the same way.
      case SUCCESS_ASSET:
        // 本地加载
      case SUCCESS_HTTP:
        {
          webNodeApp = webNodeResult.webNodeApp;
          // Without a launch URL nothing is built and the loading layout stays on screen.
          if (webNodeApp.launchUrl() == null) {
            return;
          }
          String url = webNodeApp.launchUrl();
          /* 处理文件（照片、视频）权限获取 */
          permissionHelper = new PermissionRequest(this);
          // Built in this order because FileChooserHelper and AndroidJsObject both take the
          // permission helper, and the chrome client takes the result handler.
          resultHandler = new FileChooserHelper(permissionHelper);
          chromeClient = new FileChooserChromeClient(this, resultHandler);
          resultHandler.showChooser = true;

          jsObject3 = new AndroidJsObject(this, permissionHelper);
          // The WebView fills R.id.root; the default progress indicator gets a fully transparent
          // colour and zero size, so no bar is seen.
          AgentWeb.CommonBuilder builder =
              AgentWeb.with(this).setAgentWebParent((LinearLayout) getView().findViewById(R.id.root),
                  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                  .useDefaultIndicator(Color.argb(0, 0, 0, 0), 0)
                  .setWebViewClient(new WebViewClient() {
                    @Override public void onPageFinished(WebView view, String url) {
                      super.onPageFinished(view, url);
                      // Each finished page is passed to onPageLoadDone together with this
                      // fragment's AgentWeb.
                      onPageLoadDone(agentWeb3, view, url);
                    }

                    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                      // The decision is left to openOutsideUnlessLocal; returning true means the
                      // WebView does not load the request itself.
                      return openOutsideUnlessLocal(request);
                    }
                  })
                  .setWebChromeClient(chromeClient)
                  .setAgentWebUIController(new AgentWebUIControllerImplBase());
          // The JS object is exposed to pages as 'android', and the launch URL starts loading at
          // once.
          agentWeb3 = builder.addJavascriptInterface("android", jsObject3)
              .createAgentWeb()
              .ready()
              .go(url);
          WebView view = agentWeb3.getWebCreator().getWebView();
          WebSettings settings = view.getSettings();
          settings.setAllowUniversalAccessFromFileURLs(false);
          // setAcceptThirdPartyCookies exists only from API 21.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
          }
          view.setHorizontalScrollbarOverlay(true);
          view.setHorizontalScrollBarEnabled(false);
          view.setOverScrollMode(View.OVER_SCROLL_NEVER);//重叠效果去除
          view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

          view.setDownloadListener(new DownloadListener() {
            @Override public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimeType, long contentLength) {
              DownloadHelper.download(getActivity(), url);
            }
          });

          // The bridge needs the created AgentWeb, so it is attached only now; the two lines after
          // hand the same objects to the base class.
          jsObject3.bridge = new AgentWebJsBridge(agentWeb3);
          setAgentWeb(agentWeb3);
          jsObject = jsObject3;

          MainHandler.instance.handler.postDelayed(new Runnable() {
            @Override public void run() {
              // The fragment may be destroyed within the 2000 ms delay; its views are then left
              // untouched.
              if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
              }
              LayoutVisibility.hide(layoutLoadingRoot);
              LayoutVisibility.show(layoutRoot);
            }
          }, 2000);
        }
        break;
    }
  }

  /* js通道 */
  private AndroidJsObject jsObject3;
  /**
   * These, like jsObject3, are created only in the success branch of onLoadDone and stay null
   * until then, which is why the callbacks check them.
   */
  private FileChooserHelper resultHandler;
  private FileChooserChromeClient chromeClient;
  private PermissionRequest permissionHelper;
  /**
   * Package-visible; read by loadUrl and goLocalUrl, and null until a successful load.
   */
  AgentWeb agentWeb3;

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Permission results arriving before a successful load have no helper to go to.
    if (permissionHelper != null) {
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

}

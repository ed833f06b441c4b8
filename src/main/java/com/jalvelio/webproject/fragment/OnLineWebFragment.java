/*
 * Shows a fixed remote web app in an AgentWeb WebView, with an optional splash image laid over it
 * that fades out after Constants.timeoutMs. initViews builds the whole chain at once: permission
 * helper, file-chooser handler and chrome client, the JS object exposed as 'android', and the
 * WebView itself. The UI controller keeps mainFrameError in step with main-frame load failures and
 * recoveries. Activity and permission results are forwarded to the file-chooser and permission
 * helpers.
 */
package com.jalvelio.webproject.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.DownloadHelper;
import com.jalvelio.webproject.util.ImageLoader;
import com.jalvelio.webproject.util.bridge.AgentWebJsBridge;
import com.jalvelio.webproject.util.tool.FileChooserChromeClient;
import com.jalvelio.webproject.util.tool.FileChooserHelper;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.just.agentweb.WebViewClient;
import com.evdetra.ztool.reflect.ReflectUtil;
import com.xfd365.yuntuike.R;

public class OnLineWebFragment extends BaseWebFragment {

  /**
   * Reloads the same URL initViews starts with; does nothing before initViews has created
   * agentWeb4.
   */
  @Override public final void loadUrl() {
    if (agentWeb4 != null) {
      agentWeb4.getWebCreator().getWebView().loadUrl("https://webapp.example/app/#/?v=1");
    }
  }

  @Override public final int getLayoutId() {
    return R.layout.fragment_online_web;
  }

  @BindView(R.id.imageSplash) ImageView imageSplash;

  public static int splashDelay = 10000;

  /**
   * Posted on imageSplash when the splash is enabled; it fades the image out if it is still
   * visible.
   */
  private Runnable splashRunnable;

  @Override public final void initViews() {
    // Created first because the file-chooser helper and the JS object below both take it.
    permissionHelper = new PermissionRequest(this);

    /* 闪屏 */
    if (Constants.enabled) {
      splashRunnable = new Runnable() {
        @Override public void run() {
          // The delay can outlast the fragment; a destroyed fragment's views are left alone.
          if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
          }
          if (imageSplash.getVisibility() == View.VISIBLE) {
            // Alpha goes from 1 to 0 over 300 ms, and the view is set GONE only when the animation
            // ends, so it no longer covers the page.
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageSplash, View.ALPHA, 1, 0);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
              @Override public void onAnimationEnd(Animator animation) {
                imageSplash.setVisibility(View.GONE);
              }
            });
            animator.start();
          }
        }
      };
      // The image resource comes from a static Constants member reached by reflection; if that
      // yields null, the layout's own image is kept.
      ImageLoader imageLoader =
          (ImageLoader) ReflectUtil.invokeStatic(Constants.class, "imageLoader", null, null);
      if (imageLoader != null) {
        imageSplash.setImageResource(imageLoader.getResId());
      }
      imageSplash.setVisibility(View.VISIBLE);
      imageSplash.postDelayed(splashRunnable, Constants.timeoutMs);
    }

    /* 处理文件（照片、视频）权限获取 */

    resultHandler = new FileChooserHelper(permissionHelper);
    chromeClient = new FileChooserChromeClient(this, resultHandler);
    resultHandler.showChooser = true;

    jsObject4 = new AndroidJsObject(this, permissionHelper);
    // getView() must already return the inflated layout here, since the WebView is attached to its
    // R.id.root.
    AgentWeb.CommonBuilder builder =
        AgentWeb.with(this).setAgentWebParent((LinearLayout) getView().findViewById(R.id.root),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(Color.argb(0, 0, 0, 0), 0)
            .setWebViewClient(new WebViewClient() {
              @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoadDone(agentWeb4, view, url);
              }
            })
            .setWebChromeClient(chromeClient)
            .setAgentWebUIController(new AgentWebUIControllerImplBase() {
              @Override public void onMainFrameError(WebView view, int errorCode, String description,
                  String failingUrl) {
                super.onMainFrameError(view, errorCode, description, failingUrl);
                // Set on a main-frame load error and cleared again once the main frame is shown.
                mainFrameError = true;
              }

              @Override public void onShowMainFrame() {
                super.onShowMainFrame();
                mainFrameError = false;
              }
            });
    // The JS object is exposed to pages as 'android'; the URL matches the one loadUrl reloads.
    agentWeb4 = builder.addJavascriptInterface("android", jsObject4)
        .createAgentWeb()
        .ready()
        .go("https://webapp.example/app/#/?v=1");
    WebView view = agentWeb4.getWebCreator().getWebView();
    view.setHorizontalScrollbarOverlay(true);
    view.setHorizontalScrollBarEnabled(false);
    view.setOverScrollMode(View.OVER_SCROLL_NEVER);//重叠效果去除
    view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

    view.setDownloadListener(new DownloadListener() {
      @Override public void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimeType, long contentLength) {
        DownloadHelper.download(getActivity(), url);
      }
    });

    // The bridge needs the created AgentWeb, so it is attached only now; the base class then gets
    // the same objects.
    jsObject4.bridge = new AgentWebJsBridge(agentWeb4);
    setAgentWeb(agentWeb4);
    jsObject = jsObject4;
  }

  private FileChooserHelper resultHandler;
  private FileChooserChromeClient chromeClient;
  private PermissionRequest permissionHelper;
  private AndroidJsObject jsObject4;
  private AgentWeb agentWeb4;

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // resultHandler is null until initViews runs, so earlier results reach only the superclass.
    if (resultHandler != null) {
      resultHandler.onActivityResult(requestCode, resultCode, data, OnLineWebFragment.this);
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Permission results are passed on to the helper that the file chooser and JS object share.
    if (permissionHelper != null) {
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}

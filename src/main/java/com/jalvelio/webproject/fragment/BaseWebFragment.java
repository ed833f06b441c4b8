/*
 * Base fragment that hosts an AgentWeb page and passes native results into its JavaScript. While
 * its view exists it is registered on the two Analytics buses, and its @JsMethod and @EventCode
 * methods forward push ids, launch parameters, location, payment and login outcomes to page
 * functions with quickCallJs. Subclasses build the AgentWeb, hand it to setAgentWeb, and call
 * onPageLoadDone from their WebViewClient when a page finishes. Push-id and launch-parameter calls
 * wait in pendingTasks until a load has finished, and pageLoadDone is reset for each new view. A
 * finished load of the local clear.html page also wipes web caches, cookies, storage and two saved
 * settings.
 */
package com.jalvelio.webproject.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.jalvelio.webproject.model.LocInfo;
import com.jalvelio.webproject.model.LocationInfo;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.CacheCleaner;
import com.jalvelio.webproject.util.PushState;
import com.jalvelio.webproject.util.bridge.AgentWebJsBridge;
import com.jalvelio.webproject.util.bridge.BridgeHandler;
import com.jalvelio.webproject.util.pay.PayResult;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.evdetra.android.Logger;
import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.message.center.handler.EventCode;
import com.evdetra.ztool.message.center.handler.JsMethod;

import java.util.LinkedList;

/**
 * 基类WebFragment
 */
public abstract class BaseWebFragment extends ButterKnifeFragment implements BridgeHost {

    /**
     * Methods that call into the page check this for null first and log or do nothing while it is
     * missing.
     */
    public AgentWeb agentWeb;
    public boolean loaded = false;

    public boolean needsReload = false;
    private boolean visible = false;
    /**
     * First-in first-out queue of page-bound calls that arrive before the page has loaded;
     * onPageLoadDone runs them in order.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();
    // 页面已加载完成：之后到达的任务直接执行
    private boolean pageLoadDone = false;

    private String[] urls = {
            "https://trade.example/tentacle/view/html/login.html",
            "https://trade.example/tentacle/view/html/openAccount-step1.html"
    };

    public void loadUrl() {

    }

    /**
     * Also creates the bridge returned by getBridge; passing null leaves the previous bridge in
     * place.
     */
    public final void setAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
        if (agentWeb != null) {
            jsHandler = new AgentWebJsBridge(agentWeb);
        }
    }

    /**
     * Runs on every finished load reported by a subclass's WebViewClient, not only the first one.
     */
    public final void onPageLoadDone(final AgentWeb agentWeb, WebView webView, String url) {
        // First runs the page's own onAndroid hook if the page defines one, then tells the native
        // side through android.handleBack whether the page defines leftBack, so back handling
        // follows the page.
        agentWeb.getJsAccessEntrace().callJs("javascript:if(typeof onAndroid != 'undefined'){\nonAndroid()\n}\n");
        agentWeb.getJsAccessEntrace().callJs("javascript:if(typeof leftBack != 'undefined' && typeof android != 'undefined' ){\nandroid.handleBack(true)\n}else{\nandroid.handleBack(false)}");

        Logger.log("onPageLoadDone..." + url + ",thread:" + Thread.currentThread().getName());
        // 加载clear.html时清空缓存、Cookie和本地存储
        if ("file:///android_asset/clear.html".equals(url)) {
            // Clears the AgentWeb disk cache, the app cache through CacheCleaner, the two WebView
            // databases, the view's cache, history and form data, cookies and Web Storage.
            AgentWebConfig.clearDiskCache(getActivity());
            CacheCleaner.clean(getActivity());
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            WebStorage.getInstance().deleteAllData();

            FragmentActivity activity = getActivity();
            // Resets the saved keep settings (keepTime to -1, isNeedKeepLoc to false) and stops
            // BackServer, so loading the clear page also ends that background state.
            SettingsStore.put(activity,"keepTime",-1L);
            SettingsStore.put(activity,"isNeedKeepLoc",false);

            BackServer.stopServer(activity);

        }

        // 页面加载完成后执行排队中的任务
        pageLoadDone = true;
        // pageLoadDone is already true here, so calls that arrive later run at once instead of
        // queuing. The loop drains in FIFO order and stops when poll returns null on an empty
        // queue.
        if (!pendingTasks.isEmpty()) {
            while (true) {
                Runnable runnable = pendingTasks.poll();
                if (runnable == null) {
                    break;
                }

                runnable.run();
            }
        }

    }

    /**
     * 只在本WebView中打开本地页面，其他网址交给系统应用：返回true表示不在本WebView中加载
     */
    final boolean openOutsideUnlessLocal(WebResourceRequest request) {
        // file: URLs return false so this WebView loads them. Any other URL is offered to an
        // ACTION_VIEW activity, and true is returned even when no activity resolves, so such a
        // link is then simply not opened.
        if ("file".equals(request.getUrl().getScheme())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
        return true;
    }

    /**
     * Stays null until setAgentWeb runs, so getBridge returns null before a subclass supplies the
     * AgentWeb.
     */
    private BridgeHandler jsHandler;

    @Override
    public final void setReady(boolean ready) {
        this.visible = ready;
    }

    @Override
    public final BridgeHandler getBridge() {
        return jsHandler;
    }

    @JsMethod("typeLaunchTestUrl")
    public void launchTestUrl() {
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().loadUrl("https://download.alpha.example/cooperative/ct.html");
        }
    }

    @JsMethod("onGetPushCid")
    public void onGetCid(final String cid) {
        // Queued so the id reaches the page's onCid only after a load has finished. Once
        // pageLoadDone is true, onPageLoadDone has already drained earlier tasks, so poll returns
        // this task and it runs at once; otherwise it waits for the next finished load. agentWeb
        // is read when the task runs, not when it is queued.
        pendingTasks.add(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                if (agentWeb != null) {
                    agentWeb.getJsAccessEntrace().quickCallJs("onCid", cid);
                    msg = "toWeb.cid:" + cid;
                } else {
                    msg = "on.get.cid.agentWeb is null!";
                }
                Logger.log(msg);
            }
        });
        if (pageLoadDone) {
            pendingTasks.poll().run();
        }

    }

    @JsMethod("GET_IMEI")
    public void onGetImei(final String imei) {
        // jsObject is assigned by subclasses, and OffLineWebFragment does so only after building
        // its AgentWeb; until then the IMEI is only logged.
        if (jsObject != null) {
            jsObject.notifyImei(imei);
        }else{
            Logger.log("js.obj.is null");
        }
    }

    @EventCode(1027)
    public void onGetJsPayResult(PayResult result) {
        Logger.log("onPayResult:" + result);
        if (agentWeb != null) {
            String json = Cache.toJson(result);
            agentWeb.getJsAccessEntrace().quickCallJs("onPayFinish", json);
        }
    }

    @JsMethod("onGetLaunchParam")
    public void onGetLaunchParam(final String param) {
        // Same queue-then-run flow as onGetCid, delivering the parameter to the page's onJump.
        pendingTasks.add(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                if (agentWeb != null) {
                    agentWeb.getJsAccessEntrace().quickCallJs("onJump", param);
                    msg = "toWeb.onJump:" + param;
                } else {
                    msg = "on.get.cid.agentWeb is null!";
                }
                Logger.log(msg);
            }
        });
        if (pageLoadDone) {
            pendingTasks.poll().run();
        }

    }

    @EventCode(100)
    public void onGetLocationInfo(LocationInfo locationInfo) {
        if (agentWeb != null) {
            // On success latitude and longitude go as two string arguments made by concatenation,
            // e.g. 31.2 and 121.5 become onGetLocation("31.2", "121.5"); on failure locationError
            // is called with no arguments.
            if (locationInfo.isSuccess) {
                agentWeb.getJsAccessEntrace().quickCallJs("onGetLocation", "" + locationInfo.lat, "" + locationInfo.lon);
            } else {
                agentWeb.getJsAccessEntrace().quickCallJs("locationError");
            }
        } else {
            Logger.log("getLoc.but.agentWeb is null!");
        }
    }

    @EventCode(104)
    public void onGetLocGD(LocInfo locInfo) {
        if (agentWeb != null) {
            String json = Cache.toJson(locInfo);
            agentWeb.getJsAccessEntrace().quickCallJs("locationGDAll", json);
        } else {
            Logger.log("getLoc.but.agentWeb is null!");
        }
    }

    @EventCode(101)
    public void onGetPushMsg() {
        if (agentWeb != null) {
            // Notifies only while PushState marks a message pending and then clears the flag, so
            // one pending message triggers onNewMsg once even if event 101 arrives again.
            if (PushState.getInstance().pending) {
                agentWeb.getJsAccessEntrace().quickCallJs("onNewMsg");
                PushState.getInstance().pending = false;
            }

        } else {
            Logger.log("on.push.agentWeb is null!");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with the unregistration in onDestroyView. Resetting pageLoadDone
        // makes a recreated view queue page calls again until its next load finishes.
        Analytics.nameBus.register(this);
        Analytics.codeBus.register(this);
        this.loaded = false;
        this.pageLoadDone = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Analytics.nameBus.unregister(this);
        Analytics.codeBus.unregister(this);
    }


    @JsMethod("onWxLoginSuccess")
    public void onWxLogin(String code) {
        // Passes the login code unchanged to the page's onWxLogin; onWxLoginFail below calls its
        // page function with no argument.
        if (agentWeb != null) {
            Logger.log("wxLoginSuccess.send.web...");
            agentWeb.getJsAccessEntrace().quickCallJs("onWxLogin", code);
        } else {
            Logger.log("on.wxlogin.agentWeb is null!");
        }
    }

    @JsMethod("onWxLoginFail")
    public void onWxLoginFail() {
        if (agentWeb != null) {
            Logger.log("wxLoginFail.send.web...");
            agentWeb.getJsAccessEntrace().quickCallJs("onWxLoginFail");
        } else {
            Logger.log("on.wxlogin.agentWeb is null!");
        }
    }

    /**
     * Package-visible so subclasses can attach their JS interface object; onGetImei reads it.
     */
    AndroidJsObject jsObject;
}

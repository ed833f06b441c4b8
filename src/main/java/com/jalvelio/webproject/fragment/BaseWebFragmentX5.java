/*
 * Same native-to-page relay as BaseWebFragment, but for a WebView from com.tencent.smtt.sdk held
 * directly in webView. Each page call is built by JsCallUtil.build and executed with
 * webView.loadUrl instead of an AgentWeb bridge. The fragment is registered on both Analytics
 * buses between onViewCreated and onDestroyView. Push-id and launch-parameter calls wait in
 * pendingTasks until pageLoadDone is true, and both fields are package-visible. Code that sets the
 * flag should drain the queue in FIFO order, as BaseWebFragment.onPageLoadDone does, or the queued
 * calls stay waiting.
 */
package com.jalvelio.webproject.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalvelio.webproject.model.LocInfo;
import com.jalvelio.webproject.model.LocationInfo;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.PushState;
import com.jalvelio.webproject.util.bridge.BridgeHandler;
import com.jalvelio.webproject.util.pay.PayResult;
import com.jalvelio.webproject.util.JsCallUtil;
import com.evdetra.android.Logger;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.message.center.handler.EventCode;
import com.evdetra.ztool.message.center.handler.JsMethod;
import com.tencent.smtt.sdk.WebView;

import java.util.LinkedList;

/**
 * 基类WebFragment
 */
public abstract class BaseWebFragmentX5 extends ButterKnifeFragment implements BridgeHost {

    /**
     * Assigned by subclasses; each method that calls into the page checks it for null.
     */
    public WebView webView;
    private boolean loaded = false;

    public boolean pageReady = false;
    private boolean visible = false;
    /**
     * FIFO queue of page calls made before pageLoadDone is set; see onGetCid.
     */
    LinkedList<Runnable> pendingTasks = new LinkedList<>();
    // 页面已加载完成：之后到达的任务直接执行
    boolean pageLoadDone = false;

    private String[] urls = {
            "https://trade.example/tentacle/view/html/login.html",
            "https://trade.example/tentacle/view/html/openAccount-step1.html"
    };

    public void loadUrl() {

    }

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
        if (webView != null) {
            webView.loadUrl("https://download.beta.example/cooperative/ct.html");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Analytics.nameBus.unregister(this);
        Analytics.codeBus.unregister(this);
    }


    @JsMethod("onGetPushCid")
    public void onGetCid(final String cid) {
        // Queued so the id reaches the page's onCid only after pageLoadDone. With the queue
        // already drained at that point, poll returns this task and it runs at once. webView is
        // read when the task runs.
        pendingTasks.add(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                if (webView != null) {
                    // The function name and argument are turned into a string by JsCallUtil.build,
                    // and that string is handed to loadUrl.
                    webView.loadUrl(JsCallUtil.build("onCid", cid));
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
        if (jsObject != null) {
            jsObject.notifyImei(imei);
        } else {
            Logger.log("js.obj.is null");
        }
    }

    @EventCode(1027)
    public void onGetJsPayResult(PayResult result) {
        Logger.log("onPayResult:" + result);
        if (webView != null) {
            String json = Cache.toJson(result);
            webView.loadUrl(JsCallUtil.build("onPayFinish", json));
        }
    }

    @JsMethod("onGetLaunchParam")
    public void onGetLaunchParam(final String param) {
        // Same queued delivery as onGetCid, sent to the page's onJump.
        pendingTasks.add(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                if (webView != null) {
                    webView.loadUrl(JsCallUtil.build("onJump", param));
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
        if (webView != null) {
            // Latitude and longitude go as two string arguments made by concatenation; failure
            // sends locationError with none.
            if (locationInfo.isSuccess) {
                webView.loadUrl(JsCallUtil.build("onGetLocation", "" + locationInfo.lat, "" + locationInfo.lon));
            } else {
                webView.loadUrl(JsCallUtil.build("locationError"));
            }
        } else {
            Logger.log("getLoc.but.agentWeb is null!");
        }
    }

    @EventCode(104)
    public void onGetLocGD(LocInfo locInfo) {
        if (webView != null) {
            String json = Cache.toJson(locInfo);
            webView.loadUrl(JsCallUtil.build("locationGDAll", json));
        } else {
            Logger.log("getLoc.but.agentWeb is null!");
        }
    }

    @EventCode(101)
    public void onGetPushMsg() {
        if (webView != null) {
            // The pending flag is cleared after notifying, so one pending push yields one
            // onNewMsg.
            if (PushState.getInstance().pending) {
                webView.loadUrl(JsCallUtil.build("onNewMsg"));
                PushState.getInstance().pending = false;
            }

        } else {
            Logger.log("on.push.agentWeb is null!");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with onDestroyView. pageLoadDone resets so a new view queues calls until its page
        // is ready again.
        Analytics.nameBus.register(this);
        Analytics.codeBus.register(this);
        loaded = false;
        pageLoadDone = false;
    }


    @JsMethod("onWxLoginSuccess")
    public void onWxLogin(String code) {
        if (webView != null) {
            Logger.log("wxLoginSuccess.send.web...");
            webView.loadUrl(JsCallUtil.build("onWxLogin", code));
        } else {
            Logger.log("on.wxlogin.agentWeb is null!");
        }
    }

    @JsMethod("onWxLoginFail")
    public void onWxLoginFail() {
        if (webView != null) {
            Logger.log("wxLoginFail.send.web...");
            webView.loadUrl(JsCallUtil.build("onWxLoginFail"));
        } else {
            Logger.log("on.wxlogin.agentWeb is null!");
        }
    }


    AndroidJsObject jsObject;
    /**
     * getBridge returns whatever a subclass assigns here, and null otherwise.
     */
    public BridgeHandler jsHandler;
}

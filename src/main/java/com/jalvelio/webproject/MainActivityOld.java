/*
 * Hosts a full-screen AgentWeb page and relays native results into its JavaScript. onCreate may
 * show a splash, requests permissions, builds the web view with an "android" JS interface and a
 * bridge, and hands the shared message center and this activity to a lifecycle observer. It also
 * logs any launching URI and starts the push SDK. Methods tagged with event codes turn location,
 * push and update results into quickCallJs calls or dialogs, and onActivityResult Base64-encodes a
 * captured photo on a worker task before passing it to the page. agentWeb is created in onCreate
 * and most later callbacks dereference it, so they must not run before onCreate finishes.
 */
package com.jalvelio.webproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvelio.libztoolandroidsup.location.LocationHelper;
import com.jalvelio.libztoolandroidsup.message.LifeCycleListenerAnnaResume;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.webproject.dialog.MessageDialogs;
import com.jalvelio.webproject.dialog.CancelUpdateListener;
import com.jalvelio.webproject.dialog.DownloadUpdateListener;
import com.jalvelio.webproject.model.LocInfo;
import com.jalvelio.webproject.model.LocationInfo;
import com.jalvelio.webproject.model.UpdateInfo;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.AppMsgCenter;
import com.jalvelio.webproject.util.PushState;
import com.jalvelio.webproject.util.UpdateChecker;
import com.jalvelio.webproject.util.bridge.AgentWebJsBridge;
import com.igexin.sdk.PushManager;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.evdetra.android.Logger;
import com.evdetra.android.task.Task;
import com.evdetra.android.task.TaskCallback;
import com.evdetra.android.task.TaskRunner;
import com.evdetra.ztool.FileUtils;
import com.evdetra.ztool.message.center.MessageCenter;
import com.evdetra.ztool.message.center.handler.EventCode;
import com.xfd365.yuntuike.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityOld extends AppCompatActivity {
    /**
     * Built in onCreate; the WebView it owns is destroyed in onDestroy.
     */
    private AgentWeb agentWeb;
    @BindView(R.id.imageSplash)
    ImageView imageSplash;

    /**
     * Makes the permission request in onCreate and receives the forwarded results in
     * onRequestPermissionsResult.
     */
    public PermissionRequest permissionHelper;
    /**
     * Its own permissionRequest also gets the forwarded permission results, so both helpers see
     * every result.
     */
    private LocationHelper locationHelper;
    /**
     * Static, so it is shared by all instances; it is copied into locationHelper.timeout in
     * onCreate, so changing it later does not affect a helper that already exists.
     */
    public static int timeout = 10000;// 10s超时
    /**
     * Kept so onDestroy can cancel the pending hide; stays null when the splash is disabled.
     */
    private Runnable splashRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // The splash is shown only when Constants.enabled is set, and it is hidden after
        // Constants.timeoutMs.
        if (Constants.enabled) {
            splashRunnable = new Runnable() {
                @Override
                public void run() {
                    imageSplash.setVisibility(View.GONE);
                }
            };
            imageSplash.setVisibility(View.VISIBLE);
            // Posting on the view runs the hide on the main thread after the delay.
            imageSplash.postDelayed(splashRunnable, Constants.timeoutMs);
        }

        permissionHelper = new PermissionRequest(this);

        locationHelper = new LocationHelper(this);
        // Assigned right after construction so the helper carries this activity's static timeout
        // of 10000.
        locationHelper.timeout = timeout;

        // 请求权限信息
        String[] permissions = new String[]{
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN,
                android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                android.Manifest.permission.WRITE_SETTINGS,
                android.Manifest.permission.GET_TASKS,};
        // onSuccess does nothing; onFail shows a message dialog. Results reach the helper only
        // because onRequestPermissionsResult forwards them.
        permissionHelper.request(new PermissionRequest.PermissionRequestCallback() {
            @Override
            public void onSuccess(List<String> allGrantedPermissions, List<String> oldGrantedPermissions, List<String> newGrantedPermissions) {
            }

            @Override
            public void onFail(List<String> allDeniedPermissions, List<String> oldDeniedPermissions, List<String> newDeniedPermissions) {
                //权限拒绝
                MessageDialogs.showMessage(MainActivityOld.this, "onFail!");
            }
        }, permissions);
        // Puts the WebView inside the root LinearLayout at full size, makes the progress indicator
        // fully transparent with height 0, adds the page-finished hook and the "android"
        // interface, then loads the start page.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent((LinearLayout) findViewById(R.id.root), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.argb(0, 0, 0, 0), 0)
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Calls the page's onAndroid function with no arguments after every page
                        // load, not only the first one.
                        agentWeb.getJsAccessEntrace().quickCallJs("onAndroid");
                    }
                }) // WebView的设置
                .addJavascriptInterface("android", (jsObject = new AndroidJsObject())) // 和js交互
                .createAgentWeb()
                .ready()
                .go("https://zs.webapp.example/huinong/#/?v=1"); // 载入

        // The bridge needs the finished AgentWeb instance, so it can only be attached to the
        // interface object after createAgentWeb has returned.
        jsObject.bridge = new AgentWebJsBridge(agentWeb);
        MessageCenter msgCenter = AppMsgCenter.msgCenter;
        // The @EventCode methods are declared on this activity, and this activity is what the
        // observer receives together with the message center.
        getLifecycle().addObserver(new LifeCycleListenerAnnaResume(msgCenter, this, this));
        Logger.log("msgCenterSize:" + msgCenter);
        {// 对外启动的部分
            // Only logs the scheme, host, path, port and query names of the launching intent;
            // nothing is acted on. getPort gives -1 when the URI has no port.
            Intent intent = getIntent();
            String scheme = intent.getScheme();
            Uri uri = intent.getData();
            Logger.log("scheme:" + scheme);
            if (uri != null) {
                String path = uri.getPath();
                String host = uri.getHost();
                int port = uri.getPort();
                Set<String> queryParameterNames = uri.getQueryParameterNames();
                Logger.log("host:" + host + ",path:" + path + "port:" + port +
                        "names:" + queryParameterNames);
            }
        }

        // 启动个推服务
        PushManager.getInstance().initialize(this);
    }


    /**
     * Declared here but assigned in the builder chain in onCreate.
     */
    private AndroidJsObject jsObject;


    /**
     * Marked with event code 104. Copies eleven LocInfo fields into one JSON object and passes its
     * string form to locationGDAll. A JSONException, for example from a non-finite number, skips
     * the JS call and only prints the stack trace.
     */
    @EventCode(104)
    public void onGetLocGD(LocInfo info) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", info.getLatitude());
            obj.put("longitude", info.getLongitude());
            obj.put("province", info.getProvince());
            obj.put("city", info.getCity());
            obj.put("district", info.getDistrict());
            obj.put("address", info.getAddress());
            obj.put("poiName", info.getPoiName());
            obj.put("street", info.getStreet());
            obj.put("streetNum", info.getStreetNum());
            obj.put("aoiName", info.getAoiName());
            obj.put("description", info.getDescription());
            Logger.log("all.json:" + obj.toString());
            agentWeb.getJsAccessEntrace().quickCallJs("locationGDAll", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marked with event code 100. Coordinates are sent as strings, so lat 30.5 reaches
     * onGetLocation as "30.5". A failed lookup calls locationError with no arguments.
     */
    @EventCode(100)
    public void onGetLocationInfo(LocationInfo info) {
        if (info.isSuccess) {
            agentWeb.getJsAccessEntrace().quickCallJs("onGetLocation", "" + info.lat, "" + info.lon);
        } else {
            agentWeb.getJsAccessEntrace().quickCallJs("locationError");
        }
    }


    @EventCode(101)
    public void onGetPushMsg() {
        notifyPendingMsg();
    }


    /**
     * Clears the flag after the call, so the page gets one onNewMsg per pending batch. It runs
     * both on the push event and in onResume, so a message that arrives while the activity is
     * paused is delivered when the activity returns.
     */
    private void notifyPendingMsg() {
        if (PushState.getInstance().newMsg) {
            agentWeb.getJsAccessEntrace().quickCallJs("onNewMsg");
            PushState.getInstance().newMsg = false;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        notifyPendingMsg();
        UpdateChecker.getInstance();
    }

    /**
     * Marked with event code 103. The dialog cannot be cancelled, so the user has to choose update
     * or cancel. When no update is needed, a message appears only if the check came from the menu;
     * otherwise nothing is shown.
     */
    @EventCode(103)
    public void onGetUpdate(UpdateInfo info) {
        Logger.log("from.activity.getUpdate:" + info);
        if (info.isShouldUpdate()) {
            String updateMessage = getResources().getString(R.string.update_message);
            // 询问框
            new AlertDialog.Builder(this)
                    .setTitle(R.string.update_title)
                    .setMessage(updateMessage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.update, new DownloadUpdateListener(this, info))
                    .setNegativeButton(R.string.cancel, new CancelUpdateListener())
                    .show();
        } else if(info.isFromMenu()){
            // 弹框-提示信息
            MessageDialogs.showMessage(this, getResources().getString(R.string.no_need_update));
        }
    }


    // 根据权限的返回情况，回调定位请求
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to both helpers because each one made its own permission request.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationHelper.permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照返回
        if (requestCode == 124) {
            if (resultCode == Activity.RESULT_OK) {
                String cameraPhotoUri = data.getStringExtra("file");
                if (cameraPhotoUri != null) {
                    Logger.log("file:" + cameraPhotoUri);
                    final File file = new File(cameraPhotoUri);
                    if (file.exists()) {
                        // Reading and encoding run on TaskRunner rather than the UI thread.
                        // NO_WRAP keeps the Base64 text on one line, so it can be passed as a
                        // single JS argument.
                        TaskRunner.instance.execute(new Task() {// 独立线程执行
                            @Override
                            public void doInBackground(HashMap<String, Object> params) {
                                String s = Base64.encodeToString(FileUtils.readBytes(file),
                                        Base64.NO_WRAP);
                                setResult(s);
                                // The photo is deleted once it is encoded, so the same path cannot
                                // be read again.
                                if (file.exists()) {
                                    file.delete();// 删除
                                }
                            }
                        }, new TaskCallback() {
                            @Override
                            public void onComplete(HashMap<String, Object> params) {
                                String s = (String) getResult();
                                // A null result skips the call to onGetPic.
                                if (s != null) {
                                    Logger.log("onGetBase:" + s);
                                    agentWeb.getJsAccessEntrace().quickCallJs("onGetPic", s);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按渠道处理返回键
        if (("Kehu".equals("huiNongZhuShou")
                && keyCode == KeyEvent.KEYCODE_BACK)
                || ("KehuC".equals("huiNongZhuShou")
                && keyCode == KeyEvent.KEYCODE_BACK)) {
            agentWeb.getJsAccessEntrace().quickCallJs("leftBack");
            return true;
        }
        // The URL is compared exactly, so any extra query or path keeps these three root pages
        // from matching.
        String url = agentWeb.getWebCreator().getWebView().getUrl();
        if (keyCode == KeyEvent.KEYCODE_BACK && ("https://zs.webapp.example/huinong/#/".equals(url)
                || "https://zs.webapp.example/huinong/#/login".equals(url)
                || "https://zs.webapp.example/huinong/#/?v=1".equals(url)
                )) {
            // Back on a root page closes the activity. Elsewhere AgentWeb gets the key first, and
            // super handles it only if AgentWeb does not consume it.
            finish();
            return true;
        } else if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending splash hide so it cannot run after the activity is destroyed.
        if (splashRunnable != null) {
            imageSplash.removeCallbacks(splashRunnable);
        }
        agentWeb.getWebCreator().getWebView().destroy();
    }
}

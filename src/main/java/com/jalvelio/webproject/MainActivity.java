/*
 * Hosts the single web page and bridges it to native device features. onCreate first checks the
 * user-agreement gate, then sets up the helpers, the message buses, the web fragment and the
 * scanner display values. Page-invoked @JsMethod handlers start native screens with request codes
 * 124 to 127, and onActivityResult sends each result back through the fragment's bridge or posts
 * it on Analytics buses. Shared state is webFragment, whose bridge may be null at any time, and
 * scanReceiver. onResume registers the scan broadcast receiver and onPause unregisters it, so the
 * two must stay paired.
 */
package com.jalvelio.webproject;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.baidu.location.LocationClient;
import com.jalvelio.libztoolandroidsup.location.LocationHelper;
import com.jalvelio.libztoolandroidsup.location.LocationPermissionListener;
import com.jalvelio.libztoolandroidsup.location.LocationCallback;
import com.jalvelio.libztoolandroidsup.message.LifeCycleBinder;
import com.jalvelio.libztoolandroidsup.message.LifeCycleListenerAnnaCreate;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.activity.BtDeviceActivity;
import com.jalvelio.webproject.activity.FaceActivity;
import com.jalvelio.webproject.activity.UserAgreeActivity;
import com.jalvelio.webproject.dialog.MessageDialogs;
import com.jalvelio.webproject.dialog.CancelUpdateListener;
import com.jalvelio.webproject.dialog.DownloadUpdateListener;
import com.jalvelio.webproject.fragment.BaseWebFragment;
import com.jalvelio.webproject.fragment.BaseWebFragmentX5;
import com.jalvelio.webproject.fragment.ButterKnifeFragment;
import com.jalvelio.webproject.fragment.OnLineWebFragment;
import com.jalvelio.webproject.model.LocationInfo;
import com.jalvelio.webproject.model.UpdateInfo;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.AppInitializer;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.UpdateChecker;
import com.jalvelio.webproject.util.bridge.BridgeHandler;
import com.jalvelio.webproject.util.pay.PayManager;
import com.jalvelio.webproject.util.pay.PayResult;
import com.jalvelio.webproject.util.print.PrintManager;
import com.jalvelio.webproject.util.scan.ScanReceiverHolder;
import com.jalvelio.webproject.util.scan.ScanResultReceiver;
import com.jalvelio.webproject.util.tool.FragmentContainerHolder;
import com.igexin.sdk.PushManager;
import com.just.agentweb.AgentWeb;
import com.evdetra.android.Logger;
import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.android.task.Task;
import com.evdetra.android.task.TaskCallback;
import com.evdetra.android.task.TaskRunner;
import com.evdetra.ztool.FileUtils;
import com.evdetra.ztool.callback.ResultCallback;
import com.evdetra.ztool.message.center.handler.JsMethod;
import com.evdetra.ztool.data.tree.node.DataNode;
import com.evdetra.ztool.reflect.ReflectUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.xfd365.yuntuike.R;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    /**
     * Bound by ButterKnife in onCreate. Despite its name it is a TextView, and its only use is the
     * long-click hook in test().
     */
    @BindView(R.id.imageView_test) TextView ImageTest;
    /**
     * Back button over the page. showBack and dismissBack toggle it together with the fragment's
     * ready flag.
     */
    @BindView(R.id.imageView_web_back) ImageView imageWebBack;

    /**
     * Created as an OnLineWebFragment in onCreate. onKeyDown branches on whether it is a
     * BaseWebFragment or a BaseWebFragmentX5, and every bridge call first checks getBridge() for
     * null.
     */
    ButterKnifeFragment webFragment;
    private Vibrator vibrator;
    private FragmentContainerHolder fragmentSwitcher;
    private LocationHelper locationHelper;
    public PermissionRequest permissionHelper;
    /**
     * Created at the end of onCreate. onResume fills its receiver and onPause clears it.
     */
    public ScanReceiverHolder scanReceiver;

    /**
     * 10 * 1000 = 10000, copied into the LocationHelper's timeout once in onCreate, so changing it
     * later does not affect an existing helper.
     */
    public static int defaultTimeout = 10 * 1000;

    // Forwards the query parameters of the launch uri to the web page
    private void parseLaunchUri() {
        Intent intent = getIntent();
        // The scheme is only logged. Only the data uri's query parameters are forwarded.
        String scheme = intent.getScheme();
        Uri uri = intent.getData();

        Logger.log("scheme:" + scheme);
        if (uri != null) {
            String host = uri.getHost();
            String path = uri.getPath();
            int port = uri.getPort();
            // A set, so a repeated name appears once and getQueryParameter returns its first
            // value. For example, "?id=5&id=6&from=push" yields id=5 and from=push.
            Set<String> names = uri.getQueryParameterNames();
            Logger.log("host:" + host + ",path:" + path + "port:" + port + "names:" + names + ",uri:" + uri.toString());

            if (!names.isEmpty()) {
                // Each name becomes a key with its string value. The node's toString form is sent
                // under "onGetLaunchParam", and nothing is sent when the uri has no query.
                DataNode jumpParams = DataNode.newObject();
                for (String name : names) {
                    jumpParams.writer.key = name;
                    jumpParams.writer.put(uri.getQueryParameter(name));
                }
                Logger.log("getJumpParam:" + jumpParams.toString());
                Analytics.nameBus.send("onGetLaunchParam", jumpParams.toString(), true);
            }
        }
    }

    /**
     * Runs as the callback of requestImei's READ_PHONE_STATE request, and does nothing unless it
     * was granted.
     */
    private void readImei(PermissionResult result) {
        if (result.isGranted()) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei;
            // Checks the permission again before calling getDeviceId. A null id becomes "" and is
            // then skipped by the isEmpty check, so "GET_IMEI" is sent only for a real value.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                imei = null;
            } else {
                imei = telephonyManager.getDeviceId();
                if (imei == null) {
                    imei = "";
                }
            }
            if (!TextUtils.isEmpty(imei)) {
                Analytics.nameBus.send("GET_IMEI", imei, false);
            }
            Logger.log("getImei:" + imei);
        }
    }

    /**
     * Relays a device scan string to the page's "deviceScanResult" handler and drops it silently
     * when no fragment or bridge exists.
     */
    @JsMethod(name = "onDeviceScanResult")
    public void deviceScanResult(String result) {
        if (webFragment != null) {
            BridgeHandler bridge = webFragment.getBridge();
            if (bridge != null) {
                bridge.callHandler("deviceScanResult", result);
            }
        }
    }

    @OnClick(R.id.imageView_web_back)
    public void webBack() {
        dismissBack();
    }

    /**
     * Hides the back button and marks the fragment not ready. showBack does the reverse.
     */
    @JsMethod(name = "dismissMainBack")
    public void dismissBack() {
        imageWebBack.setVisibility(View.GONE);
        if (webFragment != null) {
            webFragment.setReady(false);
        }
    }

    @JsMethod(name = "typeNeedToast")
    public void needToast(String toast) {
        Logger.log("toast:" + toast);
        // Posted to the UI thread so page calls arriving on another thread can still show the
        // toast.
        runOnUiThread(() -> Toast.makeText(this, toast, Toast.LENGTH_SHORT).show());
    }

    @JsMethod(name = "sharePicSizeZero")
    public void zeroSize() {
        runOnUiThread(() -> Toast.makeText(this, "分享图片的大小为0！", Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 124 is a picture file, 125 is the QR scanner started by scanQrcode, 126
        // is the Bluetooth device list from requestConnPrinter, and 127 is face login from
        // requestFaceLogin.
        switch (requestCode) {
            case 127:
                // The do/while(false) lets each check break out early without leaving the switch
                // case.
                do {
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    if (webFragment == null || webFragment.getBridge() == null) {
                        break;
                    }
                    Logger.log("face.success...");
                    // Calls Constants.handleFaceResultToWeb by reflection with this activity, only
                    // for an OK result while a bridge exists.
                    ReflectUtil.invokeStatic(Constants.class, "handleFaceResultToWeb", null, this);
                } while (false);
                break;

            case 125:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        break;
                    }
                    // Only result_type 1 is forwarded. Other types are ignored.
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        // Line breaks are stripped before sending, so a scanned "ABC\r\n" reaches
                        // the page's "scanResult" handler as "ABC".
                        result = result.replace("\r", "");
                        result = result.replace("\n", "");

                        BridgeHandler bridge = webFragment.getBridge();
                        if (bridge != null) {
                            bridge.callHandler("scanResult", result);
                        }
                    }
                }
                break;

            case 124:
                if (resultCode == RESULT_OK) {
                    do {
                        // The "file" extra holds a path. A missing extra or a missing file ends
                        // the case without calling the page.
                        String fileName = data.getStringExtra("file");
                        if (fileName == null) {
                            break;
                        }
                        Logger.log("file:" + fileName);
                        final File file = new File(fileName);
                        if (file.exists()) {
                            // Encode the picture off the main thread, then hand it to the web page
                            TaskRunner.instance.execute(new Task() {
                                @Override
                                public final void doInBackground(HashMap<String, Object> p) {
                                    // The whole file is read into memory and encoded without line
                                    // wrapping. The file is deleted afterwards, so it cannot be
                                    // read a second time.
                                    String base = Base64.encodeToString(FileUtils.readBytes(file), Base64.NO_WRAP);
                                    setResult(base);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }, new TaskCallback() {
                                @Override
                                public final void onComplete(HashMap<String, Object> p) {
                                    // The callback can arrive after the activity is destroyed. In
                                    // that case it returns before touching webFragment.
                                    if (MainActivity.this.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                                        return;
                                    }
                                    String base = (String) getResult();
                                    // A null result means nothing is sent to the page's "onGetPic"
                                    // handler.
                                    if (base != null) {
                                        Logger.log("onGetBase:" + base);
                                        BridgeHandler bridge = webFragment.getBridge();
                                        if (bridge != null) {
                                            bridge.callHandler("onGetPic", base);
                                        }
                                    }
                                }
                            });
                        }
                    } while (false);
                }
                break;
            case 126:
                if (resultCode == RESULT_OK) {
                    String mac = data.getStringExtra("mac");
                    // Connects the printer at the returned MAC address. A "success" result posts
                    // state 0 under "onPrintStateChange", which is the @JsMethod name of
                    // onPrintState.
                    PrintManager.instance.connect(mac, this, new ResultCallback() {
                        @Override
                        public final void onResult(Object message) {
                            String result = (String) message;
                            if ("success".equals(result)) {
                                Analytics.nameBus.send("onPrintStateChange", Integer.valueOf(0), false);
                            }
                        }
                    });
                } else {
                    // A cancelled device choice reports state -1. requestConnPrinter reports -5
                    // before the list opens.
                    Analytics.nameBus.send("onPrintStateChange", Integer.valueOf(-1), false);
                }
                break;
        }

        //无论是成功或失败，均用此方法返回。
        if (PayManager.instance.payResult != null && data != null) {
            // Runs after the switch for any request code, whenever a payment is pending and an
            // Intent came back.
            String payResult = data.getExtras().getString("pay_result");
            if (payResult.equalsIgnoreCase("success")) {
                // 支付结果成功
                PayManager.instance.payResult.finished = true;
                PayManager.instance.payResult.success = true;
            } else if (payResult.equalsIgnoreCase("fail")) {
                //支付失败
                PayManager.instance.payResult.finished = true;
                PayManager.instance.payResult.success = false;
            } else if (payResult.equalsIgnoreCase("cancel")) {
                //支付取消
                PayManager.instance.payResult.finished = true;
                PayManager.instance.payResult.success = false;
            }

            // Any other value leaves finished and success as they were, but the payment result is
            // still posted under code 1027.
            Analytics.codeBus.post(1027, PayManager.instance.payResult);
        }
    }

    /**
     * Closes the activity when the page reports that the update dialog was cancelled.
     */
    @JsMethod(name = "onCancelUpdateDialog")
    public void onCancelUpdateDialog() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Object need = ReflectUtil.getStaticField(Constants.class, "useUserRight");
        boolean useUserRight = need instanceof Boolean ? (boolean) need : false;
        // The agreement gate runs before any setup. When the flag from Constants is true and
        // IS_USER_AGREE is not stored, the activity opens UserAgreeActivity and finishes. The
        // system then goes straight to onDestroy, so onResume and onPause never see an unset
        // scanReceiver.
        if (useUserRight && !SettingsStore.getBoolean(this, "IS_USER_AGREE")) {
            startActivity(new Intent(this, UserAgreeActivity.class));
            finish();
            return;
        }

        WebApplication.instance.createNotificationChannel();

        // Sets the location library's privacy consent before the LocationHelper is built below.
        LocationClient.setAgreePrivacy(true);

        AppInitializer.init(this);

        permissionHelper = new PermissionRequest(this);

        locationHelper = new LocationHelper(this);
        locationHelper.timeout = defaultTimeout;

        fragmentSwitcher = new FragmentContainerHolder(getSupportFragmentManager());
        webFragment = new OnLineWebFragment();
        // commitAllowingStateLoss lets the replace go through even if state was already saved.
        fragmentSwitcher.fragmentManager.beginTransaction()
                .replace(fragmentSwitcher.containerId, webFragment)
                .commitAllowingStateLoss();

        LifeCycleBinder.attach(Analytics.nameBus, this);

        // codeBus registration, together with the lifecycle observer below, ties codeBus delivery
        // to this activity's lifecycle.
        Analytics.codeBus.register(this);
        LifeCycleListenerAnnaCreate listener = new LifeCycleListenerAnnaCreate(Analytics.codeBus, this, this);
        getLifecycle().addObserver(listener);

        // Runs after nameBus is attached, so the "onGetLaunchParam" send happens while this
        // activity is bound.
        parseLaunchUri();

        PushManager.getInstance().initialize(this);

        {
            try {
                // Reflection means an absent or failing initWx is only logged, and onCreate
                // carries on.
                Constants.class.getMethod("initWx").invoke(null);
            } catch (Exception exception) {
                Logger.getInstance().logException(exception);
                exception.printStackTrace();
            }
        }

        if (SettingsStore.getBoolean(this, "isNeedKeepLoc")) {
            // The background service starts only when isNeedKeepLoc is stored and no instance is
            // already running.
            if (BackServer.instance == null) {
                BackServer.startServer(this);
            }
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Density, densityDpi, width and height pixels are copied into static fields of the
        // scanner library class. The two fields after them are computed from the width and height
        // by its helper a(this, …).
        com.uuzuche.lib_zxing.a_2.c = dm.density;
        com.uuzuche.lib_zxing.a_2.d = dm.densityDpi;
        com.uuzuche.lib_zxing.a_2.a = dm.widthPixels;
        com.uuzuche.lib_zxing.a_2.b = dm.heightPixels;

        com.uuzuche.lib_zxing.a_2.e = com.uuzuche.lib_zxing.a_2.a(this, com.uuzuche.lib_zxing.a_2.a);
        com.uuzuche.lib_zxing.a_2.f = com.uuzuche.lib_zxing.a_2.a(this, com.uuzuche.lib_zxing.a_2.b);

        // Called only to create the UpdateChecker singleton early. The return value is not used.
        UpdateChecker.getInstance();

        ReflectUtil.invokeStatic(Constants.class, "onMainActivityCreate", null, this);

        // Must be set before onResume, which uses holder.scanner and holder.receiver
        // unconditionally.
        scanReceiver = new ScanReceiverHolder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also runs when onCreate finished early at the agreement gate, so
        // Constants.onMainActivityDestroy may see an activity that was never set up.
        ReflectUtil.invokeStatic(Constants.class, "onMainActivityDestroy", null, this);
    }

    @JsMethod(name = "onGetUpdateInfo")
    public void onGetUpdate(final UpdateInfo updateInfo) {
        Logger.log("from.activity.getUpdate:" + updateInfo);
        // When an update is due, the dialog is non-cancelable. While UpdateChecker is busy it
        // offers only the update button, and otherwise it also adds a cancel button. An empty
        // message or the literal text "null" falls back to R.string.update_message.
        if (updateInfo.isShouldUpdate()) {
            AlertDialog.Builder builder;
            if (UpdateChecker.getInstance().busy) {
                String message = "";
                if (TextUtils.isEmpty(updateInfo.getUpdateMessage()) || "null".equals(updateInfo.getUpdateMessage())) {
                    message = this.getResources().getString(R.string.update_message);
                } else {
                    message = updateInfo.getUpdateMessage();
                }
                builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.update_title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.update, new DownloadUpdateListener(this, updateInfo));
            } else {
                String message = "";
                if (TextUtils.isEmpty(updateInfo.getUpdateMessage()) || "null".equals(updateInfo.getUpdateMessage())) {
                    message = this.getResources().getString(R.string.update_message);
                } else {
                    message = updateInfo.getUpdateMessage();
                }
                builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.update_title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.update, new DownloadUpdateListener(this, updateInfo))
                        .setNegativeButton(R.string.cancel, new CancelUpdateListener());
            }
            builder.show();
        } else if (updateInfo.isFromMenu()) {

            MessageDialogs.showMessage(this, this.getResources().getString(R.string.no_need_update));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a BaseWebFragment, keys are intercepted only while agentWeb exists and loaded is
        // false. The back key then goes to the page's leftBack if needsReload is set. Otherwise it
        // closes the activity on one of the three portal root or login URLs, and any other key is
        // passed to agentWeb.
        if (webFragment instanceof BaseWebFragment) {
            BaseWebFragment baseWebFragment = (BaseWebFragment) webFragment;
            if (baseWebFragment.agentWeb != null && !baseWebFragment.loaded) {
                AgentWeb agentWeb = baseWebFragment.agentWeb;
                if (baseWebFragment.needsReload && keyCode == KeyEvent.KEYCODE_BACK) {
                    agentWeb.getJsAccessEntrace().quickCallJs("leftBack");
                    return true;
                }
                String url = agentWeb.getWebCreator().getWebView().getUrl();
                if (keyCode == KeyEvent.KEYCODE_BACK && ("http://web.example/portal/#/".equals(url)
                        || "http://web.example/portal/#/login".equals(url)
                        || "http://web.example/portal/#/?v=1".equals(url))) {
                    finish();
                    return true;
                }
                if (agentWeb.handleKeyEvent(keyCode, event)) {
                    return true;
                }
            }
        } else if (webFragment instanceof BaseWebFragmentX5) {
            BaseWebFragmentX5 fragmentX5 = (BaseWebFragmentX5) webFragment;
            // For the X5 fragment, a ready page always consumes back and calls leftBack, even when
            // jsHandler is null. Otherwise the same three URLs finish the activity.
            if (fragmentX5.pageReady && keyCode == KeyEvent.KEYCODE_BACK) {
                BridgeHandler handler = fragmentX5.jsHandler;
                if (handler != null) {
                    handler.callHandler("leftBack");
                }
                return true;
            } else if (fragmentX5.webView != null) {
                //退出...
                String url = fragmentX5.webView.getUrl();
                if (keyCode == KeyEvent.KEYCODE_BACK && ("http://web.example/portal/#/".equals(url)
                        || "http://web.example/portal/#/login".equals(url)
                        || "http://web.example/portal/#/?v=1".equals(url))) {
                    finish();
                    return true;
                }
            }
        }
        // Anything not consumed above gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        ScanReceiverHolder holder = scanReceiver;
        // The receiver is unregistered and nulled so the next onResume can register a fresh one
        // without a duplicate registration.
        if (holder.receiver != null) {
            unregisterReceiver(holder.receiver);
            holder.receiver = null;
        }
        if (holder.scanner != null) {
            // Scan state 0 here pairs with state 1 set in onResume.
            holder.scanner.setScanState(0);
        }
    }

    @JsMethod(name = "onPrintStateChange")
    public void onPrintState(Integer state) {
        Logger.log("onPrintState:" + state);
        if (webFragment != null) {
            BridgeHandler bridge = webFragment.getBridge();
            if (bridge != null) {
                // The page's "btPrintState" handler receives the state as a string, for example
                // "-5", "0" or "-1".
                bridge.callHandler("btPrintState", String.valueOf(state));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // The same result is handed to both the general permission helper and the location
            // helper's own request, so each can match the requests it made.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
            locationHelper.permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        if (getIntent() != null) {
            // An extra such as "STT=0000&X=1" is split on "&" and then on "=". Pieces that do not
            // split into exactly two parts, such as "flag" or "a=b=c", are skipped.
            String nongPay = getIntent().getStringExtra("from_bankabc_param");
            if (nongPay != null) {
                Logger.log("nongPay:" + nongPay);
                DataNode bParam = DataNode.newObject();
                String[] params = nongPay.split("&");
                if (params != null && params.length > 0) {
                    for (String subString : params) {
                        String[] keyValue = subString.split("=");
                        if (keyValue != null && keyValue.length == 2) {
                            bParam.writer.key = keyValue[0];
                            bParam.writer.put(keyValue[1]);
                        }
                    }
                }

                String statu = bParam.reader.get("STT").reader.asString();
                // The payment succeeds only when STT equals "0000", and the result is posted under
                // code 1027 like the activity-result payments. The extra stays on the intent, so
                // it is handled again on every resume.
                Analytics.codeBus.post(1027, new PayResult("nongPay", "0000".equals(statu)));
            }
        }

        ScanReceiverHolder holder = scanReceiver;
        // Enables the scanner, then registers a receiver for the SCANRESULT broadcast. onPause
        // undoes both.
        holder.scanner.setScanState(1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCANRESULT");
        holder.receiver = new ScanResultReceiver(holder, this);
        registerReceiver(holder.receiver, filter);
    }

    @JsMethod(name = "REQUEST_GPS")
    public void requestGps() {
        LocationHelper helper = locationHelper;
        LocationCallback callback = new LocationCallback() {
            @Override
            public final void onResult(boolean success, String info, Location location) {
                // Latitude and longitude are filled only on success. Either way a LocationInfo is
                // posted under code 100.
                LocationInfo locationInfo = null;
                if (success) {
                    locationInfo = new LocationInfo();
                    locationInfo.isSuccess = true;
                    locationInfo.lat = location.getLatitude();
                    locationInfo.lon = location.getLongitude();
                } else {
                    locationInfo = new LocationInfo();
                    locationInfo.isSuccess = false;
                }

                Analytics.codeBus.post(100, locationInfo);
            }
        };
        // Locating starts once the location permissions are granted
        helper.permissionRequest.request(new LocationPermissionListener(helper, callback),
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @JsMethod(name = "RequestImei")
    public void requestImei() {
        // READ_PHONE_STATE is requested each time, and the id is read only through readImei after
        // the result arrives.
        permissionHelper.request(result -> readImei(result), Manifest.permission.READ_PHONE_STATE);
    }

    @JsMethod(name = "requestScanQrcode")
    public void scanQrcode() {
        // The permission request runs on the UI thread. A granted camera permission opens the
        // capture screen with code 125, and a denial only shows a toast.
        runOnUiThread(() -> permissionHelper.request(permissionResult -> {
            if (permissionResult.isGranted()) {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 125);
            } else {
                Toast.makeText(this, "请通过摄像头使用权限，否则无法使用扫码", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.CAMERA));
    }

    @JsMethod(name = "requestConnPrinter")
    public void requestConnPrinter() {
        // State -5 is reported before the device list opens. The list's result comes back under
        // code 126.
        Analytics.nameBus.send("onPrintStateChange", Integer.valueOf(-5), false);
        Intent intent = new Intent(this, BtDeviceActivity.class);
        startActivityForResult(intent, 126);
    }

    @JsMethod(name = "requestFaceLogin")
    public void requestFaceLogin(String userName) {
        Intent intent = new Intent(this, FaceActivity.class);
        // The user name is passed to the face screen, whose result returns under code 127.
        intent.putExtra("userName", userName);
        startActivityForResult(intent, 127);
    }

    @JsMethod(name = "shortVibrate")
    public void vibratorShort() {
        if (vibrator != null) {
            // A 500 ms vibration, skipped if the vibrator service was unavailable.
            vibrator.vibrate(500);
        }
    }

    @JsMethod(name = "showMainBack")
    public void showBack() {
        imageWebBack.setVisibility(View.VISIBLE);
        if (webFragment != null) {
            webFragment.setReady(true);
        }
    }

    @OnLongClick({R.id.imageView_test})
    public boolean test() {
        Analytics.nameBus.sendSignal("typeLaunchTestUrl");
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }
}

/*
 * Backs a test screen where most public methods run one app feature and report through show, which
 * writes to the log and to textView. Permissions go through two PermissionRequest objects,
 * permissionHelper with the default request code and locationHelper's own with a different code,
 * and onRequestPermissionsResult forwards every answer to both. One-shot fixes come from
 * LocationFinder, continuous tracking from the shared LocationTracker, which onDestroy stops. The
 * Bluetooth and face tests start other screens for a result and pick their answers out by request
 * codes 126 and 127.
 */
package com.jalvelio.webproject;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvelio.libztoolandroidsup.location.LocationCallback;
import com.jalvelio.libztoolandroidsup.location.LocationFinder;
import com.jalvelio.libztoolandroidsup.location.LocationHelper;
import com.jalvelio.libztoolandroidsup.location.LocationPermissionListener;
import com.jalvelio.libztoolandroidsup.location.LocationTracker;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.webproject.activity.BtDeviceActivity;
import com.jalvelio.webproject.activity.FaceActivity;
import com.jalvelio.webproject.dialog.MessageDialogs;
import com.jalvelio.webproject.dialog.ProgressDialog;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.AppInit.LocCacheStore;
import com.jalvelio.webproject.util.print.PrintManager;
import com.evdetra.android.Logger;
import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.Md5Utils;
import com.xfd365.yuntuike.R;

import java.io.ByteArrayInputStream;

/**
 * 测试界面，各按钮运行程序中对应的功能，结果显示在textView
 */
public class TestActivity extends AppCompatActivity {

    TextView textView;
    ImageView imagePic;

    /**
     * Uses the default request code, unlike locationHelper.permissionRequest; both receive every
     * permission answer.
     */
    private PermissionRequest permissionHelper;
    private LocationHelper locationHelper;
    /**
     * Shared by startLoc, stopLoc and isStart; onDestroy stops it.
     */
    private LocationTracker tracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        permissionHelper = new PermissionRequest(this);
        locationHelper = new LocationHelper(this);
        // Location tests use the main screen's timeout rather than the helper's 5000 ms default.
        locationHelper.timeout = MainActivity.defaultTimeout;
        tracker = new LocationTracker(this);
    }

    private void show(String text) {
        Logger.log("test:" + text);
        textView.setText(text);
    }

    private void showLocation(boolean success, String info, Location location) {
        // location is read only on success; on failure info holds the reason and location is null,
        // so reading it there would throw.
        show(success ? info + ":" + location.getLatitude() + "," + location.getLongitude() : info);
    }

    public void main() {
        startActivity(new Intent(this, MainActivity.class));
    }

    public void token() {
    }

    public void testQrcode() {
        startActivity(new Intent(this, QrcodeActivity.class));
    }

    public void testQrcode2() {
        startActivity(new Intent(this, Qrcode2Activity.class));
    }

    public void testHttpQrcode() {
    }

    public void startLoc() {
        // Tracking starts whatever the grant result is; any failure comes back through onError.
        permissionHelper.request(result -> {
            // RunArgs is an inner class, so it must be created through the tracker instance.
            LocationTracker.RunArgs args = tracker.new RunArgs();
            args.callback = new LocationTracker.TrackerCallback() {
                @Override
                public void onError(String error) {
                    show(error);
                }

                @Override
                public void onLocation(Location location) {
                    showLocation(true, "track", location);
                }
            };
            tracker.start(args);
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void stopLoc() {
        tracker.stop();
        // Shows isRunning right after stopping to confirm the tracker stopped.
        isStart();
    }

    public void isStart() {
        show("isRunning:" + tracker.isRunning());
    }

    public void adbd() {
    }

    public void startTask() {
        BackServer.startServer(this);
    }

    public void stopTask() {
        BackServer.stopServer(this);
    }

    public void stopBackServer() {
        BackServer.stopServer(this);
    }

    public void startDog() {
    }

    public void stopDog() {
    }

    public void viewCaches() {
        show(Cache.toJson(LocCacheStore.instance.locations));
    }

    public void loadCaches() {
        // Reloads the cache from disk before showing it, so the view reflects what was saved.
        LocCacheStore.instance.loadFromDisk();
        viewCaches();
    }

    // 取一次定位放入缓存
    public void addCaches() {
        // LocationPermissionListener takes one gps-or-network fix once both permissions are
        // granted; on success the fix is cached and the cache shown, otherwise the reason is
        // shown.
        locationHelper.permissionRequest.request(new LocationPermissionListener(locationHelper, (success, info, location) -> {
            if (success) {
                LocCacheStore.instance.add(location);
                viewCaches();
            } else {
                show(info);
            }
        }), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void uploadCache() {
    }

    // 单次网络定位
    public void testNLoc() {
        LocationCallback callback = this::showLocation;
        // Provider flag 2 asks for network only (1 is gps, 3 both); the grant result is not
        // checked before the finder runs.
        permissionHelper.request(result -> new LocationFinder(LocationFinder.LocationMode.DELIVER, this, callback,
                        locationHelper.timeout, new Handler(Looper.getMainLooper())).requestLocation(2),
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // 单次定位（gps + 网络），与主界面相同
    public void testNLoc2() {
        LocationCallback callback = this::showLocation;
        // Same path as addCaches, but the fix is only shown, not cached.
        locationHelper.permissionRequest.request(new LocationPermissionListener(locationHelper, callback),
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void onSingleDialog() {
        MessageDialogs.showMessage(this, "onSingleDialog");
    }

    // 切换持续定位开关，并相应开启或停止后台服务
    public void isNeedTest() {
        // Inverts the stored flag, saves it, then starts or stops BackServer to match.
        boolean need = !SettingsStore.getBoolean(this, "isNeedKeepLoc");
        SettingsStore.put(this, "isNeedKeepLoc", need);
        if (need) {
            BackServer.startServer(this);
        } else {
            BackServer.stopServer(this);
        }
        show("isNeedKeepLoc:" + need);
    }

    public void startHttp() {
    }

    public void stopHttp() {
    }

    // 应用签名的MD5
    public void getSignInfo() {
        try {
            // Each signing certificate's bytes are hashed and shown one per line.
            Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder sb = new StringBuilder();
            for (Signature signature : signatures) {
                sb.append(Md5Utils.streamMd5(new ByteArrayInputStream(signature.toByteArray()))).append("\n");
            }
            show(sb.toString());
        } catch (PackageManager.NameNotFoundException e) {
            show(e.toString());
        }
    }

    public void testPay() {
    }

    public void testWxPay() {
    }

    public void testDialog() {
        new ProgressDialog(this).show();
    }

    public void testState() {
        // Reports connected only when a socket exists and says it is connected; a missing socket
        // shows false.
        show("printer.connected:" + (PrintManager.instance.socket != null && PrintManager.instance.socket.isConnected()));
    }

    public void testPrintTask() {
    }

    public void testClosePrinter() {
        PrintManager.instance.close();
        testState();
    }

    public void testBt() {
        // Code 126 is matched in onActivityResult to read the chosen device's mac.
        startActivityForResult(new Intent(this, BtDeviceActivity.class), 126);
    }

    public void testUuid() {
    }

    public void testFace() {
        // Code 127 is matched in onActivityResult; the face screen returns RESULT_OK after a
        // successful login.
        startActivityForResult(new Intent(this, FaceActivity.class), 127);
    }

    public void testShortCutNum() {
    }

    public void mulText() {
    }

    public void oneText() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK pick carries the "mac" extra; a cancelled pick is ignored.
        if (requestCode == 126 && resultCode == RESULT_OK) {
            String mac = data.getStringExtra("mac");
            show("connect:" + mac);
            // Each message from the connection attempt is shown together with the mac.
            PrintManager.instance.connect(mac, this, message -> show("connect:" + mac + "," + message));
        } else if (requestCode == 127) {
            // On success the value stored under nongJiTongToken is shown.
            show(resultCode == RESULT_OK ? "face:" + SettingsStore.getString(this, "nongJiTongToken") : "face:fail");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops tracking so it does not run on after the screen is gone.
        tracker.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request gets every answer; the request codes differ so each can tell its own
        // answers apart.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationHelper.permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

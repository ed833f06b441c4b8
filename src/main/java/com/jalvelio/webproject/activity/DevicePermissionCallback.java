/*
 * Permission listener for one chosen Bluetooth device. When every requested permission is granted,
 * it finishes the activity with RESULT_OK and the device's address under "mac"; otherwise it shows
 * a toast and the activity stays open.
 */
package com.jalvelio.webproject.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Toast;

import com.jalvelio.libztoolandroidsup.permission.PermissionListener;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;

/**
 * 选中蓝牙设备，权限通过后把mac返回
 */
public class DevicePermissionCallback implements PermissionListener {

    private Activity activity;
    private BluetoothDevice device;

    public DevicePermissionCallback(Activity activity, BluetoothDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onPermissionsRequestDone(PermissionResult result) {
        if (!result.isGranted()) {
            Toast.makeText(activity, "请允许定位和蓝牙权限，否则无法连接打印机", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        // "mac" is the key TestActivity reads when request 126 returns.
        data.putExtra("mac", device.getAddress());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}

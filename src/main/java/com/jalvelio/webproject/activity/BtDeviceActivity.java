/*
 * Lists bonded Bluetooth devices and ones found by discovery, once the needed permissions are
 * granted. onCreate leaves at once without an adapter, then asks for BLUETOOTH_SCAN and
 * BLUETOOTH_CONNECT on Android 12 and later, or fine location before that. On grant, searchDevices
 * adds the bonded devices, registers foundReceiver and starts discovery. addDevice skips null and
 * repeated devices, so a device that is both bonded and found appears once. The searching flag
 * records that the receiver was registered, and onDestroy unregisters it and cancels discovery
 * only in that case.
 */
package com.jalvelio.webproject.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.webproject.adapter.DeviceAdapter;
import com.jalvelio.webproject.util.tool.SimpleItemDecoration;
import com.xfd365.yuntuike.R;

/**
 * 蓝牙设备列表：已配对的和搜索到的，选中后返回mac
 */
public class BtDeviceActivity extends AppCompatActivity {

    public PermissionRequest permissionHelper;
    private DeviceAdapter adapter;
    private BluetoothAdapter btAdapter;
    /**
     * Becomes true only in searchDevices, after foundReceiver is registered; unregistering a
     * receiver that was never registered would throw.
     */
    private boolean searching = false;

    /**
     * Each ACTION_FOUND broadcast carries one device in EXTRA_DEVICE.
     */
    private BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_device);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleItemDecoration());
        adapter = new DeviceAdapter(this);
        recyclerView.setAdapter(adapter);

        permissionHelper = new PermissionRequest(this);
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Toast.makeText(this, "此设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            // finish does not end onCreate, so this return keeps the code below from using a null
            // btAdapter.
            return;
        }
        // Disabled Bluetooth only gives a warning; the permission request and search still go
        // ahead.
        if (!btAdapter.isEnabled()) {
            Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_SHORT).show();
        }
        // Android 12 起搜索和读取蓝牙设备需要 BLUETOOTH_SCAN / BLUETOOTH_CONNECT
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        permissionHelper.request(result -> {
            if (result.isGranted()) {
                searchDevices();
            } else {
                Toast.makeText(this, "请允许蓝牙和定位权限，否则无法查找设备", Toast.LENGTH_SHORT).show();
            }
        }, permissions);
    }

    private void searchDevices() {
        // Bonded devices are listed first; discovered ones follow as broadcasts arrive.
        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            addDevice(device);
        }
        // The receiver is registered before discovery starts, so no early result is missed.
        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        searching = true;
        btAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // A device already in the list is not added again, whether it came from the bonded set or
        // a broadcast.
        if (device == null || adapter.devices.contains(device)) {
            return;
        }
        adapter.devices.add(device);
        // Notifies only the newly appended last row instead of redrawing the whole list.
        adapter.notifyItemInserted(adapter.devices.size() - 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to permissionHelper, which reports it to the listener given in
        // onCreate.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searching) {
            unregisterReceiver(foundReceiver);
            btAdapter.cancelDiscovery();
        }
    }
}

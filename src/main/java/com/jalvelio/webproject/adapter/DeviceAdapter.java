/*
 * Lists Bluetooth devices in a RecyclerView, one row per device showing its name. Rows are
 * inflated from the device layout and bound by position from the public devices list, which
 * callers fill. A tap on a row asks the owning activity's permission helper for location access,
 * plus Bluetooth connect access on Android 12 and later. It hands the tapped device to a
 * DevicePermissionCallback for the next step.
 */
package com.jalvelio.webproject.adapter;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvelio.webproject.activity.BtDeviceActivity;
import com.jalvelio.webproject.activity.DevicePermissionCallback;
import com.xfd365.yuntuike.R;

import java.util.ArrayList;

/**
 * 蓝牙设备
 */
public class DeviceAdapter extends RecyclerView.Adapter {

    private BtDeviceActivity activity;

    /**
     * Callers fill this list; after changing it they must notify the adapter, since nothing in
     * this class does.
     */
    public ArrayList<BluetoothDevice> devices = new ArrayList<>();

    public DeviceAdapter(BtDeviceActivity context) {
        activity = context;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final BluetoothDevice device = devices.get(position);
        // Holders are recycled across positions, so the device is stored here to make the click
        // handler act on whichever device this row shows now.
        viewHolder.device = device;
        // A null or empty name is shown as "unknown".
        String name = TextUtils.isEmpty(device.getName())?"unknown":device.getName();
        viewHolder.nameView.setText(name);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_bt_device,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameView;

        BluetoothDevice device;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The device is null until the holder's first bind, so a click before then does
            // nothing.
            if (device!=null){
                // Android 12 起连接蓝牙还需要 BLUETOOTH_CONNECT 权限
                String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.BLUETOOTH_CONNECT"}
                        : new String[]{"android.permission.ACCESS_FINE_LOCATION"};
                activity.permissionHelper.request(new DevicePermissionCallback(activity, device), permissions);
            }
        }
    }
}

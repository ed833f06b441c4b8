/*
 * Holds one Bluetooth RFCOMM socket to a printer. connect moves the blocking work to a worker
 * thread, where open closes any current socket, checks the adapter and address, then connects. The
 * text result comes back through the callback on the activity's UI thread. socket is set only
 * after a successful connect, and close can be called directly to drop it.
 */
package com.jalvelio.webproject.util.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.evdetra.android.Logger;
import com.evdetra.android.thread.TaskDispatcher;
import com.evdetra.android.thread.WorkTask;
import com.evdetra.ztool.callback.ResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * The Bluetooth printer connection (serial port profile). One printer at a time: a new connect
 * closes the previous socket.
 */
public final class PrintManager {
    public static final PrintManager instance = new PrintManager();

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothSocket socket;

    private PrintManager() {
    }

    /**
     * Connects on a worker thread and answers "success" or "fail" on the activity's main thread.
     */
    public void connect(final String mac, final Activity activity, final ResultCallback callback) {
        TaskDispatcher.instance.runOnWorker(new WorkTask() {
            @Override
            public final void run(HashMap<String, Object> map) {
                // The blocking connect happens here, off the UI thread.
                final String result = open(mac) ? "success" : "fail";
                Logger.log("printer.connect:" + mac + "," + result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Synchronized so overlapping connect calls run one after another instead of both writing the
     * socket field.
     */
    private synchronized boolean open(String mac) {
        // Closing first means a failed attempt leaves no socket, even if one was connected before.
        close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        BluetoothSocket newSocket = null;
        try {
            // An ongoing discovery scan slows a Bluetooth connection, so it is cancelled before
            // connecting.
            adapter.cancelDiscovery();
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            newSocket.connect();
            socket = newSocket;
            return true;
        } catch (IOException | SecurityException e) {
            Logger.log("printer.connect.error:" + e);
            // The half-built socket was never stored in socket, so it is closed here on failure.
            if (newSocket != null) {
                try {
                    newSocket.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }
}

package com.jalvelio.webproject.util.scan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvelio.webproject.util.Analytics;
import com.evdetra.android.Logger;

/**
 * Takes the scanner's SCANRESULT broadcast (the text in the "value" extra) and sends it on
 * nameBus as "onDeviceScanResult" while the scanner is on.
 */
public final class ScanResultReceiver extends BroadcastReceiver {
    private final ScanReceiverHolder holder;

    public ScanResultReceiver(ScanReceiverHolder holder, Activity activity) {
        this.holder = holder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("value");
        Logger.log("scanResult:" + value);
        if (holder.scanner.state != 1 || TextUtils.isEmpty(value)) {
            return;
        }
        Analytics.nameBus.send("onDeviceScanResult", value.replace("\r", "").replace("\n", ""), false);
    }
}

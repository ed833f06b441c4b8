package com.jalvelio.webproject.util.scan;

import android.app.Activity;
import android.content.BroadcastReceiver;

/**
 * The hardware barcode scanner of the screen: receiver is registered for
 * android.intent.action.SCANRESULT while the screen is resumed (ScanResultReceiver), and the
 * scanner's state says whether results are taken (1) or not (0).
 */
public final class ScanReceiverHolder {
    public BroadcastReceiver receiver;
    public final Scanner scanner = new Scanner();

    public ScanReceiverHolder(Activity activity) {
    }

    public static final class Scanner {
        public volatile int state = 0;

        public void setScanState(int state) {
            this.state = state;
        }
    }
}

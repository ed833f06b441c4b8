/*
 * Handles the cancel button of an update dialog by recording an "onCancelUpdateDialog" analytics
 * event and nothing else.
 */
package com.jalvelio.webproject.dialog;

import android.content.DialogInterface;

import com.jalvelio.webproject.util.Analytics;

public final class CancelUpdateListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.instance.onEvent("onCancelUpdateDialog");
    }
}

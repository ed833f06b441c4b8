// Stand-in for lib_zxing's CaptureActivity (not served): the screen a QR scan result comes back from.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;

public class CaptureActivity extends Activity {

    // What the scanner does with a decoded code: return it as result_type 1 / result_string.
    public void onScanResult(String text) {
        Intent data = new Intent();
        data.putExtra("result_type", 1);
        data.putExtra("result_string", text);
        setResult(RESULT_OK, data);
        finish();
    }
}

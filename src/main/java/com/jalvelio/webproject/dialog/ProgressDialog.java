/*
 * Dialog without a title bar that shows the progress layout; callers change its text through
 * messageView.
 */
package com.jalvelio.webproject.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;
import android.widget.TextView;

import com.xfd365.yuntuike.R;

public class ProgressDialog extends AppCompatDialog {

    public TextView messageView;

    public ProgressDialog(Context context){
        super(context);
        // Window features must be requested before setContentView, or the framework throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        messageView = findViewById(R.id.textView2);
    }
}

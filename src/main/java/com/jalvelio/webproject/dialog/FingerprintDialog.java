/*
 * Bottom-anchored dialog with a title, a description and a cancel button, built on
 * TransNoRootDialog. Callers set the text through the public title and description views. Cancel
 * dismisses the dialog, and when the owning fragment is destroyed the stored callback runs if one
 * is set.
 */
package com.jalvelio.webproject.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.xfd365.yuntuike.R;

/**
 * 指纹对话框
 */
public final class FingerprintDialog extends TransNoRootDialog{

    public TextView titleView,descView;

    private Runnable callback;

    public FingerprintDialog(Context context){
        super(context, Gravity.BOTTOM);
    }

    @Override
    public View createView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_finger,null,false);
        titleView = root.findViewById(R.id.textView_title);
        descView = root.findViewById(R.id.textView_desc);
        root.findViewById(R.id.textView_cancel).setOnClickListener(v -> dialog.dismiss());
        return root;
    }

    @Override
    public void onDismissed() {
        if (callback!=null){
            callback.run();
        }
    }

    @Override
    public void configureWindow(Window win) {
        // This runs after the base class has sized the window from the content view, so this
        // full-width, content-height layout is the one that applies.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

/*
 * Shows a simple alert with the hint title, the given message and a single OK button. The OK
 * listener is empty; AlertDialog buttons close the dialog by themselves, so pressing OK only
 * dismisses it.
 */
package com.jalvelio.webproject.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.xfd365.yuntuike.R;

/**
 * 弹出消息对话框，消息框
 */
@SuppressWarnings({"WeakerAccess"})
public final class MessageDialogs {

    /**
     * 显示常用消息框
     */
    public static void showMessage(Context context,String message){
        new AlertDialog.Builder(context)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}

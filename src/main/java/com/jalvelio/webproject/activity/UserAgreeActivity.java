/*
 * Shows the user agreement dialog on creation and waits for the answer. The activity is attached
 * to Analytics.nameBus, and its two @JsMethod methods are bound under the keys userAgree and
 * userNotAgree. Agreeing stores the choice and opens the main screen; refusing only closes this
 * screen.
 */
package com.jalvelio.webproject.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.jalvelio.libztoolandroidsup.message.LifeCycleBinder;
import com.jalvelio.webproject.MainActivity;
import com.jalvelio.webproject.dialog.UserAgreeDialog;
import com.jalvelio.webproject.util.Analytics;
import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.message.center.handler.JsMethod;

/**
 * 用户协议：同意后进入主界面，不同意则离开
 */
public class UserAgreeActivity extends AppCompatActivity {

    private UserAgreeDialog agreeDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifeCycleBinder.attach(Analytics.nameBus, this);
        agreeDialog = new UserAgreeDialog(this);
        agreeDialog.dialog.show();
    }

    @JsMethod(name = "userAgree")
    public void agree() {
        // Saved before moving on, so the choice is kept after this activity finishes.
        SettingsStore.put(this, "IS_USER_AGREE", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @JsMethod(name = "userNotAgree")
    public void notAgree() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from leaking once the
        // activity is destroyed.
        if (agreeDialog.dialog.isShowing()) {
            agreeDialog.dialog.dismiss();
        }
    }
}

/*
 * Lets code that has only a Context get an Activity for one request. start stores two callbacks in
 * static fields and launches this activity. onCreate passes the activity to the create callback,
 * and onActivityResult passes it and the request code to the result callback, then clears both.
 * Because the callbacks are static, only one request can be pending; a second start before the
 * first finishes replaces the first one's callbacks.
 */
package com.jalvelio.webproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.evdetra.android.Logger;
import com.xfd365.yuntuike.R;

import java.io.Serializable;

public class RequestActivity extends AppCompatActivity {
    private static CreateCallback createCallback;
    private static ResultCallback resultCallback;


    public static void start(Context context, CreateCallback create, ResultCallback result) {
        Intent intent = new Intent(context, RequestActivity.class);
        createCallback = create;
        resultCallback = result;
        // NEW_TASK is needed for a Context that is not an Activity to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        if (createCallback != null) {
            createCallback.onCreated(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCallback != null) {
            // Only requestCode is passed on; resultCode and data are not.
            resultCallback.onResult(this, requestCode);
        }
        // 完成回调后,清空
        createCallback = null;
        resultCallback = null;
        Logger.log("result..null...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing on destroy keeps the static fields from holding callbacks after the activity is
        // gone, even when no result ever arrives.
        createCallback = null;
        resultCallback = null;
    }

    public interface CreateCallback extends Serializable {
        void onCreated(Activity activity);
    }

    public interface ResultCallback extends Serializable {
        void onResult(Activity activity, int code);
    }
}

/*
 * Hands the push SDK's callbacks to the app buses. The client id goes sticky on nameBus as
 * onGetPushCid. Every transmitted message first raises both PushState flags, then its payload,
 * decoded as UTF-8, is posted on codeBus as code 101.
 */
package com.jalvelio.webproject.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.PushState;

import java.nio.charset.Charset;

/**
 * 个推回调：client id 交给页面（onGetPushCid，保留到页面加载后），透传消息交给 101
 */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Analytics.nameBus.send("onGetPushCid", clientId, true);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        PushState.getInstance().pending = true;
        PushState.getInstance().newMsg = true;
        Analytics.codeBus.post(101, new String(msg.getPayload(), Charset.forName("UTF-8")));
    }
}

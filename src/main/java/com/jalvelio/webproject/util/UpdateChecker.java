package com.jalvelio.webproject.util;

import android.text.TextUtils;

import com.jalvelio.webproject.WebApplication;
import com.jalvelio.webproject.model.UpdateInfo;
import com.evdetra.android.Logger;
import com.evdetra.android.thread.TaskDispatcher;
import com.evdetra.android.thread.WorkTask;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.http.HttpRequest;

import java.util.HashMap;

/**
 * Asks the server once per process for the latest version; the answer goes to nameBus as
 * "onGetUpdateInfo" and to codeBus as 103. busy makes the update dialog one without a cancel button.
 */
public final class UpdateChecker {
    public static final String UPDATE_URL = "http://webapp.example/app/update.json";

    private static UpdateChecker instance;

    public boolean busy = false;

    private UpdateChecker() {
    }

    /**
     * The first call creates the checker and starts the check.
     */
    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
            instance.check();
        }
        return instance;
    }

    private void check() {
        TaskDispatcher.instance.runOnWorker(new WorkTask() {
            @Override
            public final void run(HashMap<String, Object> map) {
                HttpRequest request = new HttpRequest(UPDATE_URL);
                String json = request.asString("UTF-8");
                UpdateInfo info = json == null ? null : Cache.get(json, UpdateInfo.class);
                if (info == null) {
                    Logger.log("update.check.failed:" + request.responseCode);
                    return;
                }
                info.shouldUpdate = info.versionCode > WebApplication.versionCode
                        && !TextUtils.isEmpty(info.downloadUrl);
                // Sticky: the screen may register after the answer came.
                Analytics.nameBus.send("onGetUpdateInfo", info, true);
                // MainActivityOld takes it as code 103 (EventCode keys are the code as text).
                Analytics.codeBus.send(String.valueOf(103), info, true);
            }
        });
    }
}

/*
 * answer serves an update JSON from a proxied local server, drops the UpdateChecker singleton,
 * sets its busy flag, marks the agreement accepted, builds MainActivity and waits for a new
 * dialog. RowDownloadManager stands in for the system DownloadManager, so a download's request can
 * be found by its id. FileProviders is reset before each test and the buses' sticky answers are
 * cleared after it, so no answer carries over. The first test follows one answer through download,
 * notification and install; the second checks the busy, cancel and no-update cases.
 */
package com.jalvelio.webproject;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evdetra.android.download.usesys.DownloadConfig;
import com.evdetra.android.download.usesys.task.DownloadTask;
import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.FileUtils;
import com.jalvelio.libztoolandroidsup.activity.RequestActivity;
import com.jalvelio.webproject.util.Analytics;
import com.jalvelio.webproject.util.UpdateChecker;
import com.jalvelio.webproject.util.UriUtils;
import com.xfd365.yuntuike.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.util.Map;

import testsupport.FileProviders;
import testsupport.LocalServer;
import testsupport.RowDownloadManager;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Update: the server's answer reaches MainActivity's dialog; its update button downloads the APK
 * with the system DownloadManager and the completion opens the package installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RowDownloadManager.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The MainActivity last built by answer; the second test destroys it before building the next.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void forgetFileProviderRoots() {
        FileProviders.reset();
    }

    @After
    public void clearStickyAnswer() {
        ((Map<?, ?>) ReflectionHelpers.getField(Analytics.nameBus, "stickyMessages")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(Analytics.codeBus, "stickyMessages")).clear();
    }

    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            String apkUrl = "http://webapp.example/app/new.apk";
            AlertDialog dialog = answer(server, "{\"versionCode\":" + (WebApplication.versionCode + 1)
                    + ",\"updateMessage\":\"修复问题\",\"downloadUrl\":\"" + apkUrl + "\"}", false);
            assertEquals("修复问题", message(dialog));
            assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

            // The positive button starts the download, which writes one "zd-" record to the work
            // dir.
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            File[] records = DownloadConfig.instance.work_dir.listFiles((d, n) -> n.startsWith("zd-"));
            assertEquals(1, records.length);
            DownloadTask record = Cache.get(FileUtils.readString(records[0], "utf-8"), DownloadTask.class);
            RowDownloadManager downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
            // The record's id finds the request in RowDownloadManager, whose Uri must be the APK
            // address.
            assertEquals(apkUrl, shadowOf(downloads.getRequest(record.id)).getUri().toString());
            assertEquals("apk", record.extension);

            // The completion broadcast carries the same id; deleting the record is the sign it was
            // handled.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, record.id));
            Wait.until(() -> !records[0].exists());
            // SDK 35 without the install permission: a notification whose tap opens RequestActivity.
            Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            Intent tap = shadowOf(note.contentIntent).getSavedIntent();
            assertEquals(RequestActivity.class.getName(), tap.getComponent().getClassName());
            // The notification's saved intent is what builds RequestActivity, as a tap would.
            Activity request = Robolectric.buildActivity(RequestActivity.class, tap).setup().get();
            Intent ask = shadowOf(request).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
            // Once the settings screen returns OK, the installer is opened with the APK's content
            // Uri and RequestActivity finishes.
            shadowOf(request).receiveResult(ask, Activity.RESULT_OK, null);
            Intent install = shadowOf(request).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(UriUtils.toUri(new File(new URI(record.localPath)), app), install.getData());
            assertTrue(request.isFinishing());
        }
    }

    @Test
    public void busyHasNoCancelCancelFinishesNoUpdateFromMenuSaysSo() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            // Left without a closing brace, so each case can append its own fields.
            String newer = "{\"versionCode\":" + (WebApplication.versionCode + 1) + ",\"downloadUrl\":\"http://webapp.example/a.apk\"";
            // An updateMessage of the text "null" falls back to the resource message; busy hides
            // the negative button and makes the dialog non-cancelable.
            AlertDialog busy = answer(server, newer + ",\"updateMessage\":\"null\"}", true);
            assertEquals(app.getString(R.string.update_message), message(busy));
            assertEquals(View.GONE, busy.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertFalse(shadowOf(busy).isCancelable());
            // Each answer builds a new MainActivity, so the previous one is destroyed first.
            controller.destroy();

            AlertDialog free = answer(server, newer + "}", false);
            assertEquals(app.getString(R.string.update_message), message(free));
            // In the free case the negative button finishes MainActivity.
            click(free, DialogInterface.BUTTON_NEGATIVE);
            assertTrue(controller.get().isFinishing());
            controller.destroy();

            // The same versionCode with fromMenu set shows no_need_update instead of offering an
            // update.
            AlertDialog menu = answer(server, "{\"versionCode\":" + WebApplication.versionCode + ",\"fromMenu\":true}", false);
            assertEquals(app.getString(R.string.no_need_update), message(menu));
        }
    }

    /** MainActivity starts with the server giving this answer; returns the dialog it shows. */
    private AlertDialog answer(LocalServer server, String json, boolean busy) {
        // Kept so the wait can tell the new dialog from one an earlier case left behind.
        Dialog before = ShadowDialog.getLatestDialog();
        server.text("/app/update.json", json);
        ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", null);
        // As WebApplication does with Constants.forceUpdate: the first getInstance() starts the check.
        UpdateChecker.getInstance().busy = busy;
        SettingsStore.put(app, "IS_USER_AGREE", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Waits until the dialog has closed, so the click's effects have run before the caller
        // asserts.
        Wait.until(() -> !dialog.isShowing());
    }
}

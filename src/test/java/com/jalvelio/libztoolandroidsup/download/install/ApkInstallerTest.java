/*
 * Robolectric tests of what follows a finished download that DownloadHelper started.
 * finishDownload starts a download, feeds ZDownReceiver the completion broadcast for the newest
 * request, and returns the saved intent of the first notification, or null if none was posted.
 * Only an .apk gets an installer. Without permission to request package installs, RequestActivity
 * asks for the unknown-sources setting, opens the installer even when that is cancelled, and then
 * finishes. One test forces SDK_INT to P and restores it afterwards.
 */
package com.jalvelio.libztoolandroidsup.download.install;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.evdetra.android.download.usesys.ZDownReceiver;
import com.evdetra.android.request.RequestRegistry;
import com.jalvelio.libztoolandroidsup.activity.RequestActivity;
import com.jalvelio.webproject.util.DownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import testsupport.FileProviders;
import testsupport.RowDownloadManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RowDownloadManager.class)
public class ApkInstallerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A download the app recorded ends: ApkInstaller's notification intent, if any. */
    private Intent finishDownload(String file, boolean canInstall) {
        FileProviders.reset();
        // Sets whether the app may request package installs, which decides between a direct
        // installer and RequestActivity.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(canInstall);
        DownloadHelper.download(Robolectric.buildActivity(Activity.class).get(), "http://webapp.example/f/" + file);
        // The id used is the request count minus one, taken as the id of the request just made.
        long id = shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount() - 1;
        new ZDownReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        return shown.isEmpty() ? null : shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    private static void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        String uri = intent.getData().toString();
        // A content uri from the file provider whose path ends in _a.apk.
        assertTrue(uri, uri.startsWith("content://com.xfd365.yuntuike.fileprovider/") && uri.endsWith("_a.apk"));
    }

    @Test
    public void opensInstallerForFinishedApkOnly() {
        // A finished zip posts no notification.
        assertNull(finishDownload("b.zip", true));
        assertInstaller(finishDownload("a.apk", true));
    }

    @Test
    public void requestActivityAsksInstallPermissionThenOpensInstaller() {
        // Without install permission, the notification opens RequestActivity, and its intent
        // carries a token.
        Intent launch = finishDownload("a.apk", false);
        RequestActivity activity = Robolectric.buildActivity(RequestActivity.class, launch).setup().get();
        // Once the activity is set up, no pending request remains under that token in
        // RequestRegistry.
        assertFalse(RequestRegistry.instance.pending.containsKey(launch.getStringExtra("token")));
        askThenInstall(activity);
    }

    /** The settings screen, started for a result in this task (a new task would answer cancel at once). */
    private static void askThenInstall(Activity activity) {
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        assertEquals(0, ask.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Even a cancelled answer leads to the installer being started, after which the activity
        // finishes.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertInstaller(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onOreoToPieRequestActivityStartsAtOnceAndAsksInThisTask() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // On P without permission, no notification is posted; the app starts RequestActivity
            // at once.
            assertNull(finishDownload("a.apk", false));
            Intent launch = shadowOf(app).getNextStartedActivity();
            askThenInstall(Robolectric.buildActivity(RequestActivity.class, launch).setup().get());
        } finally {
            // Restored in finally so later tests see the real SDK level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}

/*
 * Starts the app under Robolectric and checks what startup leaves behind. It checks the download
 * configuration and, once the user has agreed, that MainActivity shows the online web fragment
 * with a splash image that hides after the app's timeout. Without the agreement flag, MainActivity
 * is expected to hand over to UserAgreeActivity and finish. A LocalServer acting as proxy stays
 * open while the web screen starts.
 */
package com.jalvelio.webproject;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evdetra.android.download.usesys.DownloadConfig;
import com.evdetra.android.prefs.SettingsStore;
import com.jalvelio.libztoolandroidsup.download.install.ApkInstaller;
import com.jalvelio.webproject.activity.UserAgreeActivity;
import com.jalvelio.webproject.fragment.OnLineWebFragment;
import com.jalvelio.webproject.util.StorageDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testsupport.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts: WebApplication runs, then MainActivity shows the online web screen. This is how
 * the app is started here (Robolectric is its host).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnlineWebScreenAfterAgreement() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            startOnlineWebScreen();
        }
    }

    private void startOnlineWebScreen() {
        // DownloadConfig must point at the created download directory, have exactly one listener
        // (an ApkInstaller) and have non-null settings.
        assertTrue(StorageDirs.downloadDir.isDirectory());
        assertEquals(StorageDirs.downloadDir, DownloadConfig.instance.work_dir);
        assertEquals(1, DownloadConfig.instance.listeners.size());
        assertTrue(DownloadConfig.instance.listeners.get(0) instanceof ApkInstaller);
        assertNotNull(DownloadConfig.instance.settings);

        // The agreement flag has to be set before MainActivity is built; otherwise the activity
        // goes to the agreement screen, as in the other test.
        SettingsStore.put(RuntimeEnvironment.getApplication(), "IS_USER_AGREE", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling here makes sure work posted during setup has run before the web view and splash
        // are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        OnLineWebFragment fragment = (OnLineWebFragment) activity.webFragment;
        WebView webView = fragment.agentWeb.getWebCreator().getWebView();
        assertEquals("https://webapp.example/app/#/?v=1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(com.xfd365.yuntuike.R.id.imageSplash).getVisibility());
        // Advancing past Constants.timeoutMs with a 500 ms margin lets the splash timeout fire.
        ShadowLooper.idleMainLooper(Constants.timeoutMs + 500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, fragment.getView().findViewById(com.xfd365.yuntuike.R.id.imageSplash).getVisibility());
    }

    @Test
    public void opensUserAgreementFirstWhileNotAgreed() {
        // Only create is run, and the activity is expected to start the agreement screen and
        // finish itself there.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAgreeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

/*
 * MainActivity created without IS_USER_AGREE starts UserAgreeActivity, and this test class takes
 * that intent through refusal, both links and agreement. tap clicks views of the latest dialog and
 * idles, and loadedUrl starts SimpleWebActivity from an intent to read the address its web view
 * loaded. The other tests show the fingerprint, progress and agreement dialogs on a host activity,
 * and pass a request code through RequestActivity's callbacks. agreementLinksAgreeAndNotAgree
 * needs IS_USER_AGREE unset when it starts.
 */
package com.jalvelio.webproject;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdetra.android.prefs.SettingsStore;
import com.jalvelio.webproject.activity.SimpleWebActivity;
import com.jalvelio.webproject.activity.UserAgreeActivity;
import com.jalvelio.webproject.dialog.FingerprintDialog;
import com.jalvelio.webproject.dialog.ProgressDialog;
import com.jalvelio.webproject.dialog.UserAgreeDialog;
import com.xfd365.yuntuike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user agreement screen, and the dialogs and request screen the app offers to other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAgreeAndDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void agreementLinksAgreeAndNotAgree() {
        // create alone is enough for MainActivity to start the agreement screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent toAgree = shadowOf(main).getNextStartedActivity();
        ActivityController<UserAgreeActivity> refused = Robolectric.buildActivity(UserAgreeActivity.class, toAgree).setup();
        // Refusing finishes the screen, starts nothing and leaves the flag false.
        tap(R.id.textView_not_agree);
        assertTrue(refused.get().isFinishing());
        assertNull(shadowOf(refused.get()).getNextStartedActivity());
        assertFalse(SettingsStore.getBoolean(app, "IS_USER_AGREE"));
        // Destroyed so that only the second screen's dialog is the latest one.
        refused.destroy();

        UserAgreeActivity agree = Robolectric.buildActivity(UserAgreeActivity.class, toAgree).setup().get();
        // Each link opens SimpleWebActivity on its own address from Constants.
        tap(R.id.textView_xieyi);
        assertEquals(Constants.url_xieyi, loadedUrl(shadowOf(agree).getNextStartedActivity()));
        tap(R.id.textView_yinsi);
        assertEquals(Constants.url_yinsi, loadedUrl(shadowOf(agree).getNextStartedActivity()));
        // Agreeing sets the flag, starts MainActivity and finishes the agreement screen.
        tap(R.id.textView_agree);
        assertTrue(SettingsStore.getBoolean(app, "IS_USER_AGREE"));
        assertEquals(MainActivity.class.getName(), shadowOf(agree).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agree.isFinishing());
    }

    @Test
    public void dialogsShowTheirLayoutsAndAgreementCannotBeCancelled() {
        // Only a live activity is needed to host the dialogs.
        Activity host = Robolectric.buildActivity(RequestActivity.class).setup().get();
        FingerprintDialog finger = new FingerprintDialog(host);
        finger.dialog.show();
        assertEquals("指纹验证", finger.titleView.getText().toString());
        // The cancel view dismisses the fingerprint dialog.
        finger.dialog.findViewById(R.id.textView_cancel).performClick();
        assertFalse(finger.dialog.isShowing());

        ProgressDialog progress = new ProgressDialog(host);
        progress.show();
        assertTrue(progress.isShowing());
        assertEquals("请稍候...", progress.messageView.getText().toString());

        // The agreement dialog cannot be dismissed by back or an outside touch.
        assertFalse(shadowOf(new UserAgreeDialog(host).dialog).isCancelable());
    }

    @Test
    public void requestActivityRunsCreateAndPassesRequestCode() {
        List<Integer> codes = new ArrayList<>();
        // The first callback starts the pick with request code 7; the second records the code it
        // is handed.
        RequestActivity.start(app, activity -> activity.startActivityForResult(new Intent(Intent.ACTION_PICK), 7),
                (activity, code) -> codes.add(code));
        // RequestActivity is built from the intent start sent through the application.
        Activity request = Robolectric.buildActivity(RequestActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent asked = shadowOf(request).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        // The OK result reaches the second callback with the same 7.
        shadowOf(request).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(7, (int) codes.get(0));
    }

    /** Clicks a view of the agreement dialog on screen. */
    private static void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early if no dialog is on screen, rather than clicking a closed one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the intent names and returns the url its web view loaded. */
    private static String loadedUrl(Intent intent) {
        assertEquals(SimpleWebActivity.class.getName(), intent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
        // The web view is the first child of layout_web; its shadow gives the last loaded address.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.layout_web)).getChildAt(0);
        return shadowOf(view).getLastLoadedUrl();
    }
}

/*
 * Robolectric tests for logging to logcat and to a bound LogShow service, for the crash handler
 * appending to its file, for LogSendTask sending a message through a proxied local server, for
 * ImageCompressor scaling and for PackageInstallChecker. connectLogShow registers a fake Binder
 * for the LogShow bind intent, starts LogService and idles the main looper until LogService.state
 * reports that binder. The tests that log call it first, so their lines reach LogShow. Because
 * LogService.state is static, disconnect clears it after each test so the next test starts
 * unbound.
 */
package com.jalvelio.webproject;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.evdetra.android.Logger;
import com.evdetra.android.service.LogService;
import com.evdetra.ztool.FileUtils;
import com.jalvelio.webproject.util.tool.ImageCompressor;
import com.jalvelio.webproject.util.tool.LogSendTask;
import com.jalvelio.webproject.util.tool.PackageInstallChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import testsupport.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoggingAndHelpersTest {

    /**
     * An unchecked Error, so onTransact may throw it even though its signature allows only
     * RemoteException; only handlers for Error or Throwable catch it.
     */
    static class Stop extends Error {}

    /** The LogShow service: records calls; with stop set, ends one with Stop. */
    static class LogShow extends Binder {
        /**
         * One entry per transaction, in the form "code|first string|second string|flags".
         */
        final List<String> got = new ArrayList<>();
        boolean stop;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            got.add(code + "|" + data.readString() + "|" + data.readString() + "|" + flags);
            if (stop) {
                throw new Stop();
            }
            // Returning true reports the transaction as handled.
            return true;
        }
    }

    private LogShow connectLogShow() {
        Application app = RuntimeEnvironment.getApplication();
        // LogService must already have been started by the application before the fake binder is
        // attached.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> LogService.class.getName().equals(i.getComponent().getClassName())));
        LogShow logShow = new LogShow();
        // Maps the explicit intent, action plus package, to the fake binder, so the service's
        // bindService connects to logShow.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("LogShowService").setPackage("com.example.logshow"),
                new ComponentName("com.example.logshow", "LogShowService"), logShow);
        Robolectric.buildService(LogService.class).create().startCommand(0, 1);
        // Runs the connection callback posted to the main looper; without it state.connected would
        // still be false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LogService.state.connected);
        assertSame(logShow, LogService.state.binder);
        return logShow;
    }

    @After
    public void disconnect() {
        LogService.state.connected = false;
        LogService.state.binder = null;
    }

    @Test
    public void logReachesLogcatAndLogShowOnceConnected() {
        LogShow logShow = connectLogShow();
        Logger.log("hello", this);
        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("Zlog");
        String line = logcat.get(logcat.size() - 1).msg;
        assertTrue(line, line.matches("\\[LoggingAndHelpersTest]hello\\[[-\\d :]{19}]"));
        // The exact logcat line is forwarded once, as code 1 with flags 1 (IBinder.FLAG_ONEWAY),
        // so each log line makes one one-way call.
        assertEquals("[1|" + line + "|com.xfd365.yuntuike|1]", logShow.got.toString());
    }

    @Test
    public void uncaughtExceptionIsAppendedToCrashFile() {
        File crash = WebApplication.crashLogger.file;
        // Seeds a known first line, so the regex below can show that the crash record is appended
        // rather than written over the file.
        FileUtils.writeBytes("old\r\n".getBytes(), crash);
        // the handler ends in System.exit(1): LogShow stops it at Logger.log, right after the append
        connectLogShow().stop = true;
        try {
            // Calls the installed default handler directly instead of throwing on a thread, so the
            // test thread can catch Stop.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("扫码失败"));
            // Reached only if the handler returns without any call reaching LogShow.
            fail();
        } catch (Stop expected) {
        }
        String text = FileUtils.readString(crash, "UTF-8");
        // (?s) lets .* span the stack frames; the match needs the old line, a "time:…,crash"
        // header, a slash-style timestamp, the message, then a trace through this test method
        // ending in "\n\r\n".
        assertTrue(text, text.matches("(?s)old\r\ntime:[-\\d :]{19},crash\r\n[/\\d :]{19}:\n扫码失败\n"
                + "java.lang.IllegalStateException: 扫码失败\n\tat .*uncaughtExceptionIsAppendedToCrashFile.*\\)\n\r\n"));
    }

    @Test
    public void logSendTaskSendsToLogServer() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            server.text("/log", "ok");
            // never the code's own address: the proxy must take it
            assertNotEquals(Proxy.NO_PROXY, ProxySelector.getDefault().select(URI.create("http://203.0.113.10:9091/log")).get(0));
            // Runs on the test thread, so the request is finished before the assertions.
            new LogSendTask("扫码 a&b").run();
            LocalServer.Exchange ex = server.requests.get(0);
            // The Host header keeps the address the task used, which shows the request went
            // through the proxy to the local server.
            assertEquals("203.0.113.10:9091/log", ex.headers.get("host") + ex.path);
            // Form encoding turns the space into '+', '&' into %26 and the non-ASCII characters
            // into percent-encoded UTF-8 bytes, and adds the fixed from=crm field.
            assertEquals("message=%E6%89%AB%E7%A0%81+a%26b&from=crm", ex.query);
        }
    }

    /**
     * Encodes a blank width×height bitmap as PNG, compresses it with argument 100, decodes the
     * JPEG and returns its size as "WxH".
     */
    private String scaled(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] jpeg = ImageCompressor.compressScaledJpeg(png.toByteArray(), 100);
        Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return out.getWidth() + "x" + out.getHeight();
    }

    @Test
    public void imageCompressorScalesLongerSide() {
        // In both orientations the longer side comes out as 100 and the 2:1 ratio is kept: 400×200
        // gives 100×50 and 200×400 gives 50×100.
        assertEquals("100x50", scaled(400, 200));
        assertEquals("50x100", scaled(200, 400));
    }

    @Test
    public void packageInstallCheckerAnswersInstalledAndMissing() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        // Only this package is registered, so "com.example.missing" must report false.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(PackageInstallChecker.isPackageInstalled(app, "com.example.other"));
        assertFalse(PackageInstallChecker.isPackageInstalled(app, "com.example.missing"));
    }
}

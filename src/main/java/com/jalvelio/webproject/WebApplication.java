/*
 * Sets up process-wide state when the application starts: it logs the start, creates a fixed tree
 * of storage folders under the app's external files directory and records them in StorageDirs,
 * then starts logging, loads cached location data, prepares preferences, push and download
 * settings, and reads the version code. It ends by installing a handler that writes any uncaught
 * exception to the crash file and the log, then exits the process. The static instance,
 * crashLogger and versionCode fields let other code reach this state after onCreate has run.
 */
package com.jalvelio.webproject;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.jalvelio.libztoolandroidsup.download.install.ApkInstaller;
import com.jalvelio.webproject.util.AppInit.LocCacheStore;
import com.jalvelio.webproject.util.LocationSupport.LocationReporter;
import com.jalvelio.webproject.util.StorageDirs;
import com.jalvelio.webproject.util.UpdateChecker;
import com.jalvelio.webproject.util.UriUtils;
import com.xfd365.yuntuike.R;
import com.igexin.sdk.PushManager;
import com.evdetra.android.CrashLogger;
import com.evdetra.android.Logger;
import com.evdetra.android.download.usesys.DownloadConfig;
import com.evdetra.android.download.usesys.DownloadListener2;
import com.evdetra.android.config.Settings;
import com.evdetra.ztool.FileUtils;
import com.evdetra.ztool.reflect.ReflectUtil;
import com.prefs.store.core.PrefsStore;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class WebApplication extends Application {
    /**
     * Assigned in onCreate, so it is null for any code that reads it before the application object
     * is created.
     */
    public static WebApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocationReporter.instance.logWithContext(this, "应用启动");
        StorageDirs.rootDir = getExternalFilesDir("XfdCashProject");
        StorageDirs.tempDir = new File(StorageDirs.rootDir, "temp");
        StorageDirs.httpErrorDir = new File(StorageDirs.rootDir, "httpError");
        StorageDirs.logsDir = new File(StorageDirs.rootDir, "logs");
        StorageDirs.downloadDir = new File(StorageDirs.rootDir, "download");
        StorageDirs.webAppsDir = new File(StorageDirs.rootDir, "apps");
        StorageDirs.imageDir = new File(StorageDirs.rootDir, "phones");
        // mkdir creates only one level, so rootDir has to be made before any of its children.
        if (!StorageDirs.rootDir.exists() || StorageDirs.rootDir.isFile()) {
            StorageDirs.rootDir.mkdir();
        }
        if (!StorageDirs.tempDir.exists() || StorageDirs.tempDir.isFile()) {
            StorageDirs.tempDir.mkdir();
        }
        if (!StorageDirs.httpErrorDir.exists() || StorageDirs.httpErrorDir.isFile()) {
            StorageDirs.httpErrorDir.mkdir();
        }
        if (!StorageDirs.logsDir.exists() || StorageDirs.logsDir.isFile()) {
            StorageDirs.logsDir.mkdir();
        }
        if (!StorageDirs.downloadDir.exists() || StorageDirs.downloadDir.isFile()) {
            StorageDirs.downloadDir.mkdir();
        }
        if (!StorageDirs.webAppsDir.exists() || StorageDirs.webAppsDir.isFile()) {
            StorageDirs.webAppsDir.mkdir();
        }
        if (!StorageDirs.imageDir.exists() || StorageDirs.imageDir.isFile()) {
            StorageDirs.imageDir.mkdir();
        }
        // The crash file lives in tempDir (the "temp" folder), which is created just above.
        crashLogger = new CrashLogger(new File(StorageDirs.tempDir, "crash.txt"));
        Logger.getInstance().resetLevel();
        Logger.getInstance().startLogService(this);
        Logger.log("Application.create:" + this);
        // Read by reflection rather than direct access; only a Boolean result is applied, so null
        // or any other type leaves UpdateChecker's busy flag as it was.
        final Object object = ReflectUtil.getStaticField(Constants.class, "forceUpdate");
        if (object instanceof Boolean) {
            UpdateChecker.getInstance().busy = (Boolean) object;
        }
        LocCacheStore.instance.loadFromDisk();
        // The static context is assigned before the "com_auth_totp" store is created, so it is
        // already set when that store is built.
        PrefsStore.context = getApplicationContext();
        new PrefsStore("com_auth_totp");
        MultiDex.install(this);
        PushManager.getInstance().preInit(getApplicationContext());
        DownloadConfig downloadConfig = DownloadConfig.instance;
        Settings uriProvider = UriUtils::toUri;
        DownloadListener2[] listeners = {new ApkInstaller("com.xfd365.yuntuike",
                "下载完成", "下载完成", "点击安装最新版本！")};
        downloadConfig.work_dir = StorageDirs.downloadDir;
        // Clearing before addAll replaces any listeners already in the shared config rather than
        // appending, so a second onCreate in the same process would not register the installer
        // twice.
        downloadConfig.listeners.clear();
        downloadConfig.listeners.addAll(Arrays.asList(listeners));
        // The method reference compiles only because Settings has a single abstract method whose
        // signature UriUtils.toUri matches.
        downloadConfig.settings = uriProvider;
        try {
            // If the package lookup fails, the stack trace is printed and versionCode keeps its
            // initial -1.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Replaces the default handler outright; the previous handler is not saved or called, so
        // the system's own crash handling does not run.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
                long timeStamp = System.currentTimeMillis();
                // The text is the time in yyyy/MM/dd HH:mm:ss, a colon and newline, the exception
                // message (the string "null" when it has none), a newline, then the full stack
                // trace.
                StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(timeStamp)))
                        .append(":\n")
                        .append(ex.getMessage())
                        .append("\n");
                StringWriter writer = new StringWriter();
                ex.printStackTrace(new PrintWriter(writer));
                sb.append(writer.toString());
                String content = sb.toString();
                // Append the crash report to the crash log file before the process exits
                if (crashLogger != null) {
                    CrashLogger logger = crashLogger;
                    StringBuffer buffer = new StringBuffer();
                    // Builds the record from the logger's showTime, dateFormat and prefix fields:
                    // an optional time entry, the prefix, CRLF, the report and a closing CRLF,
                    // encoded as UTF-8.
                    if (logger.showTime) {
                        buffer.append("time:" + logger.dateFormat.format(new Date()) + ",");
                    }
                    String line = buffer.append(logger.prefix).append("\r\n").append(content).append("\r\n").toString();
                    try {
                        FileUtils.writeBytes(line.getBytes("UTF-8"), logger.file, -1, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Logger.log(content);
                // Exits with status 1 after writing, so the process ends even when the exception
                // occurred on a background thread.
                java.lang.System.exit(1);
            }
        });
    }

    /**
     * Does nothing below Android 8.0 (API 26), where channels do not exist; on newer systems it
     * registers a high-importance channel with sound turned off, and calling it again with the
     * same id does not fail.
     */
    public final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("com.xfd365.yuntuike", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("通知");
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
    }

    public static int versionCode = -1;
    /**
     * Set in onCreate once the temp folder exists; the crash handler checks it for null before
     * writing.
     */
    public static CrashLogger crashLogger;
}

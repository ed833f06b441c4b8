/*
 * Installs a downloaded APK: accepts picks download tasks whose extension is "apk", and
 * onDownloaded turns the task's file into a Uri and opens the system package installer on it. From
 * Android Q on, it posts a notification whose tap either opens the installer or, when this app may
 * not yet install packages, opens RequestActivity with a RequestRegistry token. That activity
 * sends the user to the unknown-sources settings with request code 100 and opens the installer
 * when that result arrives. On O through P the same two callbacks go to RequestActivity.launch
 * directly, and below O the installer starts at once.
 */
package com.jalvelio.libztoolandroidsup.download.install;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.jalvelio.libztoolandroidsup.activity.RequestActivity;
import com.evdetra.android.Logger;
import com.evdetra.android.request.RequestRegistry;
import com.evdetra.android.download.usesys.DownloadConfig;
import com.evdetra.android.download.usesys.DownloadListener2;
import com.evdetra.android.download.usesys.task.DownloadTask;
import com.xfd365.yuntuike.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public final class ApkInstaller implements DownloadListener2 {
  /**
   * Used as the notification channel ID for the Builder, so a channel with this ID has to exist
   * for the notification to show on Android O and later.
   */
  private String name;

  private String ticker;

  private String title;

  private String text;

  private int smallIconRes = 0;

  /**
   * Both stay 1, so each new download replaces the previous notification, and FLAG_CANCEL_CURRENT
   * cancels the earlier PendingIntent.
   */
  private int pendingRequestCode = 1;

  private int notifyId = 1;

  public ApkInstaller(String name, String ticker, String title, String text) {
    // Replaces the initial 0; a notification needs a small icon to be posted.
    this.smallIconRes = R.drawable.push_small;
    this.ticker = ticker;
    this.title = title;
    this.text = text;
    this.name = name;
  }

  @Override
  public void onDownloaded(final android.content.Context context, final DownloadTask task) {
    Logger.log("doneUri:" + task.doneUri);
    String localPath = task.localPath;
    // A non-empty localPath wins over doneUri; whichever is used must parse as an absolute file:
    // URI for new File(uri) to accept it.
    String path = TextUtils.isEmpty(localPath) ? task.doneUri : localPath;

    URI uri;
    try {
      uri = new URI(path);
    } catch (URISyntaxException e) {
      e.printStackTrace();
      // An unparsable path ends the method without any install prompt.
      return;
    }
    File f = new File(uri);

    final Uri apkUri = DownloadConfig.instance.settings.fromFile(f, context);
    Logger.log("finalUri:" + apkUri.toString());

    Intent i;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, name);
      builder.setTicker(this.ticker);

      builder.setContentTitle(title);
      builder.setContentText(text);
      builder.setSmallIcon(this.smallIconRes);
      builder.setAutoCancel(true);

      Intent launchIntent;
      // canRequestPackageInstalls tells whether the user has already let this app install
      // packages.
      if (!context.getPackageManager().canRequestPackageInstalls()) {
        launchIntent = new Intent(context, RequestActivity.class);
        final RequestRegistry registry = RequestRegistry.instance;
        // The token names the registry entry; RequestActivity reads the "keyCreate" and
        // "keyResult" values under it and then removes the entry.
        String token = RequestRegistry.keyFor(RequestActivity.class);

        registry.put(token, "keyCreate", new RequestActivity.CreateCallback() {
          @Override
          public void invoke(Activity activity) {
            // Request code 100 must match the check in the result callback.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 100);
          }
        });
        registry.put(token, "keyResult", new RequestActivity.ResultCallback() {
          @Override
          public void invoke(Activity activity, int requestCode) {
            // 100 is the request code used above.
            if (requestCode == 100) {
              Intent ai = new Intent(Intent.ACTION_VIEW);
              ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the installer read a content Uri returned by fromFile.
                ai.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              }
              ai.setDataAndType(apkUri, "application/vnd.android.package-archive");
              // The installer opens for request code 100 whatever the user chose in settings, and
              // the activity then finishes.
              activity.startActivity(ai);
              activity.finish();
            }
          }
        });
        launchIntent.putExtra("token", token);
      } else {
        Intent ai = new Intent(Intent.ACTION_VIEW);
        ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          ai.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        ai.setDataAndType(apkUri, "application/vnd.android.package-archive");
        launchIntent = ai;
      }
      // FLAG_CANCEL_CURRENT drops an earlier PendingIntent with the same request code, so a tap
      // uses this intent's token and Uri.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingRequestCode, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
      builder.setContentIntent(pendingIntent);
      NotificationManagerCompat.from(context).notify(notifyId, builder.build());
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (!context.getPackageManager().canRequestPackageInstalls()) {
        // Passes the callbacks through RequestActivity's static fields rather than the registry.
        RequestActivity.launch(context, new RequestActivity.CreateCallback() {
          @Override
          public void invoke(Activity activity) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 100);
          }
        }, new RequestActivity.ResultCallback() {
          @Override
          public void invoke(Activity activity, int requestCode) {
            if (requestCode == 100) {
              Intent ai = new Intent(Intent.ACTION_VIEW);
              ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ai.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              }
              ai.setDataAndType(apkUri, "application/vnd.android.package-archive");
              activity.startActivity(ai);
              activity.finish();
            }
          }
        });
      } else {
        Intent ai = new Intent(Intent.ACTION_VIEW);
        ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          ai.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        ai.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(ai);
      }
    } else {
      // Below O there is no per-app install permission to ask for, so the installer starts
      // straight away.
      i = new Intent(Intent.ACTION_VIEW);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      i.setDataAndType(apkUri, "application/vnd.android.package-archive");
      context.startActivity(i);
    }
  }

  @Override
  public boolean accepts(DownloadTask task) {
    // Only an exact lowercase "apk" matches; a null extension gives false.
    return "apk".equals(task.extension);
  }
}

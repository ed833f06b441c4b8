/*
 * Robolectric tests for three parts of the Android library, run with RowDownloadManager shadowing
 * DownloadManager. They cover CursorConverter turning the current cursor row into a DataNode,
 * ClassMessageCenter routing messages to annotated methods of registered objects, and
 * ZDownReceiver handing a finished download to DownloadConfig listeners. Message delivery is
 * posted to the main looper, so those tests idle the shadow looper before asserting. The download
 * test writes a JSON task record, named by DownloadConfig.fileNameFor, into work_dir for the
 * receiver to read back. It changes the shared DownloadConfig.instance and clears its listeners
 * before and after.
 */
package com.evdetra.android;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.evdetra.android.cursor.CursorConverter;
import com.evdetra.android.download.usesys.DownloadConfig;
import com.evdetra.android.download.usesys.DownloadListener2;
import com.evdetra.android.download.usesys.ZDownReceiver;
import com.evdetra.android.download.usesys.task.DownloadTask;
import com.evdetra.android.message.ClassMessageCenter;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.FileUtils;
import com.evdetra.ztool.data.tree.node.DataNode;
import com.evdetra.ztool.message.center.handler.EventCode;
import com.evdetra.ztool.message.center.handler.JsMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

import testsupport.RowDownloadManager;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RowDownloadManager.class)
public class AndroidLibTest {

    /**
     * Handlers are found by their JsMethod name or EventCode, not by the Java method name. Each
     * delivery appends a string to got, so tests can compare the order and arguments of
     * deliveries.
     */
    public static class Receiver {
        public final List<String> got = new ArrayList<>();

        @JsMethod(name = "onName")
        public void onName(String s) {
            // Records whether the call ran on the main looper, proving the center posts deliveries
            // there even when the test thread sends them.
            got.add("name:" + s + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @JsMethod("signal")
        public void onSignal() {
            got.add("signal");
        }

        /**
         * Receives the payload given to post(7, value).
         */
        @EventCode(7)
        public void onCode(Integer code) {
            got.add("code:" + code);
        }
    }

    @Test
    public void cursorRowBecomesNode() {
        // The columns hold a string, an int, a float, a null and 5000000000, which does not fit in
        // an int, so each cell type the converter reads is exercised.
        MatrixCursor cursor = new MatrixCursor(new String[]{"local_uri", "status", "size", "none", "total_size"});
        cursor.addRow(new Object[]{"file:///a.apk", 8, 1.5f, null, 5000000000L});
        cursor.moveToFirst();
        DataNode row = CursorConverter.convert(cursor);
        assertEquals("file:///a.apk", row.reader.get("local_uri").reader.asString());
        assertEquals(8, row.reader.get("status").reader.asInt(-1));
        // The float cell comes back as the text 1.5.
        assertEquals("1.5", row.reader.get("size").reader.asString());
        // A null cell still yields a node from get; only its string value is null.
        assertNull(row.reader.get("none").reader.asString());
        assertEquals("5000000000", row.reader.get("total_size").reader.asString());
        // Parsing and then printing a flat object gives back the same JSON text.
        assertEquals("{\"a\":\"1\"}", DataNode.parse("{\"a\":\"1\"}").toString());
    }

    @Test
    public void classMessageCenterDeliversOnMainUntilUnregistered() {
        ClassMessageCenter center = new ClassMessageCenter();
        Receiver receiver = new Receiver();
        // This is sent before anyone registers, with the flag true, so the message is kept and
        // reaches receiver when it registers, first in the list. With false, as below, only
        // objects registered at that moment get it.
        center.send("onName", "early", true);
        center.register(receiver);
        center.send("onName", "x", false);
        center.sendSignal("signal");
        center.post(7, 3);
        // Nothing runs synchronously; every delivery waits on the main looper.
        assertTrue(receiver.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[name:early:true, name:x:true, signal, code:3]", receiver.got.toString());

        // After unregister, a send with false no longer reaches receiver, so the count stays at 4.
        center.unregister(receiver);
        center.send("onName", "late", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, receiver.got.size());
    }

    @Test
    public void keptMessageReachesEachObjectOnceHoweverOftenRegistered() {
        ClassMessageCenter center = new ClassMessageCenter();
        Receiver first = new Receiver();
        Receiver second = new Receiver();
        center.register(first);
        // The kept message is sent while first is registered. The later register, unregister and
        // register calls, and registering second twice, must not replay it, so each object gets it
        // exactly once.
        center.send("onName", "kept", true);
        center.register(first);
        center.unregister(first);
        center.register(first);
        center.register(second);
        center.register(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[name:kept:true]", first.got.toString());
        assertEquals("[name:kept:true]", second.got.toString());

        center.send("onName", "newer", true);
        // Registering second again delivers only the newer kept message, not the earlier one a
        // second time.
        center.register(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[name:kept:true, name:newer:true]", second.got.toString());
    }

    @Test
    public void downloadReceiverHandsRecordedApkToListenersAndDeletesRecordOnlyOnSuccess() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apk = Uri.fromFile(new File(app.getCacheDir(), "a.apk"));
        // The shadowed manager stores a row for this id whose destination is the apk uri.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://webapp.example/a.apk")).setDestinationUri(apk));
        DownloadConfig config = DownloadConfig.instance;
        config.work_dir = app.getCacheDir();
        DownloadTask record = new DownloadTask();
        record.id = id;
        record.extension = "apk";
        // The receiver finds the task through a file in work_dir named from the download id.
        File recordFile = new File(config.work_dir, DownloadConfig.fileNameFor(id));
        FileUtils.writeBytes(Cache.toJson(record).getBytes(), recordFile);
        List<DownloadTask> got = new ArrayList<>();
        // DownloadConfig.instance is shared across tests, so its listeners are cleared first.
        config.listeners.clear();
        config.listeners.add(new DownloadListener2() {
            @Override
            public void onDownloaded(Context context, DownloadTask task) {
                got.add(task);
            }

            @Override
            public boolean accepts(DownloadTask task) {
                // Only tasks for which this returns true reach onDownloaded.
                return "apk".equals(task.extension);
            }
        });

        new ZDownReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        assertEquals(1, got.size());
        assertEquals(id, got.get(0).id);
        // doneUri is filled from the destination uri in the manager's row.
        assertEquals(apk.toString(), got.get(0).doneUri);
        // A successful finish deletes the task record.
        assertFalse(recordFile.exists());
        RowDownloadManager downloads = Shadow.extract(manager);
        // RowDownloadManager keeps the last cursor it handed out, and the receiver must have
        // closed it.
        assertTrue(downloads.last.isClosed());

        long failed = manager.enqueue(new DownloadManager.Request(Uri.parse("http://webapp.example/b.apk")).setDestinationUri(apk));
        // This row is marked failed, so the listener is not called and the record file stays.
        shadowOf(downloads.getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        record.id = failed;
        File failedFile = new File(config.work_dir, DownloadConfig.fileNameFor(failed));
        FileUtils.writeBytes(Cache.toJson(record).getBytes(), failedFile);
        new ZDownReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
        assertEquals(1, got.size());
        assertTrue(failedFile.exists());
        // Removes the anonymous listener so other tests do not see it.
        config.listeners.clear();
    }
}

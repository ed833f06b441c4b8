/*
 * Robolectric tests that run MainActivity and check the offline web-app fragments, the online
 * fragment's file chooser, page downloads and the clear page. Each test opens a LocalServer with a
 * proxy in try-with-resources, then calls start(), which resets FileProviders, stores the user
 * agreement, builds the activity and can swap in a given web fragment. The helpers read results
 * back through Robolectric shadows: the WebView's last loaded URL, its clients and its JavaScript
 * interface, and the latest dialog. tearDown takes nodeResults off the loader's shared event bus
 * and destroys the activity, because both would otherwise carry over into the next test.
 */
package com.jalvelio.webproject;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.*;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetra.android.download.usesys.DownloadConfig;
import com.evdetra.android.download.usesys.task.DownloadTask;
import com.evdetra.android.prefs.SettingsStore;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.FileUtils;
import com.evdetra.ztool.file.tree.FileTreeUtil;
import com.evdetra.ztool.file.tree.model.FileTreeNode;
import com.evdetra.ztool.message.center.handler.JsMethod;
import com.jalvelio.webproject.fragment.BaseWebFragment;
import com.jalvelio.webproject.fragment.OffLineWebFragment;
import com.jalvelio.webproject.fragment.OffLineWebWithNodeFragment;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.StorageDirs;
import com.jalvelio.webproject.util.tool.FragmentContainerHolder;
import com.jalvelio.webproject.util.webapp.node.WebNodeLoader;
import com.jalvelio.webproject.util.webapp.node.WebNodeResult;
import com.xfd365.yuntuike.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.*;
import java.util.zip.*;

import testsupport.FileProviders;
import testsupport.LocalServer;
import testsupport.Wait;

import static com.jalvelio.webproject.util.webapp.node.WebNodeResult.WebNodeLoadStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Offline web apps, file input, page downloads and the clear page, shown in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** Keeps the page's download listener, as the browser engine would. */
    @Implements(WebView.class)
    public static class DownloadWebView extends ShadowWebView {
        /**
         * Set when the fragment registers its listener; pageDownloadGoesToSystemDownloadManager
         * calls onDownloadStart on it directly, because nothing in the test environment starts a
         * download.
         */
        DownloadListener listener;

        @Implementation
        protected void setDownloadListener(DownloadListener l) {
            listener = l;
        }
    }

    /**
     * Receives each WebNodeResult the loader's event bus sends under the "MSG_ON_LOAD_DONE" name,
     * in order. The node test waits for the list to reach a given size and then reads the entry at
     * that index.
     */
    public static class NodeResults {
        public final List<WebNodeResult> got = new ArrayList<>();

        @JsMethod(name = "MSG_ON_LOAD_DONE")
        public void done(WebNodeResult r) {
            got.add(r);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final NodeResults nodeResults = new NodeResults();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // WebNodeLoader.instance is shared across tests, while nodeResults belongs to this test
        // instance, so the registration is dropped after each test.
        WebNodeLoader.instance.eventBus.unregister(nodeResults);
        if (controller != null) {
            // The controller stays null when a test never reached start(). The lifecycle is run
            // down in order: pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
    }

    /** MainActivity with the fragment in its container (null: its own OnLineWebFragment). */
    private BaseWebFragment start(BaseWebFragment fragment) {
        FileProviders.reset();
        // Stored before setup(), which runs the activity through create, start and resume, so the
        // value is already there while the activity starts.
        SettingsStore.put(app, "IS_USER_AGREE", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        if (fragment != null) {
            FragmentContainerHolder holder = new FragmentContainerHolder(activity.getSupportFragmentManager());
            // commitNow applies the replacement at once, so the fragment's view exists when
            // start() returns. Setting webFragment afterwards makes the activity and this method's
            // return value point at the swapped fragment.
            holder.fragmentManager.beginTransaction().replace(holder.containerId, fragment).commitNow();
            activity.webFragment = fragment;
        }
        // With a null argument this returns whichever fragment the activity created for itself.
        return (BaseWebFragment) activity.webFragment;
    }

    private static WebView web(BaseWebFragment f) {
        // agentWeb stays null until a fragment has finished preparing its page, so the offline
        // tests wait for it before calling this.
        return f.agentWeb.getWebCreator().getWebView();
    }

    private static String loaded(BaseWebFragment f) {
        return shadowOf(web(f)).getLastLoadedUrl();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as the work that follows sendMessage or a
        // dialog click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void write(File file, String text) {
        file.getParentFile().mkdirs();
        FileUtils.writeBytes(text.getBytes(), file);
    }

    private static String read(File file) {
        return FileUtils.readString(file, "UTF-8");
    }

    /**
     * Builds a small web-app archive: an index.html plus 200000 random bytes from seed 1. The seed
     * makes the bytes the same on every run, and random data barely compresses, so cutting the
     * archive to pack.length / 2 stops inside big.bin and leaves a truncated download.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>new</html>".getBytes());
            byte[] big = new byte[200000];
            new Random(1).nextBytes(big);
            out.putNextEntry(new ZipEntry("big.bin"));
            out.write(big);
        }
        return bytes.toByteArray();
    }

    /**
     * Serves the pack list through the proxy with the given updateTime. The download URL always
     * names the 1800000000000 pack, and the tests pass 1700000000000 or 1800000000000 as the time.
     */
    private static LocalServer packServer(long time) throws Exception {
        return new LocalServer().proxy().text("/app/packList.json", "{\"updateTime\":" + time
                + ",\"downloadUrl\":\"http://webapp.example/app/webapp-1800000000000.zip\"}");
    }

    /** A link the page follows (only its Uri is asked). */
    private static WebResourceRequest link(String url) {
        // The handler returns the parsed Uri no matter which interface method is called.
        return (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /** Remote links go to the system's browser, not into the page's WebView. */
    private void assertRemoteLinksLeave(BaseWebFragment fragment) {
        WebView view = web(fragment);
        // Pages loaded from file URLs must not be given universal access.
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // false means the WebView keeps handling the link itself. Here that is a fragment link
        // inside the local app.
        assertFalse(client.shouldOverrideUrlLoading(view, link("file:///data/app/index.html#/b")));
        Uri remote = Uri.parse("http://other.example/page");
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser.app";
        browser.activityInfo.name = "browser.app.Main";
        // A resolvable activity is registered for ACTION_VIEW of this Uri, so the started intent
        // has a target and can be read back below.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, remote), browser);
        assertTrue(client.shouldOverrideUrlLoading(view, link(remote.toString())));
        // Returning true means the WebView did not load the link; the intent the activity started
        // has to carry the same Uri.
        assertEquals(remote, shadowOf(controller.get()).getNextStartedActivity().getData());
    }

    @Test
    public void offlineAppLoadsBundledZipAndGoesOnlyToLocalPages() throws Exception {
        try (LocalServer server = packServer(1700000000000L)) {
            File blocked = new File(StorageDirs.webAppsDir, "webapp-1700000000000");
            // An empty file takes the name of the directory the pack unpacks into. The first load
            // therefore fails and shows the retry dialog, and deleting the file lets the retry
            // succeed.
            write(blocked, "");
            BaseWebFragment fragment = start(new OffLineWebFragment());
            Wait.until(() -> dialog() != null);
            assertNull(fragment.agentWeb);
            blocked.delete();
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.until(() -> fragment.agentWeb != null);
            String dir = "file://" + StorageDirs.webAppsDir + "/webapp-1700000000000";
            assertTrue(new File(StorageDirs.webAppsDir, "webapp-1700000000000/index.html").isFile());
            assertEquals(dir + "/index.html", loaded(fragment));
            assertRemoteLinksLeave(fragment);

            AndroidJsObject page = (AndroidJsObject) shadowOf(web(fragment)).getJavascriptInterface("android");
            page.sendMessage("goLocalUrl", "/pages/a.html?x=1");
            idle();
            assertEquals(dir + "/pages/a.html?x=1", loaded(fragment));
            // This path climbs out of the pack directory, so the load is refused and the last
            // loaded URL is still a.html?x=1.
            page.sendMessage("goLocalUrl", "/../../../secret.html");
            idle();
            assertEquals(dir + "/pages/a.html?x=1", loaded(fragment));
        }
    }

    @Test
    public void offlineAppDownloadsNewerPackWithProgressAndRetriesFailures() throws Exception {
        byte[] pack = zip();
        try (LocalServer server = packServer(1800000000000L)) {
            BaseWebFragment fragment = start(new OffLineWebFragment());
            Wait.until(() -> dialog() != null);
            AlertDialog failed = dialog();
            assertEquals("加载失败，点击重新加载，重试加载资源",
                    ((TextView) failed.findViewById(android.R.id.message)).getText().toString());

            // The prefix matches the pack's download path. The first retry gets half of the
            // archive, so unpacking cannot succeed.
            server.on("/app/webapp-18", ex -> ex.response = Arrays.copyOf(pack, pack.length / 2));
            failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A dialog instance other than the old one means the retry failed again and a new
            // dialog was shown.
            Wait.until(() -> dialog() != failed);
            assertNull(fragment.agentWeb);

            server.on("/app/webapp-18", ex -> ex.response = pack);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.until(() -> fragment.agentWeb != null);
            File index = new File(StorageDirs.webAppsDir, "webapp-1800000000000/index.html");
            assertEquals("<html>new</html>", read(index));
            assertEquals("file://" + index, loaded(fragment));
            String text = ((TextView) fragment.getView().findViewById(R.id.textView_load)).getText().toString();
            // The progress text shows the update in percent. By the time the page loads it reads
            // 99% or 100%, so both are accepted.
            assertTrue(text, text.matches("发现新版本更新中：(99|100)%"));
        }
    }

    /**
     * Starts another loader run and blocks until the results list reaches the given total,
     * counting all earlier runs.
     */
    private void loadNode(int results) {
        WebNodeLoader.instance.load(controller.get());
        Wait.until(() -> nodeResults.got.size() == results);
    }

    @Test
    public void nodeSyncFetchesChangesOnlyWhenLockOkAndPathsInside() throws Exception {
        File remote = new File(app.getFilesDir(), "remote");
        write(new File(remote, "webapp/index.html"), "<html>v2</html>");
        write(new File(remote, "webapp/js/app.js"), "var a;");
        // evil.txt sits in the files directory and not under remote, so a path-escaping fetch
        // could not find it there.
        write(new File(app.getFilesDir(), "evil.txt"), "bad");
        FileTreeNode node = new FileTreeNode();
        // The node tree describes the remote webapp directory. Serialised by Cache.toJson, it
        // becomes node.json.
        FileTreeUtil.instance.buildTree(new File(remote, "webapp"), node, true);
        File local = new File(StorageDirs.webAppsDir, "webapp");
        // old.txt is not in the remote tree, so a successful sync must remove it.
        write(new File(local, "old.txt"), "old");
        WebNodeLoader.instance.eventBus.register(nodeResults);
        // Paths under /node/ are read from remote with the six-character "/node/" prefix cut off,
        // so "/node/webapp/index.html" serves remote/webapp/index.html. The lock first answers
        // "busy".
        try (LocalServer server = new LocalServer().proxy().text("/node/lock", "busy").text("/node/node.json", Cache.toJson(node))
                .on("/node/", ex -> ex.response = FileUtils.readBytes(new File(remote, ex.path.substring(6))))) {
            BaseWebFragment fragment = start(new OffLineWebWithNodeFragment());
            Wait.until(() -> nodeResults.got.size() == 1);
            // While the lock is busy the loader reports SUCCESS_ASSET and leaves the local
            // index.html untouched.
            assertEquals(SUCCESS_ASSET, nodeResults.got.get(0).result);
            assertFalse(read(new File(local, "index.html")).contains("v2"));
            assertEquals("file://" + local + "/index.html", loaded(fragment));
            assertRemoteLinksLeave(fragment);

            server.text("/node/lock", "ok");
            // Once the lock says "ok" the second run fetches over HTTP, writes the remote files
            // and removes old.txt.
            loadNode(2);
            assertEquals(SUCCESS_HTTP, nodeResults.got.get(1).result);
            assertEquals("<html>v2</html>", read(new File(local, "index.html")));
            assertEquals("var a;", read(new File(local, "js/app.js")));
            assertFalse(new File(local, "old.txt").exists());

            FileTreeNode evil = new FileTreeNode();
            // Resolved under webAppsDir, webapp/../../evil.txt points at evil.txt in webAppsDir's
            // parent, outside every web-app folder.
            evil.setPath("webapp/../../evil.txt");
            evil.setLength(3);
            node.getChildren().add(evil);
            server.text("/node/node.json", Cache.toJson(node));
            loadNode(3);
            // A tree with such a path is rejected as a whole. The run falls back to SUCCESS_ASSET,
            // and nothing is written outside.
            assertEquals(SUCCESS_ASSET, nodeResults.got.get(2).result);
            assertFalse(new File(StorageDirs.webAppsDir.getParentFile(), "evil.txt").exists());
        }
    }

    @Test
    public void fileInputAnswersCameraFileOrPickedUriAndNullOnCancel() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            WebView view = web(start(null));
            List<Object> got = new ArrayList<>();
            // Each answer the page's file input receives is appended here, null included, so the
            // list size counts the answers.
            ValueCallback<Uri[]> callback = got::add;
            WebChromeClient client = shadowOf(view).getWebChromeClient();
            ShadowActivity shadow = shadowOf(controller.get());
            // Camera permission is granted beforehand, so picking the first item starts the
            // capture at once.
            shadow.grantPermissions(android.Manifest.permission.CAMERA);

            assertTrue(client.onShowFileChooser(view, callback, new Params()));
            pick(0);
            ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
            // The capture result carries no data, so the answer is the output Uri that the capture
            // intent was given.
            assertArrayEquals(new Uri[]{camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, (Uri[]) got.get(0));

            client.onShowFileChooser(view, callback, new Params());
            pick(1);
            ShadowActivity.IntentForResult file = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, file.intent.getAction());
            Uri picked = Uri.parse("content://docs/report.pdf");
            shadow.receiveResult(file.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertArrayEquals(new Uri[]{picked}, (Uri[]) got.get(1));

            client.onShowFileChooser(view, callback, new Params());
            pick(1);
            // RESULT_OK with an empty intent carries no Uri, so the page is answered with null.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
            assertEquals(3, got.size());
            assertNull(got.get(2));

            client.onShowFileChooser(view, callback, new Params());
            // Cancelling the choice dialog must also answer the page with null, so a later file
            // input can still open.
            dialog().cancel();
            idle();
            assertEquals(4, got.size());
            assertNull(got.get(3));
        }
    }

    /**
     * Builds the item's view from the adapter and clicks it, with position and id both equal to
     * item, then idles so the launch is posted.
     */
    private static void pick(int item) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        idle();
    }

    /**
     * Fixed chooser settings: open a single file, accept only images, no capture flag, and no
     * title, file name hint or default intent.
     */
    private static final class Params extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    }

    @Test
    @Config(shadows = DownloadWebView.class)
    public void pageDownloadGoesToSystemDownloadManager() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            DownloadWebView shadow = Shadow.extract(web(start(null)));
            String url = "http://webapp.example/files/report.pdf";
            // Fires the download with user agent "agent", an empty content disposition, the PDF
            // MIME type and a length of 10.
            shadow.listener.onDownloadStart(url, "agent", "", "application/pdf", 10);

            // The download task records are files whose names begin with "zd-" in the work
            // directory; the first one is read as JSON.
            File[] records = DownloadConfig.instance.work_dir.listFiles((d, n) -> n.startsWith("zd-"));
            DownloadTask record = Cache.get(read(records[0]), DownloadTask.class);
            assertEquals("pdf", record.extension);
            // The task's id is the system DownloadManager id, so the request queued for it can be
            // looked up.
            DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(record.id);
            assertEquals(url, shadowOf(request).getUri().toString());
            assertEquals(record.localPath, shadowOf(request).getDestination().toString());
            // The destination is a file Uri inside the app's download directory.
            assertTrue(record.localPath.startsWith(Uri.fromFile(StorageDirs.downloadDir).toString()));
        }
    }

    @Test
    public void clearPageClearsCookiesStorageAndStopsBackServer() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            // Both settings are set beforehand so the clear page can be seen resetting them.
            SettingsStore.put(app, "isNeedKeepLoc", true);
            SettingsStore.put(app, "keepTime", 100L);
            WebView view = web(start(null));
            Activity activity = controller.get();
            // The expiry date lies far ahead, so the cookie can only disappear if it is cleared.
            CookieManager.getInstance().setCookie("http://webapp.example/", "t=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
            activity.openOrCreateDatabase("webview.db", 0, null).close();
            File cached = new File(activity.getCacheDir(), "page.cache");
            write(cached, "x");

            view.loadUrl("file:///android_asset/clear.html");
            // The shadow WebView does not run the client by itself, so the finished load of
            // clear.html is reported by hand; that is what starts the clearing.
            shadowOf(view).getWebViewClient().onPageFinished(view, "file:///android_asset/clear.html");

            assertNull(CookieManager.getInstance().getCookie("http://webapp.example/"));
            assertFalse(activity.getDatabasePath("webview.db").exists());
            assertFalse(cached.exists());
            assertEquals(-1L, app.getSharedPreferences("settings", 0).getLong("keepTime", 0));
            assertFalse(SettingsStore.getBoolean(app, "isNeedKeepLoc"));
            // Clearing also stops BackServer.
            assertEquals(BackServer.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        }
    }
}

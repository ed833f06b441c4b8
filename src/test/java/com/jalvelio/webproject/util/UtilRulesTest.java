/*
 * Checks three util pieces: the javascript: strings JsCallUtil builds, QrDecoder reading a
 * camera-style frame made from a ZXing QR code, and the pack-list and update fetches, which a
 * LocalServer on the JVM proxy answers. For the update part the test registers itself on
 * Analytics.nameBus, so onGetUpdateInfo collects each UpdateInfo in got. In finally it puts back
 * UpdateChecker's static instance and empties the bus's sticky messages.
 */
package com.jalvelio.webproject.util;

import com.evdetra.ztool.message.center.handler.JsMethod;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvelio.webproject.WebApplication;
import com.jalvelio.webproject.model.UpdateInfo;
import com.jalvelio.webproject.util.api.PackListApiHolder;
import com.jalvelio.webproject.util.tool.QrDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.LocalServer;
import testsupport.Wait;

import static org.junit.Assert.*;

/** Rules of util, util.tool (QrDecoder) and util.api (PackListApiHolder). */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    /**
     * Filled from the bus while Wait.until idles the main looper; index 0 comes from the first
     * pass of the loop below and index 1 from the second.
     */
    private final List<UpdateInfo> got = new ArrayList<>();

    @JsMethod(name = "onGetUpdateInfo")
    public void onGetUpdateInfo(UpdateInfo info) {
        got.add(info);
    }

    @Test
    public void jsCallQuotesAndEscapesArguments() {
        assertEquals("javascript:f('a','b\\'c\\\\d\\n\\u0025',null)", JsCallUtil.build("f", "a", "b'c\\d\n%", null));
        assertEquals("javascript:g()", JsCallUtil.build("g"));
        assertEquals("javascript:h()", JsCallUtil.wrap("javascript:h()"));
    }

    @Test
    public void qrDecoderReadsLuminancePlane() throws Exception {
        int w = 240, h = 200;
        BitMatrix code = new QRCodeWriter().encode("http://webapp.example/?id=7", BarcodeFormat.QR_CODE, w, h);
        // 240 x 200 = 48000 luminance bytes come first, then 24000 more bytes that stay zero; dark
        // modules become 0 and light ones 255, row by row (x = i % w, y = i / w).
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            yuv[i] = (byte) (code.get(i % w, i / w) ? 0 : 255);
        }
        QrDecoder decoder = new QrDecoder();
        assertEquals("http://webapp.example/?id=7", decoder.decode(null, yuv, w, h));
        // A plane with no code in it is expected to give null rather than throw.
        assertNull(decoder.decode(null, new byte[w * h], w, h));
    }

    @Test
    public void updateCheckerAndPackListReadServer() throws Exception {
        // Kept so the finally block can put back whatever singleton existed before the test.
        Object before = ReflectionHelpers.getStaticField(UpdateChecker.class, "instance");
        String json = "{\"updateTime\":\"20240101\",\"downloadUrl\":\"http://webapp.example/app/p.zip\"}";
        try (LocalServer server = new LocalServer().proxy()) {
            server.text("/app/packList.json", json);
            assertEquals(json, PackListApiHolder.instance.fetchJson());
            // Registering the same path again replaces its map entry, so the fetch now sees a 500
            // and is expected to give null.
            server.on("/app/packList.json", ex -> ex.reply(500, "down"));
            assertNull(PackListApiHolder.instance.fetchJson());

            Analytics.nameBus.register(this);
            for (String url : new String[]{"http://webapp.example/a.apk", ""}) {
                // One above the app's versionCode, so the server always offers a newer version;
                // the second pass sends an empty downloadUrl, which the asserts below expect to
                // give shouldUpdate false.
                server.text("/app/update.json", "{\"versionCode\":" + (WebApplication.versionCode + 1) + ",\"updateMessage\":\"m\",\"downloadUrl\":\"" + url + "\"}");
                // Cleared on each pass so getInstance does not hand back the checker from an
                // earlier pass.
                ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", null);
                UpdateChecker.getInstance();
                // Counted before waiting, so each pass waits for its own new UpdateInfo.
                int n = got.size();
                Wait.until(() -> got.size() > n);
            }
        } finally {
            Analytics.nameBus.unregister(this);
            // Empties the bus's stickyMessages map so nothing this test posted is left in it.
            ReflectionHelpers.<Map<?, ?>>getField(Analytics.nameBus, "stickyMessages").clear();
            ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", before);
        }
        assertTrue(got.get(0).isShouldUpdate());
        assertEquals("m", got.get(0).getUpdateMessage());
        assertEquals("http://webapp.example/a.apk", got.get(0).getDownloadUrl());
        assertFalse(got.get(1).isShouldUpdate());
    }
}

/*
 * Tests for the HTTP helpers, each run against a LocalServer opened in try-with-resources.
 * Handlers registered per path with on echo the query, headers or body back, so the assertions
 * show what the client sent. The tests cover a proxy that RequestProxyFactory builds from the
 * annotated Api interface, and HttpRequest returning null on non-2xx or stopped runs. They also
 * cover a request body read from a StreamProvider with progress, and Downloader resuming a partial
 * file or starting over when the remote Last-Modified is later than the local file's time.
 */
package com.evdetra.ztool;

import com.evdetra.ztool.data.ValueHolder;
import com.evdetra.ztool.download.Downloader;
import com.evdetra.ztool.http.FileBody;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.http.ParamFactory;
import com.evdetra.ztool.http.StreamProvider;
import com.evdetra.ztool.http.UploadPart;
import com.evdetra.ztool.http.api.annotation.EncodedParam;
import com.evdetra.ztool.http.api.annotation.GetRequest;
import com.evdetra.ztool.http.api.annotation.MapParam;
import com.evdetra.ztool.http.api.annotation.PostRequest;
import com.evdetra.ztool.http.api.annotation.RequestProxyFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import testsupport.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HttpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each method's annotation fixes the url and the request type. EncodedParam values go into the
     * query or the form body. MapParam names a response header that is copied into the
     * ValueHolder, and multipart sends the part as form-data.
     */
    interface Api {
        @GetRequest(url = "http://api.test/get")
        String get(@EncodedParam(name = "q") String q, @EncodedParam(name = "n", encoded = false) int n);

        @PostRequest(url = "http://api.test/form")
        String form(@EncodedParam(name = "user") String user, @MapParam(name = "authToken") ValueHolder token);

        @PostRequest(url = "http://api.test/upload", multipart = true)
        String upload(@EncodedParam UploadPart part);
    }

    @Test
    public void apiInterfaceSendsQueryFormAndPartsAndReadsHeader() throws Exception {
        // The handlers below answer the calls that the Api proxy makes to the api.test urls.
        try (LocalServer server = new LocalServer().proxy()) {
            server.on("/get", ex -> ex.reply(200, ex.query))
                    .on("/form", ex -> {
                        ex.responseHeaders.put("authToken", "tok1");
                        ex.reply(200, ex.headers.get("x-app") + "|" + ex.bodyText());
                    })
                    .on("/upload", ex -> ex.reply(200, ex.bodyText()));
            // The second argument runs on each request the proxy builds, here adding an X-App
            // header; the form handler reads it back under the lower-case name x-app.
            Api api = RequestProxyFactory.create(Api.class, r -> r.addHeaders(ParamFactory.newParam("X-App", "1")));

            // The space in q is sent as + and the int n as 5, in the declared order.
            assertEquals("q=a+b&n=5", api.get("a b", 5));
            ValueHolder token = new ValueHolder();
            // The form body carries only user; the ValueHolder is not sent as a field.
            assertEquals("1|user=u1", api.form("u1", token));
            // After the call the holder contains the authToken response header.
            assertEquals("tok1", token.value);

            File photo = tmp.newFile("face.jpeg");
            Files.write(photo.toPath(), "PHOTO".getBytes());
            String body = api.upload(new FileBody(photo));
            // The part is sent under the fixed boundary ZHTTP_DEFAULT_BOUNDARY, with field name
            // file and the file's own name.
            assertTrue(body, body.startsWith("--ZHTTP_DEFAULT_BOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"face.jpeg\""));
            // The content follows a blank line, and the body ends with the closing boundary marked
            // by two dashes.
            assertTrue(body, body.endsWith("\r\n\r\nPHOTO\r\n--ZHTTP_DEFAULT_BOUNDARY--\r\n"));
        }
    }

    @Test
    public void non2xxAnswerGivesNoBody() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.on("/missing", ex -> ex.reply(404, "nope"));
            HttpRequest request = new HttpRequest(server.url("/missing"));
            // A 404 gives no body even though the server sent text, while responseCode still
            // records the status.
            assertNull(request.asString("UTF-8"));
            assertEquals(404, request.responseCode);
        }
    }

    @Test
    public void stoppedOrFailedRunGivesNoEarlierStream() throws Exception {
        try (LocalServer server = new LocalServer()) {
            int[] status = {200};
            server.on("/r", ex -> ex.reply(status[0], "body"));
            HttpRequest request = new HttpRequest(server.url("/r"));
            assertEquals("body", request.asString("UTF-8"));
            status[0] = 404;
            // After a good run, a 404 run returns null rather than a stream left over from the
            // earlier response.
            assertNull(request.openStream());
            // With requestMode 3, the same 404 answer still gives a non-null stream.
            request.requestMode = 3;
            assertTrue(request.openStream() != null);
            // An interceptor that marks transferInfo.stopped makes openStream return null, even in
            // that mode.
            request.interceptor = r -> r.transferInfo.stopped = true;
            assertNull(request.openStream());

            // A fresh request with no earlier run also returns null when stopped.
            HttpRequest head = new HttpRequest(server.url("/r"));
            head.requestMode = 3;
            head.interceptor = request.interceptor;
            assertNull(head.openStream());
        }
    }

    @Test
    public void streamBodySendsProviderBytesWithProgress() throws Exception {
        byte[] data = "STREAM-BODY".getBytes(StandardCharsets.US_ASCII);
        long[] done = new long[1];
        try (LocalServer server = new LocalServer()) {
            server.on("/s", ex -> ex.reply(200, ex.bodyText()));
            HttpRequest request = new HttpRequest(server.url("/s"));
            request.requestMode = 1;
            // With these settings the body is read from streamProvider, and the handler echoes it
            // back.
            request.bodyType = 12;
            request.streamProvider = new StreamProvider() {
                public InputStream openStream() {
                    return new ByteArrayInputStream(data);
                }

                public ProgressListener getProgress() {
                    return new ProgressListener() {
                        public void onProgress(long sent, long total) {
                            done[0] = sent;
                        }
                    };
                }

                // The total length lets the listener's last report equal the full size.
                public long getLength() {
                    return data.length;
                }
            };
            assertEquals("STREAM-BODY", request.asString("UTF-8"));
            // The last progress call reports all 11 bytes as sent.
            assertEquals(data.length, done[0]);
        }
    }

    @Test
    public void downloaderResumesPartialFileAndRestartsWhenRemoteChanged() throws Exception {
        byte[] remote = "0123456789".getBytes(StandardCharsets.US_ASCII);
        long[] lastModified = {1000L};
        try (LocalServer server = new LocalServer()) {
            // Stamps Last-Modified from lastModified[0] in RFC 1123 form. With a Range header it
            // keeps only the digits, so bytes=4- gives 4, and answers 206 with bytes 4 to 9.
            // Otherwise it sends all ten bytes.
            server.on("/f", ex -> {
                ex.responseHeaders.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(lastModified[0]).atZone(ZoneOffset.UTC)));
                String range = ex.headers.get("range");
                if (range != null) {
                    int from = Integer.parseInt(range.replaceAll("\\D", ""));
                    ex.status = 206;
                    ex.response = Arrays.copyOfRange(remote, from, remote.length);
                } else {
                    ex.response = remote;
                }
            });
            File dest = tmp.newFile("f.bin");
            // The partial file holds the first four bytes and is dated 5000 ms, later than the
            // remote's 1000 ms, and the download resumes from it.
            Files.write(dest.toPath(), "0123".getBytes());
            dest.setLastModified(5000L);
            Downloader downloader = new Downloader();
            downloader.resume = true;
            long[] progress = new long[2];
            ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(long done, long total) {
                    progress[0] = done;
                    progress[1] = total;
                }
            };
            assertTrue(downloader.download(server.url("/f"), dest, listener));
            assertArrayEquals(remote, Files.readAllBytes(dest.toPath()));
            // The resume asks from offset 4, which is the local length.
            assertEquals("bytes=4-", server.requests.get(0).headers.get("range"));
            // Progress counts the bytes already on disk, so it reaches 10 of 10.
            assertEquals(10, progress[0]);
            assertEquals(10, progress[1]);

            // Now the local bytes differ, and the remote is dated 9000 seconds, later than the
            // file's 5000 ms.
            Files.write(dest.toPath(), "ABCD".getBytes());
            dest.setLastModified(5000L);
            lastModified[0] = 9000L * 1000;
            assertTrue(downloader.download(server.url("/f"), dest, null));
            // The file matches the remote exactly, not ABCD followed by the tail, so the download
            // started over instead of appending.
            assertArrayEquals(remote, Files.readAllBytes(dest.toPath()));
        }
    }
}

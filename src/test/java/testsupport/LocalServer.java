/*
 * Answers canned HTTP responses on a loopback port: an accept thread starts one thread per
 * connection, and serve parses the request, records it in requests, and hands it to the route with
 * the longest matching path prefix. A route fills in the Exchange's status, headers and body, and
 * serve writes them back, then closes the connection. proxy() points the JVM's http and https
 * proxy settings and default SSL socket factory at this server. A CONNECT is then answered with
 * 200, and the same socket is wrapped in server-side TLS and served again. The TLS context is
 * static, so it is built once and shared by every instance in the JVM.
 */
package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A small HTTP/1.1 server on 127.0.0.1 that plays the servers the code names (header names are
 * sent as given). With proxy() the code's own URLs reach it through the JVM's proxy settings;
 * https URLs come through a CONNECT tunnel, with a certificate for their host that the JVM trusts.
 */
public final class LocalServer implements AutoCloseable {

    /**
     * Runs on the connection's own thread and may throw; serve then prints the error and sends no
     * response.
     */
    public interface Route {
        void handle(Exchange ex) throws IOException;
    }

    /**
     * Holds both the parsed request and the response being built; a route changes status,
     * responseHeaders and response in place.
     */
    public static final class Exchange {
        public String method;
        public String path;
        public String query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Empty unless the request had a chunked body or a Content-Length.
         */
        public byte[] body = new byte[0];
        /**
         * Starts at 200, so a route that only sets response still answers OK.
         */
        public int status = 200;
        /** Came through TLS. */
        public boolean secure;
        public final Map<String, String> responseHeaders = new LinkedHashMap<>();
        public byte[] response = new byte[0];

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public void reply(int status, String text) {
            this.status = status;
            this.response = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** Every request received, in order. */
    public final List<Exchange> requests = new CopyOnWriteArrayList<>();
    /**
     * Read and written only in synchronized methods, because routes can be added while connection
     * threads look them up.
     */
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final ServerSocket socket;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; url() and proxy() read it back with
        // getLocalPort.
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            // accept throws once close() closes the socket, which ends this loop through the
            // return.
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // Daemon, so a server left open does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    /** Routes by path prefix; the longest prefix wins. */
    public synchronized LocalServer on(String path, Route route) {
        // A path already present is overwritten, so calling on again for the same path replaces
        // the earlier route.
        routes.put(path, route);
        return this;
    }

    public LocalServer text(String path, String text) {
        return on(path, ex -> ex.reply(200, text));
    }

    public LocalServer proxy() throws IOException {
        // Every HttpsURLConnection created after this uses this run's certificate as its only
        // trust, so it accepts this server during a tunnel.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            // Both schemes go to this same port; http requests then arrive with a full URL in the
            // request line, and https ones as CONNECT.
            System.setProperty(scheme + ".proxyPort", String.valueOf(socket.getLocalPort()));
        }
        return this;
    }

    /**
     * Built lazily by tls() under the class lock and kept for the whole JVM.
     */
    private static SSLContext tls;

    /** A certificate made for this run; the JVM's https connections trust it, as a device trusts a server's. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                // The nanoTime suffix keeps runs apart; the file is deleted as soon as the keys
                // are loaded.
                File store = new File(System.getProperty("java.io.tmpdir"), "localserver-" + System.nanoTime() + ".p12");
                char[] pass = "localserver".toCharArray();
                // Runs the JDK's keytool and waits for it; the certificate is self-signed, names
                // only pay.webapp.example, and is valid for 2 days.
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                        "-keystore", store.getPath(), "-storepass", new String(pass), "-dname", "CN=localserver",
                        "-ext", "SAN=dns:pay.webapp.example", "-validity", "2").inheritIO().start().waitFor();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                store.delete();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The trust managers come from the same keystore, so the certificate trusts itself
                // and no outside authority is involved.
                tmf.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /**
     * Linear scan for the longest registered prefix; with routes /app and /app/packList.json, the
     * path /app/packList.json picks the second, /app/x picks /app, and /other gives null.
     */
    private synchronized Route find(String path) {
        String best = null;
        for (String p : routes.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(Socket s) {
        try (Socket c = s; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            Exchange ex = new Exchange();
            String[] line = readLine(in).split(" ");
            // Any CONNECT target is tunnelled to this server; the host named in it is not checked,
            // and its headers are read and dropped.
            if ("CONNECT".equals(line[0])) {
                while (!readLine(in).isEmpty()) {
                }
                out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Layers TLS over the socket that is already open; autoClose true makes closing
                // the TLS socket close c as well.
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(c, "127.0.0.1", c.getPort(), true);
                // Makes the TLS socket act as the server side of the handshake.
                ssl.setUseClientMode(false);
                // Serves the tunnelled request as a normal one, where secure is set because the
                // socket is now an SSLSocket.
                serve(ssl);
                return;
            }
            ex.method = line[0];
            ex.secure = c instanceof SSLSocket;
            // Through the proxy the request line holds a full URL, and getRawPath strips the
            // scheme and host; a direct request line is already just a path.
            URI uri = URI.create(line[1]);
            ex.path = uri.getRawPath();
            ex.query = uri.getRawQuery();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                // Names are stored lower-cased, so routes look them up as "content-length" and the
                // like; a repeated header keeps its last value.
                ex.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(ex.headers.get("transfer-encoding"))) {
                // Each chunk is a hex size line, that many bytes and a closing CRLF, read until a
                // size of 0; for example, 5, hello, 0 gives the body hello.
                for (int n = Integer.parseInt(readLine(in).trim(), 16); n > 0; n = Integer.parseInt(readLine(in).trim(), 16)) {
                    body.write(readN(in, n));
                    readLine(in);
                }
                // Reads the empty line after the last chunk.
                readLine(in);
            } else if (ex.headers.containsKey("content-length")) {
                body.write(readN(in, Integer.parseInt(ex.headers.get("content-length"))));
            }
            ex.body = body.toByteArray();
            // Recorded before the route runs, so a test sees the request even when its route
            // throws.
            requests.add(ex);
            Route route = find(ex.path);
            if (route == null) {
                ex.reply(404, "");
            } else {
                route.handle(ex);
            }
            // The reason phrase is always X; clients read the status code.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + " X\r\n");
            for (Map.Entry<String, String> e : ex.responseHeaders.entrySet()) {
                head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            // Skipped only when the route set a header spelled exactly Content-Length, since this
            // check is case-sensitive.
            if (!ex.responseHeaders.containsKey("Content-Length")) {
                head.append("Content-Length: ").append(ex.response.length).append("\r\n");
            }
            // One request per connection, which is why serve never loops over further requests.
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            // HEAD gets the headers, including the length of the response, but no body.
            if (!"HEAD".equals(ex.method)) {
                out.write(ex.response);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each byte into one char, so text is read as ISO-8859-1; CR is dropped, and at the end
     * of the stream it returns what it has, or an empty string.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    /**
     * If the stream ends early, the rest of the array stays zero and its full length n is still
     * returned.
     */
    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(bytes, off, n - off)) == -1) {
                break;
            }
        }
        return bytes;
    }

    @Override
    public void close() throws IOException {
        // Clears the proxy settings that proxy() set; the default SSL socket factory stays as it
        // was set.
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        socket.close();
    }
}

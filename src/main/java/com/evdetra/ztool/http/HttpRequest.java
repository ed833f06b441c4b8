/*
 * Builds one HTTP request over HttpURLConnection and returns the response as a stream, bytes or
 * text. Callers fill in query pairs, headers, body or upload parts, then call openStream, asBytes
 * or asString. Each of these runs execute, which picks GET, POST, multipart POST or HEAD from
 * requestMode, writes the body and passes the connection to readResponse. readResponse stores the
 * code, length and body stream, and copies response headers into headerSink and the registered
 * ValueHolders. A single DownloadTask, transferInfo, carries every upload and download copy and
 * its progress listeners, and execute and asBytes are synchronized on the request.
 */
package com.evdetra.ztool.http;

import com.evdetra.ztool.DownloadTask;
import com.evdetra.ztool.HeaderUtil;
import com.evdetra.ztool.KeyValue;
import com.evdetra.ztool.ProgressListener;
import com.evdetra.ztool.data.ValueHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * HTTP请求，参数和请求头可链式添加
 */
public final class HttpRequest {
    private String url;
    /**
     * 0 GET, 1 POST, 2 multipart, 3 HEAD
     */
    public int requestMode = 0;
    /**
     * Name=value pairs. They are appended to the URL for GET and HEAD, written as the form body
     * for POST with bodyType 10, and not used for multipart.
     */
    private List<KeyValue> queryParams;
    
    /**
     * Headers added with addRequestProperty, so a repeated name keeps all its values. They are
     * applied before headers.
     */
    private List<KeyValue> appendedHeaders;
    /**
     * Headers applied after appendedHeaders with setRequestProperty, which replaces any value
     * already given under the same name.
     */
    private List<KeyValue> headers;
    /**
     * 如果不为null ，将读取响应头数据到map
     */
    public Map headerSink;
    
    /**
     * Response Content-Length, -1 when the server sends none. asBytes uses it as the expected size
     * of the copy.
     */
    public long contentLength;
    
    /**
     * Upload parts of a multipart request, written in list order.
     */
    public List<UploadPart> parts;
    /**
     * Connect timeout in milliseconds (10000 = 10 s). No read timeout is set.
     */
    private int connectTimeout = 10000;
    
    
    /**
     * Multipart boundary, so no part data may contain this text.
     */
    private String boundary = "ZHTTP_DEFAULT_BOUNDARY";
    
    /**
     * Sentinel value until a response code has been read.
     */
    public int responseCode = -111;
    private String contentEncoding;
    
    
    /**
     * Body stream of a 2xx response. It is null after a non-2xx response, a failure or a stop
     * requested by the interceptor.
     */
    private InputStream responseStream;
    
    /**
     * Collects the messages of URL and I/O failures in execute, joined with no separator.
     */
    private StringBuffer errorLog;
    
    /**
     * 10 表单, 11 原始文本(bodyText), 12 流
     */
    public int bodyType = 10;
    
    /**
     * Source of the POST body when bodyType is 12.
     */
    public StreamProvider streamProvider;
    /**
     * POST body when bodyType is 11, converted to bytes with the platform default charset.
     */
    public String bodyText;

    private ProgressListener transferListener;
    
    /**
     * Connection of the latest execute. It is null before the first one, or when building or
     * opening the URL fails.
     */
    public HttpURLConnection connection;
    
    /**
     * Called by execute before each send. It may change this request, or set transferInfo.stopped
     * to cancel the send.
     */
    public RequestInterceptor interceptor;
    
    private Map<String,List<String>> responseHeaderFields;

    /**
     * Receives the code and error stream of a non-2xx response; responseStream then stays null.
     */
    public ErrorHandler errorHandler;
    
    /**
     * ValueHolders to fill from response headers, keyed by header name, a dash and the value
     * index. For example, "Set-Cookie-1" receives the second Set-Cookie value. The name must match
     * the case in which the connection reports it.
     */
    public HashMap<String, ValueHolder> headerValues = new HashMap<>();
    
    /**
     * Transfer engine shared by every body copy of this request. Its input, output, length and
     * listeners are rewritten before each copy.
     */
    public DownloadTask transferInfo;
    
    public HttpRequest(String url) {
        this.url = url;
        this.queryParams = new ArrayList<>();
        this.appendedHeaders = new ArrayList<>();
        this.headers = new ArrayList<>();
        this.parts = new ArrayList<>();
        this.errorLog = new StringBuffer();
        
        this.transferInfo = new DownloadTask(transferListener, null, null, 0);
    }
    
    
    /**
     * Reads status, encoding and length, picks the body stream, then walks every response header.
     * Calling getResponseCode here is what completes the exchange after any body has been written.
     * An IOException is only printed, and the fields keep whatever was set before it.
     */
    private synchronized void readResponse(HttpURLConnection connection){
        try {
            responseCode = connection.getResponseCode();
            contentEncoding = connection.getContentEncoding();
            contentLength = connection.getContentLength();
            
            // read the response
            if (responseCode >= 200 && responseCode < 300) {
                responseStream = connection.getInputStream();
            } else if(errorHandler!=null){
                errorHandler.onError(responseCode, connection.getErrorStream());
            }
            
            responseHeaderFields = connection.getHeaderFields();
            Set<Entry<String,List<String>>> entrySet = responseHeaderFields.entrySet();
            for (Entry<String, List<String>> entry : entrySet) {
                if(headerSink!=null) {
                    headerSink.put(entry.getKey(), entry.getValue());
                }
                String key = entry.getKey();
                List<String> values = entry.getValue();
                for (int i = 0; i < values.size(); i++) {
                    // Value i of header key is offered to the holder registered as key-i, so the
                    // first Content-Type value goes to "Content-Type-0". HttpURLConnection reports
                    // the status line under a null key, which yields "null-0".
                    String headerKey = key + "-" + i;
                    ValueHolder holder = headerValues.get(headerKey);
                    if(holder!=null) {
                        holder.value = values.get(i);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 按requestMode发送请求
     */
    private synchronized void execute(){
        // Clears a stop flag left by an earlier transfer, so that only a stop set by the
        // interceptor below cancels this send.
        if(transferInfo.stopped) {
            transferInfo.stopped = false;
        }
        // Drops what an earlier run left, so a stopped or failed run returns nothing stale.
        responseStream = null;
        connection = null;
        if(interceptor!=null)
            interceptor.beforeExecute(this);
        // The interceptor asked to stop, so nothing is sent and responseStream stays null.
        if(transferInfo.stopped) return;
        
        try {
            switch (requestMode) {
            case 0:
                // Pairs are joined as given, without encoding. For example, url "u" with (a,1) and
                // (b,2) becomes "u?a=1&b=2" once the trailing & is removed.
                StringBuffer sb = new StringBuffer();
                // Here url still names the field, because the local URL called url is declared
                // only in a later case.
                sb.append(url);
                if(!queryParams.isEmpty()) {
                    sb.append("?");
                    for (KeyValue p : queryParams) {
                        sb.append(p.key).append("=").append(p.value).append("&");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
                URL requestUrl = new URL(sb.toString());
                connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(connectTimeout);
                connection.setDoInput(true);
                
                // Added headers go first and set ones after, so a set header replaces every added
                // value of the same name.
                for (KeyValue p : appendedHeaders) {
                    connection.addRequestProperty(p.key, p.value);
                }
                for (KeyValue p : headers) {
                    connection.setRequestProperty(p.key, p.value);
                }
                
                readResponse(connection);
                
                break;

            case 1:
                // From this case on, url names this local URL, so the target string is read as
                // this.url.
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");

                for (KeyValue p : appendedHeaders) {
                    connection.addRequestProperty(p.key, p.value);
                }
                for (KeyValue p : headers) {
                    connection.setRequestProperty(p.key, p.value);
                }
                // After the output stream is opened, HttpURLConnection rejects further request
                // properties, so every header must be applied above.
                OutputStream postOutput = connection.getOutputStream();
                /* 写form表单数据 */
                switch (bodyType) {
                // Form body built from queryParams: (a,1),(b,2) gives a=1&b=2, and no pairs gives
                // an empty body. Any bodyType other than 10, 11 or 12 also sends an empty body.
                case 10:
                    StringBuffer ps = new StringBuffer();
                    for (KeyValue p : queryParams) {
                        ps.append(p.key).append("=").append(p.value).append("&");
                    }
                    if(ps.length()>0) ps.deleteCharAt(ps.length() - 1);
                    postOutput.write(ps.toString().getBytes());
                    break;
                case 11:
                    if(bodyText!=null) {
                        postOutput.write(bodyText.getBytes());
                    }
                    break;
                case 12:
                    // Copies the provider's data through transferInfo with the provider's listener
                    // attached. Listeners are then cleared so they do not fire during later
                    // copies.
                    if(streamProvider!=null){
                        transferInfo.input = streamProvider.openStream();
                        transferInfo.output = postOutput;
                        transferInfo.addListener(streamProvider.getProgress());
                        transferInfo.length = streamProvider.getLength();
                        transferInfo.transfer(0);
                        transferInfo.finish();
                        transferInfo.listeners.clear();
                    }
                    break;
                }
                /* 写表单数据结束 */
                
                readResponse(connection);
                
                break;
            case 2:
                url = new URL(this.url);
    
                connection = (HttpURLConnection) url.openConnection();
                // The boundary header is set before the caller's headers. An added Content-Type
                // adds a second value, while a set one replaces this one.
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + boundary);
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setConnectTimeout(connectTimeout);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // A chunk length of 0 selects the default chunk size, so parts of unknown total
                // size stream without buffering the whole body.
                connection.setChunkedStreamingMode(0);
                
                for (KeyValue p : appendedHeaders) {
                    connection.addRequestProperty(p.key, p.value);
                }
                for (KeyValue p : headers) {
                    connection.setRequestProperty(p.key, p.value);
                }
                
                postOutput = connection.getOutputStream();
                // writ to server
                postOutput.write(("--" + boundary + "\r\n").getBytes());
                int partIndex = 0;
                for (UploadPart part : parts) {
                    InputStream in = part.openStream();
                    final String partHeaders = part.getHeaders();
                    if(partHeaders!=null){
                        postOutput.write(partHeaders.getBytes());
                    }
                    if(in!=null){
                        // Each part's listener is added to the same task and stays there until the
                        // response has been read, so listeners accumulate across parts.
                        this.transferInfo.addListener(part.getProgress());
                        transferInfo.input = in;
                        transferInfo.output = postOutput;
                        transferInfo.length = part.getLength();
                        transferInfo.transfer(0);
                        in.close();
                    }
                    
                    // A CRLF follows every boundary except the last, which the closing "--"
                    // completes.
                    String separator = ++partIndex!=parts.size() ? "\r\n":"";
                    postOutput.write(("\r\n--" + boundary + separator).getBytes());
                }
                postOutput.write(("--"+"\r\n").getBytes());
                readResponse(connection);
                
                transferInfo.finish();
                transferInfo.listeners.clear();
                
                break;
            case 3:
                // HEAD builds its URL exactly as GET does; openStream later replaces the empty
                // body with the headers.
                sb = new StringBuffer();
                sb.append(this.url);
                if(!queryParams.isEmpty()) {
                    sb.append("?");
                    for (KeyValue p : queryParams) {
                        sb.append(p.key).append("=").append(p.value).append("&");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
                requestUrl = new URL(sb.toString());
                connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(connectTimeout);
                connection.setDoInput(true);
                
                for (KeyValue p : appendedHeaders) {
                    connection.addRequestProperty(p.key, p.value);
                }
                for (KeyValue p : headers) {
                    connection.setRequestProperty(p.key, p.value);
                }
                
                readResponse(connection);
                
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errorLog.append(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            errorLog.append(e.getMessage());
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Appends pairs in the given order; duplicates are kept and all of them are sent.
     */
    public final HttpRequest addQuery(KeyValue... p) {
        queryParams.addAll(Arrays.asList(p));
        return this;
    }
    
    /**
     * Adds to appendedHeaders, so repeated names send several values.
     */
    public final HttpRequest addHeaders(KeyValue... p) {
        appendedHeaders.addAll(Arrays.asList(p));
        return this;
    }
    
    /**
     * @return InputStream
     */
    public final InputStream openStream() {
        execute();
        // HEAD has no body, so the response headers, turned into JSON by HeaderUtil, become the
        // stream.
        if(requestMode == 3 && connection != null){
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            close();
            responseStream= new ByteArrayInputStream(HeaderUtil.toJson(headerFields).getBytes());
            
        }
        return responseStream;
    }
    
    
    
    /**
     * 如果发生编码错误将返回null
     * @param encoding
     * @return String
     */
    public final String asString(String encoding) {
        try {
            byte[] b = asBytes();
            if (b != null)
                return new String(b, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * @return byte[]
     */
    public synchronized final byte[] asBytes() {
        InputStream in = openStream();
        if(in==null) {
            close();
            return null;
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        
        transferInfo.length = contentLength;
        transferInfo.input = in;
        transferInfo.output = bout;
        transferInfo.addListener(transferListener);
        
        byte[] body = null;
        if (transferInfo.transfer(0)) {
            body = bout.toByteArray();
        }

        transferInfo.finish();
        transferInfo.listeners.clear();
        connection.disconnect();
        return body;
    }
    
    /**
     * 关闭链接和输入流
     */
    public final void close() {
        try {
            if(responseStream!=null)
                responseStream.close();
            if(connection!=null)
                connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

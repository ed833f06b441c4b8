/*
 * Sends one log message as an HTTP GET to a fixed log endpoint, with the message URL-encoded as
 * UTF-8 and a fixed from parameter. The request blocks whatever thread runs this task.
 */
package com.jalvelio.webproject.util.tool;

import com.evdetra.ztool.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class LogSendTask implements Runnable {
    final String message;
    public LogSendTask(String msg) {
        message = msg;
    }
    @Override
    public void run() {
        String url = "http://203.0.113.10:9091/log?message=" + encodeParam(message) + "&from=crm";
        HttpHelper.get(url, "utf-8");
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null message into the text "null"; if encoding fails, the
            // message parameter is sent empty.
            return URLEncoder.encode(String.valueOf(value), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}

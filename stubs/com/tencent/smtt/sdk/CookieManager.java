// Stand-in for the Tencent X5 CookieManager (not served): keeps cookies per host in memory.
package com.tencent.smtt.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cookies are filed under the url's exact host and replaced by name alone, with domain, path and
 * expiry attributes ignored, unlike the X5 and Android CookieManager, which send domain cookies to
 * subdomains, match paths and drop expired cookies.
 */
public class CookieManager {
    private static final CookieManager instance = new CookieManager();

    private final Map<String, List<String>> cookies = new LinkedHashMap<>();

    public static CookieManager getInstance() {
        return instance;
    }

    public synchronized void setCookie(String url, String value) {
        String host = Uri.parse(url).getHost();
        List<String> list = cookies.get(host);
        if (list == null) {
            list = new ArrayList<>();
            cookies.put(host, list);
        }
        String name = value.split("=", 2)[0].trim();
        for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
            if (it.next().split("=", 2)[0].trim().equals(name)) {
                it.remove();
            }
        }
        list.add(value);
    }

    // "name=value; name2=value2" for the url's host, null when there is none.
    public synchronized String getCookie(String url) {
        List<String> list = cookies.get(Uri.parse(url).getHost());
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (String cookie : list) {
            if (out.length() > 0) {
                out.append("; ");
            }
            out.append(cookie.split(";", 2)[0].trim());
        }
        return out.toString();
    }

    // A session cookie is one without expires or max-age.
    public synchronized void removeSessionCookie() {
        for (List<String> list : cookies.values()) {
            for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
                String cookie = it.next().toLowerCase(Locale.ROOT);
                if (!cookie.contains("expires=") && !cookie.contains("max-age=")) {
                    it.remove();
                }
            }
        }
    }

    public synchronized void removeAllCookie() {
        cookies.clear();
    }
}

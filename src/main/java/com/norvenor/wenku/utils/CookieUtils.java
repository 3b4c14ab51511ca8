/*
 * Hands the page session to the HTTP client. It reads the cookies through
 * ZWAsyncHttpClient.getWebViewCookie and adds them to a PersistentCookieStore, the same store that
 * ZWAsyncHttpClient reloads before every request.
 */
package com.norvenor.wenku.utils;

import android.net.Uri;

import com.norvenor.wenku.App;
import com.norvenor.wenku.comm.commMacro;
import com.loopj.android.http.PersistentCookieStore;

import java.util.Map;

import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieUtils {

    // the WebView's cookies for the site into the HTTP client's store, so its requests carry the pages' session
    public static void setCookies() {
        PersistentCookieStore store = new PersistentCookieStore(App.getInstance());
        String host = Uri.parse(commMacro.DOMIN).getHost();
        for (Map.Entry<String, String> it : ZWAsyncHttpClient.getWebViewCookie().entrySet()) {
            BasicClientCookie cookie = new BasicClientCookie(it.getKey(), it.getValue());
            cookie.setDomain(host);
            cookie.setPath("/");
            store.addCookie(cookie);
        }
    }
}

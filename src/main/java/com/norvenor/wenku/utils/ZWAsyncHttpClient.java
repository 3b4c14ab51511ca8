/*
 * Shares one AsyncHttpClient across the app and keeps its session in step with the WebView's.
 * Every request goes through client(), which attaches a cookie store loaded from preferences.
 * getWebViewCookie and SaveCookieText copy cookies between the two sides. signIn posts a
 * third-party login and, when the site answers "1", moves the session to the pages and reloads the
 * start page.
 */
package com.norvenor.wenku.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.norvenor.wenku.App;
import com.norvenor.wenku.MainActivity;
import com.norvenor.wenku.comm.commMacro;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

public class ZWAsyncHttpClient {
    /**
     * A single client serves all requests, so anything set on it, such as the cookie store,
     * applies to every caller.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    private static AsyncHttpClient client() {
        // the store is read from its preferences on each call, so a cleared store (log out) takes effect
        client.setCookieStore(new PersistentCookieStore(App.getInstance()));
        return client;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client().get(url, params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client().post(url, params, handler);
    }

    // the WebView's cookies for the site, name to value
    public static Map<String, String> getWebViewCookie() {
        Map<String, String> cookies = new HashMap<>();
        // getCookie gives null or empty text when the WebView holds no cookie for the site. The
        // isEmpty check then leaves the map empty.
        String text = CookieManager.getInstance().getCookie(commMacro.DOMIN);
        if (!TextUtils.isEmpty(text)) {
            // The cookie text has the form "a=1; b=2". It is split on ";" and then at the first
            // "=", so a value that holds "=" stays whole. Example: "sid=x=y; u=7" gives sid to x=y
            // and u to 7. Pieces with no name or no "=" are skipped, and a repeated name keeps its
            // last value.
            for (String pair : text.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    // the HTTP client's cookies into the WebView, and saved as a JSON map under COOKIE
    public static String SaveCookieText(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        Map<String, String> cookies = new HashMap<>();
        // Every stored cookie is set on the WebView under DOMIN with only its name and value.
        // Cookies with the same name collapse to the last one in the saved map.
        for (Cookie cookie : new PersistentCookieStore(context).getCookies()) {
            cookies.put(cookie.getName(), cookie.getValue());
            cookieManager.setCookie(commMacro.DOMIN, cookie.getName() + "=" + cookie.getValue());
        }
        // The JSON is written through FastjsonHelper. The same text is returned so callers can use
        // it without reading preferences again.
        String text = FastjsonHelper.serialize(cookies);
        SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.COOKIE, text);
        return text;
    }

    // a sign-in posted to the site (WeChat, Alipay): "1" hands the session to the WebView and reloads the start page
    public static void signIn(String url, RequestParams params) {
        // The activity is looked up before the request, so the callbacks act on the MainActivity
        // that existed when signIn was called.
        final MainActivity main = App.getInstance().getMainActivity();
        post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String rt = new String(responseBody);
                // Any other body is shown as a toast, so the site's refusal text reaches the user
                // as it is.
                if (rt.equals("1")) {
                    SaveCookieText(main);
                    // The WebView gets a new MyWebViewClient, replacing the one it had, before the
                    // start page loads under the new session.
                    main.mWebView.setWebViewClient(new MyWebViewClient(main));
                    main.mWebView.loadUrl(commMacro.ADDRESS);
                } else {
                    Toast.makeText(main, rt, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(main, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

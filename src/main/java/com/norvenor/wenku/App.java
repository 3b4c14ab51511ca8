/*
 * Application subclass that stores itself in a static field once onCreate runs and holds the
 * MainActivity that registers itself through setMainActivity, so other code can reach both.
 * isLogin reads the WebView cookies through ZWAsyncHttpClient, saves them serialized into shared
 * preferences, and reports whether enough cookies are present.
 */
package com.norvenor.wenku;

import android.app.Application;

import com.norvenor.wenku.utils.FastjsonHelper;
import com.norvenor.wenku.utils.SharedPreferenceUtils;
import com.norvenor.wenku.utils.ZWAsyncHttpClient;

import java.util.Map;

public class App extends Application {
    private MainActivity mainActivity;
    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();

        app = this;

        initWebview();

        initWebviewCache();
    }

    public static synchronized App getInstance() {
        if (app == null)
            app = new App();
        return app;
    }

    public boolean isLogin()
    {
        Map<String, String> cookies = ZWAsyncHttpClient.getWebViewCookie();

        // The cookies are saved before the check, so preferences are updated even when the result
        // is false.
        SharedPreferenceUtils.setParam(this, SharedPreferenceUtils.COOKIE, FastjsonHelper.serialize(cookies));

        // A null map or one with zero to two entries counts as logged out; three or more counts as
        // logged in.
        if (cookies == null || cookies.size() < 3)
            return false;

        return true;
    }

    private void initWebview()
    {

    }

    private void initWebviewCache()
    {

    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}

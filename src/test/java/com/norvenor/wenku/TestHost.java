/*
 * Sets up what the tests share: a local site, started on the first launch() and kept in the static
 * site field for the rest of the run, and MainActivity built from the launcher intent. link()
 * hands a URL to the WebView's client as a tapped page link would, and loaded() reads what the
 * WebView was last told to load. Replies from the HTTP client arrive on the main looper, so
 * await() and signIn() drive that looper until a condition holds.
 */
package com.norvenor.wenku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.loopj.android.http.RequestParams;
import com.norvenor.wenku.comm.commMacro;
import com.norvenor.wenku.utils.CheckPermissionUtils;
import com.norvenor.wenku.utils.ZWAsyncHttpClient;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import site.Site;

// The site stand-in, the app as the launcher starts it, and links handed over as a page does.
class TestHost {
    static Site site;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity launch(boolean granted) throws Exception {
        // Only the first launch starts the site, on the port in commMacro.DOMIN; later tests reuse
        // it and the sessions it holds.
        if (site == null) {
            File docs = Files.createTempDirectory("docs").toFile();
            Files.write(new File(docs, "paper.pdf").toPath(), "%PDF-1.4".getBytes());
            site = new Site(new URL(commMacro.DOMIN).getPort(), docs);
            site.start();
        }
        if (granted)
            shadowOf(app()).grantPermissions(CheckPermissionUtils.permissions);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static boolean link(MainActivity main, String url) {
        return shadowOf(main.mWebView).getWebViewClient().shouldOverrideUrlLoading(main.mWebView, url);
    }

    static String loaded(MainActivity main) {
        return shadowOf(main.mWebView).getLastLoadedUrl();
    }

    // runs the main looper until done, as the HTTP client answers there
    static void await(BooleanSupplier done) throws InterruptedException {
        // Fails about 10 s after the start; between checks the looper's queued tasks run and the
        // thread sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // a session from the site, as a sign-in hands it to the WebView
    static void signIn() throws InterruptedException {
        RequestParams params = new RequestParams();
        params.put("code", "test");
        ZWAsyncHttpClient.signIn(commMacro.API_LOGIN_WX, params);
        await(() -> CookieManager.getInstance().getCookie(commMacro.DOMIN) != null);
    }
}

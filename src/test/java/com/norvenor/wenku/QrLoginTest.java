/*
 * Robolectric tests for logging the web site in by QR code. When signed in, the home link opens
 * the scanner, the scanned URL is confirmed in a dialog and posted, and a toast tells the outcome.
 * Without a session, the same link loads the menu page and no scanner starts.
 */
package com.norvenor.wenku;

import static com.norvenor.wenku.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.norvenor.wenku.comm.commMacro;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// QR-code login to the web site.
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {
    static final String HOME = commMacro.DOMIN + "/home.html";

    // signed in, the home link opens the scanner; its code, confirmed, is posted to the site
    static void scanAndConfirm(MainActivity main, String code) {
        // The link is reported handled, and the home page still ends up loaded, as the check below
        // requires.
        assertTrue(link(main, HOME));
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(HOME, loaded(main));
        // The scanner's result carries the code in the codedContent extra. Pressing OK in the
        // confirm dialog posts it.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    @Test
    public void scannedCodeConfirmedLogsTheWebSiteIn() throws Exception {
        MainActivity main = launch(true);
        signIn();
        scanAndConfirm(main, commMacro.DOMIN + "/qrlogin?key=k1");
        await(() -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notSignedInOpensTheMenu() throws Exception {
        MainActivity main = launch(true);
        assertTrue(link(main, HOME));
        assertEquals(commMacro.ADDRESS + "menu.html", loaded(main));
        // Not signed in, so menu.html is loaded and no scanner is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        signIn();
        CookieManager.getInstance().removeAllCookie(); // the session ends, as at a sign-out on the site
        assertTrue(link(main, HOME));
        // With the WebView cookies cleared after sign-in, no scanner starts, so the scanner
        // depends on the WebView still holding the session.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void codeOfASiteThatIsDownIsToasted() throws Exception {
        MainActivity main = launch(true);
        signIn();
        // A code that points at an address where the post fails must show the network-error toast
        // instead of a success.
        scanAndConfirm(main, "http://localhost:9/qrlogin?key=k2");
        await(() -> "网络异常，请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Robolectric tests of QQ sign-in started from the login page. A link to QQ's authorize URL starts
 * the QQ app for a result, and the test answers it with a JSON response. The cases are a full
 * answer with profile, a cancel, a token-only answer the site refuses, and a sign-out that must
 * clear every copy of the session.
 */
package com.norvenor.wenku;

import static com.norvenor.wenku.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.loopj.android.http.PersistentCookieStore;
import com.norvenor.wenku.comm.commMacro;
import com.norvenor.wenku.utils.QQLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

// QQ sign-in and log out.
@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {
    /**
     * A token answer where %s takes extra fields. Formatted with PROFILE it also carries the
     * user's profile, and with "" it holds only the token.
     */
    static final String ANSWER = "{\"access_token\":\"t1\",\"expires_in\":\"7776000\",\"openid\":\"o1\"%s}";
    static final String PROFILE = ",\"nickname\":\"读者\",\"gender\":\"男\",\"province\":\"浙江\",\"city\":\"杭州\",\"figureurl_qq_2\":\"x.png\"";
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Clearing the static QQLogin.mTencent gives each test a fresh QQ session object.
        QQLogin.mTencent = null;
        main = launch(true);
        main.mWebView.loadUrl(commMacro.DOMIN + "/login.html");
    }

    // the QQ link, answered by the host (the QQ app) with resultCode and the response
    void signInAnswered(int resultCode, String response) {
        assertTrue(link(main, "https://graph.qq.com/oauth2.0/authorize?client_id=1"));
        ShadowActivity.IntentForResult qq = shadowOf(main).getNextStartedActivityForResult();
        // The result comes back under this fixed request code, so the test checks the request used
        // it.
        assertEquals(11101, qq.requestCode);
        // The response travels as a string in the key_response extra.
        shadowOf(main).receiveResult(qq.intent, resultCode, new Intent().putExtra("key_response", response));
    }

    @Test
    public void answeredSignInEndsSignedIn() throws Exception {
        signInAnswered(Activity.RESULT_OK, String.format(ANSWER, PROFILE));
        await(() -> commMacro.ADDRESS.equals(loaded(main)));
        assertTrue(CookieManager.getInstance().getCookie(commMacro.DOMIN).contains("sid="));
        assertTrue(App.getInstance().isLogin());
    }

    @Test
    public void cancelledSignInOrSiteRefusalIsToasted() throws Exception {
        signInAnswered(Activity.RESULT_CANCELED, null);
        // A cancel only shows a toast with the text "onCancel: ".
        assertEquals("onCancel: ", ShadowToast.getTextOfLatestToast());

        signInAnswered(Activity.RESULT_OK, String.format(ANSWER, ""));
        await(() -> "请先授权QQ登录".equals(ShadowToast.getTextOfLatestToast()));
        // Without a profile the site's refusal text is shown as a toast, and no cookie reaches the
        // WebView.
        assertNull(CookieManager.getInstance().getCookie(commMacro.DOMIN));
    }

    @Test
    public void logoutAfterSignInLeavesNoSession() throws Exception {
        signInAnswered(Activity.RESULT_OK, String.format(ANSWER, PROFILE));
        await(() -> commMacro.ADDRESS.equals(loaded(main)));
        main.mWebView.loadUrl(commMacro.DOMIN + "/user.html");

        // The logout link ends on the start page with the WebView cookies, the client's store, the
        // login flag and the QQ session all cleared.
        link(main, commMacro.DOMIN + "/logout.html");
        assertEquals(commMacro.ADDRESS, loaded(main));
        assertNull(CookieManager.getInstance().getCookie(commMacro.DOMIN));
        assertTrue(new PersistentCookieStore(main).getCookies().isEmpty());
        assertFalse(App.getInstance().isLogin());
        assertFalse(QQLogin.mTencent.isSessionValid());
    }
}

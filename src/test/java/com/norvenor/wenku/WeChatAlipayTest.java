package com.norvenor.wenku;

import static com.norvenor.wenku.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.alipay.sdk.app.AuthTask;
import com.norvenor.wenku.comm.commMacro;
import com.norvenor.wenku.utils.NewWebViewClient;
import com.norvenor.wenku.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// WeChat and Alipay sign-in, the payment hand-off.
@RunWith(RobolectricTestRunner.class)
public class WeChatAlipayTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = launch(true);
        main.mWebView.loadUrl(commMacro.DOMIN + "/login.html");
    }

    /**
     * Makes the package manager list the package, so a check for that app finds it installed; only
     * the name is filled in.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatLinkSendsTheAuthRequest() throws Exception {
        install("com.tencent.mm");
        assertTrue(link(main, commMacro.DOMIN + "/gzh.html"));
        // The expected appid is the one the site serves at /api/wxkey, so the request follows a
        // round trip to the site; peeking leaves the intent queued for the next line.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=wx-site-stand-in", request.getStringExtra("_mmessage_content"));
    }

    @Test
    public void weChatNotInstalledIsToasted() throws Exception {
        // WeChat is not installed here, so the app answers with a toast.
        link(main, commMacro.DOMIN + "/gzh.html");
        await(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weChatAnswerWithCodeEndsSignedIn() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Builds the reply as the WeChat app would send it, an auth response with code1 for this
        // app's package; Robolectric records the started intent instead of delivering it.
        MMessageActV2.send(app(), args);
        Intent answer = shadowOf(app()).getNextStartedActivity();
        // The recorded intent goes to WXEntryActivity, standing for WeChat calling back into the
        // app.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // A sign-in ends with commMacro.ADDRESS loaded in the WebView; the wait covers the request
        // to the site.
        await(() -> commMacro.ADDRESS.equals(loaded(main)));
        assertTrue(App.getInstance().isLogin());
    }

    @Test
    public void alipayAuthCodeEndsSignedIn() throws Exception {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "9000");
        answer.put("result", "success=true&auth_code=a1&result_code=200&user_id=2088");
        AuthTask.setAnswer(answer);
        assertTrue(link(main, "https://openauth.alipay.com/oauth2/publicAppAuthorize.htm?app_id=1"));
        await(() -> commMacro.ADDRESS.equals(loaded(main)));
        assertTrue(App.getInstance().isLogin());
    }

    @Test
    public void alipayCancelIsToasted() throws Exception {
        link(main, "https://openauth.alipay.com/oauth2/publicAppAuthorize.htm?app_id=1");
        await(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(CookieManager.getInstance().getCookie(commMacro.DOMIN));
    }

    @Test
    public void payLinkGoesToTheAlipayAppOrToastsWithoutIt() throws Exception {
        assertTrue(link(main, commMacro.DOMIN + "/alipay.html?order=1"));
        String pay = "alipays://platformapi/startApp?appId=20000067";
        NewWebViewClient client = new NewWebViewClient(main);

        // With no app for the alipays scheme the link is still taken, and the app toasts.
        assertTrue(client.shouldOverrideUrlLoading(main.mWebView, pay));
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());

        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "Pay");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("alipays");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity with a VIEW filter for the alipays scheme and the DEFAULT category, which an
        // implicit intent needs to match, now answers the link.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(alipay, filter);
        assertTrue(client.shouldOverrideUrlLoading(main.mWebView, pay));
        assertEquals(Uri.parse(pay), shadowOf(main).getNextStartedActivity().getData());
    }
}

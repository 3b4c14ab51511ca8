/*
 * Intercepts navigation in the app's WebView and routes special URLs to native code. QQ, WeChat
 * and Alipay login links start the matching SDK flow, and payment links open in a separate WebView
 * with NewWebViewClient. The document download link goes to DloadUtil, the logout page ends the QQ
 * session, and the home page opens the QR scanner for logged-in users. Returning true stops the
 * WebView from loading the URL itself; the other branches fall through to the default handling,
 * which lets the page load. The Activity passed in is kept for starting screens and receiving the
 * scanner result.
 */
package com.norvenor.wenku.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvenor.wenku.App;
import com.norvenor.wenku.MainActivity;
import com.norvenor.wenku.R;
import com.norvenor.wenku.comm.commMacro;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.List;

import org.apache.http.Header;

public class MyWebViewClient extends WebViewClient {
    /**
     * shouldOverrideUrlLoading matches these as substrings, except URL_MAIN, which must equal the
     * whole URL.
     */
    String URL_QQ_LOGIN = "graph.qq.com/oauth2.0/authorize";
    String URL_WEIXIN_LOGIN = "gzh.html";
    String URL_WEIXIN_LOGIN2 = "open.weixin.qq.com/connect/qrconnect";
    String URL_ALIPAY_LOGIN = "openauth.alipay.com/oauth2/publicAppAuthorize.htm";
    String LOGOUT = "logout.html";
    String URL_ALIPAY = "alipaydev";
    String URL_ALIPAY2 = "alipays://platformapi/startApp";
    String URL_WXPAY = "weixin://wap/pay?";
    String URL_DOWN_DOC = commMacro.DOMIN + "/down.doc";
    String URL_MAIN = commMacro.ADDRESS;
    String QR_URL = commMacro.DOMIN + "/home.html";
    Activity context;
    QQLogin qqLogin;

    public MyWebViewClient(Activity context) {
        super();
        this.context = context;
        // Each client builds its own QQLogin, whose constructor also replaces the Activity held in
        // QQLogin's static field.
        qqLogin = new QQLogin(context);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // Cache mode and cookies are reset for every URL, including empty ones, before any
        // routing.
        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        CookieUtils.setCookies();
        // The branches are tried in order and the first match wins, so the Alipay login test must
        // stay ahead of the generic 'alipay' test, whose substring it contains.
        if (TextUtils.isEmpty(url)) {
            return super.shouldOverrideUrlLoading(view, url);
        } else if (url.contains(URL_QQ_LOGIN)) {
            try {
                // Without a QQLogin the link is still swallowed, so nothing loads.
                if (qqLogin == null) {
                    return true;
                }
                // initQQNative must run before loginNative, which uses the Tencent instance it
                // creates.
                qqLogin.initQQNative("YOUR_QQ_APP_ID");
                qqLogin.loginNative();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.contains(URL_WEIXIN_LOGIN) || url.contains(URL_WEIXIN_LOGIN2)) {
            try {
                // The WeChat login starts only after getWxKey calls back success; the link itself
                // is never loaded.
                WeiXinLogin.getWxKey(new WeiXinLogin.CallBack() {
                    @Override
                    public void success() {
                        new WeiXinLogin(context).login();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.contains(URL_ALIPAY_LOGIN)) {
            try {
                new AlipayUtils(context).authV2();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.equals(URL_MAIN)) {
            try {
                // SaveCookieText is called and its returned text logged before the main page loads
                // normally.
                String cookie = ZWAsyncHttpClient.SaveCookieText(context);
                Log.e("cookie", cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return super.shouldOverrideUrlLoading(view, url);
        } else if (url.contains(LOGOUT)) {
            // This branch does not return, so the logout page still loads through the default
            // handling after the QQ session is cleared.
            if (qqLogin != null)
                qqLogin.logout();
        } else if (url.contains("alipay")) {
            // Payment links load in a separate WebView driven by NewWebViewClient, and the main
            // view stays on its current page.
            WebView wv = new WebView(context);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new NewWebViewClient(context));
            wv.loadUrl(url);
            return true;
        } else if (url.contains("weipay")) {
            WebView wv = new WebView(context);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new NewWebViewClient(context));
            wv.loadUrl(url);
            return true;
        } else if (url.contains(URL_DOWN_DOC)) {
            // The download runs in the background and the branch falls through, so the WebView
            // also handles the URL normally.
            DloadUtil.DownLoad(context, url);
        } else if (url.contains(QR_URL)) {
            // Logged-in users get the scanner and the page; guests are sent to menu.html instead.
            if (App.getInstance().isLogin()) {
                openQrCode();
                view.loadUrl(url);
            } else {
                view.loadUrl(commMacro.ADDRESS + "menu.html");
            }
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // JavaScript is switched on after each page, so it stays on for pages loaded later in the
        // same view.
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load, so that page is never shown.
        handler.cancel();
    }

    /**
     * Fetches appid and appkey from the server; a body that fails to parse shows a data-error
     * toast, and a failed request shows a server-error toast.
     */
    private void getQQKey(final String qqWebUrl) {
        String url = commMacro.API_GET_QQ_KEY;
        ZWAsyncHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String s = new String(responseBody);
                    JSONObject json = JSONObject.parseObject(s);

                    String appid = json.getString("appid");
                    String appkey = json.getString("appkey");
                    if (TextUtils.isEmpty("YOUR_QQ_APP_ID")) {

                        QQLogin.authWeb(qqWebUrl);
                    } else {
                        if (qqLogin == null) {
                            return;
                        }
                        qqLogin.initQQNative("YOUR_QQ_APP_ID");
                        qqLogin.loginNative();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scans every installed package and returns true on the first exact name match; a null list
     * gives false.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkAliPayInstalled(Context context) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        boolean hasInstalledAlipayClient = componentName != null;
        return hasInstalledAlipayClient;
    }

    private void openQrCode() {
        Intent intent = new Intent(context, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.white);//设置扫描框四个角的颜色
        config.setFrameLineColor(R.color.white);//设置扫描框边框颜色
        config.setScanLineColor(R.color.white);//设置扫描线的颜色
        config.setFullScreenScan(false);//是否全屏扫描  设为false则只会在扫描框中扫描
        intent.putExtra("zxingConfig", config);

        // The scan result comes back to the Activity's onActivityResult under
        // MainActivity.REQUEST_QR_CODE.
        context.startActivityForResult(intent, MainActivity.REQUEST_QR_CODE);
    }
}

/*
 * Sends payment links to the matching app with ACTION_VIEW and shows a toast when that app is not
 * installed. The install checks come from MyWebViewClient's static helpers.
 */
package com.norvenor.wenku.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

// 支付页的 WebView：支付宝、微信的支付链接交给它们的应用
public class NewWebViewClient extends WebViewClient {
    private static final String URL_ALIPAY2 = "alipays://platformapi/startApp";
    private static final String URL_WXPAY = "weixin://wap/pay?";
    private Activity context;

    public NewWebViewClient(Activity context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links are matched by prefix, so everything after the prefix is passed on unchanged.
        // Returning true stops the WebView from trying to load a scheme it cannot handle, even
        // when only the toast is shown.
        if (url.startsWith(URL_ALIPAY2)) {
            handOver(url, MyWebViewClient.checkAliPayInstalled(context), "未安装支付宝");
            return true;
        } else if (url.startsWith(URL_WXPAY)) {
            handOver(url, MyWebViewClient.isWeixinAvilible(context), "未安装微信");
            return true;
        }
        // Any other link goes to the base class, which by default returns false and lets the
        // WebView load it.
        return super.shouldOverrideUrlLoading(view, url);
    }

    private void handOver(String url, boolean installed, String notInstalled) {
        if (installed)
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        else
            Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
    }
}

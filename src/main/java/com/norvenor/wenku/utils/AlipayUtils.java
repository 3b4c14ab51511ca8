/*
 * Runs an Alipay sign-in in three steps: fetch an auth string from the site, pass it to the Alipay
 * SDK, then post the returned auth_code to the site's login endpoint through
 * ZWAsyncHttpClient.signIn. The Activity given to the constructor is both the SDK's context and
 * the thread target for the result, so it must outlive the whole exchange.
 */
package com.norvenor.wenku.utils;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.norvenor.wenku.comm.commMacro;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

public class AlipayUtils {
    private Activity context;

    public AlipayUtils(Activity context) {
        this.context = context;
    }

    // 支付宝授权登录：网站签好的授权串交给支付宝，得到的 auth_code 再交给网站
    public void authV2() {
        ZWAsyncHttpClient.get(commMacro.API_ALIPAY_AUTH_INFO, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                final String authInfo = new String(responseBody);
                // AuthTask.authV2 waits for the user to finish in Alipay, so it runs on a new
                // thread. Its result comes back through runOnUiThread, because onAuthResult shows
                // toasts and starts a request.
                new Thread(() -> {
                    Map<String, String> result = new AuthTask(context).authV2(authInfo, true);
                    context.runOnUiThread(() -> onAuthResult(result));
                }).start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onAuthResult(Map<String, String> result) {
        String resultCode = "";
        String authCode = "";
        // The result field is a list of key=value pairs joined by "&". Example:
        // "result_code=200&auth_code=abc" gives resultCode 200 and authCode abc. If the field is
        // missing, String.valueOf makes it the text "null", which matches neither prefix, so both
        // codes stay empty.
        for (String pair : String.valueOf(result.get("result")).split("&")) {
            if (pair.startsWith("result_code="))
                resultCode = pair.substring("result_code=".length());
            else if (pair.startsWith("auth_code="))
                authCode = pair.substring("auth_code=".length());
        }
        // Sign-in goes on only when resultStatus is "9000" and result_code is "200". Any other
        // value, including a missing one, shows the failure toast.
        if ("9000".equals(result.get("resultStatus")) && "200".equals(resultCode)) {
            RequestParams params = new RequestParams();
            params.put("auth_code", authCode);
            ZWAsyncHttpClient.signIn(commMacro.API_LOGIN_ALIPAY, params);
        } else {
            Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
        }
    }
}

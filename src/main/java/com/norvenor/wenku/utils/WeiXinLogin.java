/*
 * WeChat sign-in in two calls. getWxKey fetches the app id from the site into the static APP_ID
 * and then runs the callback. login uses that id to register with the WeChat SDK and send an
 * authorization request. login has to follow a successful getWxKey, because APP_ID starts out
 * null, and WXEntryActivity later reads the same static value when the answer comes back.
 */
package com.norvenor.wenku.utils;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvenor.wenku.App;
import com.norvenor.wenku.comm.commMacro;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;

public class WeiXinLogin {
    // 微信开放平台的 AppID，由网站给出
    public static String APP_ID;
    private Activity context;

    public interface CallBack {
        void success();
    }

    public WeiXinLogin(Activity context) {
        this.context = context;
    }

    public static void getWxKey(final CallBack callBack) {
        ZWAsyncHttpClient.get(commMacro.API_GET_WX_KEY, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A body that is not JSON throws, which shows a toast and skips the callback.
                    // A JSON object with no appid sets APP_ID to null and still calls success.
                    APP_ID = JSONObject.parseObject(new String(responseBody)).getString("appid");
                } catch (Exception e) {
                    Toast.makeText(App.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                callBack.success();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(App.getInstance(), "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 请求微信授权，结果由 wxapi.WXEntryActivity 收到
    public void login() {
        // Without WeChat installed, nothing is sent.
        if (!MyWebViewClient.isWeixinAvilible(context)) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new IWXAPI is made and registered under APP_ID on every call, before the request is
        // sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for the user's profile. state is a fixed string that travels with the
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "wenku_login";
        api.sendReq(req);
    }
}

/*
 * Receives WeChat's answer to the sign-in request. onCreate hands its intent to the SDK, which
 * calls back onReq or onResp. The activity then finishes without showing any screen of its own.
 */
package com.norvenor.wenku.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.norvenor.wenku.comm.commMacro;
import com.norvenor.wenku.utils.WeiXinLogin;
import com.norvenor.wenku.utils.ZWAsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// 微信授权的结果：把 code 交给网站登录
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the API with the static WeiXinLogin.APP_ID, so it relies on getWxKey having
        // filled that field in this process.
        WXAPIFactory.createWXAPI(this, WeiXinLogin.APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful auth response goes on. A cancel, a denial or any other response type
        // is dropped without a message.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            RequestParams params = new RequestParams();
            params.put("code", ((SendAuth.Resp) resp).code);
            // The code is posted under the name "code". signIn then finishes the login in
            // MainActivity.
            ZWAsyncHttpClient.signIn(commMacro.API_LOGIN_WX, params);
        }
    }
}

/*
 * Runs the QQ login through the Tencent SDK and turns it into a server session. initQQNative must
 * be called first to create the shared Tencent instance. loginNative then either starts the SDK
 * login, whose listener stores the token and openid, or restores a still valid saved session; both
 * paths call updateUserInfo. That method fetches the QQ profile, maps it to QQUser and posts it to
 * the server, and a reply of 1 reloads the main WebView with a new MyWebViewClient. All state,
 * including the Activity, lives in static fields, so the newest QQLogin decides which Activity the
 * callbacks use.
 */
package com.norvenor.wenku.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.norvenor.wenku.App;
import com.norvenor.wenku.comm.commMacro;
import com.norvenor.wenku.model.QQUser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONObject;

public class QQLogin {
    /**
     * Created once by the first initQQNative call; later calls with another appid change only
     * mAppid, not this instance.
     */
    public static Tencent mTencent;
    private static Activity context;
    public static String mAppid;
    private static QQUser mUser;

    public QQLogin(Activity context) {
        // Writes the shared static field, so every callback below uses the Activity of the most
        // recently built QQLogin.
        this.context = context;
    }

    public void initQQNative(String appid) {
        mAppid = appid;
        if (mTencent == null)
            mTencent = Tencent.createInstance(mAppid, context);
    }

    public void loginNative() {
        // initQQNative must have run first, or mTencent is null here.
        if (!mTencent.checkSessionValid(mAppid)) {
            mTencent.login(context, "all", loginListener);
        } else {

            // A stored session that is still valid is reloaded into the SDK cache, which skips the
            // login screen.
            JSONObject res = mTencent.loadSession(mAppid);
            mTencent.initSessionCache(res);
            updateUserInfo();
        }
    }

    /**
     * Shared by every login; BaseUiListener filters out null or empty replies before doComplete
     * runs.
     */
    public static IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };
    /**
     * The token is set only when all three values are non-empty. A missing key throws inside the
     * try and is ignored, leaving the session as it was, so the validity check in updateUserInfo
     * decides whether the profile is fetched.
     */
    private static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    private static void updateUserInfo() {
        // Without a valid session nothing happens, so no server login is attempted.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    JSONObject jb = (JSONObject) response;
                    Log.d("response",jb.toString());
                    // The SDK's org.json reply is printed as text and parsed again by fastjson
                    // into QQUser.
                    mUser = FastjsonHelper.deserialize(jb.toString(),QQUser.class);
                    QqLogin(mUser);
                }

                @Override
                public void onCancel() {

                }
            };
            UserInfo info = new UserInfo(context, mTencent.getQQToken());
            info.getUserInfo(listener);
        }
    }

    private static void QqLogin(QQUser user) {
        String url = commMacro.API_LOGIN_QQ;

        RequestParams para = new RequestParams();
        // The openid comes from the SDK and the rest from the profile; address joins province and
        // city with no separator, e.g. 广东 and 深圳 give 广东深圳.
        para.put("openId", mTencent.getOpenId());
        para.put("nickname", user.getNickname());
        para.put("photo", user.getFigureurl_qq_2());//figureurl_qq_2
        para.put("sex", user.getGender());
        para.put("address", user.getProvince() + user.getCity());
        ZWAsyncHttpClient.post(url, para, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String returnMsg = "";
                try {
                    returnMsg = new String(responseBody);
                    //保存cookie到本地
                    ZWAsyncHttpClient.SaveCookieText(context);

                    // Cookies are saved before the body is checked. Only the exact body 1 counts
                    // as success; any other body is shown to the user as the server's message.
                    if (returnMsg.equals("1")) {
                        // A new MyWebViewClient is set before the main address is reloaded.
                        App.getInstance().getMainActivity().mWebView.setWebViewClient(new MyWebViewClient(context));
                        App.getInstance().getMainActivity().mWebView.loadUrl(commMacro.ADDRESS);
                    } else {
                        //服务端返回异常的提示语
                        Toast.makeText(context, returnMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    Toast.makeText(context, returnMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW, started from the main activity.
     */
    public static void authWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        App.getInstance().getMainActivity().startActivity(intent);
    }

    /**
     * Encodes to UTF-8 and decodes again; the result is null only if that charset were
     * unsupported.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void logout() {

        // Clears every cookie source in turn: the saved cookie preference, the HTTP client's
        // persistent store and the WebView's cookies. It then reloads the main page and ends the
        // SDK session if one was created.
        SharedPreferenceUtils.setParam(App.getInstance().getApplicationContext(), SharedPreferenceUtils.COOKIE, "");

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        cookieStore.clear();

        CookieSyncManager.createInstance(App.getInstance().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        //清除所有cookie
        cookieManager.removeAllCookie();
        String url = commMacro.ADDRESS;

        App.getInstance().getMainActivity().mWebView.setWebViewClient(new MyWebViewClient(context));
        App.getInstance().getMainActivity().mWebView.loadUrl(url);

        if (mTencent != null)
            mTencent.logout(context);
    }

    /**
     * Base for SDK listeners: onComplete rejects a null or empty JSON reply with a login-failed
     * dialog and only otherwise calls doComplete, which subclasses override. Errors and cancels
     * show a toast and close the Util dialog.
     */
    private static class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Util.showResultDialog(context, "返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Util.showResultDialog(context, "返回为空", "登录失败");
                return;
            }
            doComplete(jsonResponse);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(context, "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(context, "onCancel: ");
            Util.dismissDialog();
        }
    }

}

// Stand-in for the QQ SDK (com.tencent.tauth.Tencent, not served), a sign-in service: not rebuilt. login() asks
// the QQ app to sign in by an intent for result (11101); the host's answer, a JSON text in the extra
// "key_response" (access_token, expires_in, openid and the profile), reaches the listener through
// onActivityResultData. The session lives in this object.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private static JSONObject answer;
    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.mobileqq.action.LOGIN").setPackage("com.tencent.mobileqq");
        activity.startActivityForResult(intent.putExtra("appid", appId).putExtra("scope", scope), REQUEST_LOGIN);
    }

    /**
     * requestCode is not checked and every call returns true, while the QQ SDK's
     * onActivityResultData handles only its own request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            answer = new JSONObject(data.getStringExtra("key_response"));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "malformed answer", String.valueOf(e.getMessage())));
            return true;
        }
        listener.onComplete(answer);
        return true;
    }

    public boolean checkSessionValid(String appId) {
        return this.appId.equals(appId) && isSessionValid();
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    /**
     * The appId is ignored and the last login answer is returned, where the QQ SDK reads the
     * session it saved for that appId.
     */
    public JSONObject loadSession(String appId) {
        return answer;
    }

    public void initSessionCache(JSONObject session) {
        setAccessToken(session.optString("access_token", null), session.optString("expires_in", "0"));
        setOpenId(session.optString("openid", null));
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public QQToken getQQToken() {
        return new QQToken(accessToken, openId, answer);
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        answer = null;
    }
}

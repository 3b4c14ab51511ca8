// Stand-in for the QQ SDK (com.tencent.connect, not served): the user's profile, as the sign-in answer gave it.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers from the token's profile; the QQ SDK fetches it online.
     */
    public void getUserInfo(IUiListener listener) {
        if (token.accessToken == null || token.profile == null)
            listener.onError(new UiError(100030, "no session", "sign in first"));
        else
            listener.onComplete(token.profile);
    }
}

// Stand-in for the QQ SDK (com.tencent.connect, not served): the signed-in session with the profile that came with it.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
    public final String accessToken;
    public final String openId;
    /**
     * The QQ SDK's QQToken has no profile field.
     */
    public final JSONObject profile;

    public QQToken(String accessToken, String openId, JSONObject profile) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.profile = profile;
    }
}

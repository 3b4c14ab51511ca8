// Stand-in for the Alipay SDK's AuthTask (not served), a sign-in service: not rebuilt. No Alipay app is here,
// so it answers resultStatus 6001 (cancelled), unless a test's own call to setAnswer has set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static volatile Map<String, String> next;

    public AuthTask(Activity activity) {
    }

    public static void setAnswer(Map<String, String> answer) {
        next = answer;
    }

    /**
     * Ignores authInfo and isShowLoading, unlike the Alipay SDK, whose authV2 runs a real
     * authorization.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = next;
        next = null;
        if (result != null)
            return result;
        Map<String, String> cancelled = new HashMap<>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("result", "");
        cancelled.put("memo", "用户取消");
        return cancelled;
    }
}

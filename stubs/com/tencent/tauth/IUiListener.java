// Stand-in for the QQ SDK (com.tencent.tauth, not served): the listener of its calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

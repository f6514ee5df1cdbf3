// Stand-in for the unserved QQ Connect SDK (sign-in service not rebuilt): result listener of a QQ login.
package com.tencent.tauth;

public interface IUiListener {
    /** response: the login result JSON (openid, access_token, ...). */
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}

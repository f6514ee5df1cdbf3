// Stand-in for the unserved QQ Connect SDK (sign-in service not rebuilt): error passed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}

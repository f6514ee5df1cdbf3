// Stand-in for the unserved okhttputils library: callback that receives the reply body as a String.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

/**
 * Both methods are called on the main thread. onError gets network failures, HTTP status 400-599
 * (as a RuntimeException carrying the body) and requests that could not be built.
 */
public abstract class StringCallback {

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}

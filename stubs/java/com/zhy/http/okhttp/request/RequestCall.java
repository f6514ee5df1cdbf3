// Stand-in for the unserved okhttputils library: one built request, run asynchronously by execute(callback).
package com.zhy.http.okhttp.request;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

public class RequestCall {
    private final OkHttpRequestBuilder<?> builder;

    public RequestCall(OkHttpRequestBuilder<?> builder) {
        this.builder = builder;
    }

    /** Sends the request on OkHttp's threads; the result reaches callback on the main thread. */
    public void execute(final StringCallback callback) {
        final Request request;
        try {
            request = builder.buildRequest();
        } catch (final Exception e) {
            deliverError(callback, null, e);
            return;
        }
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                deliverError(callback, req, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    final String body = response.body().string();
                    if (response.code() >= 400 && response.code() <= 599) {
                        deliverError(callback, request, new RuntimeException(body));
                        return;
                    }
                    OkHttpUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(body);
                            }
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, request, e);
                }
            }
        });
    }

    private static void deliverError(final StringCallback callback, final Request request, final Exception e) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(request, e);
                }
            }
        });
    }
}

// Stand-in for the unserved okhttputils library: common part of the request builders (url, params, headers).
package com.zhy.http.okhttp.builder;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** Replaces the parameters with a copy of the given map (null means none). */
    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                this.params.put(e.getKey(), e.getValue());
            }
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /** Builds the OkHttp request; called by RequestCall when it is executed. */
    public abstract Request buildRequest() throws Exception;

    protected Request.Builder newRequestBuilder(String fullUrl) {
        Request.Builder builder = new Request.Builder().url(fullUrl);
        if (headers != null) {
            Headers.Builder hb = new Headers.Builder();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null) {
                    hb.add(e.getKey(), nonNull(e.getValue()));
                }
            }
            builder.headers(hb.build());
        }
        return builder;
    }

    protected static String nonNull(String s) {
        return s == null ? "" : s;
    }
}

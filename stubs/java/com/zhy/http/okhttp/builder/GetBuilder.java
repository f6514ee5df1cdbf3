// Stand-in for the unserved okhttputils library: GET builder; the params are appended to the query as given (callers encode what needs it).
package com.zhy.http.okhttp.builder;

import com.squareup.okhttp.Request;

import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public Request buildRequest() throws Exception {
        return newRequestBuilder(appendParams(url)).get().build();
    }

    /** url + "?k=v&k=v"; a url that already has a query gets "&k=v..." instead. */
    private String appendParams(String url) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        int q = url.indexOf('?');
        if (q < 0) {
            sb.append('?');
        } else if (q != url.length() - 1 && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(e.getKey()).append('=').append(nonNull(e.getValue()));
        }
        return sb.toString();
    }
}

// Stand-in for the unserved okhttputils library: POST builder, a url-encoded form, or multipart when files are added.
package com.zhy.http.okhttp.builder;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /** name is the form field, filename the name sent for the file (its MIME type is guessed from it). */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public Request buildRequest() throws Exception {
        RequestBody body;
        if (files.isEmpty()) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null) {
                        form.add(e.getKey(), nonNull(e.getValue()));
                    }
                }
            }
            body = form.build();
        } else {
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null) {
                        multipart.addFormDataPart(e.getKey(), nonNull(e.getValue()));
                    }
                }
            }
            for (FileInput f : files) {
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(f.filename)), f.file);
                multipart.addFormDataPart(f.name, f.filename, fileBody);
            }
            body = multipart.build();
        }
        return newRequestBuilder(url).post(body).build();
    }

    private static String guessMimeType(String filename) {
        String type = null;
        try {
            type = URLConnection.getFileNameMap().getContentTypeFor(filename);
        } catch (Exception ignored) {
        }
        return type == null ? "application/octet-stream" : type;
    }

    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}

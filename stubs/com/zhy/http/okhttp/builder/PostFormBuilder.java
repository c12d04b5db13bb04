package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Stand-in for okhttputils' PostFormBuilder: a url-encoded form POST, or a multipart POST when
 * files are added.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private Map<String, String> params;
    private MultipartBody.Builder multipart;

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addFile(String key, String fileName, File file) {
        if (multipart == null) {
            multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        // Each file part is sent as application/octet-stream in this stub, whereas okhttputils
        // guesses the media type from the file name.
        multipart.addFormDataPart(key, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (multipart == null) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            body = form.build();
        } else {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            body = multipart.build();
        }
        return new RequestCall(newRequest().url(url).post(body).build());
    }
}

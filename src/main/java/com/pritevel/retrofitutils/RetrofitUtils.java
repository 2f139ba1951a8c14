package com.pritevel.retrofitutils;

import com.pritevel.retrofitutils.call.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Entry point for requests: pick the method, fill the builder, build a RequestCall and execute it.
 */
public class RetrofitUtils {

    public static Builder get() {
        return new Builder(HttpMethod.GET);
    }

    public static Builder postRaw() {
        return new Builder(HttpMethod.POST_RAW);
    }

    public static Builder upload() {
        return new Builder(HttpMethod.UPLOAD);
    }

    /**
     * Cancels every running call built with this tag; each still ends in onError and onAfter.
     */
    public static void cancelTag(Object tag) {
        // A null tag cancels nothing. Tags match by identity, not equals.
        RequestCall.cancelTag(tag);
    }

    public static class Builder {
        private final HttpMethod method;
        private String url;
        private final WeakHashMap<String, Object> params = new WeakHashMap<>();
        private RequestBody body;
        private final List<MultipartBody.Part> parts = new ArrayList<>();
        private Object tag;

        private Builder(HttpMethod method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** Query parameter of a GET request. */
        public Builder addParams(String key, Object value) {
            // A repeated key replaces the earlier value.
            params.put(key, value);
            return this;
        }

        /** JSON body of a postRaw request. */
        public Builder addBody(String json) {
            // Each call replaces the body; only the last one is sent.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            return this;
        }

        /** One multipart file part of an upload request. */
        public Builder addFiles(String key, File file) {
            // Parts accumulate in call order, each named after its file. A repeated key adds
            // another part.
            parts.add(MultipartBody.Part.createFormData(key, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)));
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each build makes a fresh Call from the fields that match the method: params only for
         * GET, body only for POST_RAW, parts only for UPLOAD. HttpCreator.init must have run
         * first.
         */
        public RequestCall build() {
            Call<String> call;
            if (method == HttpMethod.GET) {
                call = HttpCreator.getService().get(url, params);
            } else if (method == HttpMethod.POST_RAW) {
                call = HttpCreator.getService().postRaw(url, body);
            } else {
                call = HttpCreator.getService().upload(url, parts);
            }
            return new RequestCall(call, tag);
        }
    }
}

/*
 * Sends HTTP calls through one shared OkHttpClient and delivers every outcome on the main thread.
 * get() and postString() start a RequestBuilder, whose build() makes a RequestCall on the shared
 * client. execute() then enqueues it, parses the body on OkHttp's background thread into the
 * callback's type argument, and posts onResponse or onError. download() streams a body into a file
 * the same way, posting progress, then success or failure, and nothing is sent before execute() or
 * download().
 */
package com.manniu.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.manniu.okhttp.callback.GenericsCallback;
import com.manniu.okhttp.callback.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Thin wrapper over one shared OkHttpClient: requests run in the background and every outcome is
 * handed to its callback on the main thread.
 */
public class OkHttpUtils {
    /**
     * Built eagerly when the class loads; build() reaches its client directly, so every request
     * shares one client and its connection pool.
     */
    private static final OkHttpUtils INSTANCE = new OkHttpUtils();
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder postString() {
        return new RequestBuilder(true);
    }

    /**
     * Makes a new Handler on the main looper for each call; under Robolectric the posted task runs
     * only when the main looper is idled.
     */
    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Writes the body of url to file, whose folder must exist, reporting progress in percent.
     */
    public void download(String url, final File file, final OnDownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMainThread(() -> listener.onDownloadFailed(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status becomes an IOException so it takes the same failure path,
                    // with a message such as HTTP 404.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // contentLength() is -1 when the length is unknown, and then every progress
                    // report is 0.
                    long total = body.contentLength(), done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // done is a long, so done * 100 cannot overflow; for example, 8192 of
                            // 20000 bytes gives 819200 / 20000 = 40.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            onMainThread(() -> listener.onDownloading(percent));
                        }
                    }
                    // Posted only after both streams are closed, so the file is complete when the
                    // listener sees it.
                    onMainThread(() -> listener.onDownloadSuccess(file));
                } catch (IOException e) {
                    // Reuses onFailure so a bad status, a missing folder or a broken stream all
                    // reach onDownloadFailed.
                    onFailure(call, e);
                }
            }
        });
    }

    /** Builds a GET (query from addParams) or a POST of content as mediaType. */
    public static class RequestBuilder {
        private final boolean post;
        /**
         * Keeps insertion order for the query string; a repeated name replaces the earlier value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Request.Builder request = new Request.Builder();
        private String url, content;
        private MediaType mediaType;
        /**
         * Defaults to 0 and is handed back unchanged to both callback methods.
         */
        private int id;

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder id(int id) {
            this.id = id;
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public RequestBuilder addParams(String name, String value) {
            params.put(name, value);
            return this;
        }

        public RequestBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            // url must be a well-formed http or https URL, or HttpUrl.get throws
            // IllegalArgumentException; params become query parameters for POST as well as GET.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            params.forEach(query::addQueryParameter);
            request.url(query.build());
            if (post) request.post(RequestBody.create(mediaType, content));
            // newCall only prepares the call, and an OkHttp Call can be enqueued only once, so
            // each RequestCall is executed at most once.
            return new RequestCall(INSTANCE.client.newCall(request.build()), id);
        }
    }

    /** A built request; execute() sends it and parses the reply for the callback. */
    public static class RequestCall {
        private final Call call;
        private final int id;

        RequestCall(Call call, int id) {
            this.call = call;
            this.id = id;
        }

        public <T> void execute(final GenericsCallback<T> callback) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onMainThread(() -> callback.onError(call, e, id));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        // Parsing runs here on OkHttp's thread; a Gson syntax error is caught
                        // below and reported through onError.
                        final T bean = callback.parseNetworkResponse(body.string());
                        // Gson returns null for an empty body, so an empty reply is reported as an
                        // error instead of being passed on.
                        if (bean == null) throw new IOException("Empty reply");
                        onMainThread(() -> callback.onResponse(bean, id));
                    } catch (Exception e) {
                        onMainThread(() -> callback.onError(call, e, id));
                    }
                }
            });
        }
    }
}

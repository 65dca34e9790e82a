/*
 * Runs form POSTs and streamed file downloads on one shared OkHttpClient. Results and errors reach
 * the HttpCallback by being posted to a main-looper Handler, because OkHttp's enqueue callbacks
 * arrive on its own worker threads. post builds a FormBody from the map and hands back the body
 * text; download writes the body to a file on external storage while reporting whole-percent
 * progress. Both send failures through error, which posts onError the same way. getInstantce
 * creates the single instance lazily under the class lock.
 */
package com.lorritor.develop.util.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lorritor.develop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <p><b>Package:</b> com.lorritor.develop.util.http </p>
 * <p><b>Classname:</b> HttpU </p>
 * <p><b>Description:</b> Form POSTs and file downloads on OkHttp; the callbacks run on the main
 * thread. </p>
 */
public class HttpU {

    private static HttpU instance;
    /**
     * One client for all calls, so OkHttp's connection pool and dispatcher threads are shared
     * between posts and downloads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so callback code may touch views; the OkHttp threads must not.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpU() {
    }

    public static synchronized HttpU getInstantce() {
        if (instance == null) {
            instance = new HttpU();
        }
        return instance;
    }

    /** POSTs params as a form; the answer's body goes to onResponse, a failure to onError. */
    public void post(Context context, String url, Map<String, Object> params, Object tag, final HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Values become text with String.valueOf: a number goes as its decimal form, and a
            // null value as the text "null".
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // The tag is stored on the Request; OkHttp lets it be read back from the call.
        final Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, request, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx answer becomes an error such as "HTTP 404"; the response is closed
                // first because its body is never read.
                if (!response.isSuccessful()) {
                    response.close();
                    error(callback, request, "HTTP " + response.code());
                    return;
                }
                // string() blocks while reading, so it runs here on the worker thread, and only
                // the finished text crosses to the main thread.
                final String body = response.body().string();
                mainHandler.post(() -> callback.onResponse(body));
            }
        });
    }

    /**
     * Downloads url to &lt;external storage&gt;/&lt;app_name&gt;/fileName (where
     * FirmwareWebCacheUtils looks), reporting inProgress and then downloadSuccess with the path.
     * A failed download leaves no file behind.
     */
    public void download(Context context, String url, String fileName, final HttpCallback callback) {
        final File dir = new File(Environment.getExternalStorageDirectory() + File.separator
                + context.getResources().getString(R.string.app_name));
        final File file = new File(dir, fileName);
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, request, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the body on all paths, including the early return
                // after an HTTP error.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        error(callback, request, "HTTP " + response.code());
                        return;
                    }
                    // The result of mkdirs is not checked; if the folder cannot exist,
                    // FileOutputStream throws, and the catch below reports it.
                    dir.mkdirs();
                    // contentLength is -1 when the server sends no length; the total > 0 test
                    // below then keeps progress at 0.
                    long total = body.contentLength();
                    long sum = 0;
                    int lastPercent = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            // The multiplication is done in long before dividing, so large files
                            // cannot overflow; for example, 1,007,616 of 2,000,000 bytes gives
                            // 100,761,600 / 2,000,000 = 50.
                            final int percent = total > 0 ? (int) (sum * 100 / total) : 0;
                            // Posts only when the whole percent changes, so a download sends at
                            // most 101 progress posts rather than one per 8 KB buffer; with an
                            // unknown length, only the first 0 is posted.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                // percent is a fresh final local on each pass, so each posted
                                // lambda keeps its own value.
                                mainHandler.post(() -> callback.inProgress(percent));
                            }
                        }
                    }
                    // Runs after the inner try has closed the output stream, so the file is
                    // complete when its path is handed over.
                    mainHandler.post(() -> callback.downloadSuccess(file.getPath()));
                } catch (IOException e) {
                    // A read or write failure partway through removes the partial file before the
                    // error is reported.
                    file.delete();
                    error(callback, request, e.getMessage());
                }
            }
        });
    }

    /**
     * Shared by both request kinds, so onError, like the other callbacks, runs on the main thread.
     */
    private void error(final HttpCallback callback, final Request request, final String msg) {
        mainHandler.post(() -> callback.onError(request, msg));
    }
}

/*
 * Sends requests through one shared OkHttpClient with a 15 second connect timeout and a 30 second
 * read timeout. A successful body is read on OkHttp's worker thread, and the outcome is posted to
 * the main thread. GET and POST build their Request differently and then share send, which calls
 * Util.watch before enqueueing.
 */
package com.lt.ltrecruit.Utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous GET/POST. Both callbacks run on the UI thread: the raw body on a 2xx reply,
 * getFailure on a network error or any other status.
 */
public class OkhttpHelper {
    /**
     * One client serves every request, so connections and threads are pooled across calls.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface okhttpGetString {
        void getSucceedString(String str);

        void getFailure();
    }

    public static void GetStringGet(Activity activity, String url, okhttpGetString callback) {
        send(new Request.Builder().url(url).build(), callback);
    }

    public static void GetStringPost(Activity activity, String url, RequestBody body, okhttpGetString callback) {
        send(new Request.Builder().url(url).post(body).build(), callback);
    }

    private static void send(Request request, final okhttpGetString callback) {
        Util.watch();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts land here and are posted too, so getFailure also
                // runs on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body here, off the main thread, so only a
                        // finished String is posted.
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the connection is released even when reading fails.
                    response.close();
                }
                final String str = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null str covers both a non-2xx status and a failed read, so callers
                        // see a single failure path.
                        if (str == null) {
                            callback.getFailure();
                        } else {
                            callback.getSucceedString(str);
                        }
                    }
                });
            }
        });
    }
}
